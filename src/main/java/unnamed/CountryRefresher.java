/*
 * Asks the registration screen to reload its countries on a background thread. It prints the
 * message of any exception rather than letting the exception end the thread.
 */
package unnamed;

final class CountryRefresher
 implements Runnable
{
	private RegistrationScreen owner;

    CountryRefresher(RegistrationScreen screen)
    {
        owner = screen;
    }

    public final void run()
    {
        try
        {
        	owner.reloadCountries();

        }
        catch(Exception exception)
        {
        	System.out.println(exception.getMessage());
        }
    }
}
