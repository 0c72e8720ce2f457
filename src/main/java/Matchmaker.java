/*
 * Drives every screen of the MIDlet from one class: run() does one background pass per state
 * (start, loading, celebrity list), and commandAction routes each command by the displayable that
 * raised it, switching the Display between screens. Shared fields such as state, dateMode,
 * resultContext, fromPowerDays, birthDate and targetDate carry context between handlers, so Back
 * returns to the right screen. VSERV_BCI_orgApp_Start_000 must run first: it sets the constants
 * and starts the start pass. Continuing from the splash then starts the loading pass, which builds
 * every menu and canvas the later handlers use. With no stored birth date, the date picker is
 * shown before the main menu.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Acts both as the Runnable for its own worker threads and as the CommandListener of the screens
 * it builds, so run() and commandAction read and write the same fields directly.
 */
public class Matchmaker 
	extends MIDlet
	implements Runnable, CommandListener
	{

	/**
	 * Obtained in VSERV_BCI_orgApp_Start_000; every screen change in the class goes through it.
	 */
	public Display display;
	
	/**
	 * Shown while a run() pass works, both at startup and while a celebrity list is read.
	 */
	public SpriteCanvas loadingScreen;
	
	/**
	 * Created in the start pass and set to null in the loading pass, so after loading the splash
	 * branches of commandAction and onCanvasDismissed can no longer match.
	 */
	public SpriteCanvas splashScreen;
	/**
	 * Shown by showSplash when the user exits; built from the splash image's size before that
	 * image is released.
	 */
	private SplashCanvas exitSplash;
	
	// States handled by run()
	public int stateStart;
	public int stateLoading;
	public int stateCelebMen;
	public int stateCelebWomen;
	
	/**
	 * Read by run() when a new thread begins, so each caller sets it just before starting the
	 * thread.
	 */
	public int state;
	
	// Commands
	public Command backCommand;
	/**
	 * commandAction compares commands by identity, so the same instances must be added to the
	 * screens and tested in the handler.
	 */
	public Command confirmCommand;
	public Command exitCommand;
	public Command continueCommand;
	public Command selectCommand;
	public Command viewChartCommand;
	public Command saveCommand;
	
	/**
	 * When true, each List also gets the explicit Select command; handlers accept it as well as
	 * List.SELECT_COMMAND.
	 */
	public boolean showSelectCommand;
	
	/**
	 * Starts true; the start pass clears it if the "seen_ctnrls" record exists, and
	 * showChartScreen clears it and writes that record after the instructions are first shown.
	 */
	public boolean firstRun;
	public Alert instructionsAlert;

	
	// Date variables
	public int modeDate;
	/**
	 * dateMode is set to one of these two values and decides what the date picker's commands mean:
	 * in modeDate, Save records the user's own birth date; in modeSelect, Continue scores a
	 * partner's date and Back returns to the menu.
	 */
	public int modeSelect;
	public int dateMode;
	
	/**
	 * Instance made in the loading pass; the birth date itself is read and written through
	 * DateStore's static methods.
	 */
	private DateStore dateStore;
	
	/**
	 * Captured once in the loading pass, so isInPast compares against load time, not the current
	 * moment.
	 */
	private Date now;
	/**
	 * birthDate is the user's date, loaded from DateStore or taken from the picker; targetDate is
	 * the day the charts and PowerDays count up to.
	 */
	public Date birthDate, targetDate;
	/**
	 * Whole days from birthDate to targetDate, computed in showPowerDays.
	 */
	public long daysAlive;
	
	/**
	 * Index of the date item in confirmationForm, or -1 before the form has any items; lets
	 * showConfirmation replace the date instead of adding another.
	 */
	public int confirmationIndex;
	
	// Love Match vars
	public DatePickerCanvas dateSelector;
	/**
	 * Intro text shown before the partner's date is picked; its Continue switches the picker into
	 * modeSelect.
	 */
	private Form loveMatchForm;
	public Form confirmationForm;
	public Alert aboutAlert;
	
	// Main menu
	public List mainMenu;

		public String appTitle;
		
		/**
		 * commandAction finds the chosen main-menu entry by comparing its text to these labels, so
		 * a label change alters both the menu and its dispatch consistently.
		 */
		public String biorhythmLabel;
		public String loveMatchLabel;
		public String celebMatchLabel;
		public String loveScannerLabel;
		public String nameCheckerLabel;
		public String askGuruLabel;
		public String aboutLabel;
		public String helpLabel;
		public String exitLabel;
	
	// My Biorhythmns
	public List biorhythmMenu;
	
		public String biorhythmTitle;
		
		/**
		 * Matched by text in the biorhythm menu handler, the same way as the main-menu labels.
		 */
		public String combinedLabel;
		public String intellectualLabel;
		public String physicalLabel;
		public String emotionalLabel;
		public String powerDaysLabel;
	
	// Celebrity match
	public List celebMenu;
	/**
	 * Refilled from a CSV resource each time a gender is chosen in celebMenu.
	 */
	public List celebPicker;
	
	/**
	 * Kept parallel to celebPicker: element i is the birth date of list entry i, and the picker
	 * handler fetches the date by the selected index.
	 */
	public Vector celebDates;
	
	// PowerDays
	public PowerDaysForm powerDaysScreen;
	
	// Icons
	public Image aboutIcon,
		helpIcon,
		exitIcon,
		intellectIcon,
		emotionalIcon,
		physicalIcon,
		nameScanIcon,
		graphIcon,
		combinedIcon,
		calendarIcon,
		matchmakerIcon,
		menIcon,
		womenIcon,
		celebIcon,
		scannerIcon;
	
	public Image backgroundImage;
	
	/**
	 * Shared by the four biorhythm views and PowerDays; its start time, selected time, viewType
	 * and daysAlive are set before each showing.
	 */
	public ChartCanvas chartCanvas;
	
	/**
	 * resultContext takes one of these values and decides where Back from resultScreen goes:
	 * celebPicker for contextCelebPicker, otherwise the date picker.
	 */
	public int contextNone;
	public int contextCelebPicker;
	public MatchCanvas resultScreen;
	public int resultContext;
	
	/**
	 * Chooses the Back target from chartCanvas: powerDaysScreen when true, biorhythmMenu when
	 * false.
	 */
	public boolean fromPowerDays;
	
	// Love Scanner
	public ScanCanvas scanScreen;
	/**
	 * Intro frame of the Love Scanner; both its Continue command and its dismissal lead to
	 * scanScreen.
	 */
	public SpriteCanvas frameCanvas;
	
	/**
	 * One font object shared by the date picker, scanner, text canvases and guru screen.
	 */
	public BitmapFont outlineFont;
	
	// Name Checker
	public Form nameCheckerForm;
	/**
	 * Each name field accepts up to 35 characters of any text.
	 */
	public TextField name1Field,
		name2Field;
	
	/**
	 * Shows the trait text for both entered names; Back returns to nameCheckerForm.
	 */
	public TextCanvas compatibilityForm;
	
	/**
	 * Filled with text by showScanResult before it is shown.
	 */
	public TextCanvas scanResultScreen;
	
	// Love Guru
	public EightBall guruScreen;
	
	// Help
	public HelpPlayer helpPlayer;
	
	//constructor
	public Matchmaker() 
		{
		}
	
		
	/**
	 * On the first call, sets the flag and passes the start settings to
	 * VSERV_BCI_CLASS_000.showAtStart. Later calls, such as the platform resuming the MIDlet after
	 * pauseApp, find the flag set and call the empty VSERV_BCI_orgApp_Start_001, so no screens are
	 * rebuilt.
	 */
	protected void startApp() 
		{
			if (isStartInstanceRunning) 
				{
					VSERV_BCI_orgApp_Start_001();
					return;
				}
		           
			isStartInstanceRunning = true;
			// A fresh table is built on each use; the same static field is replaced again in
			// destroyApp and exitWithAd.
			vservConfigHashTable = new Hashtable();
		           
		           
			vservConfigHashTable.put("showAt", "both");
			vservConfigHashTable.put("appId_start", "1029");
			vservConfigHashTable.put("categoryId", "30");
			vservConfigHashTable.put("viewMandatory_start", "true");
			
			new VSERV_BCI_CLASS_000 (this, vservConfigHashTable).showAtStart();
		}
		
		/**
		 * Empty body; startApp calls it when the start flag is already set.
		 */
		public  void VSERV_BCI_orgApp_Start_001() 
		{
		}
		static Hashtable vservConfigHashTable;
		/**
		 * Class-level flag that starts false and is set by the first startApp call.
		 */
		static boolean isStartInstanceRunning = false;
		    
		/**
		 * Assigns the state, mode and context constants and all menu labels, obtains the Display,
		 * puts the loading screen up and starts the first run() pass in stateStart.
		 */
		public void VSERV_BCI_orgApp_Start_000() 
			{
				// The numbers only need to be distinct; every use compares them with ==.
				stateStart= 0;
				stateLoading= 1;
				stateCelebMen= 2;
				stateCelebWomen= 3;
				state= stateStart;
				
				modeDate= 0;
				modeSelect= 1;
				dateMode= modeDate;
				
				showSelectCommand= true;
				firstRun= true;
				confirmationIndex= -1;
				
				appTitle= "MatchMaker";
				
				biorhythmLabel= "My Biorhythms";
				loveMatchLabel= "Love Match";
				celebMatchLabel= "Celeb Match";
				loveScannerLabel= "Love Scanner";
				nameCheckerLabel= "Name Checker";
				askGuruLabel= "Ask Love Guru";
				aboutLabel= "About";
				helpLabel= "Help";
				exitLabel= "Exit";
				
				biorhythmTitle= "My Biorhythms";
				
				combinedLabel= "Combined";
				intellectualLabel= "Intellectual";
				physicalLabel= "Physical";
				emotionalLabel= "Emotional";
				powerDaysLabel= "PowerDays";
				
				contextNone= 0;
				contextCelebPicker= 1;
				resultContext= contextNone;
				
				fromPowerDays= false;
				
				display= Display.getDisplay(this);
			
				loadingScreen= new SpriteCanvas("/loading.png", 38, 12, 0xffffff, 3);
				// Started and made current before the thread starts, so the loading screen is on
				// display while run() builds the splash.
				loadingScreen.start();
				display.setCurrent(loadingScreen);			
		
				state= stateStart;
				// This thread runs the stateStart branch of run().
				new Thread(this).start();
			}
		
	
	/**
	 * Each thread runs one pass chosen by state. Any exception that escapes a branch ends the pass
	 * with no message, leaving whatever screen was current.
	 */
	public void run()
		{
			try 
			{		
				// Start pass: checks the RMS record, creates the shared commands, and builds the
				// splash and exit splash; from here on the app waits for the splash to be
				// continued or dismissed.
				if(state == stateStart)
					{
						// Check if we've run before
						if(RecordStoreUtil.exists("seen_ctnrls"))
							{
								firstRun= false; // set the flag to hidden
							}
						
						// Create the commands
				    	confirmCommand= new Command("Confirm", Command.OK, 2);
				    	backCommand= new Command("Back", Command.BACK, 0);
				    	exitCommand= new Command("Exit", Command.EXIT, 0);
				    	continueCommand= new Command("Continue", Command.OK, 2);
				    	selectCommand= new Command("Select", Command.ITEM, 2);
				    	viewChartCommand= new Command("View Chart", Command.OK, 2);
				    	saveCommand= new Command("Save", Command.OK, 0);
						
						splashScreen= new SpriteCanvas("/splash.png");
						splashScreen.alignment= Graphics.TOP | Graphics.LEFT;
						splashScreen.setFullScreenMode(true);			
				    	// Uses the splash image's size, so it must be built here, before the
				    	// loading pass unloads that image and drops splashScreen.
				    	exitSplash = new SplashCanvas(this, 5000, splashScreen.getWidth(), splashScreen.getHeight());
				    	exitSplash.loadImages();
						// onCanvasDismissed treats a dismissed splashScreen the same as its
						// Continue command and starts the loading pass.
						splashScreen.listener= this;
						
						display.setCurrent(splashScreen);				
					}
				else if(state == stateLoading)
					{
						// Get rid of the splash image before loading the icon images
						splashScreen.unloadImage();
						// Dropping the reference before System.gc() lets the splash memory be
						// reclaimed before the icons are loaded.
						splashScreen= null;		
						System.gc();
						
						// Construct the main menu image objects
						try 
							{
								// One try covers every image, so a failing load leaves that image
								// and all later ones null; List.append accepts a null image, so
								// the menus are still built.
								helpIcon= Image.createImage("/icons/help.png");
								aboutIcon= Image.createImage("/icons/about.png");
								
								exitIcon= Image.createImage("/icons/exit.png");
								
								intellectIcon= Image.createImage("/icons/intel.png");
								
								emotionalIcon= Image.createImage("/icons/emotional.png");
								
								physicalIcon= Image.createImage("/icons/physical.png");
								
								combinedIcon= Image.createImage("/icons/combined.png");
								
								calendarIcon= Image.createImage("/icons/calendar.png");
								
								matchmakerIcon= Image.createImage("/icons/matchmaker.png");
								
								Image.createImage("/icons/sync.png");
								
								celebIcon= Image.createImage("/icons/celeb.png");
								
								scannerIcon= Image.createImage("/icons/scanner.png");
								
								nameScanIcon= Image.createImage("/icons/namescan.png");
								
								menIcon= Image.createImage("/icons/men.png");
									
								womenIcon= Image.createImage("/icons/women.png");			
								
								graphIcon= Image.createImage("/icons/graph.png");
								
								backgroundImage= Image.createImage("/bg.jpg");
								
							}
						catch (Exception e)
							{
								e.printStackTrace();
							}
						
						outlineFont= new BitmapFont("outline_font");
						outlineFont.letterSpacing= -1;
						outlineFont.spaceWidth= 5;
						
				    	// Entries are dispatched by text, not position, so their order here can
				    	// change without touching commandAction.
				    	mainMenu= new List(appTitle, List.IMPLICIT);
				        mainMenu.append(biorhythmLabel, graphIcon);
				        mainMenu.append(loveMatchLabel, matchmakerIcon);
				        mainMenu.append(celebMatchLabel, celebIcon);
				        mainMenu.append(loveScannerLabel, scannerIcon);
				        mainMenu.append(nameCheckerLabel, nameScanIcon);
				        mainMenu.append(askGuruLabel, celebIcon);
				        mainMenu.append(aboutLabel, aboutIcon);
				        mainMenu.append(helpLabel, helpIcon);
				        mainMenu.append(exitLabel, exitIcon);
				    	if(showSelectCommand){mainMenu.addCommand(selectCommand);}
				        mainMenu.setCommandListener(this);
				        
				        // My Biorhythms
				        biorhythmMenu= new List(biorhythmTitle, List.IMPLICIT);
				    	biorhythmMenu.append(combinedLabel, combinedIcon);
				    	biorhythmMenu.append(intellectualLabel, intellectIcon);
				    	biorhythmMenu.append(physicalLabel, physicalIcon);
				    	biorhythmMenu.append(emotionalLabel, emotionalIcon);
				    	biorhythmMenu.append(powerDaysLabel, calendarIcon);
				    	if(showSelectCommand){biorhythmMenu.addCommand(selectCommand);}
				    	biorhythmMenu.addCommand(backCommand);
				    	biorhythmMenu.setCommandListener(this);
				    	
							    
					    dateStore= new DateStore();
				    	
				    	// The reference "now" for isInPast is fixed at this moment for the rest of
				    	// the session.
				    	now= new Date();
				    	targetDate= new Date();
				    	
				    	instructionsAlert= new Alert(
					    		"Instructions",
					    		"Up / Down  \nChanges period\n\n" +
					    		"Left / Right \nChanges start day",
					    		null,
					    		null);
				    	instructionsAlert.setTimeout(5500); // 5.5 seconds
				    	
				    	// Love Match init
				    	loveMatchForm= new Form("Love Match");
				    	// Intro text only; the picker is reached through this form's Continue
				    	// command.
				    	loveMatchForm.append(
				    			"'Love Match' establishes the compatibility of two people based " +
				    			"on their biorhythm cycles.\n\nOn the next page select the date " +
				    			"of birth of the person you want to match and select 'Continue' " +
				    			"to view your results.");
				    	loveMatchForm.addCommand(continueCommand);
				    	loveMatchForm.addCommand(backCommand);
				    	loveMatchForm.setCommandListener(this);
			
				    	// PowerDays init
						powerDaysScreen= new PowerDaysForm();
				    	powerDaysScreen.addCommand(backCommand);
				    	powerDaysScreen.addCommand(viewChartCommand);
				    	powerDaysScreen.setCommandListener(this);	
									    
				    	// Helpplayer
			    		helpPlayer= new HelpPlayer(display, this);
			    		helpPlayer.setSelectEnabled(false);
			    		helpPlayer.setExitEnabled(false);
				    	
			    		// Alerts
				    	aboutAlert= new Alert(
				    		"About", 
				    		"This application is brought to you by Example Studio Ltd.\n\nFor more information " +
				    		"visit www.studio.example or " +
				    		"contact us on mobile@studio.example", 
				    		null,
				    		AlertType.INFO);
				    	// FOREVER means the user must dismiss the About alert before returning to
				    	// the menu.
				    	aboutAlert.setTimeout(Alert.FOREVER);
				    	
				    	// Items are added later by showConfirmation; only the commands are set
				    	// here.
				    	confirmationForm= new Form("Confirmation");
				    	confirmationForm.addCommand(confirmCommand);
				    	confirmationForm.addCommand(backCommand);
				    	confirmationForm.setCommandListener(this);
				    	
				    	resultScreen= new MatchCanvas(this);
				    	resultScreen.backgroundImage= backgroundImage;
				    	resultScreen.addCommand(backCommand);
				    	resultScreen.setCommandListener(this);
				    	
				    	chartCanvas= new ChartCanvas(display, this);
				    	chartCanvas.addCommand(backCommand);
				    	chartCanvas.setCommandListener(this);
				    	
				    	// Starts on today's date in modeDate, where Save is its only command.
				    	dateSelector= new DatePickerCanvas(outlineFont);
				    	dateSelector.message= "Select Your Date of Birth";
				    	dateSelector.setDate(new Date());
				    	dateSelector.addCommand(saveCommand);
				    	dateSelector.setCommandListener(this);
				    	
				    	// Entry 0 is Men and entry 1 is Women; the celebMenu handler picks the CSV
				    	// by that index.
				    	celebMenu= new List("Celeb Match", List.IMPLICIT);
				        celebMenu.addCommand(backCommand);
				        if(showSelectCommand){celebMenu.addCommand(selectCommand);}
				        celebMenu.setCommandListener(this);
				        celebMenu.append("Men", menIcon);
				        celebMenu.append("Women", womenIcon);
				        
				        celebPicker= new List("Pick A Celeb", List.IMPLICIT);
				        celebPicker.addCommand(backCommand);
				        if(showSelectCommand){celebPicker.addCommand(selectCommand);}
				        celebPicker.setCommandListener(this);
				        
				        frameCanvas= new SpriteCanvas("/frame.png");
				        frameCanvas.setCommandListener(this);
				        frameCanvas.listener= this;
				        frameCanvas.addCommand(continueCommand);
				        frameCanvas.addCommand(backCommand);			        
				        
				        scanScreen= new ScanCanvas(outlineFont, this);
				        scanScreen.addCommand(backCommand);
				        scanScreen.setCommandListener(this);
				        
				        nameCheckerForm= new Form("Name Checker");
				        nameCheckerForm.append(
				        		"The 'Name Checker' checks for compatibility between two " + 
				        		"names");
				        
				        name1Field= new TextField("Name 1: ","", 35, TextField.ANY);
				        name2Field= new TextField("Name 2: ","", 35, TextField.ANY);
				        
				        nameCheckerForm.append(name1Field);
				        nameCheckerForm.append(name2Field);
				        
				        nameCheckerForm.addCommand(backCommand);
				        nameCheckerForm.addCommand(continueCommand);
				        nameCheckerForm.setCommandListener(this);
				        
				        compatibilityForm= new TextCanvas(outlineFont);
				        compatibilityForm.setIcon(backgroundImage, 10);
				        compatibilityForm.addCommand(backCommand);
				        compatibilityForm.setCommandListener(this);
			
				        scanResultScreen= new TextCanvas(outlineFont);
				        scanResultScreen.setIcon(backgroundImage, 10);
				        scanResultScreen.addCommand(backCommand);
				        scanResultScreen.setCommandListener(this);
				        
				        guruScreen= new EightBall(outlineFont);
				        guruScreen.addCommand(backCommand);
				        guruScreen.setCommandListener(this);
				        
				        // First launch, or no saved date: ask for the birth date before anything
				        // else. Otherwise load it and go straight to the main menu.
				        if(!DateStore.hasStoredBirthDate())
					        {
						        // We have no stored date
						    	dateMode= modeDate;
								display.setCurrent(dateSelector);	
					        }
				    	else
					    	{
								birthDate= DateStore.loadBirthDate();
								display.setCurrent(mainMenu);
					    	}

										
					}
				else if((state == stateCelebWomen)||(state == stateCelebMen))
					{
						// Defaults to the men's list and switches only for stateCelebWomen.
						String resourceName= "/celebs_men.csv";
						if(state == stateCelebWomen){resourceName= "/celebs_women.csv";}
						
						// Get rid of the old dates
						while (celebPicker.size() > 0)
							{
								// Clearing the list and then replacing celebDates keeps the two
								// aligned from index 0.
								celebPicker.delete(0);
							}						
						celebDates= new Vector();
											
						StringBuffer buffer= new StringBuffer();
			            InputStream file= null;            
	
						try 
							{
								// If the resource is missing, nothing is read and an empty picker
								// is shown.
								if ((file= getClass().
										getResourceAsStream(resourceName)) != null)
									{
										int input;
							            // Bytes are cast straight to char and entries split on
							            // '\n'. Every entry must end with a newline; text after
							            // the last newline is never parsed.
							            while ((input = file.read()) != -1) 
							                {
								                if (input == '\n') 
								                    {
											            // trim() also strips a trailing '\r'. Entries have
											            // the form name,DDMMYY: "Some Name,150375" gives day
											            // 15, month index 2 (March) and year 1975.
											            String entryString= buffer.toString().trim();
											            
											            // Extract date
											            
											            String celebName= entryString.substring(0, entryString.indexOf(","));
											            
														String bdayString= entryString.substring(entryString.indexOf(",")+1);
														int day= Integer.parseInt(bdayString.substring(0,2));
														int month= Integer.parseInt(bdayString.substring(2,4)) - 1; // minus one because Calendar uses 0 index for month
														// The two-digit year is always placed in 1900–1999.
														int year= 1900 + Integer.parseInt(bdayString.substring(4,6));
														
														// getInstance() starts from the current moment; each
														// date field is overwritten below, so only the
														// parsed day, month and year remain.
														Calendar calendar = Calendar.getInstance();
												        calendar.set(Calendar.DAY_OF_MONTH, day);
												        calendar.set(Calendar.MONTH, month);
												        calendar.set(Calendar.YEAR, year);
														// HOUR_OF_DAY is the 24-hour field, so the stored
														// instant falls at midnight whatever the time.
														calendar.set(Calendar.HOUR_OF_DAY, 0);
												        calendar.set(Calendar.MINUTE, 0);
												        calendar.set(Calendar.SECOND, 0);
												        calendar.set(Calendar.MILLISECOND, 0);
												        
										            	// The date is added and the name appended together,
										            	// keeping index i of celebDates and celebPicker in
										            	// step.
										            	celebDates.addElement(calendar.getTime());
										            
										            	celebPicker.append(celebName, null);
										            
								                        // Emptying the buffer keeps the next entry from
								                        // being appended to this one.
								                        buffer.delete(0, buffer.length());
								                    }
								                else 
								                    {
								                        buffer.append((char)input);
								                    }
							                }        
									}
							}
						catch (Exception e) 
							{
								e.printStackTrace();
							}
						finally
							{
								// Runs after success or failure, so the stream is closed either
								// way.
								try { if (file != null) file.close(); } catch (Exception e) {}
							}
						
						// Shown even after a read error, with whatever entries were parsed.
						display.setCurrent(celebPicker);
					}				
			}	
			catch (Exception ex) 
			{}
		}
	
	
	/**
	 * Builds the end settings and passes them to VSERV_BCI_CLASS_000.showAtEnd.
	 */
	public void destroyApp(boolean unconditional) 
		{
			vservConfigHashTable = new Hashtable();
			vservConfigHashTable.put("showAt", "both");
			vservConfigHashTable.put("appId_end", "1029");
			vservConfigHashTable.put("categoryId", "30");
			vservConfigHashTable.put("viewMandatory_end", "true");
			new VSERV_BCI_CLASS_000 (this, vservConfigHashTable).showAtEnd();
		}
	
	public void pauseApp()
	{}
	
	/**
	 * Calls destroyApp(true), then makes its own showAtEnd call with the same end settings.
	 */
	public final void exitWithAd()
		{
			destroyApp(true);
			vservConfigHashTable = new Hashtable();
			vservConfigHashTable.put("showAt", "both");
			vservConfigHashTable.put("appId_end", "1029");
			vservConfigHashTable.put("categoryId", "30");
			vservConfigHashTable.put("viewMandatory_end", "true");
			new VSERV_BCI_CLASS_000 (this, vservConfigHashTable).showAtEnd();
		}
	
	/**
	 * Reached from exitCommand and from the Exit menu entry.
	 */
	public final void showSplash()
		{
			display.setCurrent(exitSplash);		
		}

							
	/**
	 * Strictly earlier than the load time counts; a date equal to now returns false.
	 */
	public final boolean isInPast(Date refDate)
		{
			if(refDate.getTime() < now.getTime())return true;
			return false;
		}
		
		
	public final void showLoveMatchInfo()
		{
			display.setCurrent(loveMatchForm);
		}
	
		
	/**
	 * Integer division discards the remainder and gives a negative result when firstDate is
	 * earlier; for example 36 hours apart gives 1 and 36 hours the other way gives -1.
	 */
	public static long daysBetween(Date firstDate, Date secondDate) 
		{
      		// 86400000 milliseconds in one day
      		return (firstDate.getTime() - secondDate.getTime()) / 86400000L;
  		}
	
	
	/**
	 * birthDate is overwritten even when the date is rejected; it is saved to DateStore only when
	 * confirmationForm's Confirm is chosen.
	 */
	private void confirmBirthDate()
		{
			Calendar calendar = Calendar.getInstance();
			birthDate= dateSelector.getSelectedDate();
			calendar.setTime(birthDate);
			
			if(isInPast(birthDate))
				{
					// Calendar months are zero-based, hence the +1: 5 March 1980 becomes
					// "5/3/1980".
					showConfirmation(
						calendar.get(Calendar.DAY_OF_MONTH) + "/" + 
						(calendar.get(Calendar.MONTH)+1) + "/" + 
						calendar.get(Calendar.YEAR));		
				}
			else
				{
					// An Alert made current without a next screen returns to the previous screen,
					// so the user lands back on the picker.
					Alert alert= new Alert(
						"Please try again", 
						"Your date must be in the past.", 
						null,
						AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					
					display.setCurrent(alert);
				}
			
		}
		
	/**
	 * Stops any running animation and sets daysAlive and mode before the canvas is shown; every
	 * call in this class passes mode 0.
	 */
	public final void startChart(int mode, long daysAlive)
		{
			chartCanvas.animating= false;
			chartCanvas.daysAlive= daysAlive;
			chartCanvas.setMode(mode);
			showChartScreen();
		}
		
	/**
	 * On the first run the instructions alert appears first and then hands over to the chart; on
	 * later runs the chart is shown directly.
	 */
	public final void showChartScreen()
		{
			if(firstRun)
		       {
			        display.setCurrent(instructionsAlert, chartCanvas);
			        
			       	if(firstRun)
				       {
			        		instructionsAlert.setTimeout(2000);
			               	
			        		// Cleared before the record is written, so even if saving fails the
			        		// instructions are not shown again this session.
			        		firstRun= false; // set the flag to hidden
			               
			            	// Reserve space on RMS for 
			            	// our boolean value
			            	try 
				                {
					                // The record only has to exist; on the next launch the start
					                // pass sees it and clears firstRun.
					                RecordStoreUtil.saveBoolean(true, "seen_ctnrls");                
				                }
				        	catch (Exception e) 
					        	{
					        		e.printStackTrace();
					        	}
				        }  
		        }
	        else
	    	    {
	        	    display.setCurrent(chartCanvas);
	        	}
		}
		
	
	public final void showPowerDays()
		{
			// daysAlive uses targetDate, which the biorhythm menu resets to now. The value is only
			// recomputed into the list while the form is still empty.
			daysAlive= daysBetween(targetDate, birthDate);
			chartCanvas.daysAlive= daysAlive;
			if(powerDaysScreen.empty)
				{
					// With an already filled form, the list keeps its earlier days while
					// chartCanvas still gets the new count.
					powerDaysScreen.populateDays(daysAlive);
				}
			display.setCurrent(powerDaysScreen);
		}


	/**
	 * The first call appends the prompt (item 0) and the date (item 1, stored as confirmationIndex
	 * = 1). A later call deletes item 1 and appends the new date back at index 1, so the form
	 * always holds the prompt and one date.
	 */
	public final void showConfirmation(String dateString)
		{
			if(confirmationIndex < 0)
				{
					confirmationForm.append("Please ensure Date of Birth is accurate:   ");
				}
			else
				{
					confirmationForm.delete(confirmationIndex);
				}
			confirmationIndex= confirmationForm.append(dateString);
			display.setCurrent(confirmationForm);
		}
	
	
	public final void showScanResult(String message)
		{
			scanResultScreen.setText(message, 3);
			display.setCurrent(scanResultScreen);
		}
		
		
				
	// Command Listener
	public void commandAction(Command cmd, Displayable d) 
		{

			// Checked before the screen dispatch, so exitCommand leads to the exit splash
			// whichever displayable raised it.
			if(cmd == exitCommand)
				{
					showSplash();
					return;
				}
			// The picker serves two purposes; dateMode, set by the loading pass or the Love Match
			// Continue, decides which command set applies.
			if(d == dateSelector)
				{
					if(dateMode == modeDate)
						{
							if(cmd == saveCommand)
								{
									confirmBirthDate();
								}
						}
					else if(dateMode == modeSelect)
						{
							if(cmd == backCommand)
								{
									display.setCurrent(mainMenu);
								}
							else if(cmd == continueCommand)
								{
									// contextNone sends Back from the result screen to the picker;
									// the empty message clears any celebrity caption left from an
									// earlier match.
									resultContext= contextNone;
									resultScreen.setMessage("");
									resultScreen.computeScores(dateSelector.getSelectedDate());
									resultScreen.startAnimation();
									
									display.setCurrent(resultScreen);
								}
						}			
				}
			else if(d == confirmationForm)
				{
					if(cmd == backCommand)
						{
							display.setCurrent(dateSelector);
						}
					else if(cmd == confirmCommand)
						{
							// save the birth date and return to main menu
							DateStore.saveBirthDate(birthDate);
							display.setCurrent(mainMenu);
						}
				}
			else if(d == mainMenu)
				{
					// Accepts both the implicit select action and the explicit Select command;
					// entries are identified by their text.
					if(cmd == List.SELECT_COMMAND || cmd==selectCommand)
						{
							int index= ((List)d).getSelectedIndex();
							String label= ((List)d).getString(index);
							if(label.equals(biorhythmLabel))
								{
									display.setCurrent(biorhythmMenu);
								}
							else if(label.equals(loveMatchLabel))
								{
									showLoveMatchInfo();
								}
							else if(label.equals(celebMatchLabel))
								{
									display.setCurrent(celebMenu);
								}
							else if(label.equals(loveScannerLabel))
								{
									display.setCurrent(frameCanvas);
								}
							else if(label.equals(nameCheckerLabel))
								{
									display.setCurrent(nameCheckerForm);
								}
							else if(label.equals(askGuruLabel))
								{
									// Restarted on each entry, so the guru screen begins fresh
									// every visit.
									guruScreen.restart();
									display.setCurrent(guruScreen);
								}
							else if(label.equals(aboutLabel))
								{
									display.setCurrent(aboutAlert);
								}
							else if(label.equals(helpLabel))
								{
									helpPlayer.show();
								}
							else if(label.equals(exitLabel))
								{
									showSplash();
								}
						}
				}
			else if(d == biorhythmMenu)
				{
					if(cmd == backCommand)
						{
							display.setCurrent(mainMenu);
						}
					else if(cmd == List.SELECT_COMMAND || cmd==selectCommand)
						{
							int index= ((List)d).getSelectedIndex();
							String label= ((List)d).getString(index);
							
							// Cleared so Back from the chart returns to this menu rather than to
							// PowerDays.
							fromPowerDays= false;
							
							// Charts start three days (259200000 ms) before the target date
							if(label.equals(combinedLabel))
								{
									// viewType 3 goes with Combined; the branches below use 0, 1
									// and 2 for Intellectual, Physical and Emotional.
									chartCanvas.viewType= 3;
									
									chartCanvas.setSelectedTime(0L);
									// targetDate is reset to the current time on every selection,
									// and showPowerDays also reads it.
									targetDate= new Date();
	
									chartCanvas.setStartTime(targetDate.getTime() - 259200000L);
									
									// For a birthDate exactly 10000 days before targetDate, the
									// chart gets daysAlive 9998.
									startChart(0, daysBetween(targetDate, birthDate) - 2);
								}
							else if(label.equals(intellectualLabel))
								{
									chartCanvas.viewType= 0;
				
									chartCanvas.setSelectedTime(0L);
									targetDate= new Date();
				
									chartCanvas.setStartTime(targetDate.getTime() - 259200000L);
									
									startChart(0, daysBetween(targetDate, birthDate) - 2);
								}
							else if(label.equals(physicalLabel))
								{
									chartCanvas.viewType= 1;
									
									chartCanvas.setSelectedTime(0L);
									targetDate= new Date();

									chartCanvas.setStartTime(targetDate.getTime() - 259200000L);
									
									startChart(0, daysBetween(targetDate, birthDate) - 2);
								}
							else if(label.equals(emotionalLabel))
								{
									chartCanvas.viewType= 2;
									
									chartCanvas.setSelectedTime(0L);
									targetDate= new Date();

									chartCanvas.setStartTime(targetDate.getTime() - 259200000L);
									
									startChart(0, daysBetween(targetDate, birthDate) - 2);
								}
							else if(label.equals(powerDaysLabel))
								{
									showPowerDays();
								}
						}
				}
			else if(d == splashScreen)
				{
					if(cmd == continueCommand)
						{
							display.setCurrent(loadingScreen);
							// state is set before the new thread starts so that thread runs the
							// loading pass.
							state= stateLoading;
							new Thread(this).start();
						}
				}
			else if(d == chartCanvas)
				{
					if(cmd == backCommand)
						{
							if(fromPowerDays)
								{
									display.setCurrent(powerDaysScreen);
								}
							else
								{
									display.setCurrent(biorhythmMenu);
								}
						}
				}
			else if(d == loveMatchForm)
				{
					if(cmd == backCommand)
						{
							display.setCurrent(mainMenu);
						}
					else if(cmd == continueCommand)
						{
							// Switches the picker into partner mode: Save is replaced by Continue
							// and Back. Adding a command the screen already has does nothing, so
							// repeated visits do not duplicate them.
							dateMode= modeSelect;
							dateSelector.message= "Select Date of Birth";
							dateSelector.removeCommand(saveCommand);
							dateSelector.addCommand(continueCommand);
							dateSelector.addCommand(backCommand);
							display.setCurrent(dateSelector);
						}
				}
			else if(d == resultScreen)
				{
					if(cmd == backCommand)
						{
							// Back goes to the screen that produced the result, as recorded in
							// resultContext.
							if(resultContext == contextCelebPicker)
								{
									display.setCurrent(celebPicker);
								}
							else
								{
									display.setCurrent(dateSelector);
								}
						}
				}
			else if(d == celebMenu)
				{
					if(cmd == backCommand)
						{
							display.setCurrent(mainMenu);
						}
					else if(cmd == List.SELECT_COMMAND || cmd==selectCommand)
						{
							// Index 0 is Men; any other index loads the women's list.
							if(celebMenu.getSelectedIndex() == 0)
								{
									state= stateCelebMen;
								}
							else
								{
									state= stateCelebWomen;
								}
							
							// The loading screen stays up until the new run() pass shows the
							// filled picker.
							display.setCurrent(loadingScreen);
							new Thread(this).start();				
						}
				}
			else if(d == celebPicker)
				{
					if(cmd == backCommand)
						{
							display.setCurrent(celebMenu);
						}
					else if(cmd == List.SELECT_COMMAND || cmd==selectCommand)
						{
							// The same index is used for the name and for celebDates, which relies
							// on the two being filled in step.
							int index= ((List)d).getSelectedIndex();
							String name= ((List)d).getString(index);
							Date bday= (Date)celebDates.elementAt(index);
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(bday);
							resultContext= contextCelebPicker;
							// Caption reads "Name - D/M/YYYY", with the month shifted from
							// Calendar's zero-based value.
							resultScreen.setMessage(
									name + " - " +
									calendar.get(Calendar.DAY_OF_MONTH) + "/" + 
									(calendar.get(Calendar.MONTH)+1) + "/" + 
									calendar.get(Calendar.YEAR) + "");
							resultScreen.computeScores(bday);
							resultScreen.startAnimation();
							display.setCurrent(resultScreen);						
						}
				}
			else if(d == scanScreen)
				{
					if(cmd == backCommand)
						{
							// The scan is cancelled before leaving so it does not carry on behind
							// the menu.
							scanScreen.cancel();
							display.setCurrent(mainMenu);
						}
				}
			else if(d == frameCanvas)
				{
					if(cmd == backCommand)
						{
				        display.setCurrent(mainMenu);
						}
					else if(cmd == continueCommand)
						{
				        display.setCurrent(scanScreen);
						}
				}
			else if(d == scanResultScreen)
				{
					if(cmd == backCommand)
						{
							display.setCurrent(mainMenu);
						}
				}			
			else if(d == nameCheckerForm)
				{
					if(cmd == backCommand)
						{
							display.setCurrent(mainMenu);
						}
					else if(cmd == continueCommand)
						{
							// Trimming means names made only of spaces count as empty and are
							// rejected.
							String name1= name1Field.getString().trim();
							String name2= name2Field.getString().trim();
							if(name1.length()==0 || name2.length()==0)
								{
									Alert alert= new Alert(
											"Error", 
											"Sorry, you must fill in both names to continue.", 
											null,
											AlertType.ERROR);
									// With no next screen given, the alert returns to
									// nameCheckerForm once dismissed.
									display.setCurrent(alert);
									return;
								}							
							
							// numerologyOf's result is used directly as an index into
							// traitMeanings, both for console output and for the message.
							System.out.println(name1 + " = (" + Numerology.numerologyOf(name1) + ") " + Numerology.traitMeanings[Numerology.numerologyOf(name1)]);
							System.out.println(name2 + " = (" + Numerology.numerologyOf(name2) + ") " + Numerology.traitMeanings[Numerology.numerologyOf(name2)]);
							// Layout: first name, its trait, a blank line, then the second name
							// and its trait.
							String message= name1 + "\n" + 
								Numerology.traitMeanings[Numerology.numerologyOf(name1)] + 
								"\n\n" + name2 + "\n" + 
								Numerology.traitMeanings[Numerology.numerologyOf(name2)];
							compatibilityForm.setText(message, 3);
							display.setCurrent(compatibilityForm);
						}					
				}
			else if(d == compatibilityForm)
				{
					if(cmd == backCommand)
						{
							display.setCurrent(nameCheckerForm);
						}
				}
			else if(d == guruScreen)
				{
					if(cmd == backCommand)
						{
							display.setCurrent(mainMenu);
						}
				}
			else if(d == powerDaysScreen)
				{
					if(cmd == backCommand)
						{
							display.setCurrent(mainMenu);
						}
					else if(cmd == viewChartCommand)
						{							
							// The selected row of dayChoices indexes powerDays, so the two must
							// list days in the same order.
							Date chartDate= powerDaysScreen.powerDays[powerDaysScreen.dayChoices.getSelectedIndex()];
							// Like the menu charts, the view starts three days before the chosen
							// day, and that day is marked as selected.
							chartCanvas.setStartTime(chartDate.getTime() - 259200000L);
							chartCanvas.setSelectedTime(chartDate.getTime());
							chartCanvas.viewType= 3;
							// Same offset as the biorhythm menu, but counted from the chosen power
							// day instead of today.
							long x = daysBetween(chartDate, birthDate) - 2;
							
							// Set so Back from the chart returns to the PowerDays list.
							fromPowerDays= true;
							
							startChart(0, x);
						}
				}
		}
	
	/**
	 * Dismissing a canvas has the same effect as its Continue command: the splash starts the
	 * loading pass, and the frame opens the scanner.
	 */
	public final void onCanvasDismissed(Canvas canvas)
		{
			if(canvas == splashScreen)
				{
					display.setCurrent(loadingScreen);
					state= stateLoading;
					new Thread(this).start();
				}
			else if(canvas == frameCanvas)
				{
					display.setCurrent(scanScreen);
				}
		}
	
	/**
	 * Returns to the main menu, which exists only after the loading pass has run.
	 */
	public final void showMainMenu() {
		display.setCurrent(mainMenu);
		
	} 
}
