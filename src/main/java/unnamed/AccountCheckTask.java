package unnamed;

import java.util.Vector;

/**
 * Opens the add-contact screen when a connected kind 0 account on the configured host exists;
 * otherwise waits and opens the messenger, which logs in the accounts queued there.
 */
final class AccountCheckTask implements Runnable
{

	private MatrimonyProfileScreen owner;
	
	AccountCheckTask(final MatrimonyProfileScreen owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		// Look for a connected account of kind 0 on the configured host
		try 
		{
			MatrimonyProfileScreen.getNavigator(owner).closeMenu();
			MatrimonyProfileScreen.getNavigator(owner).setBusy(true);
			boolean hasProxiedAccount = false;
			Vector accounts = MatrimonyProfileScreen.getApp(owner).getAccounts();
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
			MatrimonyProfileScreen.getNavigator(owner).setBusy(false);
			if (hasProxiedAccount) 
			{
				MatrimonyProfileScreen.getNavigator(owner).showScreen(MatrimonyProfileScreen.getApp(owner).showAddContact(MatrimonyProfileScreen.getUserKey(owner)),1);
			} 
			else 
			{
				MatrimonyProfileScreen.getNavigator(owner).setBusy(true);
				MatrimonyProfileScreen.getNavigator(owner).getCurrent().showPopupImage("Redirecting to messenger..!! Please wait..!!",null);
				// The redirect message stays up for 7 seconds on this worker thread before the
				// messenger opens.
				Thread.sleep(7000);
				MatrimonyProfileScreen.getNavigator(owner).setBusy(false);
				MatrimonyProfileScreen.getApp(owner).openMessenger();
				
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			MatrimonyProfileScreen.getNavigator(owner).setBusy(false);
		}
	}
	
}
