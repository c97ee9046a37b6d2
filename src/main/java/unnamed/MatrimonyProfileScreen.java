/*
 * Fetches one user's profile by posting to AppConfig.matrimonyProfileUrl with the user key
 * appended. It copies each tag of the reply into the shared settings object through
 * XmlUtil.getTagContent, resolves a photo, then builds a read-only form of text rows from those
 * settings. Because the rows read the settings rather than the reply, they show whatever the
 * settings hold, including earlier values if loading failed before a setter ran. The menu offers
 * Add when the key is another user's or Edit when it is the logged-in user's, plus Search.
 * Although the class extends BaseForm, it builds and hands out a separate BaseForm, screen2.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class MatrimonyProfileScreen extends BaseForm implements CommandHandler {
	private MobiYard midlet=null;
	private Navigator navigator=null;
	/**
	 * The form actually shown; getForm returns it, and every row, command and popup in this class
	 * goes to it rather than to this object.
	 */
	private BaseForm screen2=null;
	
    private Command searchCommand,backCommand,addCommand,editCommand;
    private Image photo=null; 
    /**
     * Raw text of the profile reply; it is parsed only inside the constructor.
     */
    private String response;
    /**
     * Key of the profile being shown; it is both the request parameter and the value compared with
     * the logged-in user's id to choose between Add and Edit.
     */
    private String userKey="";
    
	/**
	 * Does all loading in the constructor: postText returns the reply before parsing starts, and
	 * the photo download also finishes before any row is added, so the caller waits for the
	 * network.
	 */
	public MatrimonyProfileScreen(MobiYard midlet,Navigator navigator,String userKey)
	{
		this.midlet=midlet;
		this.navigator=navigator;
		
		this.screen2=new BaseForm();
		
		this.userKey=userKey;
		
        this.screen2.setTitle("Profile");
        backCommand=new Command("Back", Command.EXIT, 1);
        screen2.setCommand(backCommand);
        screen2.setListener(this);
        
		try
		{
			String url=AppConfig.matrimonyProfileUrl;
			String params=userKey;
			
			// The key is concatenated straight onto the URL and the request body is empty.
			this.response=SyncMlHttp.postText(url+params,"");
			// postText answers "" when the request fails
			if(this.response.length()==0)
			{
				// The popup does not stop the method; parsing and row building carry on with the
				// empty reply.
				screen2.showPopupImage("Profile could not be loaded..!!", ImageLoader.load("stop"));
			}

	    	//put elements in settings
	    	midlet.getSettings().setFirstName(XmlUtil.getTagContent(response,"firstname"));
	    	midlet.getSettings().setLastName(XmlUtil.getTagContent(response,"lastname"));
	    	midlet.getSettings().setBirthDate(XmlUtil.getTagContent(response,"birthdate"));
	    	midlet.getSettings().setAge(XmlUtil.getTagContent(response,"age"));
	    	midlet.getSettings().setGender(XmlUtil.getTagContent(response,"gender"));	    	
	    	midlet.getSettings().setHeight(XmlUtil.getTagContent(response,"height"));
	    	// Several tag names differ from the field they fill: "color" feeds complexion, "cast"
	    	// religion, "Astro" star sign and "path" the photo path.
	    	midlet.getSettings().setComplexion(XmlUtil.getTagContent(response,"color"));
	    	midlet.getSettings().setReligion(XmlUtil.getTagContent(response,"cast"));	 	
	    	midlet.getSettings().setEmail(XmlUtil.getTagContent(response,"emailid"));	   
	    	midlet.getSettings().setAddress(XmlUtil.getTagContent(response,"address"));	   
	    	midlet.getSettings().setCity(XmlUtil.getTagContent(response,"city"));	   
	    	midlet.getSettings().setState(XmlUtil.getTagContent(response,"state"));	    	
	    	midlet.getSettings().setCountry(XmlUtil.getTagContent(response,"country"));	 	
			midlet.getSettings().setContactNo(XmlUtil.getTagContent(response,"contactno"));	   	
	    	midlet.getSettings().setPincode(XmlUtil.getTagContent(response,"pincode"));

	    	midlet.getSettings().setEducation(XmlUtil.getTagContent(response,"education"));	    	
	    	midlet.getSettings().setJob(XmlUtil.getTagContent(response,"job"));	    	
	    	midlet.getSettings().setDiet(XmlUtil.getTagContent(response,"diet"));	    	    	
	    	midlet.getSettings().setSmoking(XmlUtil.getTagContent(response,"smoking"));	 
	    	midlet.getSettings().setDrinking(XmlUtil.getTagContent(response,"drinking"));	    	
	    	midlet.getSettings().setAboutMe(XmlUtil.getTagContent(response,"aboutme"));

	    	midlet.getSettings().setFather(XmlUtil.getTagContent(response,"father"));	  
	    	midlet.getSettings().setMother(XmlUtil.getTagContent(response,"mother"));
	    	// "bro" and "sis" fill the sibling counts, while "bromarried" and "sismarried" fill
	    	// the married counts.
	    	midlet.getSettings().setBrothers(XmlUtil.getTagContent(response,"bro"));
	    	midlet.getSettings().setMarriedBrothers(XmlUtil.getTagContent(response,"bromarried"));
	    	midlet.getSettings().setSisters(XmlUtil.getTagContent(response,"sis"));
	    	midlet.getSettings().setMarriedSisters(XmlUtil.getTagContent(response,"sismarried"));
	    	midlet.getSettings().setBloodGroup(XmlUtil.getTagContent(response,"bloodgroup"));	 
	    	midlet.getSettings().setManglik(XmlUtil.getTagContent(response,"ismanglik"));	    	
	    	midlet.getSettings().setStarSign(XmlUtil.getTagContent(response,"Astro"));	    	
	    	// The stored photo path decides which of the image branches below runs.
	    	midlet.getSettings().setPhotoPath(XmlUtil.getTagContent(response,"path"));	    	

	    	// Photo lookup order: a download from the fixed profile host, then a direct HTTP read
	    	// of AppConfig.baseUrl plus the path, then the bundled "preview" image; an empty path
	    	// goes straight to "preview".
	    	if(!midlet.getSettings().getPhotoPath().equalsIgnoreCase(""))
			{
				byte data[]=null;
				try
				{
					data=ImageLoader.download("http://www.service.example/profiles/"+midlet.getSettings().getPhotoPath(),null,null);
				}
				catch(Exception e)
				{
					// A failed download is treated like a null result so the direct-connection
					// fallback runs next.
					data=null;
					e.printStackTrace();
				}

				try
				{
					if(data!=null)
					{
						// If these bytes cannot be decoded, createImage throws and the outer catch
						// prints it, leaving the settings photo at its earlier value.
						photo=Image.createImage(new ByteArrayInputStream(data));
						
						//put in midlet 
						midlet.getSettings().setPhoto(photo);
					}
					else		
					{		 					
						InputStream is=null;
						HttpConnection hc=null;
						try	
						{					
													    						    	
					        // Second attempt: opens the path under AppConfig.baseUrl itself
					        // instead of going through ImageLoader.
					        hc = (HttpConnection)Connector.open(AppConfig.baseUrl+midlet.getSettings().getPhotoPath());			      			        
					        is=hc.openDataInputStream();						      
							photo=Image.createImage(is);		
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							// Stream and connection are each closed if opened; errors while
							// closing are ignored.
							try { if(is!=null) is.close(); if(hc!=null) hc.close(); } catch(Exception e) {}
						}
						
						// photo is still null here when the connection or decode failed, so the
						// bundled "preview" image is stored instead.
						if(photo==null) //load default image
						{
							Image temp=ImageLoader.load("preview");	

							//put in midlet 
							midlet.getSettings().setPhoto(temp);
						}
						else
						{
							//put in midlet 
							midlet.getSettings().setPhoto(photo);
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
				// With no photo path the bundled "preview" image is stored unscaled; scaling
				// happens only when the row is built.
				Image temp=ImageLoader.load("preview");	

				//put in midlet 
				midlet.getSettings().setPhoto(temp);
			}
	    	
			// onEnter runs on screen2 before any row exists, then the navigator is refreshed.
			this.screen2.onEnter();
			
	    	navigator.refresh();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any exception during parsing or image handling ends up here, yet row building below
			// still runs from the settings.
			screen2.showPopupImage("Profile could not be loaded..!!", ImageLoader.load("stop"));
		}
		
   	 	// Busy is cleared after the load, whether it succeeded or went through the catch.
   	 	this.navigator.setBusy(false);
   	 	
		//names		                        
		TextItem item=null;
		// Full name row: first and last name joined with one space, in bold medium type; every row
		// here is non-highlighted, black and uses alignment 2.
		item=new TextItem(midlet.getSettings().getFirstName()+" "+midlet.getSettings().getLastName());	
	    item.setHighlighted(false);
	    item.setTextColor(0);	    
	    item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        screen2.addItem(item);
        
        //image
		item=null;
		// Photo row: the stored photo is scaled to 50x50 and shown with the about-me text beside
		// it.
		item=new TextItem(ImageScaler.scale(midlet.getSettings().getPhoto(),50,50),midlet.getSettings().getAboutMe());
		item.setHighlighted(false);
		item.setTextColor(0);	    
		item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
	    item.setImageHAlign(2);
        screen2.addItem(item);
        
        //personal
		item=null;
		// From here each row is a fixed label followed by one settings value in small bold type;
		// an empty value leaves only the label.
		item=new TextItem("Birth Date : "+midlet.getSettings().getBirthDate());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);

		item=null;
		item=new TextItem("Age : "+midlet.getSettings().getAge());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
        
		item=null;
		item=new TextItem("Sex : "+midlet.getSettings().getGender());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
        
		item=null;
		item=new TextItem("Height : "+midlet.getSettings().getHeight());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
        
		item=null;
		item=new TextItem("Complexion : "+midlet.getSettings().getComplexion());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
        
		item=null;
		item=new TextItem("Religion : "+midlet.getSettings().getReligion());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);

		item=null;
		item=new TextItem("BloodGroup : "+midlet.getSettings().getBloodGroup());	
	    item.setHighlighted(false);
	    item.setTextColor(0);	    
	    item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);

		item=null;
		item=new TextItem("Is Manglik : "+midlet.getSettings().getManglik());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
        
		item=null;
		item=new TextItem("Star Sign : "+midlet.getSettings().getStarSign());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
		
		//contact
		item=null;
		// Contact section: e-mail row, then an "Address :" heading row followed by address, city
		// and state each on its own row.
		item=new TextItem("E-Mail : "+midlet.getSettings().getEmail());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
		

		item=null;
		item=new TextItem("Address :");	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
        
		item=null;
		item=new TextItem(midlet.getSettings().getAddress());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
  
		item=null;
		item=new TextItem(midlet.getSettings().getCity());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
  
		item=null;
		item=new TextItem(midlet.getSettings().getState());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
  
		item=null;
		// Pincode is appended only when non-empty: country "X" with pincode "123" shows "X - 123",
		// and with an empty pincode just "X".
		item=new TextItem(midlet.getSettings().getCountry()+
				(!"".equals(midlet.getSettings().getPincode())?" - "+midlet.getSettings().getPincode():""));	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
  
		item=null;
		item=new TextItem("Contact No : "+midlet.getSettings().getContactNo());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);

		item=null;
		// Education, occupation and lifestyle rows follow the same label-plus-value pattern.
		item=new TextItem("Education : "+midlet.getSettings().getEducation());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
        
		item=null;
		item=new TextItem("Occupation : "+midlet.getSettings().getJob());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
        
		item=null;
		item=new TextItem("Diet : "+midlet.getSettings().getDiet());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
        
		item=null;
		item=new TextItem("Smoking : "+midlet.getSettings().getSmoking());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
        
		item=null;
		item=new TextItem("Drinking : "+midlet.getSettings().getDrinking());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
		
		item=null;
		item=new TextItem("Drinking : "+midlet.getSettings().getDrinking());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
        
		item=null;
		// Family rows: parents, then sibling counts and married sibling counts.
		item=new TextItem("Father : "+midlet.getSettings().getFather());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
        
		item=null;
		item=new TextItem("Mother : "+midlet.getSettings().getMother());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);

		item=null;
		item=new TextItem("Father : "+midlet.getSettings().getFather());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);

		item=null;
		item=new TextItem("Brother(s) : "+midlet.getSettings().getBrothers());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);

		item=null;
		item=new TextItem("Married Brother(s) : "+midlet.getSettings().getMarriedBrothers());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);

		item=null;
		item=new TextItem("Sister(s) : "+midlet.getSettings().getSisters());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);

		item=null;
		item=new TextItem("Married Sister(s) : "+midlet.getSettings().getMarriedSisters());	
		item.setHighlighted(false);
	    item.setTextColor(0);	
    	item.setAlign(2);
	    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        screen2.addItem(item);
        
		ScrollForm subMenu=null;
		subMenu=new ScrollForm();

		// Case-insensitive comparison of the shown key with the logged-in user's id: a different
		// user gets Add, the same user gets Edit. Only one of addCommand and editCommand is
		// created; the other stays null.
		if(!this.userKey.equalsIgnoreCase(this.midlet.getSettings().getUserId()))
		{
		        addCommand=new Command("", Command.OK, 1);
				FormItem addItem=null;
				addItem=new TextItem("Add");	
				addItem.setCommand(this.addCommand);
				addItem.setListener(this);
				subMenu.addItem(addItem);
		}
		else
		{
	        editCommand=new Command("", Command.OK, 1);
			FormItem editItem=null;
			editItem=new TextItem("Edit");	
			editItem.setCommand(this.editCommand);
			editItem.setListener(this);
			subMenu.addItem(editItem);
		}
		
        // Search is offered on every profile.
        searchCommand=new Command("", Command.OK, 1);
		FormItem searchItem=null;
		searchItem=new TextItem("Search");	
		searchItem.setCommand(searchCommand);
		searchItem.setListener(this);
		subMenu.addItem(searchItem);

        //menu command
        Command menuCommand=new Command(StringResources.translate("Menu"), Command.BACK, 1);
        screen2.setCommandButton(menuCommand, subMenu);
        screen2.setListener(this);
	}
    
    /**
     * Returns screen2, the built form, not this object.
     */
    public final BaseForm getForm()
    {
    	return screen2;
    }
			
	/**
	 * Dispatches by command identity. Search opens the search screen, Add starts AccountCheckTask
	 * on a new thread without closing the menu, Edit hands an edit URL to the platform, and Back
	 * shows the hub.
	 */
	public final void onCommand(Command c, FormItem item) 
	{

        if (c == searchCommand)
		{
        	navigator.closeMenu();
			
			BaseForm p=midlet.showSearchScreen();
			navigator.showScreen(p);
		} 
		else if (c == addCommand)
		{
			(new Thread(new AccountCheckTask(this))).start();					
		} 
		else if (c == editCommand)
		{
			navigator.closeMenu();
			// Username and password are passed through LoginScreen.encodeParam and joined into the
			// query as two parameters separated by "&".
			midlet.requestPlatform(AppConfig.editProfileUrl+"username="+LoginScreen.encodeParam(midlet.getSettings().getUsername())+"&"+"password="+LoginScreen.encodeParam(midlet.getSettings().getPassword()));
		} 
		else if (c == backCommand)
        {
        	navigator.closeMenu();
			// Returns to the hub with 1 as the second argument of showScreen.
			navigator.showScreen(midlet.showHub(),1);
        } 
	}

    /**
     * Package-level static accessors that expose the navigator, midlet and user key to other
     * classes holding a reference to this screen.
     */
    static Navigator getNavigator(MatrimonyProfileScreen profile)
    {
    	return profile.navigator;
    }

    static MobiYard getApp(MatrimonyProfileScreen profile)
    {
    	return profile.midlet;
    }

    static String getUserKey(MatrimonyProfileScreen profile)
    {
    	return profile.userKey;
    }

}
