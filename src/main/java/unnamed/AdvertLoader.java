/*
 * Wraps the owner's last response in PARSE and STATUS tags, extracts its record elements and
 * passes them to showAdvertisements.
 */
package unnamed;

import java.util.Vector;

final class AdvertLoader implements Runnable
{

	private LoginScreen owner;
	
	AdvertLoader(final LoginScreen owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		Vector advertisements = XmlUtil.extractElements("<PARSE><STATUS>"+LoginScreen.getResponse(owner)+"</STATUS></PARSE>","record");
		owner.showAdvertisements(advertisements);
	}
	
}
