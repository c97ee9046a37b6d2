package unnamed;

/**
 * Sends the registration form of a RegistrationScreen off the UI thread.
 */
final class RefreshTask implements Runnable {
	private RegistrationScreen screen;
	
	RefreshTask(RegistrationScreen screen) {
		this.screen = screen;
	}
	
	public final void run() {
		screen.submitRegistration();
	}
}
