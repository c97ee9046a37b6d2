/*
 * Builds the jokes form for the current feed type. A random-items section comes first, with a Next
 * entry that advances the page. A list of categories follows, fetched from a second service. Both
 * requests add the feed type as a page type parameter only when it is non-empty. Both fetches run
 * in the constructor and clear the navigator's busy flag when done. Commands update shared fields
 * in AppConfig, either the joke page or the selected category id, and then start a background task
 * given this screen.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class JokeScreen implements CommandHandler
{
	MobiYard			midlet		= null;
	Navigator			navigator	= null;
	private BaseForm			form		= null;
	private Command 			nextPageCommand;
	private Command 			backCommand;
	/**
	 * One command per category; each label is the category link, which onCommand stores as the
	 * selected category id.
	 */
	private Command[] 			jokeCommands;
	private Command 			nextCommand;	
	/**
	 * Holds the random items first, then is replaced by the category items in the constructor.
	 */
	private Vector 				jokes;
    
	/**
	 * Appends the heading, the random items, the Next row, the categories caption and the menu. It
	 * is called from the constructor before the category rows are added, so all of these sit above
	 * the categories. Busy is cleared on success and on failure.
	 */
	private void loadRandomJoke()
    {//Loading Random Jokes   
		
		TextItem item =  new TextItem();
		// The heading uses "Joke" for an empty feed type, otherwise the feed type itself, e.g.
		// "*~*Random Sms*~*".
		item.setLabelText("*~*Random "+(AppConfig.feedType=="" ? "Joke" : AppConfig.feedType)+"*~*");
		item.setAlign(0);
		item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		item.setTextColor(0);
		form.addItem(item);
		
	try{
		
		Image defaultIcon = ImageScaler.scale(Image.createImage("/images/logo.png"), 18, 17);
			
		
             
        // The page type parameter is added only for a non-empty feed type, e.g. "?pg_type=Shayari"
        // when the feed type is "Shayari".
        String url ="http://www.content-portal.example/portal/jokesRandom.php"+(AppConfig.feedType=="" ? "" : "?pg_type="+AppConfig.feedType);
        System.out.println(url);
        String resp  = SyncMlHttp.postText(url, "");
        System.out.println(resp);
        jokes = XmlUtil.extractElements("<PARSE><STATUS>" + resp + "</STATUS></PARSE>", "item");        
        
        for(int i = 0; i < jokes.size(); ++i)
        {
           String xmlItem = jokes.elementAt(i).toString();           
           String title = XmlUtil.getTagContent(xmlItem, "title");
           // For "ab<br>cd" (8 characters) this gives 3 slots and 2 are used; the size is computed
           // before the trailing "<br>" is added.
           String[] value=new String[title.length()/4+1]; //at most one line for each 4-character "<br>", and a last one
           int k=0;    
           
           
           // A title containing "<br>" becomes one row per line; otherwise the whole title is one
           // row.
           if(title.indexOf("<br>")>=0)
           {	
        	   if(!title.endsWith("<br>"))  //the last line may come without its "<br>"
        		   title += "<br>";
        	   // Each pass removes one line and its "<br>". The appended trailing "<br>"
        	   // guarantees indexOf finds one on every pass, including the last line, and the loop
        	   // ends when the title is empty.
        	   while(title.length()>0)
        	   {
        		   value[k]=title.substring(0,title.indexOf("<br>"));/////////////////Item is ready for Form,now adding to Scrollable form
		           TextItem joke;
		           if(k==0)  //To set Pic only for the first line			           
		        	   joke = new TextItem(defaultIcon, value[k]);
		           else
		        	   joke = new TextItem(value[k]);
		           
		           
		           joke.setTextColor(0);
		           joke.setAlign(0);
		           joke.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		           form.addItem(joke);
		           title = title.substring(title.indexOf("<br>")+4);
		           k++;
		           
        	   }        	  
           }
           else         
           {//Item is ready for Form,now adding to Scrollable form
	           TextItem joke =  new TextItem(defaultIcon, title);
	           joke.setTextColor(0);
	           joke.setAlign(2);
	           joke.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
	           form.addItem(joke);
           }
           	  //To Add Skip Line
           	   TextItem skip = new TextItem(" ");  //Skipping Line
               form.addItem(skip);
       }
               
               TextItem nextpage = new TextItem("Next");		        
		        nextpage.setHighlighted(false);
		        // The Next row and the menu's Next entry use separate commands; onCommand handles
		        // both the same way.
		        nextPageCommand = new Command("",Command.OK,0);				
		        nextpage.setCommand(nextPageCommand);
		        nextpage.setAlign(1);
		        nextpage.setListener(this);
		        form.addItem(nextpage);     		         
		         
		        TextItem skip = new TextItem(" ");  //Skipping Line
		        form.addItem(skip);
		          
	              	        
	        TextItem details = new TextItem("You can also view "+AppConfig.feedType+" by categories below:");		         
            details.setAlign(0);
            details.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            details.setTextColor(0);
            form.addItem(details);
            
	     //To Navigate to Next
	        ScrollForm menu = new ScrollForm();		        
			TextItem text = new TextItem("Next");		        
			FormItem item1 = (FormItem)text;
			text.setHighlighted(false);
	        nextCommand = new Command("",Command.OK,0);				
			item1.setCommand(nextCommand);
	        item1.setListener(this);
	        menu.addItem(item1);
	        
	        Command menuCommand = new Command(StringResources.translate("Menu"),
                                             Command.BACK, 1);
	        // The Menu soft button opens the small ScrollForm that holds the Next entry.
	        form.setCommandButton(menuCommand, menu);
		
		
	} catch (Exception e) {
		// On failure, rows added so far stay on the form, and the menu may be left unset.
		navigator.getCurrent().showPopupImage("Check Internet Settings...!!", null);
	}
	// Busy is cleared here and again at the end of the constructor.
	navigator.setBusy(false);
 }

	/**
	 * Rows are added in call order: random section, then category list, then the optional advert
	 * header. Reordering these calls reorders the form.
	 */
	public JokeScreen(MobiYard midlet, Navigator navigator)
	{
		this.midlet = midlet;
		this.navigator = navigator;
		form = new BaseForm();
		form.setTitle("Incredible Jokes For You");
		backCommand = new Command("Back",Command.EXIT,1);
		form.setCommand(backCommand);		
		form.setListener(this);
		loadRandomJoke();
		TextItem skip = new TextItem(" ");  //Skipping Line
		form.addItem(skip);
		try {
			
			Image defaultIcon = ImageScaler.scale(Image.createImage("/images/logo.png"), 18, 17);
				
			
	             
	        // The category list uses the same page type parameter as the random list.
	        String url ="http://www.content-portal.example/portal/jokes.php"+(AppConfig.feedType=="" ? "" : "?pg_type="+AppConfig.feedType);
	        System.out.println(url);
	        String resp  = SyncMlHttp.postText(url, "");
	        System.out.println(resp);
	        jokes = XmlUtil.extractElements("<PARSE><STATUS>" + resp + "</STATUS></PARSE>", "item");        
	        
	        
	        // Sized from the category items, which have replaced the random items held in jokes.
	        jokeCommands = new Command[jokes.size()];
	        System.out.print(jokeCommands.length);
	        
	          
	        for(int i = 0; i < jokes.size(); ++i)
	        {
	           String xmlItem = jokes.elementAt(i).toString();
	           System.out.println(xmlItem);
	           String title = XmlUtil.getTagContent(xmlItem, "title");
	           String resId = XmlUtil.getTagContent(xmlItem, "link");
	           
	           // The label carries the category link so onCommand can store it as the selected
	           // category id.
	           jokeCommands[i] = new Command(resId,Command.OK,1);
	                		        	
/////////////////Item is ready for Form,now adding to Scrollable form
	           TextItem group =  new TextItem(defaultIcon, title);
	           group.setTextColor(0);
	           group.setAlign(0);
	           group.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
	           group.setCommand(jokeCommands[i]);
	           group.setListener(this);
	           form.addItem(group);
	           skip = new TextItem(" ");  //Skipping Line
	             form.addItem(skip);
	                	 
	        }
	              
	        
	        
		} catch (Exception e) {
			navigator.getCurrent().showPopupImage("Check Internet Settings...!!", null);
		}
		


		
        try
        {
            // The advert header is optional; any failure is ignored and the form is shown without
            // it.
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
	 * Back returns to the feeds menu, and either Next advances the shared page. Any other non-null
	 * command is a category row.
	 */
	public final void onCommand(Command command, FormItem sender)
	{
		if(command == backCommand)
		{		
			navigator.showScreen(midlet.showFeedsMenu(),1);
		    navigator.repaint();
		}
		else if(command == nextCommand || command == nextPageCommand)
		{
			// The page counter lives in AppConfig, so it persists across screens; nothing in this
			// class resets it.
			AppConfig.jokePage=AppConfig.jokePage+1;
			Thread connect = new Thread(new NextJokeTask(this));
	        connect.start();	
		        
		}
		else if(command != null)
		{
		// The category id is stored before the thread starts, so the task started next can read it
		// from AppConfig.
		AppConfig.jokeCategoryId = command.getLabel();
		Thread connect = new Thread(new ReconnectTask(this));
        connect.start();
        
			
        }
		else {
			midlet.requestPlatform(command.getLabel());
        
	        }
    }

	static Navigator getNavigator(JokeScreen screen)
	{
		return screen.navigator;
	}

	static MobiYard getApp(JokeScreen screen)
	{
		return screen.midlet;
	}
}
