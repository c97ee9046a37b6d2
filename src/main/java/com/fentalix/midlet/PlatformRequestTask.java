/*
 * Background job started by MobiYard.requestPlatform that hands a URL to the platform and then
 * asks to resume the MIDlet.
 */
package com.fentalix.midlet;

final class PlatformRequestTask implements Runnable{
	private MobiYard midlet;
	private final String url;
	
	PlatformRequestTask(MobiYard midlet, String url){
		this.midlet = midlet;
		this.url = url;
	}
	
	public final void run(){
	  try {
	    MobiYard.getSelf(midlet).platformRequest(url);
	    MobiYard.getSelf(midlet).resumeRequest();
		} catch (Exception e) { 
		  // Any failure is shown as a popup on the navigator's current screen.
		  MobiYard.getDisplay(midlet).getCurrent().showPopupImage("Error : " + e.toString(), null);
		  e.printStackTrace();
		}
	}
}
