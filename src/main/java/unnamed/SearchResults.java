/*
 * Shows the search results already stored in settings as a list of tappable rows. It parses an id,
 * an image name and a details text from each entry and loads a 50x50 thumbnail for it. Each row's
 * command carries the profile id as its label: choosing a row stores that id in selectedId and
 * starts UpdateTask on a new thread, and the static accessors expose that id. The form also
 * carries an advert header and an advert row whose command label is a link passed to
 * requestPlatform. Back returns to the dating or matrimony menu depending on the settings' mode.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class SearchResults implements CommandHandler {
	private MobiYard midlet=null;
	private Navigator navigator=null;
	private BaseForm screen=null;
	/**
	 * Holds only the row built last; every row is kept in resultItems instead.
	 */
	private TextItem resultItem=null;
    /**
     * resultCommand is replaced for every row, so it names only the last one; rows are matched in
     * onCommand by falling through the named commands.
     */
    private Command backCommand,searchAgainCommand,resultCommand;
    private Command profileCommand=null;
    private Vector results=null;
    private Vector resultItems=null;
    /**
     * Empty until a row is chosen; rows whose id came back empty never start the update thread.
     */
    private String selectedId="";

    public SearchResults(MobiYard midlet,Navigator navigator)
	{
		this.midlet=midlet;
		this.navigator=navigator;
		
        this.screen=new BaseForm();
        this.screen.setTitle("Search Results");
        	
        backCommand=new Command("Back", Command.EXIT, 1);
        screen.setCommand(backCommand);
        screen.setListener(this);
        
        // Each element's toString() is parsed; the loop touches no network except through
        // loadImage.
        results=this.midlet.getSettings().getSearchResults();
        resultItems=new Vector();
        for(int i=0;i<results.size();i++)
        {
        	String entry=results.elementAt(i).toString();
        	Image img=null;
        	
        	String id="",imgName="",details="";
        	// If parsing throws, the row is still added with whatever was read so far; unread
        	// fields keep "" and a null image.
        	try
        	{
            	id=XmlUtil.getTagContent(entry,"id");
            	imgName=XmlUtil.getTagContent(entry,"image");
            	details=XmlUtil.getTagContent(entry,"details");
            	
            	//image or empty photo icon
            	img=loadImage(imgName);  
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        	
            // A fresh command per row, labelled with the row's id; onCommand reads the id back
            // from that label.
            resultCommand=new Command(id, Command.OK, 1);	
            resultItem=new TextItem(img,details);  
            resultItem.setTextColor(0);
            resultItem.setAlign(2);
            resultItem.setCommand(resultCommand);
            resultItem.setListener(this);

        	screen.addItem(resultItem);
        	this.resultItems.addElement(resultItem);
        }
        
        // Busy is cleared once every row, with its thumbnail, has been built.
        this.navigator.setBusy(false);
		
		
		ScrollForm subMenu=null;
		subMenu=new ScrollForm();
		
	        searchAgainCommand=new Command("", Command.OK, 1);
			FormItem item=null;
			item=new TextItem("Search Again..!!");	
			item.setCommand(searchAgainCommand);
			item.setListener(this);
			subMenu.addItem(item);
		
        //title
        
        ScrollingText st=null;
        st=new ScrollingText(midlet.getAdvertText(0));     	
        screen.setHeader(st);
        
        TextItem ti=null;
        
		ti=new TextItem(" ");	
        screen.addItem(ti);
       
        // The advert link travels as this command's label and is read back from it in onCommand.
        profileCommand=new Command(midlet.getAdvertLink(0), Command.OK, 1);
        ti=new TextItem(midlet.getAdvertText(0));	
        ti.setCommand(profileCommand);
        ti.setAlign(0);
        ti.setListener(this);
        screen.addItem(ti);   

        //menu command
        Command menuCommand=new Command(StringResources.translate("Menu"), Command.BACK, 1);
        screen.setCommandButton(menuCommand, subMenu);
        screen.setListener(this);
	}
    
    public final BaseForm getScreen()
    {
    	return screen;
    }
    
    /**
     * Named commands are checked first; any other command is taken as a result row and its label
     * as the profile id.
     */
    public final void onCommand(Command c, FormItem item) 
    {
    	if (c==searchAgainCommand)
    	{
    		navigator.closeMenu();
    		
			BaseForm p=midlet.showSearchScreen();
			navigator.showScreen(p);
    	}
    	else if(c==profileCommand)
    	{
    		
			midlet.requestPlatform(this.profileCommand.getLabel());
		}
    	else if(c==backCommand)
    	{
    		navigator.closeMenu();
			// Back chooses between the dating menu and the matrimony menu by the settings' mode
			// flag.
			if(midlet.getSettings().isDatingMode())
				navigator.showScreen(midlet.showDatingMenu(),1);
			else
				navigator.showScreen(midlet.showMatrimonyMenu(),1);
    	}
    	else
    	{
	    	selectedId=c.getLabel();
	    	// An empty id shows the "Profile not matched" popup instead of starting UpdateTask.
	    	if(!"".equals(selectedId))     	
	    		(new Thread(new UpdateTask(this))).start();
	    	else
	    	{
	    		navigator.getCurrent().showPopupImage("Profile not matched...!!!", null);
	    	}
    	}
    }
    
   /**
    * Returns a thumbnail for one result: a download from one of two fixed roots, then a direct
    * read under AppConfig.baseUrl, then the bundled "preview" image. Every found image is scaled
    * to 50x50; an empty name returns "preview" unscaled, and a decode failure of downloaded bytes
    * returns null.
    */
   private Image loadImage(String imgName)
    {
    	Image returnImg=null;
		String path=imgName;
		if(!path.equalsIgnoreCase(""))
		{
			byte data[]=null;
				try
				{
					String url="http://www.service.example/profiles/";
					// Dating mode switches the download root; the fallback path under
					// AppConfig.baseUrl is the same in both modes.
					if(this.midlet.getSettings().isDatingMode())
						url="http://www.service.example/alt/";
					
					data=ImageLoader.download(url+path,null,null);
				}
				catch(Exception e)
				{
					data=null;
					e.printStackTrace();
				}

			try
			{
				if(data!=null)
				{
					returnImg=Image.createImage(new ByteArrayInputStream(data));
					returnImg=ImageScaler.scale(returnImg, 50, 50);
				}
				else		
				{				
					DataInputStream is=null;
					HttpConnection hc=null;
					try	
					{		
												    						    	
				        hc = (HttpConnection)Connector.open(AppConfig.baseUrl+path);			      			        
				        is=hc.openDataInputStream();	
				        
						returnImg=Image.createImage(is);	
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						// Stream and connection are each closed if opened; errors while closing
						// are ignored.
						try { if(is!=null) is.close(); if(hc!=null) hc.close(); } catch(Exception e) {}
					}
					
					// Both fallback outcomes are scaled to 50x50, matching the downloaded case.
					if(returnImg==null) //load default image
					{
						Image temp=ImageLoader.load("preview");			
						returnImg=ImageScaler.scale(temp, 50, 50);
					}
					else
					{
						returnImg=ImageScaler.scale(returnImg, 50, 50);
					}
				}
			}					
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Empty image name: the bundled image is returned at its own size.
			Image temp=ImageLoader.load("preview");			
			returnImg=temp;
		}
		
		return returnImg; 
    }

    /**
     * Package-level static accessors that expose the navigator, midlet and chosen id to other
     * classes holding a reference to this screen.
     */
    static Navigator getNavigator(SearchResults results)
    {
    	return results.navigator;
    }

    static MobiYard getMidlet(SearchResults results)
    {
    	return results.midlet;
    }

    static String getSelectedId(SearchResults results)
    {
    	return results.selectedId;
    }
        
}
