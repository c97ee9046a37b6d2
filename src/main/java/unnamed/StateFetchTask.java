/*
 * Fetches the states of the selected country over HTTP and fills the registration screen's state
 * choice with them. The reply is wrapped in PARSE/STATUS tags, and its item elements are extracted
 * and stored on the screen. The choice is then rebuilt with a leading "Select" entry, followed by
 * each item's name or by "N/A". The first item's code is also appended to the mobile number label.
 */
package unnamed;

final class StateFetchTask implements Runnable {
	private RegistrationScreen screen;
	
	StateFetchTask(RegistrationScreen RegScr) {
		this.screen = RegScr;
		}
	
	public final void run() {
		try {
			// The stid value sent is the position of the selected entry in the country choice, not
			// a stored identifier.
			String url = new StringBuffer("http://www.appsite.example/app/myapp/getStates.php?stid=").append(RegistrationScreen.getCountryChoice(this.screen).getSelectedIndex()).toString();
			System.out.println(url);
			String state = SyncMlHttp.postText(url, "");
			System.out.println(state);
			// Wrapping the reply in one PARSE/STATUS root gives extractElements a single enclosing
			// document to search for item elements.
			RegistrationScreen.setItems(this.screen, XmlUtil.extractElements(new StringBuffer("<PARSE><STATUS>").append(state).append("</STATUS></PARSE>").toString(), "item"));
			// The choice is cleared first, so fetching again after a new country is picked
			// replaces the entries instead of adding to them.
			RegistrationScreen.getStateChoice(this.screen).deleteAll();
			RegistrationScreen.getStateChoice(this.screen).append("Select", null);
			if (RegistrationScreen.getItems(this.screen).size() > 0)
				for (int i = 0; i < RegistrationScreen.getItems(this.screen).size(); i++) {
					String item = RegistrationScreen.getItems(this.screen).elementAt(i).toString();
					RegistrationScreen.getStateChoice(this.screen).append(XmlUtil.getTagContent(item, "name"), null);
					if (i == 0) {
						String str = XmlUtil.getTagContent(item, "code");
						// For a code of length 3, 14 - 6 = 8 spaces are added; a code of 7 or more
						// characters gets no padding.
						String fldLabel = "Mobile No*";
						// pad the label so the code of the first entry lines up after it
						for (int j = 0; j < 14 - (str.length() << 1); j++) {
							fldLabel = new StringBuffer(String.valueOf(fldLabel)).append(" ").toString();
						}
						RegistrationScreen.getMobileField(this.screen).setLabel(new StringBuffer(String.valueOf(fldLabel)).append(str).toString());
					}
				}
			else
				RegistrationScreen.getStateChoice(this.screen).append("N/A", null);
		} catch (Exception e) {
			// Any failure, including one during parsing, only prints its message. If it happens
			// after deleteAll, the choice keeps whatever entries were added before the failure.
			System.out.println(e.getMessage());
		}
	}
}
