/*
 * The main window's pane, built by the constructor in a fixed order: texts, then Game, then the
 * board, whose link is set into Game afterwards. init places the image buttons, navigation panel,
 * score panel and message line, applies the language, checks for a saved game and spreads the
 * cards. The image buttons share pressedHandler, which dispatches by node id. The dialogs are made
 * on first use, then reused, each refreshed by its setup before show. newGame and gameOver move
 * the game in and out of play, and exit asks whether to save before writing the settings.
 */
package application;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.Random;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

//
// the main pane for FreeFX
// i.e., the board, the buttons, the panels and the message line.
//
public class MainPane extends Pane
{
    Texts T;
    Game G;
    BoardPane B;
    Stage stage;
    /**
     * Window position, read and written by Game with the settings file.
     */
    Point wPos = new Point(75,75);
    Dimension wSize = new Dimension(1130,720);
    Cursor hand = Cursor.HAND;
    Cursor nohand = Cursor.DEFAULT;

    ImageView newBtn;
    ImageView quitBtn;
    ImageView statBtn;
    ImageView settingsBtn;
    ImageView aboutBtn;
    ImageView exitBtn;
    Image quitImg[] = new Image[2];	// quit button per language
    NavPanel navPanel;
    ScorePanel scorePanel;
    Label message = new Label();	// message line

    DialogStatistics statDlg;
    DialogAbout aboutDlg;
    DialogSettings settingsDlg;
    Stage help;
    Random generator = new Random();

    final static String RULES =
	"FreeCell\n\n"
	+ "All 52 cards are dealt face up into eight columns. The aim is to move every card to the "
	+ "four dump piles at the upper right, each suit from the ace up to the king.\n\n"
	+ "- The bottom card of a column, or a card in one of the four work cells at the upper left, "
	+ "can be moved.\n"
	+ "- A card goes onto a column whose bottom card is one higher and of the other colour, or "
	+ "into an empty column.\n"
	+ "- A work cell holds one card of any kind.\n"
	+ "- A run of cards in sequence and alternating colours moves as a whole when there are "
	+ "enough free work cells and empty columns to move it card by card.\n"
	+ "- When auto-remove is off, drag a card to its dump pile or click the dump button.\n\n"
	+ "Drag cards with the mouse. A right click on a card shows its place in the message line. "
	+ "The buttons at the left undo and redo moves, mark a position and return to it.\n\n"
	+ "Scoring: a game starts at 1000 points; each move and each undo costs one point, each "
	+ "card dumped gives one, and one point is lost every three seconds. A lost game scores 0.";

    //
    // constructor of the main pane
    //
    public MainPane(Stage s)
    {
	stage = s;
	T = new Texts();
	G = new Game(this);		// reads settings, sets language
	B = new BoardPane(this);
	// Game is built before the board, so its B link is only filled in here.
	G.B = B;
	try {
	    init();
	}
	catch(Exception e)	{ e.printStackTrace(); }
    }

    private void init() throws Exception
    {
	changeBackground(G.newbgnr);
	getChildren().add(B);

	newBtn = addButton(this,"btnnew.png","NEW",15,40,pressedHandler);
	newBtn.setVisible(false);	// shown when the spread ends
	// Same place as the new button; newGame hides new and shows quit.
	quitBtn = addButton(this,"btnquit0.png","QUIT",15,40,pressedHandler);
	quitImg[0] = quitBtn.getImage();
	// Two quit images, one per language; index 0 is the one the button starts with.
	quitImg[1] = new Image("file:res/images/btnquit1.png");
	quitBtn.setVisible(false);
	statBtn = addButton(this,"btnstat.png","STAT",15,560,pressedHandler);
	settingsBtn = addButton(this,"btnsettings.png","SETTINGS",65,560,pressedHandler);
	aboutBtn = addButton(this,"btnabout.png","ABOUT",15,610,pressedHandler);
	exitBtn = addButton(this,"btnexit.png","EXIT",65,610,pressedHandler);

	navPanel = new NavPanel(this);
	navPanel.relocate(15,320);
	navPanel.setVisible(false);	// only while a game is played
	getChildren().add(navPanel);

	scorePanel = new ScorePanel(this);
	scorePanel.relocate(190,690);
	getChildren().add(scorePanel);

	message.setId("message");
	message.relocate(640,690);
	getChildren().add(message);

	// Runs after the score panel exists, since its labels take their texts from changeLang.
	B.changeLang(G.lang);		// texts and tooltips
	G.checkSaved();			// saved game to resume?
	B.spreadCards();
    }

    //
    // addButton to add an image button to a pane
    //
    public ImageView addButton(Pane pane,String image,String id,int x,int y,
			       EventHandler<MouseEvent> handler)
    {
	ImageView btn = new ImageView(new Image("file:res/images/" + image));
	btn.relocate(x,y);
	btn.setId(id);
	btn.setCursor(hand);
	// Main-window buttons act on a completed click, while the dialogs act on mouse press.
	btn.addEventFilter(MouseEvent.MOUSE_CLICKED,handler);
	pane.getChildren().add(btn);
	return btn;
    }

    //
    // changeBackground to show background nr n
    //
    public void changeBackground(int n)
    {
	// The number is stored in Game's bgnr; the image is tiled across the whole pane.
	G.bgnr = n;
	Image img = new Image("file:res/images/bg" + n + ".jpg");
	setBackground(new Background(new BackgroundImage(img,BackgroundRepeat.REPEAT,
		BackgroundRepeat.REPEAT,BackgroundPosition.DEFAULT,BackgroundSize.DEFAULT)));
    }

    public void showMessage(String s)
    {
	message.setText(s);
    }

    //
    // newGame to start a new or a saved game
    //
    public void newGame()
    {
	newBtn.setVisible(false);
	quitBtn.setVisible(true);
	G.elapsedTime = 0;		// nothing left from a game before
	G.moveList.clear();
	// A markNr of -1 means no mark, so the navigation panel's go-to-mark button stays hidden.
	G.markNr = -1;
	scorePanel.setTime();
	showMessage(T.get(25));
	G.initGame();			// restores a saved game if restart
    }

    //
    // gameOver after a win, a loss or the quit button
    //
    public void gameOver()
    {
	// The three timers are stopped and pending dump work cleared before the state is recorded and
	// the final score shown.
	G.goTimer.stop();		// timers stopped
	G.eTimer.stop();
	G.dTimer.stop();
	G.toDump.clear();
	G.dcard = null;
	G.stepCount = 0;
	// A game still PLAYING here is recorded as QUIT; a WIN or other state is kept for recordState
	// and for the message below.
	if (G.game_state == Game.PLAYING)	// quit game
	    G.game_state = Game.QUIT;
	G.recordState();
	scorePanel.setScore();		// the final score
	String s;
	if (G.game_state == Game.WIN)
	{
	    s = T.get(8);
	    if (G.newHigh)
		s += T.get(57);
	    // nextInt(9) gives 0 to 8, so a win picks one of texts 70 to 78; a loss below picks one of
	    // 79 to 92 with nextInt(14).
	    s += "  " + T.get(70 + generator.nextInt(9));	// comments for a win
	    G.playSound(Game.S_WIN,false);
	}
	else
	{
	    s = T.get(9) + "  " + T.get(79 + generator.nextInt(14));
	    G.playSound(Game.S_LOSS,false);
	}
	showMessage(s);
	// Set only after the WIN check above has chosen the message and sound.
	G.game_state = Game.GAMEOVER;
	navPanel.setVisible(false);
	B.clearMarkers();
	G.collectCards();
    }

    //
    // ask to confirm, the answer is the button pressed
    //
    public ButtonType ask(String header,String text,ButtonType... buttons)
    {
	// The given buttons replace the alert's own; closing it without a choice yields CANCEL, and
	// callers compare the result by identity with the ButtonType they passed.
	Alert alert = new Alert(Alert.AlertType.CONFIRMATION,text,buttons);
	alert.setTitle(T.get(14));
	alert.setHeaderText(header);
	return alert.showAndWait().orElse(ButtonType.CANCEL);
    }

    //
    // exit the program, asking to save a game in play
    //
    public void exit()
    {
	if (G.game_state == Game.PLAYING)
	{
	    ButtonType yes = new ButtonType(T.get(17),ButtonData.YES);
	    ButtonType no = new ButtonType(T.get(18),ButtonData.NO);
	    ButtonType answer = ask(T.get(15),T.get(16),yes,no,
				    new ButtonType(T.get(19),ButtonData.CANCEL_CLOSE));
	    // Yes saves and goes on, No goes on without saving; anything else, Cancel or closing the
	    // alert, returns with the window still open.
	    if (answer == yes)
		G.saveGame();
	    else if (answer != no)	// cancel
		return;
	}
	// Reached when no game is in play, or after Yes or No: settings are written before the window
	// closes.
	G.writeConfig();
	G.exitDone = true;
	// The help window is a separate stage, so it is closed here as well.
	if (help != null)
	    help.close();
	stage.close();
    }

    //
    // showHelp to show the help window
    //
    public void showHelp()
    {
	// Built once and reused; the title is set on every show so it follows the current language.
	if (help == null)
	{
	    help = new Stage();
	    TextArea text = new TextArea(RULES);
	    text.setEditable(false);
	    text.setWrapText(true);
	    help.setScene(new Scene(text,500,420));
	}
	help.setTitle("FreeFX " + T.get(43));
	help.show();
	help.toFront();
    }

    //////////////////////////////////////
    //
    // Event handlers for the main pane
    //
    //////////////////////////////////////

    //
    // pressedHandler for the image buttons
    //
    EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>()
    {
	@Override
	public void handle(MouseEvent e)
	{
	    Node source = (Node)e.getSource();
	    String id = source.getId();
	    switch (id)
	    {
	    case "NEW":
		newGame();
		break;
	    case "QUIT":
		// Quit only ends a game in play, so this button never runs gameOver in another state.
		if (G.game_state == Game.PLAYING)
		    gameOver();
		break;
	    case "STAT":
		// Each dialog is created on first use, then kept; setup positions it and loads current
		// values before show.
		if (statDlg == null)
		    statDlg = new DialogStatistics(MainPane.this);
		statDlg.setup();
		statDlg.show();
		break;
	    case "SETTINGS":
		if (settingsDlg == null)
		    settingsDlg = new DialogSettings(MainPane.this);
		settingsDlg.setup();
		settingsDlg.show();
		break;
	    case "ABOUT":
		if (aboutDlg == null)
		    aboutDlg = new DialogAbout(MainPane.this);
		aboutDlg.setup();
		aboutDlg.show();
		break;
	    case "EXIT":
		exit();
		break;
	    case "DUMP":
		// Only during play: sendToDump runs, then checkAll on the new position.
		if (G.game_state == Game.PLAYING)
		{
		    G.sendToDump();
		    G.checkAll();
		}
		break;
	    } // switch
	} // handle
    };	// pressedHandler

    //
    // keyHandler: T switches test mode
    //
    EventHandler<KeyEvent> keyHandler = new EventHandler<KeyEvent>()
    {
	@Override
	public void handle(KeyEvent e)
	{
	    if (e.getCode() != KeyCode.T)
		return;
	    G.test = ! G.test;
	    System.out.println("test mode " + G.test);
	    // The test routines only run when test mode is turned on and a game has been dealt.
	    if (G.test && G.cols.size() > 0)	// a game is dealt
	    {
		G.gameTest();
		G.listMoves();
	    }
	} // handle
    };	// keyHandler

    //
    // SoundPlayer plays res/sounds/<type>.wav in a thread of its own
    //
    public class SoundPlayer
    {
	String path;
	String types[];

	public SoundPlayer(String path,String[] types)
	{
	    this.path = path;
	    this.types = types;
	}

	/**
	 * Returns the playing thread; with wait true the caller blocks until it ends.
	 */
	public Thread play(int type,boolean wait,float volume)
	{
	    Thread t = new Thread(() -> {
		try (AudioInputStream in =
		     AudioSystem.getAudioInputStream(new File(path + types[type] + ".wav"));
		     Clip clip = AudioSystem.getClip())
		{
		    clip.open(in);
		    ((FloatControl)clip.getControl(FloatControl.Type.MASTER_GAIN)).setValue(volume);
		    clip.start();
		    // The thread sleeps for the clip's length in milliseconds, so try-with-resources does
		    // not close the clip before it has played.
		    Thread.sleep(clip.getMicrosecondLength() / 1000);
		}
		catch (Exception e)	{ }	// no audio device: silent
	    });
	    // Daemon, so a sound still playing does not keep the JVM running at exit.
	    t.setDaemon(true);
	    t.start();
	    if (wait)
		try { t.join(); } catch (InterruptedException e) { }
	    return t;
	}
    } // class SoundPlayer

} // class MainPane
