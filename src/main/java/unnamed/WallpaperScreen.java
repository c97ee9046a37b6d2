/*
 * Builds a wallpaper download form from two blocking HTTP fetches made in the constructor: first a
 * page of files, then a page of categories, each chosen by AppConfig counters and the current
 * category. Each returned item becomes a TextItem whose Command label holds its link, so onCommand
 * tells rows apart by Command identity and reads the link back from the label. Paging and category
 * choices change the shared AppConfig fields on the calling thread, then start a task on a new
 * thread with this screen. The static accessors at the end let such code reach the navigator and
 * midlet.
 */
package unnamed;

import com.fentalix.midlet.MobiYard;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class WallpaperScreen implements CommandHandler {
	private MobiYard midlet = null;
	private Navigator display = null;

	private BaseForm form = null;
	private Command backCommand;
	/**
	 * One command per file row, in the order the server lists them, each labelled with that file's
	 * link.
	 */
	private Command itemCommands[];
	/**
	 * One slot per category entry; the slots for '.' and '..' entries stay null.
	 */
	private Command categoryCommands[];
	/**
	 * The menu rows and the in-form Next/Prev rows share handlers in onCommand, so each pair acts
	 * the same.
	 */
	private Command nextCategoryCommand, nextCategoryPageCommand;
	private Command prevCategoryCommand, prevCategoryPageCommand;
	private Command nextRingCommand, nextItemPageCommand;
	private Command prevRingCommand, prevItemPageCommand;

	/**
	 * Reused: it holds the file items first, then the category items after the second fetch.
	 */
	private Vector items;

	public WallpaperScreen(MobiYard midlet, Navigator display) {
		this.midlet = midlet;
		this.display = display;

		form = new BaseForm();
		form.setTitle("Incredible Jokes For You");

		backCommand = new Command("Back", Command.EXIT, 1);
		form.setCommand(backCommand);
		form.setListener(this);
		try {
			TextItem ringTitle = new TextItem();
			ringTitle.setLabelText("*~*Download Wallpapers*~*");
			ringTitle.setAlign(0);
			ringTitle.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_BOLD,
					Font.SIZE_MEDIUM));
			ringTitle.setTextColor(0x000000);

			form.addItem(ringTitle);

			// A single 18x17 icon, scaled once and shared by every row.
			Image nextIcon = ImageScaler.scale(Image.createImage("/images/logo.png"),
					18,
					17);

			String wd = "";

			String url = "http://www.content.example/app/download/indexWalls.php?ind="
					+ AppConfig.filePage
					+ (AppConfig.downloadCategory == "" ? ""
							: ("&pg=" + AppConfig.downloadCategory));

			System.out.println(url);

			// Blocks the constructing thread until the server answers. Any exception skips to the
			// popup below, and the form keeps the items added so far.
			wd = SyncMlHttp.postText(url, "");

			System.out.println(wd);

			// Wrapping gives the extractor one root element around the raw response.
			wd = "<PARSE>" + "<STATUS>" + wd + "</STATUS>" + "</PARSE>";
			items = XmlUtil.extractElements(wd, "item");

			itemCommands = new Command[items.size()];
			System.out.print(itemCommands.length);

			String item;
			for (int x = 0; x < items.size(); x++) {
				item = items.elementAt(x).toString();
				System.out.println(item);
				String title = XmlUtil.getTagContent(item, "title");
				String link = XmlUtil.getTagContent(item, "link");

				// the command label carries the download link
				itemCommands[x] = new Command(link, Command.OK, 1);

				TextItem nextItem;
				nextItem = new TextItem(nextIcon, title);
				nextItem.setTextColor(0x000000);
				nextItem.setAlign(2);
				nextItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
						Font.SIZE_MEDIUM));

				nextItem.setCommand(itemCommands[x]);
				nextItem.setListener(this);
				form.addItem(nextItem);

			}

			// Paging rows appear only when the page has files. An empty page shows a notice
			// instead, with no Next or Prev.
			if (items.size() > 0) {
				TextItem nextItem = new TextItem("Next");
				nextItem.setHighlighted(false);
				nextItemPageCommand = new Command("", Command.OK, 0);
				nextItem.setCommand(nextItemPageCommand);
				nextItem.setAlign(1);
				nextItem.setListener(this);
				form.addItem(nextItem);

				TextItem prevItem = new TextItem("Prev");
				prevItem.setHighlighted(false);
				prevItemPageCommand = new Command("", Command.OK, 0);
				prevItem.setCommand(prevItemPageCommand);
				prevItem.setAlign(1);
				prevItem.setListener(this);
				form.addItem(prevItem);

				TextItem blank1 = new TextItem(" ");
				form.addItem(blank1);
			} else {
				TextItem nextItem = new TextItem("Sorry, There is no Files to Download in This Category yet!!");
				nextItem.setTextColor(0x000000);
				nextItem.setAlign(2);
				nextItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
						Font.SIZE_MEDIUM));
				form.addItem(nextItem);
			}

			// Uses the same category parameter as the file request, but is paged by categoryPage.
			url = "http://www.content.example/app/download/dirWalls.php?ind="
					+ AppConfig.categoryPage
					+ (AppConfig.downloadCategory == "" ? ""
							: ("&pg=" + AppConfig.downloadCategory));

			System.out.println(url);

			wd = "";
			wd = SyncMlHttp.postText(url, "");

			System.out.println(wd);

			wd = "<PARSE>" + "<STATUS>" + wd + "</STATUS>" + "</PARSE>";
			items = XmlUtil.extractElements(wd, "item");

			categoryCommands = new Command[items.size()];

			// The categories heading and its paging rows are added only when at least one category
			// entry came back.
			if (items.size() > 0) {
				TextItem itemn = new TextItem(
						"You can also view " + AppConfig.feedType
								+ " by categories below:");
				itemn.setAlign(0);
				itemn.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
						Font.SIZE_MEDIUM));
				itemn.setTextColor(0x000000);
				form.addItem(itemn);

				for (int x = 0; x < items.size(); x++) {

					item = items.elementAt(x).toString();
					String title = XmlUtil.getTagContent(item, "title");
					String link = XmlUtil.getTagContent(item, "link");
					System.out.println(title);

					if (".".equals(title)) {
						// directory entries are skipped
					} else {
						if ("..".equals(title)) {
							// directory entries are skipped
						} else {

							TextItem nextItem;
							nextItem = new TextItem(nextIcon, title);
							nextItem.setTextColor(0x000000);
							nextItem.setAlign(0);
							nextItem.setFont(Font.getFont(Font.FACE_SYSTEM,
									Font.STYLE_BOLD, Font.SIZE_SMALL));

							categoryCommands[x] = new Command(link,
									Command.OK, 1);

							nextItem.setCommand(categoryCommands[x]);
							nextItem.setListener(this);
							form.addItem(nextItem);
						}
					}
				}

				TextItem nextItem = new TextItem("Next");
				nextItem.setHighlighted(false);
				nextCategoryPageCommand = new Command("", Command.OK, 0);
				nextItem.setCommand(nextCategoryPageCommand);
				nextItem.setAlign(1);
				nextItem.setListener(this);
				form.addItem(nextItem);

				TextItem prevItem = new TextItem("Prev");
				prevItem.setHighlighted(false);
				prevCategoryPageCommand = new Command("", Command.OK, 0);
				prevItem.setCommand(prevCategoryPageCommand);
				prevItem.setAlign(1);
				prevItem.setListener(this);
				form.addItem(prevItem);
				TextItem blank1 = new TextItem(" ");
				form.addItem(blank1);
			}

			// Menu form opened by the Menu button. Its four rows reuse the paging handlers.
			ScrollForm nextForm = new ScrollForm();
			TextItem nextItem = new TextItem("Next Rings");
			nextItem.setHighlighted(false);
			nextRingCommand = new Command("", Command.OK, 0);
			nextItem.setCommand(nextRingCommand);
			nextItem.setListener(this);
			nextForm.addItem(nextItem);

			TextItem prevItem = new TextItem("Prev Rings");
			prevItem.setHighlighted(false);
			prevRingCommand = new Command("", Command.OK, 0);
			prevItem.setCommand(prevRingCommand);
			prevItem.setListener(this);
			nextForm.addItem(prevItem);

			nextItem = new TextItem("Next Category");
			nextItem.setHighlighted(false);
			nextCategoryCommand = new Command("", Command.OK, 0);
			nextItem.setCommand(nextCategoryCommand);
			nextItem.setListener(this);
			nextForm.addItem(nextItem);

			prevItem = new TextItem("Prev Category");
			prevItem.setHighlighted(false);
			prevCategoryCommand = new Command("", Command.OK, 0);
			prevItem.setCommand(prevCategoryCommand);
			prevItem.setListener(this);
			nextForm.addItem(prevItem);

			Command menuCommand = new Command(StringResources.translate("Menu"),
					Command.BACK, 1);
			form.setCommandButton(menuCommand, nextForm);

		} catch (Exception ex) {
			// Network and parsing failures end here. The header and the busy flag below are still
			// handled.
			display.getCurrent().showPopupImage(
					"Check Internet Settings...!!", null);
		}

		// The advert header is optional, and any failure building it is ignored.
		try {
			ScrollingText scrolltext = new ScrollingText(
					midlet.getAdvertText(0));
			form.setHeader(scrolltext);
		} catch (Exception _ex) {
		}

		// Runs after success and after failure, so the busy indicator is cleared either way.
		display.setBusy(false);
	}

	public final BaseForm getForm() {
		return form;
	}

	public final void onCommand(Command command, FormItem source) {
		if (command == backCommand) {
			// Back clears all paging and category state, so the next visit starts at the first
			// page of every list.
			AppConfig.categoryPage = 0;
			AppConfig.downloadCategory = "";
			AppConfig.filePage = 0;

			display.showScreen(midlet.showHub(), 1);
			display.repaint();
			return;
		}

		if ((command == nextCategoryCommand)
				|| (command == nextCategoryPageCommand)) {
			// The counter changes before the thread starts.
			AppConfig.categoryPage++;
			Thread thr = new Thread(new NextCategoryTask(this));
			thr.start();
			return;
		}

		if ((command == prevCategoryCommand)
				|| (command == prevCategoryPageCommand)) {
			// Never goes below page 0. At 0 the same page is requested again.
			if (AppConfig.categoryPage > 0)
				AppConfig.categoryPage--;
			Thread thr = new Thread(new PrevCategoryTask(this));
			thr.start();
			return;
		}

		if ((command == nextRingCommand) || (command == nextItemPageCommand)) {
			AppConfig.filePage++;
			Thread thr = new Thread(new NextPageTask(this));
			thr.start();
			return;
		}

		if ((command == prevRingCommand) || (command == prevItemPageCommand)) {
			if (AppConfig.filePage > 0)
				AppConfig.filePage--;
			Thread thr = new Thread(new PrevPageTask(this));
			thr.start();
			return;
		}

		if (command == null) {
			midlet.requestPlatform(command.getLabel());
			return;
		}

		int isItemCommand = 0;
		int isCategoryCommand = 0;
		// Rows are found by Command identity, not by label, so two rows with equal links still
		// match only their own commands.
		for (int x = 0; x < itemCommands.length; x++)
			if (command == itemCommands[x])
				isItemCommand = 1;

		if (isItemCommand != 0) {
			System.out.println(command.getLabel());
			// The label is the file link stored when the row was built.
			midlet.requestPlatform(command.getLabel());
			return;
		}

		for (int x = 0; x < categoryCommands.length; x++)
			if (command == categoryCommands[x])
				isCategoryCommand = 1;

		if (isCategoryCommand != 0) {
			// The category link becomes the filter for both requests. File paging restarts at 0,
			// while categoryPage is kept.
			AppConfig.downloadCategory = command.getLabel();
			AppConfig.filePage = 0;

			Thread thr = new Thread(new OpenCategoryTask(this));
			thr.start();
			return;
		}

	}

	/**
	 * Static accessors let package code that holds only a WallpaperScreen reach its navigator and
	 * midlet.
	 */
	static Navigator getDisplay(WallpaperScreen screen) {
		return screen.display;
	}

	static MobiYard getMidlet(WallpaperScreen screen) {
		return screen.midlet;
	}
}
