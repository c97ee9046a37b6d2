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
            RegistrationScreen.setCountries(owner, XmlUtil.extractElements("<PARSE><STATUS>" + resp + "</STATUS></PARSE>", "item"));
            System.out.println(RegistrationScreen.getCountries(owner).size());
            for(int i = 0; i < RegistrationScreen.getCountries(owner).size(); ++i) {
        	
		   	       String xmlItem = RegistrationScreen.getCountries(owner).elementAt(i).toString();
		   	       RegistrationScreen.getCountryChoice(owner).append(XmlUtil.getTagContent(xmlItem, "name"), null);
           }
        }
        catch(Exception exception)
        {
        	System.out.println(exception.getMessage());
        }
    }
}
