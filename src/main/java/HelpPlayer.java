/*
 * Builds and shows a help menu from a flat string table and displays the chosen section as a form.
 * Index 0 of the table is the list title, followed by pairs of section title and body. The list is
 * rebuilt from scratch whenever sections or the Select and Exit options change, and commandAction
 * moves between the list, the current section form and the Matchmaker's splash or main menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class HelpPlayer implements CommandListener {

    /**
     * Screen on which the list and the section forms are shown.
     */
    private Display display;
    /**
     * Receives control when leaving help: showSplash on Exit, showMainMenu on Back from the list.
     */
    private Matchmaker matchmaker;
    /**
     * Flat table: index 0 is the list title, then each section uses two entries, title then body,
     * so its length must be odd.
     */
    private String[] sections;

    /**
     * Replaced by a new List on each rebuild, so older instances no longer match in commandAction.
     */
    private List mainList;
    /**
     * Holds only the most recently opened section form; Back is honoured only from that form.
     */
    private Form helpForm;
    private Command backCommand;
    private Command selectCommand;

    private Command exitCommand;

    /**
     * Each flag controls whether its command is added to the list, and Exit also to section forms.
     */
    private boolean selectEnabled = false;
    private boolean exitEnabled = false;
    
    /**
     * Layout: list title, then title/body pairs; seven sections give fifteen entries.
     */
    private static final String[] SECTION_TEXT = {
        "Instructions",
        "Biorhythms", 
        "In the nineteenth century, studies first began on certain life rhythms or cycles that were later termed \"biorhythms\". The word  biorhythm is a compound of two Greek words, bios and rhythmos, which mean life and a constant or periodic beat.\n\nBiorhythms are inherent cycles which regulate memory, ambition, coordination, endurance, temperament, emotions, and much more. We each have three fundamental biorhythm cycles. Each biorhythm cycle has a particular function, and a particular life cycle.\n\nOur physical biorhythm cycle completes one life cycle in 23 days. Our emotional biorhythm cycle lasts 28 days, and our intellectual biorhythm cycle lasts 33 days. At mid point and end point in each cycle, they sharply move back to zero point and change polarity. The day a cycle changes polarity is called a transition day (also called a critical day, or caution day). Transition days are the days when we may feel a little off, or have a downright bad day. A double transition day is when two of your cycles transition on the same day. This day may be difficult. A triple transition day is when three of your cycles transition on the same day. Triple transition days are rare, occurring once every 7-8 years.\n\nOn the other hand Power Days are when all 3 of your cycles peak on the same day, these are days when your powers are at their peak.\n\nWhat do biorhythm cycles regulate?\nPhysical Cycle ~~ 23 days. The physical cycle is said to be the dominant cycle in men. It regulates hand-eye coordination, strength, endurance, sex drive, stamina, initiative, metabolic rate, resistance to, and recovery from illness.\n\nEmotional Cycle ~~ 28 days. The emotional cycle is considered the dominant cycle in women. It regulates emotions, feelings, mood, sensitivity, sensation, sexuality, fantasy, temperament, nerves, reactions, affections and creativity.\n\nIntellectual Cycle ~~ 33 days. The intellectual cycle regulates intelligence, logic, mental reaction, alertness, sense of direction, decision-making, judgment, power of deduction, memory, and ambition.\n\nHow can understanding your biorhythms help you?\nUnderstanding your positive biorhythm cycles may assist you in planning physical outings, sporting events, exams, surgeries, presentations, and job interviews. Understanding your negative biorhythm cycles may help you avoid accidents, personal injuries, hurtful situations, unnecessary grief, and misfortune.", 
        "My Biorhythms",
        "Use this option to check out your biorhythms. Your Intellectual, Physical and Emotional biorhythms can be viewed either individually or together.\n\nSelect the cycle you are interested in from the main menu and then choose a period and start date. By using the left and right arrows, you can scroll back and forth in time. The up and down arrows allow you to change the period.", 
        "Love Match",
        "Love match establishes the compatibility of 2 people based on their biorhythms. To see how compatible you are with someone simply enter their date of birth on the date input screen, you'll then be given a graphic breakdown of your compatibility.\n",
        "Celeb Match",
        "Always wanted to find out how compatible you are with your favourite celeb? Using the Celeb Match you can choose from our list of celebrities and find out who you're most compatible with.",
        "Love Scanner",
        "Try the Love Scanner out on someone for a bit of fun. Point and click at your target and you'll be given a piece of love advice, whether you choose to follow it or not is up to you...",
        "Name Checker",
        "Based on the science of numerology, find out what your name means, and how compatible your name is with your partner's.\n\nYour own name is a powerful symbol of your personality and your first name is the most influential part of your whole name. It has a constant effect on your daily life.\n\nFor most of us, our names were given to us by our parents. When they named you, what did they have in mind? Were you named for an ancestor, family friend, saint, or world hero? Did they know what your name meant? Do you know what your name means? Find out using the name checker.",
        "The Love Guru",
        "Ask the love guru a question, and wait for his reply. Whether you take his advice or not is up to you..."
    };

    public HelpPlayer(Display display, Matchmaker matchmaker) {
        this.display = display;
        this.matchmaker = matchmaker;
        backCommand = new Command("Back", Command.BACK, 0);
        selectCommand = new Command("Select", Command.OK, 0);
        exitCommand = new Command("Exit", Command.EXIT, 0);
        // A missing icon is only logged; construction continues and the sections are still set.
        try {
            Image.createImage("/icons/help.png");
        } catch (IOException ex) {
            System.err.println("Unable to load /icons/help.png");
            ex.printStackTrace();
        }
        setSections(SECTION_TEXT);
    }

    public final void setSelectEnabled(boolean b) {
        // The list is rebuilt only on an actual change; if it is already on screen, show must be
        // called again to display the new one.
        if (selectEnabled != b) {
            selectEnabled = b;
            rebuildList();
        }
    }

    public final void setExitEnabled(boolean b) {
        if (exitEnabled != b) {
            exitEnabled = b;
            rebuildList();
        }
    }

    private void setSections(String[] sections) {
        this.sections = sections;
        rebuildList();
    }

    public final void show() {
        // Builds the list lazily if none exists, then shows it.
        if (mainList == null)
            rebuildList();
        display.setCurrent(mainList);
    }

    private void showSection(int sectionID) {
        try {
            // List index k maps to title 1 + 2k and body 2 + 2k; for example k = 1 gives "My
            // Biorhythms" and its text.
            helpForm = new Form(sections[1 + sectionID * 2]);
            helpForm.append(sections[2 + sectionID * 2]);
            helpForm.addCommand(backCommand);
            if (exitEnabled)
                helpForm.addCommand(exitCommand);
            helpForm.setCommandListener(this);
            display.setCurrent(helpForm);
        } catch (Exception ex) {
            System.err.println("Invalid help section " + sectionID);
            ex.printStackTrace();
        }
    }

    private void rebuildList() {
        // Drops the old list and requests collection before allocating the replacement.
        mainList = null;
        System.gc();
        mainList = new List(sections[0], List.IMPLICIT);
        mainList.addCommand(backCommand);
        // Select is added only when enabled; choosing an item in the implicit list works without
        // it.
        if (selectEnabled)
            mainList.addCommand(selectCommand);
        if (exitEnabled)
            mainList.addCommand(exitCommand);
        mainList.setCommandListener(this);
        // Appends only the titles at odd indices, in table order, so list position k matches pair
        // k.
        for (int i = 1; i < sections.length; i += 2)
            mainList.append(sections[i], null);
    }

    public final void commandAction(Command command, Displayable d) {
        // Events are matched by identity against the current form and list. Exit leaves as the
        // main menu's Exit does.
        if (command == exitCommand) {
            matchmaker.showSplash();
        } else if (d == helpForm) {
            if (command == backCommand) {
                display.setCurrent(mainList);
            }
        } else if (d == mainList) {
            // List.SELECT_COMMAND arrives when an item is chosen directly in the implicit list;
            // the optional Select command leads to the same result.
            if (command == List.SELECT_COMMAND || command == selectCommand) {
                showSection(mainList.getSelectedIndex());
            } else if (command == backCommand) {
                matchmaker.showMainMenu();
            }
        }
    }
}
