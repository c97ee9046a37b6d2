/*
 * Fetches the country list for the registration screen on a background thread. It posts an empty
 * body to the countries service and pulls the item elements out of the reply. It stores those
 * items on the screen, then appends each item's name to the screen's country choice. Exceptions
 * are only printed, so a failure leaves the choice holding whatever was appended before it.
 */
package unnamed;

final class CountryLoader
 implements Runnable
{
	private RegistrationScreen owner;

    CountryLoader(RegistrationScreen screen)
    {
        owner = screen;
    }

    public final void run()
    {
        try
        {
        	
        	        	 
            String url ="http://www.content-portal.example/portal/myportal/getCountries.php";
            String resp  = SyncMlHttp.postText(url, "");
        
            System.out.println(resp);
            // The reply is wrapped in outer tags before extraction, and every item element inside
            // becomes one entry of the stored list.
            RegistrationScreen.setItems(owner, XmlUtil.extractElements("<PARSE><STATUS>" + resp + "</STATUS></PARSE>", "item"));
            System.out.println(RegistrationScreen.getItems(owner).size());
            for(int i = 0; i < RegistrationScreen.getItems(owner).size(); ++i) {
        	
		   	       String xmlItem = RegistrationScreen.getItems(owner).elementAt(i).toString();
		   	       // Names are appended in reply order, so if the choice starts empty, choice
		   	       // index i matches item i in the stored list.
		   	       RegistrationScreen.getCountryChoice(owner).append(XmlUtil.getTagContent(xmlItem, "name"), null);
           }
        }
        catch(Exception exception)
        {
        	System.out.println(exception.getMessage());
        }
    }
}
