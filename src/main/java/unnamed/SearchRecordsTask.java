/*
 * Runs one profile search on a worker thread. It builds the search URL from the screen's gender,
 * age and location, posts it, and extracts "record" elements from the reply. It then either stores
 * the records and hands navigation to RefreshTask2 on a new thread, or shows a popup.
 */
package unnamed;

/**
 * Runs one search on a worker thread, stores the matching records and moves to the search results.
 */
final class SearchRecordsTask
        implements Runnable {

    SearchRecordsTask(SearchScreen searchscreen) {
        owner = searchscreen;
    }

    public final void run() {
        try {
            SearchScreen.getNavigator(owner).setBusy(true);
            // The matrimony URL is built first and replaced by the dating URL in dating mode; only
            // the location goes through encodeParam.
            String s1 = (new StringBuffer()).append(AppConfig.matrimonySearchUrl).append(SearchScreen.getMidlet(owner).getSettings().getUserId()).append("&gender=").append(SearchScreen.getGender(owner)).append("&age=").append(SearchScreen.getAge(owner)).append("&location=").append(LoginScreen.encodeParam(SearchScreen.getLocation(owner))).toString();
            if (SearchScreen.getMidlet(owner).getSettings().isDatingMode()) {
                String s2 = (new StringBuffer()).append(AppConfig.datingSearchUrl).append(SearchScreen.getMidlet(owner).getSettings().getUserId()).append("&gender=").append(SearchScreen.getGender(owner)).append("&age=").append(SearchScreen.getAge(owner)).append("&location=").append(LoginScreen.encodeParam(SearchScreen.getLocation(owner))).toString();
                s1 = s2;
            }
            String s3 = SyncMlHttp.postText(s1, "");
            // The raw reply is wrapped in "<PARSE><STATUS>…</STATUS></PARSE>" before the "record"
            // elements are extracted.
            SearchScreen.setResults(owner, XmlUtil.extractElements((new StringBuffer()).append("<PARSE><STATUS>").append(s3).append("</STATUS></PARSE>").toString(), "record"));
            // Results are saved to settings only when at least one record came back; the busy flag
            // is not cleared on this path.
            if (SearchScreen.getResults(owner).size() > 0) {
                SearchScreen.getMidlet(owner).getSettings().setSearchResults(SearchScreen.getResults(owner));
                (new Thread(new RefreshTask2(this))).start();
            } else {
                SearchScreen.getNavigator(owner).setBusy(false);
                SearchScreen.getNavigator(owner).getCurrent().showPopupImage("No Record Found...!!!", null);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            SearchScreen.getNavigator(owner).setBusy(false);
            SearchScreen.getNavigator(owner).getCurrent().showPopupImage("Search failed...!!!", null);
        }
    }

    final SearchScreen owner;
}
