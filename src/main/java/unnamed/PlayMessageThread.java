/*
 * Thread that calls MessageViewer.playVoiceMessage for its viewer, off the caller's thread.
 */
package unnamed;

final class PlayMessageThread extends Thread
{

	private MessageViewer owner;
	
	PlayMessageThread(final MessageViewer owner)
	{
		this.owner = owner;
	}
	
	public final void run() 
	{
		MessageViewer.playVoiceMessage(owner);
	}
	
}
