/*
 * Shutdown job run on its own thread by MobiYard.exit: it closes the debug log, releases the
 * navigator, then tells the platform the MIDlet has ended.
 */
package com.fentalix.midlet;

import unnamed.DebugLog;

final class DestroyTask implements Runnable{
    private MobiYard midlet;
    
    DestroyTask(MobiYard midlet){
        this.midlet = midlet;
    }
    
    public final void run(){
        try{
            DebugLog.close();
            MobiYard.getDisplay(midlet).release();
            midlet.notifyDestroyed();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
