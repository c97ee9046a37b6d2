package unnamed;

/**
 * Thread that plays the viewer's voice message.
 */
final class SessionTimerThread extends Thread
{

	private MessageViewer owner;
	
	SessionTimerThread(final MessageViewer owner)
	{
		this.owner = owner;
	}
	
	public final void run() 
	{
		MessageViewer.playVoiceMessage(owner);
	}
	
}
