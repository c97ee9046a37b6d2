package com.fentalix.midlet;

import javax.microedition.lcdui.Display;

import unnamed.ImageLoader;
import unnamed.LoadingCanvas;

/**
 * Shows a loading canvas titled with the app name and logo while startup continues on the caller's
 * thread.
 */
final class SplashTask implements Runnable{
	private MobiYard midlet;
	
	SplashTask(MobiYard midlet){
		this.midlet = midlet;
	}
	
	public final void run(){
		try{
			LoadingCanvas canvas = new LoadingCanvas();
			canvas.setTitle("MobiYard");
			canvas.setIcon(ImageLoader.load("logo"));
			// full screen before its first paint, where it would otherwise switch while drawing
			canvas.setFullScreenMode(true);
			Display.getDisplay(MobiYard.getSelf(midlet)).setCurrent(canvas);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
