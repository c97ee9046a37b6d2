package unnamed;

import java.util.Vector;

/**
 * Opens the add-contact screen when a connected kind 0 account on the configured host exists;
 * otherwise waits and opens the messenger, which logs in the accounts queued there.
 */
final class AccountCheckTask implements Runnable
{

	private ProfileScreen2 owner;
	
	AccountCheckTask(final ProfileScreen2 owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		// Look for a connected account of kind 0 on the configured host
		try 
		{
			ProfileScreen2.getNavigator(owner).closeMenu();
			ProfileScreen2.getNavigator(owner).setBusy(true);
			boolean hasProxiedAccount = false;
			Vector accounts = ProfileScreen2.getApp(owner).getContacts();
			for (int i=0; i<accounts.size(); i++) 
			{
				AccountInfo accountInfo = (AccountInfo)accounts.elementAt(i);
				System.out.println("Account Server "+accountInfo.getHost());
				System.out.println("Account Connected "+accountInfo.isConnected());
				// The server is compared ignoring case, and the account must be connected as well
				// as match type and host.
				if (accountInfo.getProtocol() == 0 && accountInfo.getHost().equalsIgnoreCase(AppConfig.host) && accountInfo.isConnected()) 
				{
					hasProxiedAccount = true;
					break;
				}
			}
			ProfileScreen2.getNavigator(owner).setBusy(false);
			if (hasProxiedAccount) 
			{
				ProfileScreen2.getNavigator(owner).showScreen(ProfileScreen2.getApp(owner).showAddContact(ProfileScreen2.getUserKey(owner)),1);
			} 
			else 
			{
				ProfileScreen2.getNavigator(owner).setBusy(true);
				ProfileScreen2.getNavigator(owner).getCurrent().showPopupImage("Redirecting to messenger..!! Please wait..!!",null);
				// The redirect message stays up for 7 seconds on this worker thread before the
				// messenger opens.
				Thread.sleep(7000);
				ProfileScreen2.getNavigator(owner).setBusy(false);
				ProfileScreen2.getApp(owner).showContactsForm();
				
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			ProfileScreen2.getNavigator(owner).setBusy(false);
		}
	}
	
}
