package unnamed;

/**
 * Thread that calls deleteMessage on its MessageViewer.
 */
final class SessionPollThread extends Thread
{

	private MessageViewer owner;
	
	SessionPollThread(final MessageViewer owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		owner.deleteMessage();
	}
	
}
