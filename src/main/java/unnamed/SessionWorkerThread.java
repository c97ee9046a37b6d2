package unnamed;

/**
 * Thread that stops the viewer's playback.
 */
final class SessionWorkerThread extends Thread
{

	private MessageViewer owner;
	
	SessionWorkerThread(final MessageViewer owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		MessageViewer.stopPlaybackFor(owner);
	}
	
}
