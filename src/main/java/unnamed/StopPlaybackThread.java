/*
 * Thread that calls MessageViewer.stopPlaybackFor for its viewer, off the caller's thread.
 */
package unnamed;

final class StopPlaybackThread extends Thread
{

	private MessageViewer owner;
	
	StopPlaybackThread(final MessageViewer owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		MessageViewer.stopPlaybackFor(owner);
	}
	
}
