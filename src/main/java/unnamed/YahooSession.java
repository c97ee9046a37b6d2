/*
 * Runs a Yahoo messaging session over a socket. login normalizes the account and opens the
 * connection, then sends the first packet. It starts the session's thread and polls the shared
 * state until setAuthorized moves it off 2 or 30 seconds pass. The run loop sleeps 10 seconds per
 * pass, reads any bytes, splits the buffered data into packets and passes each one to the
 * dispatcher. It also sends keep-alive packets. The closed flag is shared: logout and a failed
 * login set it, after which sendPacket drops data and the loop ends and closes the socket.
 */
package unnamed;

import java.util.Vector;

public final class YahooSession extends ContactService
{
    private SocketClient socket;
    /**
     * Set by logout and by a failed login; cleared when run starts.
     */
    private boolean closed;

    // Received chunks not yet parsed into complete packets
    private Vector pendingData = null;

    
    /**
     * Creates a new Yahoo session
     */
    public YahooSession(ConnectionManager owner)
    {
       super(owner);
       pendingData = new Vector();
       // State 0 is the same value setAuthorized(false) uses.
       kind = 3;
       state = 0;
    }

    
    /**
     * Authenticate and login to the Yahoo service
     */
    public final boolean login(AccountInfo current)
    {
       // Milliseconds spent waiting; the wait gives up once this passes 30000, i.e. after the 31st
       // one-second sleep.
       int timeout = 0;   
       
       // State 2 marks a login in progress; the wait loop below runs while it stays 2.
       state = 2;       
       this.current = current;
       this.entries = new Vector();
       
       String userName = this.current.getUsername();
       // Only the part before "@" is kept, then lowercased, e.g. "User@host" becomes "user".
       if(userName.indexOf("@") >= 0)
       {
          userName = userName.substring(0, userName.indexOf("@"));
       }       
       this.current.setUsername(userName.toLowerCase());       
       
       // Use the default host/port if not explicitly provided
       String h = this.current.getHost();  
       // A null host or a port of 0 falls back to built-in defaults, which are written back into
       // the account.
       if(h == null)
           h = "scs.msg.yahoo.com";
       this.current.setHost(h);
       
       int p = this.current.getPort();  
       if(p == 0)
           p = 5050;
       this.current.setPort(p);
       
       // Open a socket to the server
       this.socket = new SocketClient(this.current.getHost(), this.current.getPort());       
       this.socket.open(current.isSecure());
  
       
       // Returns false with state still 2, closed unset and the thread not started.
       if(!this.socket.isConnected()) {
           return false;
       }
       
       // The first packet carries the username in fields 0 and 1 and is sent before the thread
       // starts.
       byte[] packet =  YahooPacket.builder().setService(0x57). 
                         setSessionId(0).setStatus(0).
                         addField("0", this.current.getUsername()).
                         addField("1", this.current.getUsername()).
                         build();
       
       this.sendPacket(packet);       
       
       // Start the packet reader thread, then wait while the state stays at 2
       this.thread.start();
       
       
       // Polls once per second; only another thread calling setAuthorized can move state off 2
       // before the timeout.
       while(state == 2) {           
           try {
               Thread.sleep(1000);
           } catch (InterruptedException e) {
               e.printStackTrace();
           }
           timeout += 1000;
           
           if(timeout > 30000) {
               DebugLog.logFrom(this.getClass(), "AUTH FAILED");
               // -1 marks a timed-out login, which the check below treats as failure.
               state = -1;
               break;
           }
       }
       
       // Only 0, -1 and -2 count as failure; any other value, such as 1 from setAuthorized(true),
       // returns true.
       if(((state == 0)
            || (state == -2) || (state == -1)))
       {
           closed = true;           
           return false;
       }        
       return true;
    }
    
    /**
     * Sends the logout packet for the given account and stops the packet
     * reader loop
     */
    public final void logout(AccountInfo current)
    {   
       System.out.println("[INFO-YAHOO] LOGOUT");
       byte[] packet =  YahooPacket.builder().setService(0x2). 
                               setSessionId(0x5a55caf6).
                               addField("0", current.getUsername()).build();
       
       sendPacket(packet);      
       // The packet is sent before closed is set, because sendPacket drops everything once closed
       // is true.
       closed = true;
    }
    
    /**
     * Sends the add-buddy packets, then adds the contact to our local list
     */
    public final void addBuddy(Buddy buddy)
    {
       // A name already in the list is ignored and nothing is sent.
       if(findBuddy(buddy.getName()) != null) return;
       
       // Three packets go out in this order. The buddy is then added locally even if a send
       // failed, since sendPacket swallows errors.
       byte[] packet =  YahooPacket.builder().setService(0x83). 
           setSessionId(0).
           addField("1", current.getUsername()).  //1 My Username
           addField("7", buddy.getName()).
           build();
                   
       sendPacket(packet);
           
           
       packet =  YahooPacket.builder().setService(0x85). 
       setSessionId(0X5a55caf6).
       addField("1", current.getUsername()).  //1 My Username
          addField("7", buddy.getName()).
          addField("13", "2").build();
           
       sendPacket(packet);
           
           
       packet =  YahooPacket.builder().setService(0x4). 
       setSessionId(0).addField("10", Long.toString(0)).
       build();
              
       sendPacket(packet);
       
       entries.addElement(buddy);
    }
    
    /**
     * Sends the remove-buddy packets and removes the contact from our
     * local list.
     */
    public final boolean removeBuddy(Buddy buddy)
    {
       // Returns false without sending when no buddy with this name is in the list.
       if(findBuddy(buddy.getName()) == null) return false;
           
       byte[] packet =  YahooPacket.builder().setService(0x84). 
       setSessionId(0X5a55caf6).
       addField("1", current.getUsername()).  //1 My Username
          addField("7", buddy.getName()).
          build();
           
       sendPacket(packet);
           
           
       packet =  YahooPacket.builder().setService(0x86). 
       setSessionId(0X5a55caf6).
       addField("1", current.getUsername()).  //1 My Username
          addField("7", buddy.getName()).
          addField("14", "").build();
           
       // Returns true after both sends, even if one failed silently.
       sendPacket(packet);
       
       entries.removeElement(buddy);
       return true;
    }

   
    /**
     * Sends one packet per member, addressed to the member's name, with the member's account name
     * in fields 0 and 1. An empty conference sends nothing.
     */
    public final void sendMessage(String msg, Conference conference) {
        
        for(int i=0; i < conference.getMemberCount(); i++) //Iterating through number of members in a conference
        {    
                
        
            String buddyName = ((Buddy)conference.getMembers().elementAt(i)).getName();
            String userName = ((Buddy)conference.getMembers().elementAt(i)).getAccountName();
        
        	byte[] packet =  YahooPacket.builder().setService(0x6). 
            setSessionId(0X5a55caf6).
            addField("0", userName).  //0 My Username
            addField("1", userName).  //1 My Username
            addField("5", buddyName).
            addField("14", msg).
            addField("64", "0").
            build();
         
        	sendPacket(packet);
        }
        
    }
    
   
    /**
     * The new conference is added to the inherited items list and then returned.
     */
    public final Conference createConference(Buddy buddy) {
        Conference c = new Conference(buddy);
        items.addElement(c);
        return c;
    }

    
    /**
     * Each pass sleeps 10 seconds and then checks closed, so a close takes effect within one pass.
     */
    public final void run()
    {
        byte[] packetData;
        int timeout = 10000;
        int keepAlive = 0;
                
        
        // Cleared at loop start, so a closed flag set before this thread runs is undone.
        closed = false;               
        
        do
        {  
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                DebugLog.logFrom(this.getClass(), e.getMessage());
                e.printStackTrace();
            }
            
            if(closed) break;
            
            packetData = this.socket.readBytes();
            // A pass with no data skips parsing and the keep-alive count, so only passes that read
            // bytes advance the counter.
            if(packetData == null) continue;
                        
            Vector packets = new Vector();
            YahooPacket packet = null;
            
            try
            {
            	// Split the buffered data into packets and dispatch each one
            	pendingData.addElement(packetData);
            	// Chunks accumulate until a pass parses and dispatches everything without error.
            	// After a failure they stay, and packets dispatched before the failure are parsed
            	// and dispatched again with the next chunk.
            	packets = YahooPacket.parseAll(pendingData);
            	
            	for(int i = 0; i < packets.size(); i++) {
            		packet = YahooPacket.parse((byte[]) packets.elementAt(i));
            		 PacketDispatcher.dispatch(packet, this, owner);
            	}
            	pendingData.removeAllElements();
            	
            }
            catch (Exception e1)
            { 
                DebugLog.logFrom(this.getClass(), "RECONNECTING....");
                DebugLog.logFrom(this.getClass(), "ERROR : " + e1.getMessage());
                e1.printStackTrace();
            }
            
            //Send Keep Alive Packet
            keepAlive+=timeout;
            // The counter grows by 10000 per pass that read data, so a keep-alive goes out on the
            // sixth such pass and the counter restarts at 0.
            if(keepAlive >= 60000){
            	
            	byte[] p1 =  YahooPacket.builder().setService(0x12). 
            		   setSessionId(0x0).
            	       build();
            	sendPacket(p1);
            	keepAlive=0;
            }
            
            
            
        } while(!closed);
        // The socket is closed only here, after the loop exits.
        this.socket.close();
    }

    
    /**
     * true sets state 1, ending login's wait with success; false sets 0, ending it with failure.
     */
    protected final void setAuthorized(boolean authorized)
    {
       if (authorized)
          state = 1;
       else
          state = 0;
    }
    
    /**
     * Nothing is sent once closed, and send errors are swallowed, so callers get no signal that a
     * packet was lost.
     */
    protected final void sendPacket(byte[] data)
    {
        try {
            if(closed) return;            
            socket.sendBytes(data);
        } catch (Exception e) {
            return;
        }
    }

}
