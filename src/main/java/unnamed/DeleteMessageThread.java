/*
 * Thread that calls deleteMessage on its viewer, off the caller's thread.
 */
package unnamed;

final class DeleteMessageThread extends Thread
{

	private MessageViewer owner;
	
	DeleteMessageThread(final MessageViewer owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		owner.deleteMessage();
	}
	
}
