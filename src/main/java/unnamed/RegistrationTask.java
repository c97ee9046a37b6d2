package unnamed;

/**
 * Sends the registration form of a RegistrationScreen off the UI thread.
 */
final class RegistrationTask implements Runnable {
	private RegistrationScreen screen;
	
	RegistrationTask(RegistrationScreen screen) {
		this.screen = screen;
	}
	
	/**
	 * Does no work itself; the whole submission is the screen's submitRegistration.
	 */
	public final void run() {
		screen.submitRegistration();
	}
}
