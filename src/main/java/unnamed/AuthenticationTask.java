/*
 * Runs one login attempt on its own thread using the credentials and token captured at
 * construction plus the screen's remember flag. Success shows the hub; failure shows a stop-icon
 * popup on the login form. Every branch clears the busy state and closes the menu first.
 */
package unnamed;

final class AuthenticationTask implements Runnable
{

	private LoginScreen owner;
	private final String userName;
	private final String password;
	private final String token;
	
	AuthenticationTask(final LoginScreen owner,final String userName,final String password,final String token)
	{
		this.owner = owner;
		this.userName=userName;
		this.password=password;
		this.token=token;
	}
	
	public final void run()
	{
		if (owner.login(userName, password,token, LoginScreen.getRememberFlag(owner))) 
		{
			LoginScreen.getCanvas(owner).setBusy(false);
			LoginScreen.getCanvas(owner).closeMenu();
			LoginScreen.getCanvas(owner).showScreen(LoginScreen.getMidlet(owner).showHub());
		} 
		else if(!LoginScreen.isAccountActive(owner))
		{
			// Reached only when login fails and the account is not active; the popup then asks for
			// the verification code instead of reporting a failed login.
			LoginScreen.getCanvas(owner).setBusy(false);
			LoginScreen.getCanvas(owner).closeMenu();
			LoginScreen.getFormOf(owner).showPopupImage("Please Enter your Verification Code to Activate your account..!!",
			ImageLoader.load("stop"));
		}
		else
		{
			LoginScreen.getCanvas(owner).setBusy(false);
			LoginScreen.getCanvas(owner).closeMenu();
			LoginScreen.getFormOf(owner).showPopupImage("Authentication Failed..!!",
			ImageLoader.load("stop"));
		}
	}
	
}
