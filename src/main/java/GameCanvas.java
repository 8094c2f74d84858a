/*
 * Runs the whole game on one canvas: a thread started by the constructor loops in run every
 * gameFrameDelay ms, advances the timer for the screen chosen by Menu.state and, in state 9, moves
 * the hero and NPCs, handles pickups, clock, mood and the exit door, then repaints synchronously.
 * paint dispatches on Menu.state to one draw method per screen, and several draw methods also
 * advance frames and set game flags, so drawing and logic are interleaved and depend on running
 * once per tick. Key presses pass through mapKey to internal action codes and then
 * handleKeyAction, which changes Menu.state and calls setScreen to load or release images. In-game
 * sprites come from a packed resource archive read in offset order by loadArchive, readChunk and
 * closeArchive. Level state such as mood, floor and chaseActive is static, so it is shared by
 * every instance.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Implements Runnable so the constructor can start its own frame loop, and CommandListener so the
 * help, about and name-entry forms report back here.
 */
public final class GameCanvas extends Canvas implements CommandListener,Runnable {
	public Menu menu;
	public boolean hidden;
	/**
	 * Logical screen size used for all layout and clipping; showHS and drawBitmapFontString use
	 * getWidth and getHeight instead.
	 */
	public int cw=128;
	public int ch=160;
	public Image image;
	public Image image3;
	public Image image1;
	public Image image2;
	public int splashTimer=0;
	public int pressFiveTimer;
	/**
	 * Pause menu labels; index 1 gets " O N" or " O F F" appended by drawPauseMenu depending on
	 * menu.soundOn.
	 */
	public String menuItems[]={"R E S U M E"," S O U N D :","E X I T"};
	/**
	 * Main menu cursor, 0..5, also the index into menuFrameX/W; key navigation steps over 4,
	 * because frame 4 is only the sound-off overlay drawn next to item 3.
	 */
	public int selectedIndex=0;
	/**
	 * Sound prompt choice: 0 highlights and selects Yes, 1 selects No.
	 */
	public int soundChoice=0;
	/**
	 * Exit prompt choice: 0 is Yes (quit the MIDlet), 1 is No.
	 */
	public int exitChoice=0;
	public boolean exitPrompt;
	public boolean inSubMenu;
	public boolean paused;
	public int pauseItemCount=3;
	public int pauseMenuIndex=0;
	public boolean exitGamePrompt;
	/**
	 * A single shared player; playMusic creates one only while this is null and stopMusic closes
	 * it and sets it back to null.
	 */
	private static Player player;
	public Image menuTextImage;
	public Image menuBarImage;
	public Image backTextImage;
	public Image topBarImage;
	public Image cursorImage;
	/**
	 * Fans needed per level, indexed by floor; initLevel copies the entry into fansToWoo.
	 */
	public static int fansPerLevel[]={8,10,11};
	public Actor hero;
	public Actor npcs[];
	public Item peels[];
	public Item pausePickups[];
	/**
	 * While true only the NPC whose chasing flag is set is tested against the hero in run, so at
	 * most one chase collision is checked per frame.
	 */
	public static boolean chaseActive;
	/**
	 * Ranges 0..100: initLevel sets 100, a photo costs 15, run clamps above 100, and reaching 0
	 * outside a cutscene ends the game with endState 3.
	 */
	public static int mood;
	public TileMap scene;
	/**
	 * Camera and view positions are snapped to multiples of this many pixels.
	 */
	public int cameraStep=4;
	/**
	 * Set when the left direction key is released (or when a fall starts); handleLeap consumes it
	 * to stop a walk.
	 */
	public boolean leftReleased;
	public boolean rightReleased;
	/**
	 * These are false while the key is held on the synopsis screen, so they read inverted: true
	 * means not pressed.
	 */
	public boolean up;
	public boolean down;
	/**
	 * Current level index 0..2; the value 3 means the last level has been passed.
	 */
	public static int floor;
	/**
	 * Tile size in pixels (tile coordinates are shifted left by 3), reused as a general step size
	 * and as the right-edge margin of the map.
	 */
	public static int move=8;
	public int npcCount;
	public int peelCount;
	public int pickupCount;
	/**
	 * The hero can carry one item overall: picking up a peel pushes it here and returns any held
	 * pause item to view, and picking up a pause item sends the held peel back to the ground.
	 */
	public Stack peelStack;
	public Stack pauseStack;
	public boolean pausePowerOn;
	/**
	 * Frame sleep in ms; 1000 / gameFrameDelay = 10 frames make one second of the game clock and
	 * of the pause power.
	 */
	public static int gameFrameDelay=100;
	/**
	 * Pause power lasts this many seconds; pauseTick counts frames within a second and
	 * pauseSeconds counts seconds elapsed.
	 */
	public int pausePowerTime=5;
	public int pauseTick=0;
	public int pauseSeconds=0;
	/**
	 * Seconds left in the level, set to 180 by initLevel and drawn as minutes and seconds in the
	 * HUD.
	 */
	public int timeLeft;
	public boolean cameraIconHidden;
	public int fansWooed=0;
	public int fansToWoo=0;
	public Font font =Font.getFont(0,0,8);
	public Font boldFont =Font.getFont(0,1,8);
	public Font largeFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
	/**
	 * Loading progress shown as gameLoadingCount * 100 / gameLoadingFraction; drawLoading starts
	 * play only when this is exactly 100, i.e. a count of 10 with a fraction of 10.
	 */
	public static int gameLoadingCount;
	public static int gameLoadingFraction=10;
	/**
	 * whiteFlash and blackFlash cover one frame each because drawGame clears them after drawing;
	 * photoFlash lasts 10 paints.
	 */
	public boolean whiteFlash;
	public boolean blackFlash;
	public boolean photoFlash;

	// level layouts in tiles: banana peels, pause pickups and people
	public static int peelCol[][]={{4,6,9,12,13,14,18,19,25,27,28,28,35,44,50},
		{7,1,4,13,13,22,36,48},{3,9,16,21,28,23,27,36,37,39,49,55}};
	/**
	 * Paired with peelCol by level and index; initLevel takes the count from peelCol, so each row
	 * here needs at least as many entries.
	 */
	public static int peelRow[][]={{32,38,27,49,38,18,12,44,49,44,38,26,20,32,32},
		{49,29,23,36,11,24,38,31},{44,38,32,44,26,20,14,45,36,13,38,44}};
	/**
	 * Pause pickup positions per level in tiles, paired by index with pickupRow.
	 */
	public static int pickupCol[][]={{17,17,38,54},{4,4,13,24,37,44},{6,10,20,22,21,26,40,40,38,44,49}};
	public static int pickupRow[][]={{38,6,6,20},{44,39,30,49,24,32},{44,38,32,26,20,38,30,24,18,13,32}};
	/**
	 * NPC spawn columns per level; npcCount comes from this row's length, so npcRow and npcType
	 * need at least that many entries for the same level.
	 */
	public static int npcCol[][]={{7,23,28,36,36,24,44,14,26,4,2,6,12,17,12,17,2,7,13,25,29,37,42,
			42,50},
		{11,11,15,32,49,57,19,25,42,1,5,1,4,4,11,16,15,19,28,33,38,38,44,45,54,59},
		{4,18,24,35,41,24,55,55,19,19,19,19,26,42,42,36,54,50,31,45}};
	public static int npcRow[][]={{26,43,31,31,19,49,49,5,11,26,30,37,43,43,37,37,14,14,17,31,37,43,
			31,25,14},
		{35,17,23,43,31,37,49,23,49,16,16,27,27,34,11,43,34,22,23,17,22,37,37,31,31,31},
		{43,31,37,35,43,31,49,31,13,43,25,19,24,29,23,12,37,43,49,49}};
	/**
	 * NPC type per spawn: 0 photographer, 1 reporter with microphone, 2 and 5 fans drawn with
	 * separate sheets; both 2 and 5 count toward fansWooed.
	 */
	public static byte npcType[][]={{0,0,0,0,0,1,1,1,1,2,5,2,5,2,5,2,5,2,5,2,5,2,5,2,5},
		{0,0,0,0,0,0,1,1,1,2,5,2,5,2,5,2,5,2,5,2,5,2,5,2,5,2,5},
		{0,0,0,0,0,1,1,1,1,2,5,2,5,2,5,2,5,2,5,2}};
	// exit door per level, in tiles
	public static int exitCol[]={51,57,59};
	/**
	 * Exit door top-left in tiles; run tests it together with exitWidth and exitHeight, multiplied
	 * by move, against the hero's pixel box.
	 */
	public static int exitRow[]={6,24,30};
	public static int exitWidth[]={3,4,4};
	public static int exitHeight[]={4,4,4};
	/**
	 * Lamp columns drawn only when floor is 1, all on tile row lampRow.
	 */
	public static int lampCol[]={0,9,21,28,38,46,59};
	public static int lampRow=46;
	/**
	 * Background x positions for two copies 128 pixels apart, recomputed each frame by
	 * updateCameraOffsets.
	 */
	public int bgX1;
	public int bgX2;
	/**
	 * While true drawOutcomeOverlay draws over the game and handleKeyAction ignores every key
	 * except fire.
	 */
	public boolean overlayActive;
	/**
	 * Which overlay runs: 0 level intro, 1 level completed, 2 all levels won, 3 mood ran out, 4
	 * time over, 5 score summary.
	 */
	public byte endState;
	public static boolean chaseHidden;
	/**
	 * Per-frame step counter for overlays, also cycled 3..5 by the pause menu and exit prompt to
	 * animate the border.
	 */
	public byte overlayStep=1;
	public int scoreA;	// total score of the last game
	public int previousScore=0;
	/**
	 * Score per level set in run as fansWooed * 50 + mood + timeLeft; for example 8 fans, mood 70
	 * and 45 s give 400 + 70 + 45 = 515.
	 */
	public int scorePerLevel[]=new int[3];
	/**
	 * Indices into borderFrameX; drawBorder rotates them with overlayStep so the tile colours
	 * march around the panel.
	 */
	public byte borderFrameA=0;
	public byte borderFrameB=1;
	public byte borderFrameC=2;
	public Form aboutForm;
	public Form helpForm;
	public Form nameForm;
	public Command backCommand;
	public Command submitCommand;
	public Command cancelCommand;
	public Command blankCommand;
	/**
	 * borderFrameX holds the x offsets of the three 5-pixel border tiles in imageObjs[20];
	 * resultFrameY/H give the y and height of the strips of imageObjs[19].
	 */
	public static byte borderFrameX[]={0,5,10};
	public static byte resultFrameY[]={0,9,28,64};
	public static byte resultFrameH[]={9,19,36,29};
	/**
	 * Ground peel animation frames in imageObjs[7]; drawItem cycles through all five.
	 */
	public static byte peelFrameX[]={0,8,16,25,34};
	public static byte peelFrameY[]={0,0,0,0,0};
	public static byte peelFrameW[]={8,8,9,9,9};
	public static byte peelFrameH[]={11,10,10,10,10};
	public static byte peelOffsetX[]={-1,0,-1,-1,-1};
	public static byte peelOffsetY[]={0,0,0,0,0};
	/**
	 * Spark frames of increasing size in imageObjs[10], used by the fan cutscene.
	 */
	public static byte flashFrameX[]={0,5,0};
	public static byte flashFrameY[]={0,0,6};
	public static byte flashFrameW[]={5,7,9};
	public static byte flashFrameH[]={4,6,8};
	/**
	 * Two-frame spin of the pause pickup in imageObjs[8].
	 */
	public static byte pickupFrameX[]={0,11};
	public static byte pickupFrameY[]={0,0};
	public static byte pickupFrameW[]={11,11};
	public static byte pickupFrameH[]={11,11};
	/**
	 * Thrown-peel frames in the hero sheet imageObjs[0], indexed by frame - Actor.throwFrameStart;
	 * entry 2 is also the peel in flight.
	 */
	public static byte thrownPeelX[]={91,91,91};
	public static byte thrownPeelY[]={60,57,57};
	public static byte thrownPeelW[]={6,8,8};
	public static byte thrownPeelH[]={6,3,3};
	public static byte thrownPeelOffsetX[]={12,12,12};
	public static byte thrownPeelOffsetY[]={8,21,21};
	/**
	 * Shown one line at a time by drawSynopsis; the last line is the prompt, and fire is accepted
	 * only once it is reached.
	 */
	public static String synopsisLines[]={
		"It\u2019s Showtime folks!",
		"With paparazzi at",
		"every nook and",
		"corner Maddy is",
		"not sure he\u2019ll be",
		"able to make it",
		"to the premiere.",
		"Pitch in to help ",
		"the superstar! ",
		"Press 5 to continue"
	};
	/**
	 * drawBanner prints consecutive lines starting at a hint index; the hint fields below hold
	 * those start indices.
	 */
	public static String hintLines[]={
		"Just pass by the fan",
		"to woo her!",
		"Run faster to avoid ",
		"the reporters",
		"Avoid getting snapped",
		"by paprazzi",
		"Collect Pause buttons to",
		"stop time speed for few",
		"moments. Press 5",
		"to use it",
		"Collect banana peels and ",
		"press 5 to throw when ",
		"reporter chase you",
		"You have wooed all the ",
		"fans, now exit the",
		"level through the door",
		"located at the last building"
	};
	/**
	 * While bannerShown is true drawGame shows hint bannerIndex, the cutscene and most movement
	 * stop, and fire dismisses it.
	 */
	public static boolean bannerShown;
	public static byte bannerIndex;
	// first line of each hint in hintLines; set to -1 once shown
	public static byte fanHint=0;
	/**
	 * Start lines of the hints; peelHint and pauseHint are set to -1 after their first showing,
	 * the others are never cleared here.
	 */
	public static byte runHint=2;
	public static byte photoHint=4;
	public static byte peelHint=10;
	public static byte pauseHint=6;
	public static byte exitHint=13;
	/**
	 * Name accepted by the high score form, 1..6 characters without spaces.
	 */
	public String fanName=null;
	public TextField fanNameTextField;
	/**
	 * Open archive stream; index tracks how many bytes of it have been consumed so readChunk can
	 * decide whether to skip forward or reopen.
	 */
	public InputStream archiveStream;
	/**
	 * Sprite slots for play; setScreen(9) fills entries 0..21 and releaseScreen(9) clears the same
	 * range.
	 */
	public static Image imageObjs[]=new Image[23];
	public String archiveName;
	public int offsets[]=null;
	public int index=0;
	/**
	 * Working copies of the high score table; after checkQualifies or isScoreSaved they refer to
	 * the arrays inside menu.highScores.
	 */
	public String hsNames[]=new String[5];
	public int temp[]=new int[5];
	public boolean foundInHS;
	public int maxHS=5;
	public boolean allowed;
	public int synopsisY;
	public int synopsisLine=0;
	/**
	 * Source rectangles of the six main menu labels in menuTextImage, all menuFrameH pixels tall.
	 */
	public byte menuFrameX[]={0,64,97,0,64,90};
	public byte menuFrameY[]={0,0,0,11,11,11};
	public byte menuFrameW[]={64,33,82,64,26,43};
	public byte menuFrameH=11;
	/**
	 * Source rectangles of the two labels in backTextImage, drawn while inSubMenu is true.
	 */
	public byte backFrameX[]={0,43};
	public byte backFrameW[]={43,59};
	public byte backIndex=0;
	/**
	 * Cutscene phase: 1 curtains close, 2 dialogue or sparks, 3 curtains reopen; drawThrowScene
	 * resets it to 1 whenever no cutscene runs.
	 */
	public int cutsceneStage=1;
	/**
	 * bubbleStep grows the speech bubble over four frames; dialogueStep selects the speaker or
	 * spark frame.
	 */
	public int bubbleStep=0;
	public int dialogueStep=0;
	public static boolean cutsceneActive;
	/**
	 * Y of the lower edge of the top curtain and the upper edge of the bottom curtain.
	 */
	public int curtainTop;
	public int curtainBottom;
	public int frameCounter=0;
	/**
	 * This is -1 while no cutscene runs; otherwise it is an index into npcs.
	 */
	public int cutsceneNpc=-1;
	/**
	 * Top-left of the animated border; drawBorder moves it as it draws and resetBorder puts it
	 * back.
	 */
	public int borderX=11;
	public int borderY=32;
	/**
	 * Top-left of the result panel; drawResultPanel sets it each frame and drawResultFrame moves
	 * resultY down strip by strip.
	 */
	public int resultX;
	public int resultY;
	public int resultHeight=81;
	public int resultWidth=115;
	/**
	 * Tile positions per level where drawPauseBonus draws imageObjs[18].
	 */
	public static int markerCol[][]={{10,21},{45},{34}};
	public static int markerRow[][]={{26,20},{20},{4}};
	public int minutes=0;
	public int seconds=0;
	/**
	 * Number of question and answer pairs in interviewLines; the question of pair k is at 2k and
	 * its answer at 2k + 1.
	 */
	public int questionCount=5;
	// question and answer pairs, '/' breaks the line
	public String interviewLines[]={"FAVOURITE CORNER AT/HOME?","HOBBY CORNER I.E AERO/MODELLING.",
		"CHARACTER CLOSEST TO/YOUR HEART FROM THE/ONES YOU\u2019VE PLAYED SO/FAR?",
		"FLIGHT LT. AJAY RATHOD/FROM RDB.","YOUR DREAM ROLE?","MEL GIBSON FROM BRAVE/HEART.",
		"YOUR FAVOURITE/CO-STAR?","KAMAL HASAN.","THE EATING PLACE YOU/LIKE TO HANG AROUND/THE MOST?",
		"MY KITCHEN."};
	/**
	 * Screen positions of the fan cutscene sparks, carried between frames so each step moves them
	 * further.
	 */
	public int sparkX1;
	public int sparkX2;
	public int sparkX3;
	public int sparkX4;
	public int sparkY1;
	public int sparkY2;
	public int sparkY3;
	public int sparkY4;
	public int burstX1;
	public int burstX2;
	public int burstY1;
	public int burstY2;
	/**
	 * Extra bubble height added by drawText once the text needs more than maxLines lines.
	 */
	public int bubbleExtra=0;
	public int bubbleY=0;
	/**
	 * Characters revealed so far by drawText; reset to 0 to start typing a new line.
	 */
	public int typedChars=0;
	public int questionIndex=0;
	/**
	 * X offsets of the glyphs in the bitmap font imageObjs[9], built by the static block as
	 * running sums of char_w.
	 */
	public static final int char_x[];
	/**
	 * Glyph widths by getIndex result: index 0 is empty, 1..26 are A..Z and the rest 4 pixels
	 * each.
	 */
	public static final int char_w[] =
	{
		0,4,4,4,4,4,4,4,4,4,4,4,
		4,4,4,4,4,4,4,4,4,4,4,4,
		4,4,4,4,4,4,4,4,4,4,4,4
	};
	public int lineCount=0;
	/**
	 * A bubble holds baseLines lines before drawText starts growing it.
	 */
	public int baseLines=2;
	public int maxLines=baseLines;
	public DirectGraphics directGraphics;
	/**
	 * Alternates 1 and 2 to pick between two falling frames in drawActor.
	 */
	public int runFrame=1;

	// glyph offsets in the bitmap font
	static {
		// Running sum: char_x[0] = 0, char_x[1] = 0, char_x[2] = 4, char_x[3] = 8, so the glyph
		// for C (index 3) starts 8 pixels into the strip.
		char_x = new int[36];
		int offset = 0;
		for (int i = 0; i < 36; i++) {
			char_x[i] = offset;
			offset += char_w[i];
		}
	}

	/**
	 * Handles the three forms: Back on help or about returns to the main menu, Submit on the name
	 * form validates and stores the name, Cancel returns without saving.
	 */
	public final void commandAction(Command c, Displayable d) {

		if((d != aboutForm) && (d != helpForm)){
			if(d == nameForm){
				if(c == submitCommand){
					// trim removes outer spaces first, so the loop below only catches spaces
					// inside the name.
					String enteredName = fanNameTextField.getString().trim();
					boolean hasSpace = false;
					for(int i = 0; i < enteredName.length(); i++){
						char ch = enteredName.charAt(i);
						if(ch == ' ')
							hasSpace = true;
					}

					if(!hasSpace){
						// The text field is created with a maximum of 6 characters, so the length
						// branch mainly guards the empty case.
						if((!enteredName.equals("")) && (enteredName.length() <= 6)){

							fanName=fanNameTextField.getString().trim();

							// The name is handed to Menu, and the high score screen (state 8) is
							// shown after the menu images are reloaded.
							menu.submit(fanName);

							setScreen((byte)4);
							Menu.state= 8;
						} else {
							String str = null;
							if(enteredName.length() > 6){
								str ="Name should not be more than 6 characters.";
							}else {
								str = "Your Name is blank";}

							Alert str_t=new Alert("Alert",str,
									null, AlertType.CONFIRMATION);
							// With FOREVER the alert waits for the user; setCurrent with an alert
							// returns to the name form afterwards.
							str_t.setTimeout(Alert.FOREVER);
							menu.display.setCurrent(str_t);
						}
					} else {
						Alert str_t=new Alert("Alert","No Space is allowed",
								null, AlertType.CONFIRMATION);
						str_t.setTimeout(Alert.FOREVER);
						menu.display.setCurrent(str_t);
					}
					return;
				}
				if (c == cancelCommand)
				{
					Menu.state = 4;
					setScreen((byte)4);
					menu.display.setCurrent(this);
				}
			}
		} else if(c == backCommand){
			Menu.state = 4;
			menu.display.setCurrent(this);
		}
	}

	/**
	 * Loads the splash images, builds the map and hero, creates the form commands, places the hero
	 * at its spawn tile, and starts the frame thread last so run sees every field set.
	 */
	public GameCanvas(Menu menu){
		hidden=false;
		setFullScreenMode(true);
		this.menu=menu;

		up=true;
		down=true;

		// Loads the splash images before the thread starts, because paint in state 1 draws image
		// without a null check.
		setScreen((byte)1);
		scene = new TileMap();
		scene.setViewSize(cw,ch);
		hero = new Actor(16,24,0);
		positionCamera();
		frameCounter=0;
		blankCommand = new Command(" ", Command.SCREEN, 1);
		backCommand = new Command("Back", Command.SCREEN, 2);
		submitCommand = new Command("Submit", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.SCREEN, 2);
		scene.viewX = hero.cameraX;
		scene.viewY = hero.cameraY;
		// This reduces to hero.posX - scene.viewX: world position minus view gives the screen
		// position.
		hero.drawX = hero.posX - hero.cameraX - (scene.viewX - hero.cameraX);
		// With scene.viewX equal to hero.cameraX this gives drawY = posY - viewY.
		hero.drawY = hero.posY - hero.cameraY - (scene.viewY - hero.cameraY);
		hero.spawnX = 5; //tile col
		hero.spawnY = 50; //tile row
		hero.rightLimit = 17;
		hero.bottomLimit = 20;

		// Tile to pixel: spawn tile (5, 50) becomes pixel (40, 400).
		hero.posX = hero.spawnX << 3;
		hero.posY = hero.spawnY << 3;
		hero.lastY = hero.posY;
		Thread t=new Thread(this);
		t.start();
	}

	/**
	 * Called when the canvas leaves the screen: music stops, and during play the pause menu opens
	 * unless an overlay is up.
	 */
	public final void hideNotify() {
		hidden=true;
		stopMusic();
		if (Menu.state==9 && !overlayActive){
			overlayStep=1;
			paused=true;
			pauseMenuIndex=0;
		}
	}

	public final void showNotify() {
		hidden=false;
	}

	/**
	 * Archive header: a little-endian count N followed by N + 1 absolute offsets, where chunk i
	 * spans offsets[i] to offsets[i + 1]. index is set to offsets[0], taken as the current stream
	 * position, so offsets[0] must equal the header length 4 * (N + 2); for N = 22 that is 96.
	 */
	private void loadArchive(String resName){
		archiveName=resName+".msr";
		try{
			archiveStream=getClass().getResourceAsStream(archiveName);
			int numOffsets=readInt()+1;
			offsets=new int[numOffsets];
			for(int i=0;i<numOffsets;i++)
				offsets[i]=readInt();
		} catch (Exception e){}
		index=offsets[0];
	}

	private void loadSprite(int spIndex, int imageIndex){
		imageObjs[imageIndex]=null;
		imageObjs[imageIndex]=readImage(spIndex);
	}

	/**
	 * Chunk length is the gap between neighbouring offsets, e.g. 1200 - 500 = 700 bytes for a
	 * chunk starting at 500.
	 */
	private Image readImage(int mi) {
		byte data[]=new byte[offsets[mi+1]-offsets[mi]];
		readChunk(mi,data);
		Image img=Image.createImage(data,0,data.length);
		return img;
	}

	/**
	 * The stream can only move forward: a later chunk is reached by skipping offsets[i] - index
	 * bytes, an earlier one by reopening the resource and skipping offsets[i] from the start.
	 * Example: at index 96, chunk 3 at 500 skips 404 bytes; afterwards index is offsets[4].
	 */
	private void readChunk(int i, byte buffer[]) {
		try{
			if(index <= offsets[i]){
				if(index<offsets[i]){
					skipBytes(offsets[i]-index);
				}
			} else {
				archiveStream.close();
				archiveStream=getClass().getResourceAsStream(archiveName);
				skipBytes(offsets[i]);
			}
			new DataInputStream(archiveStream).readFully(buffer);
			index=offsets[i+1];
		} catch (Exception e) {}
	}

	/**
	 * Reads through a 1000-byte buffer with readFully instead of relying on InputStream.skip; n =
	 * 2500 reads 1000, 1000 and 500.
	 */
	private void skipBytes(int n){
		byte skipArray[]=new byte[1000];
		try{
			DataInputStream in=new DataInputStream(archiveStream);
			while(n>0){
				int len=(n>1000)?1000:n;
				in.readFully(skipArray,0,len);
				n-=len;
			}
		} catch(Exception e){}
	}

	/**
	 * Drops the offset table and closes the stream; a later archive must be opened with
	 * loadArchive again.
	 */
	private void closeArchive(){
		offsets=null;
		try{
			archiveStream.close();
		} catch(Exception e){}
	}

	/**
	 * Little-endian: bytes 0x10, 0x02, 0x00, 0x00 give 16 + (2 << 8) = 528.
	 */
	private int readInt() throws Exception{
		byte num[]=new byte[4];
		new DataInputStream(archiveStream).readFully(num);
		int w0=num[0]&0xff;
		int w1=num[1]&0xff;
		int w2=num[2]&0xff;
		int w3=num[3]&0xff;
		int value=w0+(w1<<8)+(w2<<16)+(w3<<24);
		return value;
	}

	/**
	 * Loads the images for a screen: 1 splash, 4 main menu (after releasing 1 and 9), 9 play
	 * (after releasing 4, loading the background and 22 sprites from the archive).
	 */
	private void setScreen(byte id){
		switch(id){
			case 1:
				try{
					image=Image.createImage("/0");
					image1=Image.createImage("/24.png");
					image2=Image.createImage("/25");
				} catch (IOException ex){
					System.out.println("*******  error  ***** " + ex);
				}
				break;

			case 4:
				releaseScreen((byte)1);
				releaseScreen((byte)9);
				try{
					image1=Image.createImage("/24.png");
					menuBarImage=Image.createImage("/5");
					backTextImage=Image.createImage("/2");
					topBarImage=Image.createImage("/4");
					cursorImage = Image.createImage("/3");
					menuTextImage=Image.createImage("/1");
				} catch(Exception ex){
					System.out.println("in here menu load images " + ex);
				}
				break;

			case 9:
				releaseScreen((byte)4);
				try{

					image3=Image.createImage("/bg");

					loadArchive("ingameRes");

					// Loads archive chunks 0..21 into the sprite slots of the same index, so the
					// archive order defines imageObjs.
					for(int i=0;i<imageObjs.length-1;i++){
						loadSprite(i,i);
					}

					closeArchive();

					// Counts the sprite load as 30 percent of the loading bar.
					gameLoadingCount = 3;
				} catch(Exception e){}
				break;
		}
	}

	/**
	 * Clears the image references of a screen so the memory can be reclaimed before the next
	 * screen's images are loaded.
	 */
	private void releaseScreen(byte id){
		switch(id){
			case 1:
				image=null;
				image1=null;
				break;

			case 4:
				image1=null;
				image2=null;
				menuTextImage=null;
				menuBarImage=null;

				backTextImage=null;

				topBarImage=null;
				break;

			case 9:
				for(int i=0;i<imageObjs.length-1;i++)
					imageObjs[i]=null;
				// scene.tileImages must hold at least 126 entries.
				for(int i=0;i<126;i++)
					scene.tileImages[i]=null;
				break;
		}
	}

	/**
	 * Centres the camera on the middle of the hero, clamps it to the map, leaving a move-pixel
	 * margin on the right, and rounds down to cameraStep. Example: posX 40, width 16 gives centre
	 * 48, cameraX = 48 - 64 = -16, clamped to 0; a value of 37 would round to 36.
	 */
	private void positionCamera(){
		int cx, cy; //	focused point

		cx = hero.posX + (hero.width >> 1);
		cy = hero.posY + (hero.height >> 1);

		//camera left top point 
		hero.cameraX = cx - (cw >> 1);
		hero.cameraY = cy - (ch >> 1);

		if (hero.cameraX < 0)
			hero.cameraX = 0;
		else if (hero.cameraX + cw +move >scene.mapWidth)
			hero.cameraX = scene.mapWidth - cw -move;

		if (hero.cameraY < 0)
			hero.cameraY = 0;
		else if (hero.cameraY + ch > scene.mapHeight)
			hero.cameraY = scene.mapHeight - ch;

		//align camera with tile pixel
		hero.cameraX /= cameraStep;
		// Integer division then multiplication rounds each coordinate down to a multiple of
		// cameraStep.
		hero.cameraY /= cameraStep;
		hero.cameraX *= cameraStep;
		hero.cameraY *= cameraStep;
	}

	/**
	 * Copies the camera into the map view, snaps it to cameraStep, then nudges the view by one
	 * step toward the camera within the map bounds; a horizontal step right returns before any
	 * step left is considered.
	 */
	private void clampCamera(){

		scene.viewX = hero.cameraX;
		scene.viewY = hero.cameraY;

		if (hero.state == 1){
			scene.viewX /= cameraStep;
			scene.viewX *= cameraStep;
			scene.viewY /= cameraStep;
			scene.viewY *= cameraStep;
		} else {
			scene.viewX /= cameraStep;
			scene.viewY /= cameraStep;
			scene.viewX *= cameraStep;
			scene.viewY *= cameraStep;
		}

		//verticle bounding
		if (scene.viewY < hero.cameraY &&
				scene.viewY + ch < scene.mapHeight){
			// Moves at most one cameraStep per frame, so the view catches up with a distant camera
			// over several frames.
			scene.viewY += cameraStep;
		} else if (scene.viewY > hero.cameraY && scene.viewY > 0){
			scene.viewY -= cameraStep;
		}

		//horizontal bounding
		if (scene.viewX < hero.cameraX &&
				scene.viewX + cw + move < scene.mapWidth){
			scene.viewX += cameraStep;
			return;
		}
		if (scene.viewX > hero.cameraX && scene.viewX >= 0){
			scene.viewX -= cameraStep;
		}
	}

	/**
	 * Sets foundInHS when the table holds str1 with exactly scoreA, and then shows this canvas
	 * again; hsNames and temp end up referring to the arrays in menu.highScores.
	 */
	public final void isScoreSaved(String str1){

		hsNames = new String[maxHS];
		temp = new int[maxHS];
		hsNames=menu.highScores.names;
		temp=menu.highScores.scores;

		int i = scoreA;
		foundInHS = false;
		for (int j= 0; j < maxHS; j++){
			if (hsNames[j] != null &&
					hsNames[j].equals(str1) &&
					temp[j] == i){
				foundInHS = true;
				break;
			}
		}
		if(foundInHS){
			repaint();
			menu.display.setCurrent(this);
		}
	}

	/**
	 * Reloads the table, copies it into hsNames and temp, sorts the filled entries by score and
	 * draws them. If temp or hsNames still refer to the arrays in menu.highScores, the copy and
	 * sort act on those arrays in place.
	 */
	private void showHS(Graphics graphics){
		try {
			menu.highScores.load();}
		catch (Exception e){}

		for (int i = 0; i < maxHS; i++) {
			hsNames[i] = menu.highScores.names[i];
			temp[i] = menu.highScores.scores[i];
		}

		// Counts leading non-null names, stopping at maxHS so the loop stays in bounds when the
		// table is full.
		int count = 0; 
		// count the stored entries
		while (hsNames[count] != null) {
			count++;
			if(count == maxHS){
				break;
			}
		}

		// sort by score, highest first
		for(int i=0; i<count-1; i++)
			for(int j=i+1; j<count; j++)
				if(temp[j]>temp[i]){
					// Selection-style swap keeps each name with its score: scores 30, 90, 60 end
					// as 90, 60, 30.
					int x = temp[i];
					temp[i] = temp[j];
					temp[j] = x;
					String s = hsNames[i];
					hsNames[i] = hsNames[j];
					hsNames[j] = s;
				}

		graphics.setColor(0x33cc);
		graphics.fillRect(0,0,getWidth(),getHeight());

		graphics.setColor(0,0,0);
		graphics.fillRect(0,0,getWidth(),20);
		graphics.setColor(0,0,0);
		graphics.fillRect(0,184,cw,20);
		graphics.setColor(255,255,255);
		graphics.setFont(boldFont);
		graphics.drawString("High Score",cw>> 1,5,Graphics.TOP|Graphics.HCENTER);

		graphics.setFont(font);
		graphics.setColor(255,255,255);
		int ty		 = 30;
		int maxLetter = 5;

		if (hsNames[0] == null)
			graphics.drawString("NO SCORES EXIST",cw/2,(ch/2)-maxLetter*2, Graphics.HCENTER|Graphics.TOP);
		else {
			for (int i = 0; i < maxHS; i++){
				if (hsNames[i] != null) {
					graphics.drawString(hsNames[i],maxLetter,ty,Graphics.TOP|Graphics.LEFT);
					graphics.drawString(":"+temp[i],getWidth() * 2 / 3,ty,Graphics.TOP|Graphics.LEFT);

					ty+= font.getHeight() + 2;
				}
			}
		}
		int BBorder = boldFont.getHeight();
		graphics.setColor(0x000000);

		graphics.fillRect(0,ch-BBorder-2,cw,BBorder+2);

		drawSoftKeys(" ","Back", 0xffffff, graphics);
	}

	/**
	 * allowed becomes true if the score beats any stored score, false if it beats none; with a
	 * null table it keeps its previous value. Example: scores 500, 300 and 350 scored: 350 > 500
	 * fails, 350 > 300 succeeds, so allowed is true.
	 */
	private void checkQualifies(int i) {
		temp = menu.highScores.scores;
		if (temp != null) {
			for (int j = 0; j < temp.length; j++) {
				if (i > temp[j]) {
					allowed = true;
					break;
				} else
					allowed = false;
			}
		}
	}

	/**
	 * Plays track 0 only when sound is on and no player exists; loopCount -1 loops forever per the
	 * MIDP Player contract, 1 plays once. Media errors are swallowed, leaving the game silent.
	 */
	private void playMusic(int i, int loopCount){
		int iOf1=i;
		InputStream getMediaAsStream=null;

		if(menu.soundOn == true &&
				( player==null)){
			try {
				switch(iOf1){

					case 0:
						getMediaAsStream=getClass().getResourceAsStream("/ingame.mid");
						break;
				}
				switch(iOf1){

					case 0:
						player=Manager.createPlayer(getMediaAsStream,"audio/midi");
						player.setLoopCount(loopCount);
						break;
				}

				player.start();
			}catch(MediaException ee){
			} catch(Exception e){}
		}
	}

	/**
	 * Closes and releases the player so the next playMusic call creates a fresh one.
	 */
	private static void stopMusic(){

		if (player!=null){
			try {
				player.stop();
				player.close();
				player = null;}
			catch(Exception e) {}
		}
	}

	/**
	 * Menu.state picks the screen; states without a case here draw nothing on this canvas.
	 */
	public final void paint(Graphics graphics) {
		switch (Menu.state) {
			case 1:
				drawSplash(graphics);
				break;

			case 2:
				drawSoundMenu(graphics);
				break;

			case 3:
				drawPressFive(graphics);
				break;

			case 4:
				drawMainMenu(graphics);
				break;

			case 8:
				showHS(graphics);
				break;

			case 9:
				drawGame(graphics);
				break;

			case 10:
				drawLoading(graphics);
				break;

			case 11:
				drawSynopsis(graphics);
				break;

		}

	}

	private void drawSynopsis(Graphics graphics){

		graphics.setClip(0,0,cw,ch);
		graphics.setColor(0);
		graphics.fillRect(0,0,cw,ch);
		graphics.setColor(255,255,255);
		graphics.setFont(largeFont);
		graphics.drawString("Synopsis",cw >> 1,2,17);
		graphics.drawLine(0,largeFont.getHeight()+2,128,largeFont.getHeight()+2);
		graphics.setFont(boldFont);
		// Bottom line position: screen height minus one bold line and a 2-pixel gap.
		synopsisY= ch-boldFont.getHeight()-2;
		// lines scroll up from the bottom
		for(int i=synopsisLine;i>=0;i--){
			graphics.drawString(synopsisLines[i],cw >> 1,synopsisY,17);
			synopsisY=synopsisY-boldFont.getHeight()-2;

			if(synopsisY <= largeFont.getHeight()+2){
				synopsisY -= largeFont.getHeight()+12;
			}
		}

		frameCounter++;
		if(frameCounter==3){
			frameCounter=0;
			synopsisLine++;
			// Holding at the last index keeps the prompt line visible and lets handleKeyAction
			// accept fire.
			if(synopsisLine==synopsisLines.length)
				synopsisLine--;
		}
	}

	//	method to draw the soft key
	private void drawSoftKeys(String leftSoftKey, String rightSoftKey, int color, Graphics g) {
		// Black strip 9 pixels high at the bottom with labels anchored to the bottom corners.
		g.setColor(0x000000);
		g.fillRect(0, ch - 9, cw, 9);
		g.setColor(color);
		g.setFont(boldFont);
		g.drawString(leftSoftKey, 1, ch, Graphics.LEFT|Graphics.BOTTOM);
		g.drawString(rightSoftKey, cw-1, ch, Graphics.RIGHT|Graphics.BOTTOM);
	}

	private void drawSplash(Graphics g){
		g.setColor(255,255,255);
		g.fillRect(0,0,cw,ch);

		// Centres the splash image vertically; the anchor 0x10 | 0x1 is TOP | HCENTER.
		int y=(ch>>1)-(image.getHeight()>>1);
		g.drawImage(image,(cw>>1),y,0x10|0x1);

		g.setClip(0,0,cw,ch);
		// run increments splashTimer each 100 ms frame, so the splash lasts a little over 4
		// seconds before the sound prompt (state 2).
		if (splashTimer > 40) {
			splashTimer = 0;
			Menu.state = 2;
		}}

	private void drawPressFive(Graphics g) {

		g.setColor(255,255,255);
		g.fillRect(0,0,cw,ch);
		g.drawImage(image1,0,0,Graphics.TOP|Graphics.LEFT);
		g.setColor(255,0,0);
		g.setFont(boldFont);

		// Shown while pressFiveTimer is 0..4 and hidden for 5..7; the reset at 8 makes an 8-frame
		// blink.
		if((pressFiveTimer/5)==0)
			g.drawString("Press 5", cw>>1, ch-boldFont.getHeight()-image2.getHeight(), Graphics.BOTTOM|Graphics.HCENTER);

		g.setColor(0x000000);
		g.fillRect(0,ch-12,cw,12);
		g.drawImage(image2,cw>>1,ch,Graphics.BOTTOM|Graphics.HCENTER);
		if(pressFiveTimer==8)
			pressFiveTimer=0;
	}

	private void drawSoundMenu(Graphics g){
		g.setColor(0,0,0); // black
		g.fillRect(0,0,cw,ch);
		g.setColor(0xff0000); //red
		Font f=Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(f);

		int x=(cw>>1)-(f.stringWidth(" Enable Sounds ? ")>>1);
		// Shifting left by 3 then right by 1 gives four font heights, so y sits four lines above
		// the centre.
		int y=(ch>>1)-(f.getHeight()<<3>>1);

		g.drawRoundRect(x-2,y+(f.getHeight()*2)+20-2,
				f.stringWidth(" Enable Sounds ? ")+1,(f.getHeight()<<2),8,8);

		int width=cw >> 1;

		g.drawString(" Enable Sounds ? ",width,y+(f.getHeight()*2)+20,
				Graphics.HCENTER|Graphics.TOP);
		g.setColor(0xff0000); //red

		g.drawString(" Yes ",width,y+(f.getHeight()*3)+22,
				Graphics.HCENTER|Graphics.TOP);
		g.drawString(" No ",width,y+(f.getHeight()*4)+24,
				Graphics.HCENTER|Graphics.TOP);
		g.setColor(0xffff00); //yellow
		// The chosen option is redrawn in yellow over its red copy.
		if(soundChoice==0)
			g.drawString(" Yes ",width,y+(f.getHeight()*3)+22,
					Graphics.HCENTER|Graphics.TOP);
		else
			g.drawString(" No ",width,y+(f.getHeight()*4)+24,
					Graphics.HCENTER|Graphics.TOP);

		g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
		drawSoftKeys("Select", "", 0xffffff, g);
	}

	private void drawLoading(Graphics graphics){
		graphics.setClip(0,0,cw,ch);
		graphics.setColor(0);
		graphics.fillRect(0,0,cw,ch);
		graphics.setColor(255,255,255);
		graphics.setFont(boldFont);

		// Example: a count of 7 shows "Loading 70%".
		int loadPercentage=gameLoadingCount*100/gameLoadingFraction;
		graphics.drawString("Loading "+loadPercentage+"%",cw/2,ch/2,Graphics.TOP|Graphics.HCENTER);

		// At 100 percent the level intro overlay (endState 0) is armed before play starts.
		if(loadPercentage==100){
			overlayActive=true;
			endState=0;
			Menu.state = 9;
		}
	}

	/**
	 * Draws the title image, the menu bar in the lower quarter, the selected label clipped from
	 * menuTextImage, arrows above and below, and the exit dialog when exitPrompt is set.
	 */
	private void drawMainMenu(Graphics g){
		g.setColor(255,255,255);
		g.fillRect(0,0,cw,ch);
		g.setFont(boldFont);
		g.drawImage(image1,0,0,Graphics.TOP|Graphics.LEFT);
		// Bar top is three quarters down the screen: 160 - 40 = 120.
		int y=ch-(ch>>2);
		g.setClip(0,y,menuBarImage.getWidth(),menuBarImage.getHeight());
		g.drawImage(menuBarImage,0,y,Graphics.TOP|Graphics.LEFT);

		g.setClip(0,0,cw,ch);

		if(!inSubMenu){
			// Centres the label on the bar: bar width / 2 minus label width / 2; label 0 is 64
			// wide, so it starts 32 pixels left of the bar centre.
			int x = 0 + (menuBarImage.getWidth() >> 1) - (menuFrameW[selectedIndex] >> 1);
			g.setClip(x,y, menuFrameW[selectedIndex], menuFrameH);
			g.drawImage(menuTextImage,x-menuFrameX[selectedIndex],
					y-menuFrameY[selectedIndex], Graphics.TOP|Graphics.LEFT);
			g.setClip(0,0,cw,ch);
			// sound item also shows its off state
			if(selectedIndex==3 && !menu.soundOn){
				// Draws frame 4 (the off marker) 44 pixels right of the sound label while sound is
				// off.
				g.setClip(x+44,y, menuFrameW[selectedIndex+1], menuFrameH);
				g.drawImage(menuTextImage,x+44-menuFrameX[selectedIndex+1],
						y-menuFrameY[selectedIndex+1], Graphics.TOP|Graphics.LEFT);
				g.setClip(0,0,cw,ch);
			}
			drawSoftKeys("Select", "Exit", 0xffffff, g);
		} else {
			int x = 0 + (menuBarImage.getWidth() >> 1) - (backFrameW[backIndex] >> 1);
			g.setClip(x,y, backFrameW[backIndex], menuFrameH);
			g.drawImage(backTextImage,x-backFrameX[backIndex],y, Graphics.TOP|Graphics.LEFT);
			g.setClip(0,0,cw,ch);
			drawSoftKeys("Select", "Back", 0xffffff, g);
		}

		int topY=y-(topBarImage.getHeight()+2);
		// Both arrows are clipped to cursorImage's size and centred on the bar.
		int x=0+((menuBarImage.getWidth()-cursorImage.getWidth())>>1);
		g.setClip(x,topY,cursorImage.getWidth(),cursorImage.getHeight());
		g.drawImage(topBarImage,x,topY,Graphics.TOP|Graphics.LEFT);

		g.setClip(0,0,cw,ch);

		// The lower arrow sits below the bar, the upper arrow and 4 pixels of gaps.
		int bottomY=topY+(menuBarImage.getHeight()+topBarImage.getHeight()+4);
		g.setClip(x,bottomY, cursorImage.getWidth(),cursorImage.getHeight());
		g.drawImage(cursorImage,x,bottomY, Graphics.TOP|Graphics.LEFT);

		g.setClip(0,0,cw,ch);

		if(exitPrompt){
			g.setClip(0,0,cw,ch);
			g.setFont(boldFont);
			int px=(cw>>1)-(boldFont.stringWidth(" Exit Game ? ")>>1);
			int py=(ch>>1)-(boldFont.getHeight()<<2);

			g.setColor(0x9999ff);
			g.fillRoundRect(px-2,py+(boldFont.getHeight()*2)+20-2,
				boldFont.stringWidth(" Exit Game ? ")+1,(boldFont.getHeight()<<2)-2,8,8);

			g.setColor(0x330099);
			px = cw >> 1;
			g.drawString(" Exit Game ? ",px, (py + (boldFont.getHeight() * 2) + 20), Graphics.HCENTER | Graphics.TOP);
			g.drawString(" Yes ",px, ((py + (boldFont.getHeight() * 3) + 22)), Graphics.HCENTER | Graphics.TOP);
			g.drawString(" No ",px, ((py + (boldFont.getHeight() * 4) + 24)), Graphics.HCENTER | Graphics.TOP);

			g.setColor(0xffffff);
			if(exitChoice == 0){
				g.drawString(" Yes ",px,(py + (boldFont.getHeight() * 3) + 22),Graphics.HCENTER | Graphics.TOP);
				// Returns after highlighting Yes so only one option is drawn in white.
				return;
			}
			g.drawString(" No ",px,(py + (boldFont.getHeight() * 4) + 24),Graphics.HCENTER | Graphics.TOP);
		}

	}

	/**
	 * Layers from back to front: background (floor 1 only), map, markers, lamps, NPCs, peels,
	 * pause pickups, hero, HUD, hint banner, cutscene, flashes, outcome overlay, then the pause
	 * menu or exit prompt. Later layers cover earlier ones, and several calls also advance
	 * animation and game state.
	 */
	private void drawGame(Graphics graphics) {
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0,0,cw,ch);
		graphics.setColor(125, 190, 255);

		if (floor == 1) {
			graphics.drawImage(image3, bgX1, 0,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(image3, bgX2, 0,
					Graphics.TOP | Graphics.LEFT);
		}

		scene.drawMap(graphics);
		drawPauseBonus(graphics);

		if(floor==1){
			drawLamps(graphics);
		}

		// Drawing also detects a triggered NPC and starts the cutscene; if several are triggered,
		// the highest index wins.
		for (int i = 0; i < npcCount; i++) {
			drawNpc(graphics, npcs[i], npcs[i].drawX, npcs[i].drawY, npcs[i].type);
			if(npcs[i].triggered){
				cutsceneActive=true;
				cutsceneNpc=i;
			}
		}

		// Only peels on the ground or in flight are drawn; held peels are skipped.
		for (int i = peelCount - 1; i >= 0; i--) {
			if (peels[i].onGround) {
				drawItem(graphics, peels[i], false);
			} else if (peels[i].thrown) {
				drawItem(graphics, peels[i], true );
			}
		}

		for (int i = pickupCount - 1; i >= 0; i--)
			if (pausePickups[i].visible)
				drawPickupSpin(graphics, pausePickups[i]);

		drawActor(graphics,hero,hero.drawX, hero.drawY);

		drawHud(graphics);
		if (bannerShown){
			drawBanner(bannerIndex, graphics);
		}
		drawThrowScene(graphics);

		// White and black flashes cover the whole screen for one frame and clear themselves.
		if(whiteFlash){
			graphics.setClip(0,0,cw,ch);
			graphics.setColor(255,255,255);
			graphics.fillRect(0,0,cw,ch);
			whiteFlash=false;
		}else if(blackFlash){
			graphics.setClip(0,0,cw,ch);
			graphics.setColor(0x000000);
			graphics.fillRect(0,0,cw,ch);
			blackFlash=false;
		}else if(photoFlash){
			graphics.setClip(0,0,cw,ch);
			graphics.setColor(0x000000);
			graphics.fillRect(0,0,cw,ch);

			graphics.setColor(0xffffff);
			graphics.fillRect((cw>>1)-(imageObjs[18].getWidth()>>1)-3,
					(ch>>1)-(imageObjs[18].getHeight()>>1)-3,
					imageObjs[18].getWidth()+6,imageObjs[18].getHeight()+12);

			graphics.drawImage(imageObjs[18],(cw>>1),
					(ch>>1)-(imageObjs[18].getHeight()/2),
					Graphics.TOP|Graphics.HCENTER);

			frameCounter++;
			if(frameCounter==10){
				frameCounter=0;
				photoFlash=false;
				hero.state=0;
				hero.frame=Actor.heroAnimStart[0];
			}
		}

		if(overlayActive){
			drawOutcomeOverlay(graphics,endState);
		}

		if(paused){
			drawPauseMenu(graphics);
			return;
		}
		if(exitGamePrompt){
			drawExitPrompt(graphics);
			return;
		}
		// cursorImage is shown at the bottom-left only while no cutscene, flash or overlay covers
		// the game.
		if(!cutsceneActive && !blackFlash && !photoFlash && !overlayActive){
			graphics.drawImage(cursorImage,1,ch-1,Graphics.BOTTOM|Graphics.LEFT);
		}
	}

	private void drawBanner(byte banner, Graphics g){
		int a = 2;
		int h_5;
		int ty;

		if(banner==10)
			a=3;
		if(banner==6||banner==13)
			a=4;
		// Adds the row for the prompt so the box height covers it.
		a++;

		h_5 = (font.getHeight() + 5) * a;
		ty = (ch>>1) - (h_5 >> 1) - 8;

		g.setClip(0,0,cw,ch);

		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawRect(0, ty, cw, h_5);

		g.setColor(0);
		g.fillRect(0, ty + 1, cw, h_5 - 1);

		g.setColor(0xFFFFFF);

		// The banner parameter is advanced per line, so consecutive hintLines are printed from the
		// start index.
		for (int p2 = 0; p2 < a - 1; p2++) {
			g.drawString(hintLines[banner], cw >> 1, ty + 4, Graphics.HCENTER | Graphics.TOP);
			banner++;
			ty += font.getHeight() + 4;
		}

		g.drawString("Press 5 to continue", cw >> 1, ty + 4, Graphics.HCENTER|Graphics.TOP);
	}

	// draws the text with a one pixel outline
	private static void drawOutlinedText(int x, int y, String text, int outlineColor, int textColor, int anchor, Graphics graphics) {
		// Eight offset copies in the outline colour, then the text on top, give a one-pixel
		// outline.
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y - 1, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x + 1, y - 1, anchor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x - 1, y + 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.drawString(text, x + 1, y + 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * drawBorder moves borderX and borderY while drawing, so the start corner is restored before
	 * the next call.
	 */
	private void resetBorder() {
		borderX = 11;
		borderY = 32;
	}

	/**
	 * endStates 0 and 5 flash black, then white, then loop overlayStep through 3, 4 and 5 with a
	 * bordered text panel; endStates 1..4 draw the sliding result panel and add their caption at
	 * step 10. handleKeyAction reads overlayStep to decide when fire is accepted.
	 */
	private void drawOutcomeOverlay(Graphics graphics, byte state) {
		switch (state) {
			case 0:
				graphics.setClip(0, 0, cw, ch);
				if (overlayStep == 1) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, cw, ch);
					overlayStep++;
					return;
				}
				if (overlayStep == 2) {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, 0, cw, ch);
					overlayStep++;
					return;
				}
				// Steps beyond 5 draw nothing; the reset at step 6 below keeps the loop on 3..5.
				if (overlayStep != 3 && overlayStep != 4 && overlayStep != 5) {
					break;
				}
				graphics.setColor(0);
				// Panel of 108 x 108 pixels starting 17 pixels below the HUD bar image.
				graphics.fillRect(10, imageObjs[11].getHeight() + 2 + 15, 108, 108);
				drawBorder(graphics);
				graphics.setClip(0, 0, cw, ch);
				graphics.setFont(boldFont);
				// floor is zero-based, so the first level shows as "L e v e l  1".
				drawOutlinedText(cw >> 1, (ch >> 1) - (boldFont.getHeight() << 1),
						"L e v e l  " + (floor + 1), 0xff0000, 0xffffff, 17, graphics);
				drawOutlinedText(cw >> 1, ch >> 1, fansToWoo + " fans to woo", 0xff0000, 0xffffff, 17, graphics);
				drawOutlinedText(cw >> 1, (ch >> 1) + (boldFont.getHeight() << 1), "Press 5 Key", 0xff0000, 0xffffff, 17,
						graphics);
				overlayStep++;
				if (overlayStep == 6) {
					overlayStep = 3;
				}
				resetBorder();
				return;
			case 1:
				drawResultPanel(graphics);
				graphics.setClip(0, 0, cw, ch);
				// The caption appears only at step 10, once drawResultPanel has finished opening
				// the panel.
				if (overlayStep == 10) {
					graphics.setClip(0, 0, cw, ch);
					graphics.setFont(boldFont);
					drawOutlinedText(cw >> 1, resultY + resultFrameH[3] + 6, "L E V E L", 16383640, 16760445, 17, graphics);
					drawOutlinedText(cw >> 1, resultY + resultFrameH[3] + boldFont.getHeight() + 10, "C O M P L E T E D",
							16383640, 16760445, 17, graphics);
					return;
				}
				break;
			case 2:
				drawResultPanel(graphics);
				graphics.setClip(0, 0, cw, ch);
				if (overlayStep == 10) {
					graphics.setClip(0, 0, cw, ch);
					graphics.setFont(largeFont);
					drawOutlinedText(cw >> 1, resultY + resultFrameH[3] + 8, "Y O U  W I N", 16383640, 16760445, 17, graphics);
					return;
				}
				break;
			case 3:
				drawResultPanel(graphics);
				graphics.setClip(0, 0, cw, ch);
				if (overlayStep == 10) {
					graphics.setClip(0, 0, cw, ch);
					graphics.setFont(largeFont);
					drawOutlinedText(cw >> 1, resultY + resultFrameH[3] + 8, "Y O U  L O S E", 16383640, 16760445, 17,
							graphics);
					return;
				}
				break;
			case 4:
				drawResultPanel(graphics);
				graphics.setClip(0, 0, cw, ch);
				// Unlike the other result cases this one does not return, so it falls to the break
				// with the same effect.
				if (overlayStep == 10) {
					graphics.setClip(0, 0, cw, ch);
					graphics.setFont(largeFont);
					drawOutlinedText(cw >> 1, resultY + resultFrameH[3] + 6, "T I M E  O V E R", 16383640, 16760445, 17,
							graphics);
				}
				break;
			// Summary screen after any result: fans, mood, time left, the running total of earlier
			// levels and the sum of all three level scores.
			case 5:
				graphics.setClip(0, 0, cw, ch);
				if (overlayStep == 1) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, cw, ch);
					overlayStep++;
					return;
				}
				if (overlayStep == 2) {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, 0, cw, ch);
					overlayStep++;
					return;
				}
				if (overlayStep != 3 && overlayStep != 4 && overlayStep != 5) {
					break;
				}
				graphics.setColor(0);
				graphics.fillRect(4, imageObjs[11].getHeight() + 2 + 15, cw - 8, 108);
				drawBorder(graphics);
				graphics.setClip(0, 0, cw, ch);
				graphics.setFont(boldFont);
				drawOutlinedText(cw >> 1, (ch >> 1) - boldFont.getHeight() * 3 + 4,
						"Fans Wooed : " + fansWooed, 0xff0000, 0xffffff, 17, graphics);
				drawOutlinedText(cw >> 1, (ch >> 1) - boldFont.getHeight() * 2 + 8,
						"Mood : " + mood, 0xff0000, 0xffffff, 17, graphics);
				drawOutlinedText(cw >> 1, (ch >> 1) - boldFont.getHeight() + 12,
						"Game time : " + timeLeft, 0xff0000, 0xffffff, 17, graphics);
				drawOutlinedText(cw >> 1, (ch >> 1) + 16, "Prev. Score : " + previousScore, 0xff0000, 0xffffff, 17,
						graphics);
				drawOutlinedText(cw >> 1, (ch >> 1) + boldFont.getHeight() + 20,
						"Score : " + (scorePerLevel[0] + scorePerLevel[1] + scorePerLevel[2]), 0xff0000, 0xffffff, 17,
						graphics);
				overlayStep++;
				if (overlayStep == 6) {
					overlayStep = 3;
				}
				resetBorder();
				return;
			default:
				break;
		}
	}

	// result panel slides in from the left, then its parts are revealed step by step
	private void drawResultPanel(Graphics graphics) {
		// The level-completed panel is 91 pixels high instead of the default 81, which moves its
		// centred top up.
		if (endState == 1) {
			resultHeight = 91;
		}
		graphics.setClip(0, 0, cw, ch);
		// Step order: 1 and 3 black, 2 white, 4 panel placed off-screen left, 5 and 6 slide right
		// 40 pixels each, 7 centred, 8 and 9 opening strips, 10 final panel; every step but 10
		// advances overlayStep.
		if (overlayStep != 1 && overlayStep != 3) {
			if (overlayStep == 2) {
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 0, cw, ch);
				overlayStep++;
				return;
			}
			if (overlayStep == 4) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, cw, ch);
				graphics.setColor(0xffffff);
				// Starts at x = -(128 - 25) = -103; after steps 5 and 6 it is at -63 and -23, then
				// jumps to the centre.
				resultX = -(cw - 25);
				resultY = (ch >> 1) - (resultHeight >> 1);
				drawResultFrame(false, graphics);
				overlayStep++;
				return;
			}
			if (overlayStep != 5 && overlayStep != 6) {
				if (overlayStep == 7) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, cw, ch);
					graphics.setColor(0xffffff);
					// Centred x = 64 - (115 >> 1) = 7; y = 80 - (81 >> 1) = 40, or 80 - 45 = 35
					// for the taller panel.
					resultX = (cw >> 1) - (resultWidth >> 1);
					resultY = (ch >> 1) - (resultHeight >> 1);
					drawResultFrame(false, graphics);
					overlayStep++;
					return;
				}
				if (overlayStep == 8) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, cw, ch);
					graphics.setColor(0xffffff);
					resultX = (cw >> 1) - (resultWidth >> 1);
					resultY = (ch >> 1) - (resultHeight >> 1);
					drawResultFrame(true, graphics);
					overlayStep++;
					return;
				}
				if (overlayStep == 9) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, cw, ch);
					graphics.setColor(0xffffff);
					resultX = (cw >> 1) - (resultWidth >> 1);
					resultY = (ch >> 1) - (resultHeight >> 1);
					drawResultFrame(true, graphics);
					overlayStep++;
					return;
				}
				if (overlayStep == 10) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, cw, ch);
					graphics.setColor(0xffffff);
					resultX = (cw >> 1) - (resultWidth >> 1);
					resultY = (ch >> 1) - (resultHeight >> 1);
					drawResultFrame(false, graphics);
				}
				return;
			}
			graphics.setColor(0);
			graphics.fillRect(0, 0, cw, ch);
			graphics.setColor(0xffffff);
			resultX += 40;
			resultY = (ch >> 1) - (resultHeight >> 1);
			drawResultFrame(false, graphics);
			overlayStep++;
			return;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, cw, ch);
		overlayStep++;
	}

	/**
	 * Draws the panel as strips of imageObjs[19]: the header row (unless opening), one of two
	 * opening strips selected by overlayStep, a mirrored copy of the header row and the bottom
	 * strip. resultY is moved down by each strip; with resultY 40 it ends at 60, so the caption in
	 * drawOutcomeOverlay at resultY + 29 + 6 lands at 95.
	 */
	private void drawResultFrame(boolean opening, Graphics graphics) {
		if (!opening) {
			graphics.drawRect(resultX, resultY, resultWidth, resultHeight);
			graphics.setClip(resultX, resultY, resultWidth, resultFrameH[0]);
			graphics.drawImage(imageObjs[19], resultX, resultY, 20);
		}
		// Moves below the 9-pixel header row plus a 1-pixel gap.
		resultY = resultY + resultFrameH[0] + 1;
		if (opening) {
			graphics.drawRect(resultX, resultY, resultWidth, resultHeight - resultFrameH[0] - 1);
			if (overlayStep == 8) {
				graphics.setClip(resultX + 1, resultY - resultFrameH[2], resultWidth, resultFrameH[2]);
				graphics.drawImage(imageObjs[19], resultX + 1, resultY - resultFrameH[2] - resultFrameY[2], 20);
			} else if (overlayStep == 9) {
				graphics.setClip(resultX + 1, resultY - resultFrameH[1], resultWidth, resultFrameH[1]);
				graphics.drawImage(imageObjs[19], resultX + 1, resultY - resultFrameH[1] - resultFrameY[1], 20);
			}
		}
		graphics.setClip(resultX + 1, resultY, resultWidth, resultFrameH[0]);
		// Mirrors the header row strip via drawFlipped to form the second row.
		drawFlipped(graphics, imageObjs[19], resultX + 1, resultY, imageObjs[19].getWidth(), resultFrameH[0], 0, 0);
		resultY = resultY + resultFrameH[0] + 1;
		// The bottom strip sits 2 pixels in and is taken from resultFrameY[3] of the sheet.
		graphics.setClip(resultX + 2, resultY, resultWidth, resultFrameH[3]);
		graphics.drawImage(imageObjs[19], resultX + 2, resultY - resultFrameY[3], 20);
	}

	// animated border of 5x5 tiles around the centre panel
	private void drawBorder(Graphics graphics) {
		// Draws 5x5 tiles from imageObjs[20] down the left side, across the bottom, up the right
		// side and back along the top, ending at the start corner. The summary and exit prompt use
		// n = 8 from x 4, wider than the n = 7 from x 11 of the other panels; with x 11 and y 32
		// the sides run from y 32 to 132.
		byte r, g, bb;
		r = borderFrameA;
		g = borderFrameB;
		bb = borderFrameC;

		int n;

		if(endState != 5 && !exitGamePrompt){
			n=7;
			borderX=11;
		}
		else{
			n=8;
			borderX=4;
		}

		// Each step rotates which tile goes first: step 3 uses A,B,C (0,1,2), step 4 C,A,B
		// (2,0,1), step 5 B,C,A (1,2,0), shifting the pattern one tile per frame.
		if(overlayStep==3){
			r = borderFrameA;
			g = borderFrameB;
			bb = borderFrameC;
		}
		else if(overlayStep==4){
			r = borderFrameC;
			g = borderFrameA;
			bb = borderFrameB;
		}
		else if(overlayStep==5){
			r = borderFrameB;
			g = borderFrameC;
			bb = borderFrameA;
		}

		// Pre-decrement so the first tile of each loop lands on the start coordinate.
		borderY -= 5;
		for(int i=0;i<7;i++){
			borderY += 5;
			graphics.setClip(borderX,borderY,5,5);
			graphics.drawImage(imageObjs[20],borderX-borderFrameX[r],borderY,Graphics.TOP|Graphics.LEFT);
			borderY += 5;
			graphics.setClip(borderX,borderY,5,5);
			graphics.drawImage(imageObjs[20],borderX-borderFrameX[g],borderY,Graphics.TOP|Graphics.LEFT);
			borderY += 5;
			graphics.setClip(borderX,borderY,5,5);
			graphics.drawImage(imageObjs[20],borderX-borderFrameX[bb],borderY,Graphics.TOP|Graphics.LEFT);
		}
		// The bottom row starts one tile left so its first tile reuses the corner x.
		borderX -= 5;
		for(int i=0;i<n;i++){
			borderX += 5;
			graphics.setClip(borderX,borderY,5,5);
			graphics.drawImage(imageObjs[20],borderX-borderFrameX[r],borderY,Graphics.TOP|Graphics.LEFT);
			borderX += 5;
			graphics.setClip(borderX,borderY,5,5);
			graphics.drawImage(imageObjs[20],borderX-borderFrameX[g],borderY,Graphics.TOP|Graphics.LEFT);
			borderX += 5;
			graphics.setClip(borderX,borderY,5,5);
			graphics.drawImage(imageObjs[20],borderX-borderFrameX[bb],borderY,Graphics.TOP|Graphics.LEFT);
		}
		borderY += 5;
		for(int i=0;i<7;i++){
			borderY -= 5;
			graphics.setClip(borderX,borderY,5,5);
			graphics.drawImage(imageObjs[20],borderX-borderFrameX[r],borderY,Graphics.TOP|Graphics.LEFT);
			borderY -= 5;
			graphics.setClip(borderX,borderY,5,5);
			graphics.drawImage(imageObjs[20],borderX-borderFrameX[g],borderY,Graphics.TOP|Graphics.LEFT);
			borderY -= 5;
			graphics.setClip(borderX,borderY,5,5);
			graphics.drawImage(imageObjs[20],borderX-borderFrameX[bb],borderY,Graphics.TOP|Graphics.LEFT);
		}
		borderX += 5;
		for(int i=0;i<n;i++){
			borderX -= 5;
			graphics.setClip(borderX,borderY,5,5);
			graphics.drawImage(imageObjs[20],borderX-borderFrameX[r],borderY,Graphics.TOP|Graphics.LEFT);
			borderX -= 5;
			graphics.setClip(borderX,borderY,5,5);
			graphics.drawImage(imageObjs[20],borderX-borderFrameX[g],borderY,Graphics.TOP|Graphics.LEFT);
			borderX -= 5;
			graphics.setClip(borderX,borderY,5,5);
			graphics.drawImage(imageObjs[20],borderX-borderFrameX[bb],borderY,Graphics.TOP|Graphics.LEFT);
		}
	}

	// background scrolls at a quarter of the view speed
	private void updateCameraOffsets() {
		// Background scrolls at a quarter of the view: viewX 200 gives bgX1 -50 and bgX2 78.
		bgX1 = Math.abs(scene.viewX / 4) * -1;
		bgX2 = bgX1 + 128;
	}

	/**
	 * Draws imageObjs[18] at each marker tile of the current floor, converted to screen pixels by
	 * subtracting the view.
	 */
	private void drawPauseBonus(Graphics graphics) {
		graphics.setClip(0, 0, cw, ch);
		for (int i = 0; i < markerCol[floor].length; i++) {
			int x = (markerCol[floor][i] << 3) - scene.viewX;
			int y = (markerRow[floor][i] << 3) - scene.viewY;
			graphics.setClip(x, y, imageObjs[18].getWidth(), imageObjs[18].getHeight());
			graphics.drawImage(imageObjs[18], x, y, Graphics.TOP|Graphics.LEFT);
		}
		graphics.setClip(0, 0, cw, ch);
	}

	/**
	 * HUD: bar image, held item icon at x 77, mood bar, chase icon, camera icon, clock, fan
	 * counters and the pause power pie; peels take priority over pause items for the icon.
	 */
	private void drawHud(Graphics g){

		g.setClip(0,0,cw,ch);

		g.drawImage(imageObjs[11],0,0,Graphics.TOP|Graphics.LEFT);

		if(!peelStack.empty())
			g.drawImage(imageObjs[13],77,0,
					Graphics.TOP|Graphics.LEFT);
		else if(!pauseStack.empty())
			g.drawImage(imageObjs[15],77,0,
					Graphics.TOP|Graphics.LEFT);

		// mood bar
		g.setClip(15,3,mood*35/100, imageObjs[21].getHeight());
		// The mood bar is cut to mood * 35 / 100 pixels: mood 60 shows 21 pixels.
		g.drawImage(imageObjs[21],15,3,
				Graphics.TOP|Graphics.LEFT);

		if(chaseActive && !chaseHidden){
			g.setClip(0,0,cw,ch);
			g.drawImage(imageObjs[12],23,8,Graphics.TOP|Graphics.LEFT);
		}
		if (!cameraIconHidden) {
			// The camera icon is cut from imageObjs[10] 14 pixels above its top, the image being
			// drawn at y -12 into a clip at y 2.
			g.setClip(117,2,9,8);
			g.drawImage(imageObjs[10],117,-12,
					Graphics.TOP|Graphics.LEFT);
		}

		// Example: timeLeft 135 shows 02 and 15.
		minutes=timeLeft/60;
		seconds=timeLeft%60;

		drawBitmapFontString(g,
				imageObjs[14],
				(minutes),
				true,
				2,
				53,
				2,
				4,
				7);
		drawBitmapFontString(g,
				imageObjs[14],
				(seconds),
				true,
				2,
				66,
				2,
				4,
				7);
		drawBitmapFontString(g,
				imageObjs[14],
				(fansWooed),
				true,
				2,
				91,
				2,
				4,
				7);
		drawBitmapFontString(g,
				imageObjs[14],
				(fansToWoo),
				true,
				2,
				106,
				2,
				4,
				7);

		// remaining pause power as a pie
		if(pausePowerOn){
			// 360 / 5 = 72 degrees per elapsed second; at pauseSeconds 2 the red sector covers 144
			// degrees, drawn clockwise from the top.
			int sweep=360/pausePowerTime*pauseSeconds;

			g.setColor(255,255,0);
			g.fillArc(cw-10,imageObjs[11].getHeight()+2,10,10,0,360);
			g.setColor(255,0,0);
			g.fillArc(cw-10,imageObjs[11].getHeight()+2,10,10,90,-sweep);
		}
		g.setClip(0, 0, cw,ch);
	}

	/**
	 * Draws val as fixed-count digits cut from a strip where digit d sits at d * characterWidth;
	 * spacing actually chooses the digit count (2..6, otherwise 4) and leading zeros are shown.
	 * Negative values draw as 0, and a digit above 9 is clamped, so 123 in two digits shows 99.
	 */
	private void drawBitmapFontString(Graphics g,Image img,int val,boolean leftToRight,int spacing,int xpos,int ypos,int characterWidth,int characterHeight) {
		if(val < 0)
			val = 0;

		int value=val;

		int x=xpos;
		int y=ypos;

		int div = 1000;
		int maxCount = 4;

		if(spacing==4) {
			div=1000;
			maxCount=4;
		}
		else if(spacing==5) {
			div=10000;
			maxCount=5;
		}
		else if(spacing==3) {
			div=100;
			maxCount=3;
		}
		else if(spacing==2) {
			div=10;
			maxCount=2;
		}
		else if(spacing==6) {
			div=100000;
			maxCount=6;
		}

		// leftToRight lays digits out horizontally one pixel apart; otherwise they are stacked
		// vertically.
		if(leftToRight){
			int dx=characterWidth+1;

			for(int i=0;i<maxCount;i++){
				// value / div gives the current leading digit; subtracting it leaves the remainder
				// for the next place.
				int val_t=value/div;
				if(val_t>9)
					val_t=9;

				value-=val_t*div;
				div/=10;

				g.setClip(x,y,characterWidth,characterHeight);
				g.drawImage(img,x-val_t*characterWidth,y,
						Graphics.TOP|Graphics.LEFT);
				g.setClip(0,0,getWidth(), getHeight());
				x+=dx;
			}
			return;
		}
		int dy=characterHeight+1;

		for(int i=0;i<maxCount;i++){
			int val_t=value/div;
			if(val_t>9)
				val_t=9;

			value-=val_t*div;
			div/=10;

			g.setClip(x,y,characterWidth,characterHeight);
			g.drawImage(img,x-val_t*characterWidth,y,
					Graphics.TOP|Graphics.LEFT);
			g.setClip(0,0,getWidth(), getHeight());
			y+=dy;
		}
	}

	// meeting a reporter or a fan: curtains close, dialogue or autograph sparks, curtains open
	private void drawThrowScene(Graphics graphics) {
		// The hint banner has priority; the cutscene neither draws nor advances while it is up.
		if(bannerShown){
			return;
		}
		if(cutsceneActive){
			// A falling hero during a reporter scene jumps straight to the reopening phase and
			// adds 15 mood on every such frame; the reopening phase takes 15 off once for
			// reporters when it finishes.
			if(hero.falling && npcs[cutsceneNpc].type==1){
				cutsceneStage=3;
				dialogueStep=0;
				mood+=15;
			}
			graphics.setClip(0,0,cw,ch);

			if(cutsceneStage==1){
				// Only reporters get closing curtains: they move 20 pixels per frame toward the
				// middle (20, 40, 60, 80), while fans go straight to stage 2.
				if(npcs[cutsceneNpc].type!=2 && npcs[cutsceneNpc].type!=5){
					if(curtainTop<ch/2)
						curtainTop+=20;
					if(curtainBottom>ch/2)
						curtainBottom-=20;
					else{
						curtainTop=ch/2;
						curtainBottom=ch/2;
					}

					// Stops the bottom curtain at the middle so both edges meet at ch / 2.
					if(curtainBottom<ch/2)
						curtainBottom=ch/2;

					graphics.setColor(0);
					graphics.fillRect(0,0,cw,curtainTop);
					graphics.fillRect(0,curtainBottom,cw,curtainBottom);

					// With the curtains closed, the hero is moved beside the reporter facing it;
					// if the map blocks that side, both swap sides.
					if(curtainTop==ch/2){
						cutsceneStage=2;
						// place the hero facing the reporter
						if(npcs[cutsceneNpc].facing==1){
							hero.facing=1;
							hero.posX=npcs[cutsceneNpc].posX+npcs[cutsceneNpc].width+move/2;
							scene.collide(hero);

							if(hero.blockedLeft){
								npcs[cutsceneNpc].facing=0;
								npcs[cutsceneNpc].posX-=move;
								hero.facing=0;
								hero.posX=npcs[cutsceneNpc].posX-hero.width;
							}
						}
						else if(npcs[cutsceneNpc].facing==0){
							hero.facing=0;
							hero.posX=npcs[cutsceneNpc].posX-hero.width;
							scene.collide(hero);

							if(hero.blockedLeft){
								npcs[cutsceneNpc].facing=1;
								npcs[cutsceneNpc].posX+=move;
								hero.facing=1;
								hero.posX=npcs[cutsceneNpc].posX+npcs[cutsceneNpc].width;
							}
						}
					}
				} else {
					cutsceneStage=2;
				}
			}
			else if(cutsceneStage==2){
				if(npcs[cutsceneNpc].type!=2 && npcs[cutsceneNpc].type!=5){
					// Stage 2 reopens the curtains to a strip around the hero, 20 pixels per frame
					// at the top and 10 at the bottom.
					if(curtainTop>hero.drawY-33-move)
						curtainTop-=20;
					if(curtainBottom<hero.drawY+hero.height)
						curtainBottom+=10;
					graphics.setColor(0);

					graphics.fillRect(0,0,cw,curtainTop);
					graphics.fillRect(0,curtainBottom,cw,curtainBottom);
				}

				// Dialogue starts once the top curtain reaches its target, or at once for fans.
				if((curtainTop<=hero.drawY-33-move)||(npcs[cutsceneNpc].type==2)||(npcs[cutsceneNpc].type==5)){

					// Reporter dialogue: step 0 is the reporter's bubble, step 1 the hero's; the
					// soft keys in handleKeyAction advance or skip it, and step 2 starts
					// reopening.
					if(npcs[cutsceneNpc].type==1){
						switch(dialogueStep){
							case 0:
								drawSpeechBubble(npcs[cutsceneNpc],graphics);
								break;

							case 1:
								drawSpeechBubble(hero,graphics);
								break;
						}

						drawSoftKeys("Next", "Skip", 0xffffff, graphics);

						if(dialogueStep==2){
							dialogueStep=0;
							cutsceneStage=3;
						}
					}
					else if(npcs[cutsceneNpc].type==2 || npcs[cutsceneNpc].type==5){

						// Fans: one spark frame per paint through steps 0..7, the sparks drifting
						// up and outward while the camera icon blinks; step 7 counts the fan.
						switch(dialogueStep){
							case 0:
								cameraIconHidden=true;

								if(hero.facing==0){
									sparkX1=hero.drawX+move;
									sparkY1=hero.drawY-move;
								}else if(hero.facing==1){
									sparkX1=hero.drawX-move;
									sparkY1=hero.drawY-move;
								}
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(sparkX1,sparkY1,flashFrameW[0],flashFrameH[0]);
								graphics.drawImage(imageObjs[10],sparkX1-flashFrameX[0],
										sparkY1-flashFrameY[0],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);

								burstX1=hero.drawX+move;
								burstY1=hero.drawY-move;
								burstX2=burstX1+move;
								burstY2=burstY1-move/2;
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(burstX1,burstY1,flashFrameW[0],flashFrameH[0]);
								graphics.drawImage(imageObjs[10],burstX1-flashFrameX[0],
										burstY1-flashFrameY[0],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(burstX2,burstY2,flashFrameW[0],flashFrameH[0]);
								graphics.drawImage(imageObjs[10],burstX2-flashFrameX[0],
										burstY2-flashFrameY[0],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								dialogueStep++;
								break;

							case 1:
								if(hero.facing==0){
									sparkX1--;
									sparkY1-=move;
								}else if(hero.facing==1){
									sparkX1++;
									sparkY1-=move;
								}
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(sparkX1,sparkY1,flashFrameW[1],flashFrameH[1]);
								graphics.drawImage(imageObjs[10],sparkX1-flashFrameX[1],
										sparkY1-flashFrameY[1],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);

								burstX1++;
								burstY1-=move;
								burstX2++;
								burstY2-=move;
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(burstX1,burstY1,flashFrameW[0],flashFrameH[0]);
								graphics.drawImage(imageObjs[10],burstX1-flashFrameX[0],
										burstY1-flashFrameY[0],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(burstX2,burstY2,flashFrameW[1],flashFrameH[1]);
								graphics.drawImage(imageObjs[10],burstX2-flashFrameX[1],
										burstY2-flashFrameY[1],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								dialogueStep++;
								break;

							case 2:
								if(hero.facing==0){
									sparkX1--;
									sparkY1-=move;
								}else if(hero.facing==1){
									sparkX1++;
									sparkY1-=move;
								}
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(sparkX1,sparkY1,flashFrameW[2],flashFrameH[2]);
								graphics.drawImage(imageObjs[10],sparkX1-flashFrameX[2],
										sparkY1-flashFrameY[2],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);

								burstX1+=3;
								burstY1-=move;
								burstX2+=move;
								burstY2-=move*2;
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(burstX1,burstY1,flashFrameW[1],flashFrameH[1]);
								graphics.drawImage(imageObjs[10],burstX1-flashFrameX[1],
										burstY1-flashFrameY[1],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(burstX2,burstY2,flashFrameW[2],flashFrameH[2]);
								graphics.drawImage(imageObjs[10],burstX2-flashFrameX[2],
										burstY2-flashFrameY[2],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								dialogueStep++;
								break;

							case 3:
								sparkX2=sparkX1;
								sparkX3=sparkX1;
								sparkX4=sparkX1;
								sparkY2=sparkY1;
								sparkY3=sparkY1;
								sparkY4=sparkY1;
								sparkX1+=move*2;
								sparkY1-=move/2;
								sparkX2+=move/2;
								sparkY2-=move;
								sparkX3-=move/2;
								sparkY3=sparkY2-move;
								sparkX4-=move*2;
								sparkY4-=move/2;
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(sparkX1,sparkY1,flashFrameW[0],flashFrameH[0]);
								graphics.drawImage(imageObjs[10],sparkX1-flashFrameX[0],
										sparkY1-flashFrameY[0],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(sparkX2,sparkY2,flashFrameW[0],flashFrameH[0]);
								graphics.drawImage(imageObjs[10],sparkX2-flashFrameX[0],
										sparkY2-flashFrameY[0],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(sparkX3,sparkY3,flashFrameW[0],flashFrameH[0]);
								graphics.drawImage(imageObjs[10],sparkX3-flashFrameX[0],
										sparkY3-flashFrameY[0],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(sparkX4,sparkY4,flashFrameW[0],flashFrameH[0]);
								graphics.drawImage(imageObjs[10],sparkX4-flashFrameX[0],
										sparkY4-flashFrameY[0],Graphics.TOP|Graphics.LEFT);

								burstX1=burstX1+move+move/2;
								burstY1=burstY1-move*2-3;
								burstX2=burstX2+move*2+3;
								burstY2-=move*2;
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(burstX1,burstY1,flashFrameW[2],flashFrameH[2]);
								graphics.drawImage(imageObjs[10],burstX1-flashFrameX[2],
										burstY1-flashFrameY[2],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(burstX2,burstY2,flashFrameW[2],flashFrameH[2]);
								graphics.drawImage(imageObjs[10],burstX2-flashFrameX[2],
										burstY2-flashFrameY[2],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								dialogueStep++;
								break;

							case 4:
								cameraIconHidden=false;
								sparkX1+=move;
								sparkY1-=move/2;
								sparkX2+=move/4;
								sparkY2-=move;
								sparkX3-=move;
								sparkY3-=move*2;
								sparkX4-=move;
								sparkY4-=move/2;
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(sparkX1,sparkY1,flashFrameW[0],flashFrameH[0]);
								graphics.drawImage(imageObjs[10],sparkX1-flashFrameX[0],
										sparkY1-flashFrameY[0],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(sparkX2,sparkY2,flashFrameW[0],flashFrameH[0]);
								graphics.drawImage(imageObjs[10],sparkX2-flashFrameX[0],
										sparkY2-flashFrameY[0],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(sparkX3,sparkY3,flashFrameW[0],flashFrameH[0]);
								graphics.drawImage(imageObjs[10],sparkX3-flashFrameX[0],
										sparkY3-flashFrameY[0],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(sparkX4,sparkY4,flashFrameW[0],flashFrameH[0]);
								graphics.drawImage(imageObjs[10],sparkX4-flashFrameX[0],
										sparkY4-flashFrameY[0],Graphics.TOP|Graphics.LEFT);

								burstX1+=move*2;
								burstY1-=move*2;
								burstX2=burstX2+move*2+4;
								burstY2=burstY2-move*3-3;
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(burstX1,burstY1,flashFrameW[2],flashFrameH[2]);
								graphics.drawImage(imageObjs[10],burstX1-flashFrameX[2],
										burstY1-flashFrameY[2],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(burstX2,burstY2,flashFrameW[2],flashFrameH[2]);
								graphics.drawImage(imageObjs[10],burstX2-flashFrameX[2],
										burstY2-flashFrameY[2],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								dialogueStep++;
								break;

							case 5:
								cameraIconHidden=true;
								burstX1=burstX1+move*2+3;
								burstY1-=3;
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(burstX1,burstY1,flashFrameW[2],flashFrameH[2]);
								graphics.drawImage(imageObjs[10],burstX1-flashFrameX[2],
										burstY1-flashFrameY[2],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								dialogueStep++;
								break;

							case 6:
								cameraIconHidden=false;
								burstX1++;
								burstY1-=2;
								graphics.setClip(0,0,cw,ch);
								graphics.setClip(burstX1,burstY1,flashFrameW[2],flashFrameH[2]);
								graphics.drawImage(imageObjs[10],burstX1-flashFrameX[2],
										burstY1-flashFrameY[2],Graphics.TOP|Graphics.LEFT);
								graphics.setClip(0,0,cw,ch);
								dialogueStep++;
								break;

							case 7:
								cameraIconHidden=true;
								fansWooed++;
								// Wooing the last fan shows the exit hint; exitHint is not
								// cleared, so it shows each time the count matches.
								if(fansWooed==fansToWoo){
									bannerShown=true;
									bannerIndex=exitHint;
								}
								cutsceneStage=3;
								dialogueStep=0;
								break;
						}
					}
				}
			}
			else if(cutsceneStage==3){
				cameraIconHidden=true;
				// Fans end the cutscene at once and stop moving (facing -1); reporters wait for
				// the curtains to reopen.
				if(npcs[cutsceneNpc].type==2 || npcs[cutsceneNpc].type==5){
					// A wooed fan gets facing -1 and leaves the cutscene immediately, so only
					// reporters wait for the curtains below.
					npcs[cutsceneNpc].facing=-1;
					cutsceneActive=false;
					npcs[cutsceneNpc].triggered=false;
				}
				// Curtains open 20 pixels per frame; once the top reaches 0 the cutscene ends and
				// the bubble size resets.
				if(curtainTop > 0)
					curtainTop -= 20;
				if(curtainBottom < ch)
					curtainBottom += 20;
				graphics.setColor(0);

				graphics.fillRect(0, 0,cw, curtainTop);
				graphics.fillRect(0, curtainBottom, cw, curtainBottom);

				if(curtainTop <= 0){
					cutsceneActive=false;
					npcs[cutsceneNpc].triggered=false;
					maxLines=baseLines;
					bubbleExtra=0;
					if(npcs[cutsceneNpc].type==1)
						mood-=15;
				}
				// Every frame of stage 3 ends the chase, so the NPC stops chasing right after the
				// scene.
				npcs[cutsceneNpc].chasing=false;
				chaseHidden=false;
				chaseActive=false;
			}
			graphics.setClip(0,0,cw,ch);
			return;
		}
		// Runs every frame without a cutscene, so the next one starts from stage 1 with the
		// curtains at 20 and ch - 10.
		curtainTop=20;
		curtainBottom=ch-10;
		cutsceneStage=1;
		bubbleStep=0;
		cutsceneNpc=-1;
		typedChars=0;
	}

	/**
	 * FLIP_HORIZONTAL mirrors the whole sheet, so a frame at frameX lands at width - (frameX + w);
	 * subtracting that puts it at x. Example: sheet 126 wide, frame at 84 of width 21 mirrors to
	 * 21, so the sheet is drawn at x - 21.
	 */
	private void drawFlipped(Graphics graphics, Image img, int x, int y, int w, int h, int frameX, int frameY) {
		graphics.setClip(x, y, w, h);
		directGraphics = DirectUtils.getDirectGraphics(graphics);
		directGraphics.drawImage(img, x - (img.getWidth() - (frameX + w)), y - frameY, Graphics.TOP|Graphics.LEFT,
				DirectGraphics.FLIP_HORIZONTAL);
	}

	// speech bubble grows over four frames before the text is typed in
	private void drawSpeechBubble(Actor e,Graphics g){

		g.setClip(0,0,cw,ch);
		int clipX=cw/2;
		// The bubble is centred horizontally on the screen and placed two tiles above the hero,
		// whoever is speaking.
		int baseY=hero.drawY-(move*2);

		// Steps 1..3 draw growing rectangles with a black shadow offset one pixel; step 4 repeats
		// every later frame with the final bubble and text.
		bubbleStep++;
		if(bubbleStep>4)
			bubbleStep=4;

		switch(bubbleStep){
			case 1:
			{
				bubbleExtra=0;
				maxLines=baseLines;
				int x=clipX-17;
				int y=baseY-10;
				g.setColor(0);
				g.fillRect(x,y,34,10);
				g.setColor(255,255,255);
				g.fillRect(x-1,y-1,34,10);
				break;
			}

			case 2:
			{
				int x=clipX-34;
				int y=baseY-15;
				g.setColor(0);
				g.fillRect(x,y,68,20);
				g.setColor(255,255,255);
				g.fillRect(x-1,y-1,68,20);
				break;
			}

			case 3:
			{
				int x=clipX-52;
				int y=baseY-20;
				g.setColor(0);
				g.fillRect(x,y,103,31);
				g.setColor(255,255,255);
				g.fillRect(x-1,y-1,103,31);
				break;
			}

			case 4:
			{
				int x=clipX-56;
				// The top edge moves up as bubbleExtra grows, so extra lines extend the bubble
				// upward.
				this.bubbleY=baseY-21-bubbleExtra;
				g.setColor(0);
				g.fillRoundRect(x,this.bubbleY,113,31+bubbleExtra,8,8);
				g.setColor(255,255,255);
				g.fillRoundRect(x-1,this.bubbleY-1,113,
						31+bubbleExtra,8,8);

				int textX=x;
				int textY=this.bubbleY;

				// The tail from imageObjs[6] is mirrored or not depending on the speaker's facing
				// and whether its type is 1.
				if(e.facing==0){
					if(e.type!=1){
						int tailX=e.drawX+move;
						this.bubbleY=this.bubbleY+30+bubbleExtra;
						g.drawImage(imageObjs[6],tailX,this.bubbleY,Graphics.TOP|Graphics.LEFT);
					}
					else{
						int tailX=e.drawX-move;
						this.bubbleY=this.bubbleY+30+bubbleExtra;
						drawFlipped(g,imageObjs[6],tailX,this.bubbleY,imageObjs[6].getWidth(),imageObjs[6].getHeight(),0,0);
					}
				}
				else if(e.type!=1){
					int tailX=e.drawX-move;
					this.bubbleY=this.bubbleY+30+bubbleExtra;
					drawFlipped(g,imageObjs[6],tailX,this.bubbleY,imageObjs[6].getWidth(),imageObjs[6].getHeight(),0,0);
				}
				else {
					int tailX=e.drawX+move;
					this.bubbleY=this.bubbleY+30+bubbleExtra;
					g.drawImage(imageObjs[6],tailX,this.bubbleY,Graphics.TOP|Graphics.LEFT);
				}

				// Text starts 2 pixels inside the bubble's top-left corner.
				drawRandomHint(g, textX+2, textY+2, 31);
				break;
			}
		}

		g.setClip(0,0,cw,ch);
	}

	private void drawRandomHint(Graphics g, int x, int y, int gap) {

		// A new pair is chosen only at the very start of a dialogue; the answer reuses the same
		// index.
		if(dialogueStep==0 && typedChars==0){
			questionIndex=Math.abs(new Random().nextInt()%questionCount);
			questionIndex=(questionIndex<<1);
		}
		drawText(g,interviewLines[dialogueStep+questionIndex],x,y,0);
	}

	// types the message one more character per frame
	private void drawText(Graphics g,String message,int x,int y,int offsety){
		// Typewriter: each call reveals one more character and redraws the whole prefix, '/'
		// starting a new line. A..Z use 4x5 glyphs from imageObjs[9], spaces advance 4 pixels,
		// other characters with getIndex 60 use the system font raised 6 pixels and advance 5;
		// digits draw nothing and do not advance.
		g.setClip(0,0,cw,ch);
		int xPos=x,yPos=y;
		if(typedChars<message.length())
			typedChars++;
		lineCount=0;
		for(int i=0;i<typedChars;i++){
			char theChar=message.charAt(i);
			int idx=getIndex(theChar);
			g.setClip(0,0,cw,ch);

			if(idx>36&&theChar!='/'&& theChar!=' '){
				g.setFont(font);
				g.setColor(0x000000);
				g.drawString(""+theChar,xPos,yPos-6,Graphics.TOP|Graphics.LEFT);
				xPos+=5;
			} else if(theChar!=' '&&theChar!='/'){
				if(theChar>='A'&&theChar<='Z'){
					g.setClip(xPos,yPos+offsety,4,5);
					g.drawImage(imageObjs[9],xPos-char_x[idx],
							yPos+offsety,Graphics.TOP|Graphics.LEFT);
					xPos+=char_w[idx]+1;
				}
			} else if(theChar==' '){
				xPos+=4;
			} else if(theChar=='/'){
				yPos+=font.getHeight();
				lineCount++;
				// The bubble holds maxLines lines; each line beyond them adds one font height to
				// bubbleExtra and raises maxLines, so the growth persists. With baseLines 2, a
				// text with three '/' grows twice.
				if(lineCount>maxLines-1){
					bubbleExtra+=font.getHeight();
					maxLines++;
				}
				xPos=x;
			}
		}

		g.setClip(0,0,cw,ch);
	}

	/**
	 * Case-insensitive: a..z map to 1..26, 0..9 to 27..36, and anything else to 60. Example: 'C'
	 * gives 3.
	 */
	private static int getIndex(char c){
		char theChar=Character.toLowerCase(c);

		if((theChar>='a')&&(theChar<='z'))
			return(theChar-'a')+1;
		if((theChar>='0')&&(theChar<='9'))
			return(theChar-'0')+27;
		return 60;
	}

	/**
	 * Frames are drawn by clipping to the frame's rectangle and drawing the whole sheet shifted by
	 * the frame's origin. Facing 0 faces right and uses the sheet as is; facing 1 faces left
	 * and is drawn mirrored.
	 */
	private void drawActor(Graphics graphics, Actor actor, int actorX, int actorY){
		int x=actorX;
		int y=actorY;
		int frame=actor.frame;
		byte w=Actor.heroFrameW[frame];
		byte h=Actor.heroFrameH[frame];
		byte q=Actor.heroFrameX[frame];
		byte r=Actor.heroFrameY[frame];

		// Walking (state 1) adds a per-frame vertical bob from jumpOffsetY.
		if(actor.state==1)
			y+=Actor.jumpOffsetY[frame];

		// A vertical change of 7 or more pixels since the last draw counts as falling and
		// alternates two falling frames at x 84 and 105 of the sheet.
		if(actor.state==1 || actor.state==0)
		{
			// falling: alternate the two falling frames
			if(Math.abs(actor.posY-actor.lastY)>=7)
			{
				if(runFrame==1){
					q=84;
					r=24;
					w=21;
					h=24;
					runFrame=2; }
				else if(runFrame==2){
					q=105;
					r=24;
					w=21;
					h=24;
					runFrame=1; }

				// Both direction keys are marked released, so handleLeap stops the walk once the
				// hero lands.
				actor.falling=true;
				leftReleased=true;
				rightReleased=true;
			}
			else
				actor.falling=false;
		}

		// lastY is updated only here, so falling detection compares positions one paint apart.
		actor.lastY=actor.posY;

		if(actor.facing==0){
			// State 6 is drawn shifted left by heroOffsetX[6].
			if(actor.state==6){
				graphics.setClip(x-Actor.heroOffsetX[6],y,w,h);
				graphics.drawImage(imageObjs[0],x-q-Actor.heroOffsetX[6],y-r,Graphics.TOP|Graphics.LEFT);
			}
			else{
				graphics.setClip(x,y,w,h);
				graphics.drawImage(imageObjs[0],x-q,y-r,Graphics.TOP|Graphics.LEFT);
			}
			graphics.setClip(0,0,cw,ch);

			// During a throw the peel is drawn beside the hand; on the last throw frame (the frame
			// before heroAnimStart of state 6) the held peel is popped and launched from that
			// screen spot converted to world coordinates.
			if(actor.attacking && actor.state==5){

				graphics.setClip(x-thrownPeelOffsetX[frame-Actor.throwFrameStart],y+thrownPeelOffsetY[frame-Actor.throwFrameStart],
						thrownPeelW[frame-Actor.throwFrameStart],thrownPeelH[frame-Actor.throwFrameStart]);
				graphics.drawImage(imageObjs[0],x-thrownPeelOffsetX[frame-Actor.throwFrameStart]-thrownPeelX[frame-Actor.throwFrameStart],
						y+thrownPeelOffsetY[frame-Actor.throwFrameStart]-thrownPeelY[frame-Actor.throwFrameStart],
						Graphics.TOP|Graphics.LEFT);
				// release the peel on the last frame of the throw
				if(frame == Actor.heroAnimStart[actor.state+1]-1){

					actor.peakFrame = x-thrownPeelOffsetX[frame-Actor.throwFrameStart];
					actor.fallFrame = y+thrownPeelOffsetY[frame-Actor.throwFrameStart];

					Item tmp_item=(Item)peelStack.pop();
					tmp_item.thrown =true;
					tmp_item.x = actor.peakFrame + scene.viewX;
					tmp_item.y = actor.fallFrame + scene.viewY;
					tmp_item.flyX = tmp_item.x;
					tmp_item.flyY = tmp_item.y;
					tmp_item.fallSpeed = 8;
				}
			}
			graphics.setClip(0,0,cw,ch);
		}
		else{
			if(actor.state==6){
				drawFlipped(graphics,imageObjs[0],x+Actor.heroOffsetX[6],y,w,h,q,r);
			}
			else if(actor.state!=1){
				drawFlipped(graphics,imageObjs[0],x,y,w,h,q,r);
			}
			else if(actor.state==1&&frame%2!=0){
				drawFlipped(graphics,imageObjs[0],x,y,w,h,q,r);
			}
			else if(actor.state==1&&frame%2==0){
				drawFlipped(graphics,imageObjs[0],x-5,y,w,h,q,r);
			}
			graphics.setClip(0,0,cw,ch);

			if(actor.attacking && actor.state==5){
				graphics.setClip(x+move+thrownPeelOffsetX[frame-Actor.throwFrameStart],y+thrownPeelOffsetY[frame-Actor.throwFrameStart],
						thrownPeelW[frame-Actor.throwFrameStart],thrownPeelH[frame-Actor.throwFrameStart]);
				graphics.drawImage(imageObjs[0],x+move+thrownPeelOffsetX[frame-Actor.throwFrameStart]-thrownPeelX[frame-Actor.throwFrameStart],
						y+thrownPeelOffsetY[frame-Actor.throwFrameStart]-thrownPeelY[frame-Actor.throwFrameStart],
						Graphics.TOP|Graphics.LEFT);
				if(frame == Actor.heroAnimStart[actor.state+1]-1){
					actor.peakFrame = x+move+thrownPeelOffsetX[frame-Actor.throwFrameStart];
					actor.fallFrame = y+thrownPeelOffsetY[frame-Actor.throwFrameStart];
					Item tmp_item=(Item)peelStack.pop();
					tmp_item.thrown =true;
					tmp_item.x = actor.peakFrame + scene.viewX;
					tmp_item.y = actor.fallFrame + scene.viewY;
					tmp_item.flyX = tmp_item.x;
					tmp_item.flyY = tmp_item.y;
					tmp_item.fallSpeed = 8;
				}
			}
			graphics.setClip(0,0,cw,ch);
		}
		// The hero animates only while nothing freezes play; state 6 never advances here.
		if(actor.state!=6 && !overlayActive && !bannerShown && !cutsceneActive && !paused && !exitGamePrompt)
		{
			actor.frame++;
		}
	}

	/**
	 * flag false animates a peel lying on the ground through the five peel frames; flag true draws
	 * a peel in flight and, on contact with a walking reporter (type 1, state 1), switches it to
	 * state 4 and ends the flight.
	 */
	private void drawItem(Graphics graphics, Item item, boolean flag){

		graphics.setClip(0,0,cw,ch);
		int x=item.flyX-scene.viewX;
		int y=item.flyY-scene.viewY;
		int frame=item.frame;

		if(!flag){
			byte w=peelFrameW[frame];
			byte h=peelFrameH[frame];
			byte q=peelFrameX[frame];
			byte r=peelFrameY[frame];

			graphics.setClip(x+peelOffsetX[frame],y+peelOffsetY[frame],w,h);
			graphics.drawImage(imageObjs[7],x+peelOffsetX[frame]-q,y+peelOffsetY[frame]-r,
					Graphics.TOP|Graphics.LEFT);
			item.frame++;

			if(item.frame==peelFrameX.length)
				item.frame=0;
		}
		else{
			// A peel in flight always uses thrown-peel frame 2 of the hero sheet.
			byte w=thrownPeelW[2];
			byte h=thrownPeelH[2];
			byte q=thrownPeelX[2];
			byte r=thrownPeelY[2];
			graphics.setClip(x,y,w,h);
			graphics.drawImage(imageObjs[0],x-q,y-r,
					Graphics.TOP|Graphics.LEFT);
			// a thrown peel makes a walking reporter slip
			for(int j=0;j<npcCount;j++)
				if(item.collides(npcs[j])&&npcs[j].type==1&&npcs[j].state==1&&!item.used){
					npcs[j].state=4;
					npcs[j].frame=Actor.npcAnimStart[npcs[j].state];
					item.thrown=false;
				}
		}
		graphics.setClip(0,0,cw,ch);}

	/**
	 * Alternates the two pickup frames on each paint.
	 */
	private void drawPickupSpin(Graphics graphics, Item item){
		int x=item.x-scene.viewX;
		int y=item.y-scene.viewY;
		int frame=item.frame;
		byte w=pickupFrameW[frame];
		byte h=pickupFrameH[frame];
		byte cx=pickupFrameX[frame];
		byte cy=pickupFrameY[frame];
		graphics.setClip(x,y,w,h);
		graphics.drawImage(imageObjs[8],x-cx,y-cy,
				Graphics.TOP|Graphics.LEFT);

		item.frame++;

		if(item.frame==pickupFrameX.length)
			item.frame=0;
	}

	/**
	 * Lamps sit on tile row 46; their tile columns are converted to screen pixels by subtracting
	 * the view.
	 */
	private void drawLamps(Graphics graphics) {

		for(int i=0;i<lampCol.length;i++) {

			int x=(lampCol[i]<<3)-scene.viewX;
			int y=(lampRow<<3)-scene.viewY;

			graphics.drawImage(imageObjs[17],x,y,Graphics.TOP|Graphics.LEFT);
		}
	}

	/**
	 * Draws one NPC by type and advances its frame unless the game is frozen; photographer frames
	 * also trigger flashes and the photo, reporter frames include a separate microphone sprite.
	 */
	private void drawNpc(Graphics graphics, Actor npc, int npcX, int npcY, int actorType){

		graphics.setClip(0,0,cw,ch);

		int x=npcX;
		int y=npcY;
		int frame=npc.frame;

		if(actorType==0){
			// Type 0 is shifted left one tile while near the left of the screen and the view has
			// scrolled, and its position additionally has scene.viewX subtracted before drawing.
			if((x/move)<12&&scene.viewX>cameraStep){
				x-=move;
			}
			int sx=x-scene.viewX;
			int sy=y-scene.viewY;
			byte w=Actor.photographerFrameW[frame];
			byte h=Actor.photographerFrameH[frame];
			byte cx=Actor.photographerFrameX[frame];
			byte cy=Actor.photographerFrameY[frame];
			graphics.setClip(sx,sy,w,h);
			graphics.drawImage(imageObjs[1],sx-cx,sy-cy,
					Graphics.TOP|Graphics.LEFT);
			// Frame 3 shows the flash burst for one paint; frame 4 whitens the screen, frame 5
			// blackens it, and frame 6 takes the photo.
			if(frame==3)
				npc.flashing=true;

			if(npc.flashing){
				graphics.setClip(0,0,cw,ch);
				graphics.setClip(sx-12,sy-19,35,43);
				graphics.drawImage(imageObjs[1],sx-12,sy-19-14,
						Graphics.TOP|Graphics.LEFT);
				npc.flashing=false;
			}
			else if(frame==4) whiteFlash=true;
			else if(frame==5) blackFlash=true;
			else if(frame==6){
				// the photo was taken
				photoFlash=true;
				// The photo ends the chase and costs 15 mood.
				npc.chasing=false;
				chaseActive=false;
				mood-=15;
			}
			if(npc.state!=0&&!pausePowerOn&&!overlayActive&&!paused&&!bannerShown&&!exitGamePrompt){
				npc.frame++;
				// The photographer stops on its last frame instead of looping.
				if(npc.frame==Actor.photographerAnim.length)
					npc.frame=Actor.photographerAnim.length-1;
			}
		} else if(actorType==1){
			// Reporter: body from imageObjs[2], microphone from imageObjs[3] beside it; which mic
			// frame is used depends on the state and facing.
			graphics.setClip(0,0,cw,ch);
			byte w=Actor.reporterFrameW[frame];
			byte h=Actor.reporterFrameH[frame];
			byte cx=Actor.reporterFrameX[frame];
			byte cy=Actor.reporterFrameY[frame];

			// Walking reporters bob like the hero.
			if(npc.state==1){
				y+=Actor.jumpOffsetY[frame];
			}
			if(npc.facing==0){
				if(npc.state==4){
					x+=Actor.npcOffsetX[frame];
					y+=Actor.npcOffsetY[frame];
				}
				graphics.setClip(x,y,w,h);
				graphics.drawImage(imageObjs[2],x-cx,y-cy,
						Graphics.TOP|Graphics.LEFT);
				if(w!=0)
				{
					if(npc.state==8) {
						byte ww=Actor.micFrameW[0];
						byte hh=Actor.micFrameH[0];
						byte cx2=Actor.micFrameX[0];
						byte cy2=Actor.micFrameY[0];
						drawFlipped(graphics,imageObjs[3],x+npc.width,y,ww,hh,cx2,cy2);
					}
					else if(npc.state!=9 && npc.state!=10) {
						// A slipping reporter (state 4) ends the chase, and its mic uses frame - 3
						// with the mic offsets relative to the unshifted position.
						if(npc.state==4){
							chaseActive=false;
							npc.chasing=false;
							frame-=3;
							int flipX=npcX+Actor.micOffsetX[frame];
							int flipY=npcY+Actor.micOffsetY[frame];
							x=flipX;
							y=flipY;
						}
						byte ww=Actor.micFrameW[frame];
						byte hh=Actor.micFrameH[frame];
						byte cx2=Actor.micFrameX[frame];
						byte cy2=Actor.micFrameY[frame];
						graphics.setClip(0,0,cw,ch);
						graphics.setClip(x-npc.width,y,ww,hh);
						graphics.drawImage(imageObjs[3],x-npc.width-cx2,y-cy2,
								Graphics.TOP|Graphics.LEFT);
					}
					else {
						byte ww=Actor.micFrameW[0];
						byte hh=Actor.micFrameH[0];
						byte cx2=Actor.micFrameX[0];
						byte cy2=Actor.micFrameY[0];
						graphics.setClip(0,0,cw,ch);
						graphics.setClip(x-npc.width,y,ww,hh);
						graphics.drawImage(imageObjs[3],x-npc.width-cx2,y-cy2,
								Graphics.TOP|Graphics.LEFT);
					}
				}
			}
			else if(npc.facing==1){
				if(npc.state==4){
					chaseActive=false;
					npc.chasing=false;
					// Facing left, slip frame 12 moves one tile left instead of using npcOffsetX.
					if(frame==12) x-=move;
					else
						x-=Actor.npcOffsetX[frame];
					y+=Actor.npcOffsetY[frame];
				}
				drawFlipped(graphics,imageObjs[2],x,y,w,h,cx,cy);
				if(w!=0)
				{
					if(npc.state==8) {
						byte ww=Actor.micFrameW[0];
						byte hh=Actor.micFrameH[0];
						byte cx2=Actor.micFrameX[0];
						byte cy2=Actor.micFrameY[0];
						graphics.setClip(0,0,cw,ch);
						graphics.setClip(x-npc.width,y,ww,hh);
						graphics.drawImage(imageObjs[3],x-npc.width-cx2,y-cy2,
								Graphics.TOP|Graphics.LEFT);
					}
					else if(npc.state!=9 && npc.state!=10) {
						if(npc.state==4){
							frame-=3;
							int flipX=npcX-Actor.micOffsetX[frame];
							int flipY=npcY+Actor.micOffsetY[frame];
							x=flipX;
							y=flipY;
						}
						byte ww=Actor.micFrameW[frame];
						byte hh=Actor.micFrameH[frame];
						byte cx2=Actor.micFrameX[frame];
						byte cy2=Actor.micFrameY[frame];
						drawFlipped(graphics,imageObjs[3],x+npc.width,y,ww,hh,cx2,cy2);
					}
					else {
						byte ww=Actor.micFrameW[0];
						byte hh=Actor.micFrameH[0];
						byte cx2=Actor.micFrameX[0];
						byte cy2=Actor.micFrameY[0];
						drawFlipped(graphics,imageObjs[3],x+npc.width,y,ww,hh,cx2,cy2);
					}
				}
				graphics.setClip(0,0,cw,ch);
			}
			// Reporters hold their frame in states 0 and 8.
			if(npc.state!=0&&npc.state!=8&&!pausePowerOn&&!overlayActive&&!paused&&!bannerShown&&!exitGamePrompt)
				npc.frame++;
		}
		else if(actorType==2){
			// Fans shift left one tile when near the left screen edge, as photographers do, but
			// below 16 tiles instead of 12.
			if((x/move)<16&&scene.viewX>cameraStep){
				x-=move;
			}
			if(npc.facing==0){
				byte w=Actor.fanFrameW[frame];
				byte h=Actor.fanFrameH[frame];
				byte q=Actor.fanFrameX[frame];
				byte r=Actor.fanFrameY[frame];

				// Non-idle fans add per-frame offsets, mirrored in x when facing left.
				if(npc.state!=0){
					x+=Actor.fanOffsetX[frame];
					y+=Actor.fanOffsetY[frame];
				}
				graphics.setClip(x,y,w,h);
				graphics.drawImage(imageObjs[4],x-q,y-r,
						Graphics.TOP|Graphics.LEFT);
			}
			else if(npc.facing==1){
				byte w=Actor.fanFrameW[frame];
				byte h=Actor.fanFrameH[frame];
				byte q=Actor.fanFrameX[frame];
				byte r=Actor.fanFrameY[frame];

				if(npc.state!=0){
					x-=Actor.fanOffsetX[frame];
					y+=Actor.fanOffsetY[frame];
				}
				drawFlipped(graphics,imageObjs[4],x,y,w,h,q,r);
			}
			// The fan loop restarts at frame 1, leaving frame 0 for the idle pose.
			if(npc.state!=0&&!pausePowerOn&&!overlayActive&&!bannerShown&&!paused&&!exitGamePrompt){
				npc.frame++;
				if(npc.frame==Actor.fanFrameH.length)
					npc.frame=1;
			}
		}
		else if(actorType==5){
			// Type 5 repeats the fan logic with its own sheet and tables.
			if((x/move)<16&&scene.viewX>cameraStep){
				x-=move;
			}
			if(npc.facing==0){
				byte w=Actor.admirerFrameW[frame];
				byte h=Actor.admirerFrameH[frame];
				byte q=Actor.admirerFrameX[frame];
				byte r=Actor.admirerFrameY[frame];

				if(npc.state!=0){
					x+=Actor.admirerOffsetX[frame];
					y+=Actor.admirerOffsetY[frame];
				}
				graphics.setClip(x,y,w,h);
				graphics.drawImage(imageObjs[5],x-q,y-r,
						Graphics.TOP|Graphics.LEFT);
			}
			else if(npc.facing==1){
				byte w=Actor.admirerFrameW[frame];
				byte h=Actor.admirerFrameH[frame];
				byte q=Actor.admirerFrameX[frame];
				byte r=Actor.admirerFrameY[frame];

				if(npc.state!=0){
					x-=Actor.admirerOffsetX[frame];
					y+=Actor.admirerOffsetY[frame];
				}

				// Facing left, frame 2 needs 2 more pixels to the left.
				if(frame==2)
					x-=2;
				drawFlipped(graphics,imageObjs[5],x,y,w,h,q,r);
			}
			if(npc.state!=0&&!pausePowerOn&&!overlayActive&&!paused&&!bannerShown&&!exitGamePrompt){
				npc.frame++;
				if(npc.frame==Actor.admirerFrameH.length)
					npc.frame=1;
			}
		}
		graphics.setClip(0,0,cw,ch);
	}

	/**
	 * overlayStep advances on each paint and skips 2 and wraps 6 back to 3, so the border animates
	 * while the menu is open.
	 */
	private void drawPauseMenu(Graphics graphics){

		graphics.setClip(0,0,cw,ch);
		graphics.setColor(0);
		graphics.fillRect(10,imageObjs[11].getHeight()+2+15,108,108);
		graphics.setFont(boldFont);

		overlayStep++;
		if((overlayStep==2)||(overlayStep==6))
			overlayStep=3;
		drawBorder(graphics);

		int y=(ch>>1)-(boldFont.getHeight()<<1);
		int color;

		graphics.setClip(0,0,cw,ch);

		// The item at pauseMenuIndex is outlined yellow, the others red.
		for(int i=0;i<pauseItemCount;i++){
			if(i==pauseMenuIndex)
				color=0xffff00;
			else
				color=0xff0000;

			// The sound item's label shifts a few pixels left to stay centred with its suffix.
			if(i!=1)
				drawOutlinedText(cw>>1,y,menuItems[i],color,0xffffff,17,graphics);
			else {
				if(menu.soundOn)
					drawOutlinedText((cw>>1)-2,y,menuItems[i]+" O N",color,0xffffff,17,graphics);
				else if(!menu.soundOn)
					drawOutlinedText((cw>>1)-3,y,menuItems[i]+" O F F",color,0xffffff,17,graphics);
			}
			y+= boldFont.getHeight()<< 1;
		}

		drawSoftKeys("Select","", 0xffffff, graphics);
	}

	/**
	 * Same border animation as the pause menu around a yes/no prompt answered by the soft keys.
	 */
	private void drawExitPrompt(Graphics graphics){

		graphics.setClip(0,0,cw,ch);
		graphics.setColor(0);
		graphics.fillRect(4,imageObjs[11].getHeight()+2+15,cw-8,108);
		graphics.setFont(boldFont);

		overlayStep++;
		if((overlayStep==2)||(overlayStep==6))
			overlayStep=3;
		drawBorder(graphics);
		graphics.setClip(0,0,cw,ch);

		drawOutlinedText(cw>>1,(ch>>1) - boldFont.getHeight(),"E x i t  c u r r e n t",0xff0000,0xffffff,17,graphics);
		drawOutlinedText(cw>>1,(ch>>1) + boldFont.getHeight(),"g a m e ?",0xff0000,0xffffff,17,graphics);

		drawSoftKeys("Yes","No", 0xffffff, graphics);
	}

	/**
	 * Frame loop: per-state timers, full game logic in state 9, a synchronous repaint, then a
	 * sleep of gameFrameDelay. Processing time is not subtracted, so a frame takes 100 ms plus the
	 * work.
	 */
	public final void run() {

		for(;;){

			if(Menu.state==1){

				splashTimer++;
			}

			else if(Menu.state==3){

				pressFiveTimer++;
			}

			else if(Menu.state==11){

				// Holding up or down scrolls the synopsis one line per frame, clamped to 0 and the
				// last line.
				if(!up){
					synopsisLine--;
					if(synopsisLine<0)
						synopsisLine= 0;
				}
				else if(!down){
					synopsisLine++;
					if(synopsisLine==synopsisLines.length){
						synopsisLine--;
					}
				}
			}

			else if(Menu.state==9){
				// Order matters: the walk stop is checked, the hero moves, is bounded and collided
				// with the map, then the camera follows and the hero's screen position is updated.
				if(!paused&&!exitGamePrompt){
					handleLeap();

					hero.animate(true,scene,Actor.heroAnimStart,Actor.heroOffsetX,Actor.jumpOffsetY);
					boundActor(hero);
					scene.collide(hero);
					positionCamera();
					clampCamera();
					hero.followCamera(scene,true);
				}
				// Every NPC is repositioned for the view even while frozen; photographers (type 0)
				// never move.
				for(int i=npcCount-1; i>=0;i--){
					npcs[i].followCamera(scene,false);

					if(!pausePowerOn&&!paused&&!bannerShown&&!exitGamePrompt){
						if(npcs[i].type!=0)
						{
							npcs[i].animate(true, scene, Actor.npcAnimStart, Actor.npcOffsetX, Actor.npcOffsetY);
							boundActor(npcs[i]);
							scene.collide(npcs[i]);
						}
						// While a chase runs only the chasing NPC may collide with the hero, and
						// no NPC collides during an overlay.
						if((!chaseActive || npcs[i].chasing) && !overlayActive){
							npcs[i].collide(hero);
						}
					}
				}

				if(!overlayActive&&!paused&&!exitGamePrompt){
					for(int i=peelCount-1;i>=0;i--){
						// Pickup needs an empty peel stack, a standing hero and no cutscene; a
						// peel in flight touching the hero also counts.
						if(peels[i].collides(hero) && (peelStack.empty() || peels[i].thrown) && !hero.falling && !cutsceneActive){
							if(peels[i].onGround){
								// first pickup shows the hint instead
								if(peelHint != -1){
									// The first peel touched only shows its hint and stays on the
									// ground; touching it again picks it up.
									bannerIndex = peelHint;
									peelHint = -1;
									bannerShown = true;
									hero.state=0;
									hero.frame=Actor.heroAnimStart[hero.state];
								}
								else{
									peels[i].onGround=false;
									peelStack.push(peels[i]);
									if(!pauseStack.empty()){
										Item tmp_item=(Item)pauseStack.pop();
										tmp_item.visible=true; }
								}
							}
							else if(peels[i].thrown && !chaseHidden){
								// A peel in flight hitting the hero makes him slip (state 4)
								// unless the chase is hidden.
								hero.state=4;
								hero.frame=Actor.heroAnimStart[hero.state];
								peels[i].thrown=false;
							}
						}
						else if(peels[i].thrown && !scene.isBlocked(peels[i])){
							// Peels in flight fall 8 pixels per frame until the map blocks them.
							peels[i].flyY+=move;
						}
					}

					if(pausePowerOn && !paused && !bannerShown){
						pauseTick++;
						// 1000 / 100 = 10 frames per second; the power ends when pauseSeconds
						// reaches 6, so it counts 0..5 on the HUD pie.
						if (pauseTick == 1000 / gameFrameDelay) {
							pauseSeconds++;
							pauseTick = 0;
						}
						if (pauseSeconds == pausePowerTime + 1) {
							pauseTick = 0;
							pausePowerOn = false;
							pauseSeconds = 0;
						}
					}

					// Pause pickups are collected only while none is held, and the first one
					// touched only shows its hint.
					if(pauseStack.empty() && !cutsceneActive){
						for(int i=pickupCount-1;i>=0;i--){
							if(pausePickups[i].collides(hero) && pausePickups[i].visible && !hero.falling){
								if(pauseHint!=-1){
									bannerIndex=pauseHint;
									pauseHint=-1;
									bannerShown = true;
									hero.state=0;
									hero.frame=Actor.heroAnimStart[hero.state];
								}
								else{
									pausePickups[i].visible=false;
									pauseStack.push(pausePickups[i]);
									if(!peelStack.empty()){
										Item tmp_item=(Item)peelStack.pop();
										tmp_item.onGround=true; }
								}
							}
						}
					}

					// game clock, stopped while the pause power runs
					if(!pausePowerOn){
						// splashTimer is reused as the frame counter of the game clock, which
						// stands still while the pause power runs.
						splashTimer++;
					}
					if (splashTimer == 1000 / gameFrameDelay) {
						splashTimer = 0;
						timeLeft--;
						// Time runs out only outside a cutscene and a white flash; otherwise
						// timeLeft can go below 0, which the HUD draws as 00.
						if(timeLeft<=0 && !cutsceneActive && !whiteFlash){
							timeLeft=0;
							stopMusic();
							overlayActive=true;
							endState=4;
						}
					}

					// Mood at 0 shows the lose result; values above 100 are clamped back.
					if(mood<=0 && !cutsceneActive && !whiteFlash){
						mood=0;
						overlayActive=true;
						endState=3;
						stopMusic();
					}
					else if(mood>100)
						mood=100;
				}

				// Painting happens before the exit check, so cutscene starts and frame changes
				// made by the draw methods are already in effect.
				updateCameraOffsets();
				repaint();
				serviceRepaints();

				// reaching the exit door after wooing all fans ends the level
				if(!overlayActive && hero.state==0 && !hero.blockedLeft && !cutsceneActive && floor!=3){
					// The exit needs every fan wooed and the hero's feet above the door bottom;
					// for floor 0 the door spans x 408..432 and its bottom is (6 + 4) * 8 = 80.
					if(hero.posY+hero.height<=exitRow[floor]*move+exitHeight[floor]*move && fansWooed>=fansToWoo){
						// Two overlap tests: the hero's right edge inside the door, or his left
						// edge inside it.
						if(hero.posX+hero.width>exitCol[floor]*move && hero.posX<=exitCol[floor]*move+exitWidth[floor]*move)
							overlayActive=true;
						else if(hero.posX<exitCol[floor]*move+exitWidth[floor]*move && hero.posX>=exitCol[floor]*move)
							overlayActive=true;
					}
					if(overlayActive){
						stopMusic();
						// Floors 0 and 1 show "level completed"; the last floor shows the win
						// screen.
						if(floor<2)
							endState=1;
						else
							endState=2;
						scorePerLevel[floor]=fansWooed*50+mood+timeLeft;
					}
				}
			}
			if(Menu.state!=9){
				repaint();
				serviceRepaints();
			}
			try {
				Thread.sleep(gameFrameDelay);
			} catch (Exception e) {}
		}
	}

	// stop walking once the direction key was released
	private void handleLeap() {
		// Landing clears the release flags so a release from before the landing is not applied to
		// the next walk.
		if(hero.onGround){
			rightReleased=false;
			leftReleased=false;
		}
		// A walk stops only after frame 3, so a short tap still takes a few steps.
		if(hero.state==1&&hero.facing==0){
			if(rightReleased&&hero.frame>=3){
				hero.state=0;
				hero.frame=0;
				rightReleased=false;
				return;
			}
		}
		else if(hero.state==1&&hero.facing==1&&leftReleased&&hero.frame>=3){
			hero.state=0;
			hero.frame=0;
			leftReleased=false;
		}
	}

	/**
	 * Keeps the actor inside the map, leaving a move-pixel margin on the right and, for type -1
	 * outside some states, at the top and bottom; clamping also returns the actor to state 0.
	 */
	private void boundActor(Actor actor){
		if(actor.posX<=0){
			actor.posX=0;
			actor.state=0;
		}
		if(actor.posX+actor.width>scene.mapWidth - move){
			actor.posX=scene.mapWidth-actor.width - move;
			actor.state=0;
		}
		// The top edge stops only states 2 and 3.
		if(actor.posY <= 0 && (actor.state==2||actor.state==3)){
			actor.posY=0;
			actor.state=0;
		}
		if(actor.posY +actor.height <= move && actor.state!= 1 &&
				actor.state != 4 && actor.type == -1){
			actor.posY = move;
			actor.state = 0;
		}

		// The bottom clamp leaves states 1, 4 and 5 alone.
		if(actor.posY + actor.height >= scene.mapHeight - move && actor.state!= 1 &&
				actor.state != 4 && actor.state != 5 && actor.type == -1){
			actor.posY= scene.mapHeight-move-actor.height;
			actor.state=0;
		}
	}

	/**
	 * Rebuilds level i: hero at spawn, mood 100, NPCs, peels, pickups and empty stacks, time 180,
	 * then the map tiles; callers pass floor as i, which also picks fansToWoo and the score slot.
	 * After each phase the loading count rises by one and the screen is repainted so the
	 * percentage advances.
	 */
	private void initLevel(int i){
		paused=false;

		hero.posX=hero.spawnX<<3;
		hero.posY=hero.spawnY<<3;
		hero.lastY=hero.posY;
		hero.state=0;

		positionCamera();
		scene.viewX = hero.cameraX;
		scene.viewY = hero.cameraY;
		hero.frame=0;

		hero.drawX=hero.posX-hero.cameraX-(scene.viewX-hero.cameraX);
		hero.drawY=hero.posY-hero.cameraY-(scene.viewY-hero.cameraY);
		mood=100;
		pauseTick=0;
		pauseSeconds=0;
		// The NPC count comes from npcCol, and positions are tile coordinates times 8.
		npcCount=npcCol[i].length;
		npcs=null;
		npcs=new Actor[npcCount];
		fansToWoo=0;
		fansWooed=0;

		for (int j = 0; j < npcCount; j++) {
			npcs[j]=new Actor(16,24,0);
			npcs[j].reset
			((npcCol[i][j])<<3,
			 (npcRow[i][j])<<3,
			 npcType[i][j]);
		}
		fansToWoo=fansPerLevel[floor];
		frameCounter=0;
		cameraIconHidden=true;
		// Forces a repaint now so the loading percentage updates while the rest of the level is
		// built.
		gameLoadingCount+=1;
		repaint();
		serviceRepaints();

		peelCount=peelCol[i].length;
		peels=null;
		peels=new Item[peelCount];
		for(int j=0;j<peelCount;j++){
			peels[j]=new Item(12,12,0);
			peels[j].place(peelCol[i][j]<<3,
					peelRow[i][j]<<3, 3);
			peels[j].onGround=true;
		}

		gameLoadingCount += 1;
		repaint();
		serviceRepaints();

		pickupCount=pickupCol[i].length;
		pausePickups=null;
		pausePickups=new Item[pickupCount];
		for(int j=0;j<pickupCount;j++){
			pausePickups[j]=new Item(11,11,0);
			pausePickups[j].place(pickupCol[i][j]<<3,
					pickupRow[i][j]<<3,
					4);
			pausePickups[j].visible=true;
		}
		gameLoadingCount += 1;
		repaint();
		serviceRepaints();

		// Replaying a floor overwrites its earlier score.
		scorePerLevel[floor]=0;
		peelStack=null;
		pauseStack=null;
		peelStack=new Stack();
		pauseStack=new Stack();

		timeLeft=180;

		gameLoadingCount += 1;
		repaint();
		serviceRepaints();
		pausePowerOn=false;
		chaseActive=false;

		// The map for the level is loaded last.
		scene.loadTileset(i);
	}

	/**
	 * Runs the main menu item: 0 new game, 1 help form, 2 high scores, 3 sound toggle, 5 about
	 * form, 6 exit prompt.
	 */
	private void handleMainAction (int selection){
		switch(selection) {
			case 0:
				// A new game starts at floor 0 with no carried score; the loading screen is
				// painted at 0 percent before the slow sprite load.
				gameLoadingCount = 0;
				floor = 0;
				previousScore = 0;
				Menu.state= 10;
				repaint();
				serviceRepaints();
				setScreen((byte) 9);
				initLevel(floor);
				return;

			case 1:
				helpForm=null;
				helpForm=new Form("Help");
				helpForm.append("You play as Madhavan who is on his way to the premiere show of his movie. His car has broken down and now he has to reach the cinema on foot. On his way he will be greeted by anxious fans whom he can't disappoint. He also has to avoid getting photographed by the paparazzi and reporters who are waiting for him. Madhavan can pick up banana peels to make the reporter fall or use the pause power, which will stop the time for few moments so he can escape.\n");
				helpForm.append("Game Keys:\n");
				helpForm.append("Key 4: Move left\n");
				helpForm.append("Key 6: Move right\n");
				helpForm.append("Key 1: Leap left\n");
				helpForm.append("Key 3: Leap right\n");
				helpForm.append("Key 5: Throw banana peel/use pause power\n");
				helpForm.append("Key 2: Jump/climb up.\n");
				System.out.println("blank command = " + blankCommand);
				helpForm.addCommand(blankCommand);
				helpForm.addCommand(backCommand);
				helpForm.setCommandListener(this);

				menu.display.setCurrent(helpForm);
				return;

			case 2:
				Menu.state= 8;
				return;

			case 3:
				if (menu.soundOn) {
					menu.soundOn = false;
					return;
				}
				menu.soundOn = true;
				return;

			case 5:
				aboutForm=null;
				aboutForm=new Form("About");
				aboutForm.append("Copyright:\n");
				aboutForm.append("Example Studio Co.\n");
				aboutForm.append("URL:\n");
				aboutForm.append("www.examplestudio\n.example\n");
				aboutForm.append("Support:\n");
				aboutForm.append("support@examplestudio\n.example\n");
				aboutForm.append("Run Maddy Run: \n");
				aboutForm.append("Version 1.7\n");

				aboutForm.addCommand(blankCommand);
				aboutForm.addCommand(backCommand);
				aboutForm.setCommandListener(this);
				menu.display.setCurrent(aboutForm);
				return;

			case 6:
				exitPrompt=true;
				exitChoice = 0;
				Menu.state=4;
				setScreen((byte) 4);
				break;
		}
	}

	/**
	 * Pause menu: 0 resumes (music restarts only without an overlay), 1 toggles sound, 2 closes
	 * the menu and opens the exit prompt.
	 */
	private void handleOptionAction (int selection) {
		switch(selection) {
			case 0:
				paused = false;
				overlayStep=1;
				if(!overlayActive) {
					playMusic(0,-1);
					return;
				}
				break; 
			case 1:
				if (menu.soundOn) {
					menu.soundOn = false;
					return;
				}
				menu.soundOn = true;
				return;
			case 2:
				overlayStep=1;
				paused = false;
				exitGamePrompt=true;
				break; 
		}
	}

	/**
	 * The raw key code is mapped first; unmapped keys are mapped again through their game action,
	 * so arrow keys reach the same codes as 2, 4, 6 and 8.
	 */
	public final void keyPressed(int keyCode) {

		int actionCode = mapKey(keyCode);

		if(actionCode == 100){
			actionCode = mapKey(getGameAction(keyCode));
		}
		handleKeyAction(actionCode);
	}

	// maps key codes and game actions to internal action codes
	private static int mapKey(int keyCode) {
		// Action codes: 0 fire/5, 1 up/2, 2 left/4, 3 down/8, 4 right/6, 5 key 3, 6 key 1, 7 left
		// soft key, 8 right soft key, 35 '#', 42 '*', 100 unmapped. -6 and -7 are the soft key
		// codes used by Nokia devices.
		switch(keyCode) {
			case -7:
				return 8;
			case -6:
				return 7;
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				return 1;
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				return 2;
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				return 4;
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				return 3;
			case Canvas.FIRE:
			case Canvas.KEY_NUM5:
				return 0;
			case '#':
				return 35;
			case '*':
				return 42;
			case Canvas.KEY_NUM1:
				return 6;
			case Canvas.KEY_NUM3:
				return 5;
			default:
				return 100;
		}
	}

	private void handleKeyAction(int actionCode) {
		// Filters in order: hidden canvas, loading screen, fire-only overlays, reporter dialogue
		// soft keys, any other cutscene, then the hint banner dismissed by fire.
		if(hidden)
			return;

		if(Menu.state==10)
			return;

		if(overlayActive&&actionCode!=0)
			return;

		// Right soft key skips a reporter dialogue straight to reopening.
		if (cutsceneActive && actionCode==8 && npcs[cutsceneNpc].type==1 && Menu.state==9){
			cutsceneStage=3;
			dialogueStep=0;
			return;
		}
		// Left soft key moves to the next bubble and restarts its grow and type effect.
		if (cutsceneActive && actionCode==7 && npcs[cutsceneNpc].type==1 && Menu.state==9){
			typedChars=0;
			bubbleStep=0;
			dialogueStep++;
			return;
		}
		if (cutsceneActive && !overlayActive && Menu.state==9 && !bannerShown){
			return;
		}
		if (bannerShown && Menu.state==9) {
			if (actionCode==0) {
				bannerShown = false;
			}
			return;
		}

		switch(actionCode) {
			case 0:
				if(overlayActive){
					// The level intro is dismissed only after its text appears (step 3 or later)
					// and starts the music.
					if(endState==0 && overlayStep>=3){
						overlayActive=false;
						overlayStep=1;
						resetBorder();
						playMusic(0,-1);
						return;
					}
					// Results 1, 2 and 3 switch to the summary at once, time over only at step 10;
					// the summary itself continues once its text is showing.
					if(endState!=1 && endState!=2 && endState!=3 && (endState!=4 || overlayStep!=10)){
						if(endState==5 && overlayStep>=3){
							// Time over or mood 0 keeps the floor, so the same level is replayed;
							// otherwise the next floor is built.
							previousScore+=scorePerLevel[floor];
							if(timeLeft!=0 && mood!=0){
								floor++;
							}
							// Floor 3 or mood 0 ends the game: the totals are summed and the name
							// form appears if the score qualifies.
							if(floor!=3 && mood!=0){
								overlayStep=1;
								resetBorder();
								gameLoadingCount=3;
								overlayActive=false;
								Menu.state=10;
								initLevel(floor);
								return;
							}
							overlayStep=1;
							resetBorder();
							overlayActive=false;
							scoreA=scorePerLevel[0]+scorePerLevel[1]+scorePerLevel[2];
							scorePerLevel[0]=0;
							scorePerLevel[1]=0;
							scorePerLevel[2]=0;
							checkQualifies(scoreA);
							if(allowed){
								// Stops the game at once: hideNotify comes too late to keep the
								// loop from raising the mood loss again behind the form.
								paused=true;
								nameForm=null;
								nameForm=new Form("High Scores");
								fanNameTextField=new TextField("Enter your name","",6,TextField.ANY);
								nameForm.append(fanNameTextField);
								nameForm.addCommand(submitCommand);
								nameForm.addCommand(cancelCommand);
								nameForm.setCommandListener(this);
								menu.display.setCurrent(nameForm);
								return;
							}
							// A score that does not qualify goes straight back to the main menu.
							Menu.state=4;
							setScreen((byte)4);
							return;
						}
						break;
					}
					overlayStep=1;
					endState=5;
					return;
				}
				// Fire uses a held pause item first, otherwise throws a held peel; walking or
				// standing is required.
				if(Menu.state==9 && !paused && !hero.falling && (hero.state==0 || hero.state==1)){
					// use the pause power first, else throw a peel
					if(!pauseStack.empty()){
						pauseStack.pop();
						pausePowerOn=true;
						pauseTick=0;
						pauseSeconds=0;
						return;
					}
					if(!peelStack.empty()){
						hero.state=5;
						hero.frame=Actor.heroAnimStart[hero.state];
						return;
					}
					break;
				}
				// The synopsis can be left only on its last line, after which the main menu images
				// are loaded.
				if(Menu.state==11 && synopsisLine==synopsisLines.length-1){
					Menu.state=4;
					setScreen((byte)4);
					synopsisLines = null;
					return;
				}
				if(Menu.state==3){
					Menu.state=11;
					stopMusic();
					return;
				}
				break;

			case 1:
				// Up toggles the sound choice, moves the menu cursor with wrap-around, moves the
				// pause cursor or starts a jump.
				switch(Menu.state) {
					case 2:
						if(soundChoice==0){
							soundChoice++;
							break;
						}
						soundChoice--;
						break;
					case 4:
						if(inSubMenu){
							return;
						}
						if(!exitPrompt){
							if (selectedIndex > 0)
								--selectedIndex;
							else
								selectedIndex = 5;

							// Stepping onto 4 goes one further: from 5, up lands on 3; from 0 it
							// wraps to 5.
							if (selectedIndex == 4)
								--selectedIndex;
							break;
						}
						if(exitChoice==0){
							exitChoice++;
							break;
						}
						exitChoice--;
						break;
					case 9:
						if(paused){
							if(pauseMenuIndex>0){
								pauseMenuIndex--;
								break;
							}
							pauseMenuIndex=pauseItemCount-1;
							break;
						}
						// The jump (state 2) keeps the current facing and records the start
						// position for Actor to use.
						if(hero.state==0&&!hero.falling&&!overlayActive){
							if(hero.facing==1){
								hero.state=2;
								hero.facing=1;
								hero.jumpStartX=hero.posX;
								hero.jumpStartY=hero.posY;
								hero.frame=Actor.heroAnimStart[hero.state];
								break;
							}
							if(hero.facing==0){
								hero.state=2;
								hero.facing=0;
								hero.jumpStartX=hero.posX;
								hero.jumpStartY=hero.posY;
								hero.frame=Actor.heroAnimStart[hero.state];
							}
						}
						break;
					case 11:
						up=false;
						break;
				}
				return;

			case 2:
				// Left sets facing 1 and right sets facing 0.
				if(Menu.state==9&&!paused&&!hero.falling&&hero.state==0&&!overlayActive){
					hero.state=1;
					hero.facing=1;
					hero.frame=Actor.heroAnimStart[hero.state];
					leftReleased=false;
					return;
				}
				break;

			case 3:
				// Down mirrors up: 3 steps over 4 to 5, and 5 wraps to 0.
				switch(Menu.state) {
					case 2:
						if(soundChoice==0){
							soundChoice++;
							break;
						}
						soundChoice--;
						break;
					case 4:
						if(!exitPrompt){
							if (selectedIndex < 5)
								++selectedIndex;
							else
								selectedIndex = 0;

							if (selectedIndex == 4)
								++selectedIndex;
							break;
						}
						if(exitChoice==0){
							exitChoice++;
							break;
						}
						exitChoice--;
						break;
					case 9:
						if(paused){
							if(pauseMenuIndex<pauseItemCount-1){
								pauseMenuIndex++;
								break;
							}
							pauseMenuIndex=0;
						}
						break;
					case 11:
						down=false;
						break;
				}
				return;

			case 4:
				if(Menu.state==9&&!paused&&!hero.falling&&hero.state==0&&!overlayActive){
					rightReleased=false;
					hero.state=1;
					hero.facing=0;
					hero.frame=Actor.heroAnimStart[hero.state];
					return;
				}
				break;

			// Key 3 leaps right and key 1 leaps left, both as state 3 from a standing start.
			case 5:
				if(Menu.state==9&&!paused&&hero.state==0&&!hero.falling&&!overlayActive){
					hero.state=3;
					hero.facing=0;
					hero.jumpStartX=hero.posX;
					hero.jumpStartY=hero.posY;
					hero.frame=Actor.heroAnimStart[hero.state];
					return;
				}
				break;

			case 6:
				if(Menu.state==9&&!paused&&hero.state==0&&!hero.falling&&!overlayActive){
					hero.state=3;
					hero.facing=1;
					hero.jumpStartX=hero.posX;
					hero.jumpStartY=hero.posY;
					hero.frame=Actor.heroAnimStart[hero.state];
				}
				break;

			case 7:
				// Left soft key selects: it stores the sound choice and plays the track once,
				// picks a menu item, answers the exit prompt, or opens and uses the pause menu.
				switch(Menu.state) {
					case 2:
						if (soundChoice==0) {
							menu.soundOn = true;
						} else {
							menu.soundOn = false;
						}
						Menu.state=3;
						playMusic(0,1);
						break;
					case 4:
						if(!exitPrompt){
							handleMainAction(selectedIndex);
							break;
						}
						if(exitChoice==0){
							menu.destroyApp(false);
							menu.notifyDestroyed();
							break;
						}
						exitPrompt=false;
						Menu.state=4;
						setScreen((byte)4);
						break;
					case 9:
						if(exitGamePrompt){
							exitGamePrompt=false;
							overlayStep=1;
							paused=false;
							setScreen((byte)4);
							Menu.state=4;
							break;
						}
						if(paused){
							handleOptionAction(pauseMenuIndex);
							break;
						}
						// Opening the pause menu stops the music; resuming from the menu restarts
						// it.
						stopMusic();
						overlayStep=1;
						paused=true;
						pauseMenuIndex=0;
						break;
				}
				return;

			case 8:
				// Right soft key backs out: it opens the exit prompt on the main menu, leaves the
				// high score screen, and in play returns from the exit prompt to the pause menu.
				switch(Menu.state) {
					case 4:
						if(!exitPrompt){
							exitPrompt=true;
							exitChoice=0;
						}
						break;
					case 6:
					case 7:
						Menu.state=4;
						break;
					case 8:
						Menu.state=4;
						break;
					case 9:
						if(exitGamePrompt){
							exitGamePrompt=false;
							paused=true;
							pauseMenuIndex=0;
							overlayStep=1;
						}
						break;
				}
				return;
		}
	}

	/**
	 * Releases are mapped the same way as presses so each direction clears the flag its press set.
	 */
	public final void keyReleased(int keyCode) {

		int actionCode = mapKey(keyCode);

		if(actionCode == 100){
			actionCode = mapKey(getGameAction(keyCode));
		}
		handleKeyRelease(actionCode);
	}

	/**
	 * Up and down restore the synopsis scroll flags; left and right mark the walk key as released
	 * for handleLeap.
	 */
	private void handleKeyRelease(int actionCode) {
		switch(actionCode) {
			case 1:
				if(Menu.state==11)
					up=true;
				break;
			case 2:
				if(Menu.state==9)
					leftReleased=true;
				break;

			case 3:
				if(Menu.state==11)
					down=true;
				break;

			case 4:
				if(Menu.state==9)
					rightReleased=true;
				break;
		}
	}
}
