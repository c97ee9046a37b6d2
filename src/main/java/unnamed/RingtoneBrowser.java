/*
 * Builds the download browser. The constructor requests one page of files and one page of folders
 * for the current download category, and lists each entry as a selectable row. It adds Next/Prev
 * rows and a Menu with the same four paging actions. Paging state lives in three shared AppConfig
 * fields: the file page, the category page and the download category. onCommand changes these and
 * starts a background task given this browser, while Back resets all three before returning to the
 * hub. Selecting a file row passes its link to the midlet's platform request.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class RingtoneBrowser implements CommandHandler
{
	private MobiYard			midlet		= null;
	private Navigator			navigator	= null;
	private BaseForm			form		= null;
	private Command 			prevRingsPageCommand;
	private Command 			nextRingsPageCommand;
	private Command 			backCommand;
	/**
	 * Parallel to the file items: slot i holds the command of file row i, labelled with that
	 * file's link.
	 */
	private Command[] 			ringtoneCommands;
	/**
	 * Indexed like the folder items; slots for "." and ".." stay null because no row is made for
	 * those entries.
	 */
	private Command[] 			categoryCommands;
	private Command 			prevCategoryPageCommand;
	private Command 			nextCategoryPageCommand;
	private Command 			prevCategoryCommand;
	private Command 			nextCategoryCommand;
	private Command 			nextRingsCommand;
	private Command 			prevRingsCommand;
	/**
	 * Holds the file items first, then is reused for the folder items.
	 */
	private Vector 				items;

	

	/**
	 * Both network fetches run on the calling thread, and busy is cleared only at the end,
	 * whatever the outcome.
	 */
	public RingtoneBrowser(MobiYard midlet, Navigator navigator)
	{
		this.midlet = midlet;
		this.navigator = navigator;
		form = new BaseForm();
		form.setTitle("Incredible Jokes For You");
		backCommand = new Command("Back",Command.EXIT,1);
		form.setCommand(backCommand);		
		form.setListener(this);
		
		try {
			
			TextItem item =  new TextItem();
			item.setLabelText("*~*Download Ringtons*~*");
			item.setAlign(0);
			item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			item.setTextColor(0);
			form.addItem(item);
            		
			
			Image defaultIcon = ImageScaler.scale(Image.createImage("/images/logo.png"), 18, 17);
				
			
	             
	        // The file page is always sent, but the category parameter only when a download
	        // category is set; e.g. page 2 of category "abc" sends ind=2&pg=abc.
	        String url ="http://www.content-portal.example/portal/download/index.php?ind="+ AppConfig.filePage+(AppConfig.downloadCategory!="" ? "&pg="+AppConfig.downloadCategory:"");
	        System.out.println(url);
	        String resp  = SyncMlHttp.postText(url, "");
	        System.out.println(resp);
	        items = XmlUtil.extractElements("<PARSE><STATUS>" + resp + "</STATUS></PARSE>", "item");        
	        
	        
	        ringtoneCommands = new Command[items.size()]; //Store Ringtone link in Commands
	        System.out.print(ringtoneCommands.length);
	        
	          
	        for(int i = 0; i < items.size(); ++i)  //To list available Downloadable Ringtone Files
	        {
	           String xmlItem = items.elementAt(i).toString();
	           System.out.println(xmlItem);
	           String title = XmlUtil.getTagContent(xmlItem, "title");
	           String resId = XmlUtil.getTagContent(xmlItem, "link");
	           
	           // The label is the file link that onCommand passes to the platform request.
	           ringtoneCommands[i] = new Command(resId,Command.OK,1);	
	                		        	
/////////////////Item is ready for Form,now adding to Scrollable form
	           TextItem conTitle =  new TextItem(defaultIcon, title);
	           conTitle.setTextColor(0);
	           conTitle.setAlign(2);
	           conTitle.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
	           conTitle.setCommand(ringtoneCommands[i]);
	           conTitle.setListener(this);
	           form.addItem(conTitle);
	                	 		           
	        }
	      	// An empty file page shows a notice instead of the Next/Prev rows; the Menu entries
	      	// still allow paging.
	      	if(items.size()<=0)
	           {TextItem con = new TextItem("Sorry, There is no Files to Download in This Category yet!!");
	    	    con.setTextColor(0);
		         con.setAlign(2);
		         con.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		         form.addItem(con);
		         
		         
	           }
	    	else{ 
	    		TextItem nextpage = new TextItem("Next");		        
		        nextpage.setHighlighted(false);
		        // Each paging action has one row command and one menu command; onCommand treats
		        // each pair alike.
		        nextRingsPageCommand = new Command("",Command.OK,0);				
		        nextpage.setCommand(nextRingsPageCommand);
		        nextpage.setAlign(1);
		        nextpage.setListener(this);
		        form.addItem(nextpage);		
		        
		        TextItem prev = new TextItem("Prev");		        
		        prev.setHighlighted(false);
		        prevRingsPageCommand = new Command("",Command.OK,0);				
		        prev.setCommand(prevRingsPageCommand);
		        prev.setAlign(1);
		        prev.setListener(this);
		        form.addItem(prev);
		         
		         TextItem skip = new TextItem(" ");  //Skipping Line
		           form.addItem(skip);
	           }
        			
	        
	      //Commands for Categories  
	        String url2 ="http://www.content-portal.example/portal/download/dir.php?ind=" + AppConfig.categoryPage + (AppConfig.downloadCategory!="" ? "&pg="+AppConfig.downloadCategory:"");	   	        
	        System.out.println(url2);
	        String resp2  = SyncMlHttp.postText(url2, "");
	        System.out.println(resp2);
	        // The folder listing has its own page counter but uses the same download category, so
	        // file and folder pages move independently.
	        items = XmlUtil.extractElements("<PARSE><STATUS>" + resp2 + "</STATUS></PARSE>", "item");   
	        
	        categoryCommands= new Command[items.size()];
	        String xmlItem;
	        // With no folders, the caption, the folder rows and the folder Next/Prev rows are all
	        // left out.
	        if(items.size()>0){
	        TextItem details = new TextItem("You can also view "+AppConfig.feedType+" by categories below:");		         
            details.setAlign(0);
            details.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            details.setTextColor(0);
            form.addItem(details);
            
	         for(int i = 0; i < items.size(); ++i)
	         {
	        	 xmlItem = items.elementAt(i).toString();
	        	 String category = XmlUtil.getTagContent(xmlItem, "title");
	        	 String categoryId = XmlUtil.getTagContent(xmlItem, "link");   	            		 
					
	        	 System.out.println(category);
	        	 // The current and parent directory entries get no row.
	        	 if(!"..".equals(category) && !".".equals(category)){     		 
			        		/////////////////Item is ready for Form,now adding to Scrollable form
	        		 TextItem cat = new TextItem(defaultIcon,category);
	        		 cat.setTextColor(0);
	        		 cat.setAlign(0);
	        		 cat.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));		        	 		       
	        		 // The folder link becomes the label, which onCommand stores as the new
	        		 // download category.
	        		 categoryCommands[i] = new Command(categoryId,Command.OK,1);
	        		
	        		 cat.setCommand(categoryCommands[i]);
	        		 cat.setListener(this);
	        		 form.addItem(cat);
	        		
    		
	        	 }
	         }
	        
	         TextItem nextpage = new TextItem("Next");		        
	         nextpage.setHighlighted(false);
	         nextCategoryPageCommand = new Command("",Command.OK,0);				
	         nextpage.setCommand(nextCategoryPageCommand);
	         nextpage.setAlign(1);
	         nextpage.setListener(this);
	         form.addItem(nextpage);		
	        
	     
	         TextItem prev = new TextItem("Prev");		        
	         prev.setHighlighted(false);
	         prevCategoryPageCommand = new Command("",Command.OK,0);				
	         prev.setCommand(prevCategoryPageCommand);
	         prev.setAlign(1);
	         prev.setListener(this);
	         form.addItem(prev);
		         
	         TextItem skip = new TextItem(" ");  //Skipping Line
	         form.addItem(skip);	
	        }
	        
	         
	         
	         
             TextItem text;
             FormItem item1;
             // The menu always holds all four paging actions, whether or not either list was
             // empty.
             ScrollForm menu = new ScrollForm();		        
             text = new TextItem("Next Rings");		        
             item1 = (FormItem)text;
             text.setHighlighted(false);
             nextRingsCommand = new Command("",Command.OK,0);				
             item1.setCommand(nextRingsCommand);
             item1.setListener(this);
             menu.addItem(item1);
             
             text = new TextItem("Prev Rings");		        
             item1 = (FormItem)text;
             text.setHighlighted(false);
             prevRingsCommand = new Command("",Command.OK,0);				
             item1.setCommand(prevRingsCommand);
             item1.setListener(this);
             menu.addItem(item1);
             
             text = new TextItem("Next Category");		        
             item1 = (FormItem)text;
             text.setHighlighted(false);
             nextCategoryCommand = new Command("",Command.OK,0);				
             item1.setCommand(nextCategoryCommand);
             item1.setListener(this);
             menu.addItem(item1);
             
             text = new TextItem("Prev Category");		        
             item1 = (FormItem)text;
             text.setHighlighted(false);
             prevCategoryCommand = new Command("",Command.OK,0);				
             item1.setCommand(prevCategoryCommand);
             item1.setListener(this);
             menu.addItem(item1);

             Command menuCommand = new Command(StringResources.translate("Menu"),
                                                Command.BACK, 1);
             form.setCommandButton(menuCommand, menu);
        
			
		} catch (Exception e) {
			// Rows and commands built before the failure stay, and commands not yet created stay
			// null.
			navigator.getCurrent().showPopupImage("Check Internet Settings...!!", null);
		}
		


		
        try
        {
            ScrollingText header = new ScrollingText(midlet.getAdvertText(0));
            form.setHeader(header);
        }
        catch(Exception e) { }
		navigator.setBusy(false);
		
	}			

	public final BaseForm getForm() {
		return form;
	}

	/**
	 * Paging commands adjust the shared counters and then start a reload thread. Other commands
	 * are matched against the file and folder arrays.
	 */
	public final void onCommand(Command command, FormItem sender)
	{
			if(command == backCommand)
			{	
				// Resets all browsing state so the next visit starts at page 0 of the top level.
				AppConfig.categoryPage=0;
				AppConfig.downloadCategory="";
				AppConfig.filePage=0;
				navigator.showScreen(midlet.showHub(),1);
			    navigator.repaint();
			}
			else if(command == nextCategoryCommand || command == nextCategoryPageCommand)
			{			    
				// There is no upper bound; a folder page with no items simply leaves the folder
				// section out.
				AppConfig.categoryPage++;
				Thread connect = new Thread(new ConnectTask2(this));
		        connect.start();		
			}
			else if(command == prevCategoryCommand || command == prevCategoryPageCommand)
			{
				// Prev at page 0 keeps the page at 0 and still reloads it.
				if(AppConfig.categoryPage>0)
					AppConfig.categoryPage--;
				Thread connect = new Thread(new SessionStartTask(this));
		        connect.start();		
			}
			else if(command == nextRingsCommand || command == nextRingsPageCommand)
			{
				// Also unbounded; an empty file page shows the no-files notice.
				AppConfig.filePage++;
				Thread connect = new Thread(new RetryConnectTask(this));
		        connect.start();
			}
			else if(command == prevRingsCommand || command == prevRingsPageCommand)
			{
				if(AppConfig.filePage>0)
					AppConfig.filePage--;
				Thread connect = new Thread(new SessionResumeTask(this));
		        connect.start();
			}
			else if(command != null)
			{
				 // The command is looked up by identity among the file commands, then among the
				 // folder commands. A command that matches neither does nothing, and null slots
				 // never match.
				 boolean flagRing = false;
				 boolean flagCat = false;
				 for(int i=0;i<ringtoneCommands.length;i++)
		          {
		        	 if(command == ringtoneCommands[i]){
		        		 flagRing = true;}
		          }
		          if(flagRing)
		          {
		        	  System.out.println(command.getLabel());
		        	  // A file row hands its link to the platform request and returns without
		        	  // reloading.
		        	  midlet.requestPlatform(command.getLabel());
		        	  return;
		          }
		          else
		          {
			       for(int i=0;i<categoryCommands.length;i++)
			       {
			        	 if(command == categoryCommands[i]){
			        		 flagCat = true;}
			       }
			      if(flagCat)
			           {
				            // Choosing a folder makes it the download category and restarts its
				            // files at page 0; the folder page counter is kept.
				            AppConfig.downloadCategory=command.getLabel();
				            AppConfig.filePage=0;
				            Thread connect = new Thread(new SessionRetryTask(this));
					        connect.start();
			           }
		          }
		       }
			else {
			midlet.requestPlatform(command.getLabel());
        
	        }
    }

	static Navigator getNavigator(RingtoneBrowser browser)
	{
		return browser.navigator;
	}

	static MobiYard getMidlet(RingtoneBrowser browser)
	{
		return browser.midlet;
	}
}
