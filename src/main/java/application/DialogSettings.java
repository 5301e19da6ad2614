/*
 * A modal settings window, built once in the constructor and refreshed by setup before each show.
 * Buttons and check boxes fire ActionEvents that actionHandler sorts by node id; those handlers
 * write Game's switches or pass the language on to the board. Thumbnail images answer mouse
 * presses in pressedHandler, which reads the chosen deck, card back or background from the image's
 * user data. The dialog keeps no settings of its own, so setup must run before show to copy Game's
 * current values into the controls.
 */
package application;

import java.awt.Dimension;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

//
// dialog settings for FreeFX
//
public class DialogSettings extends Stage
{
    MainPane M;
    Game G;
    BoardPane B;
    Texts T;
    Stage stage;

    Pane pane = new Pane();
    Dimension wSize = new Dimension(400,500);

    /**
     * Each name forms a thumbnail path, res/<deck>/S01.png or res/backs/<back>.png, and is the
     * value handed to changeDeck or changeBack; one more entry adds a thumbnail 60 px further
     * right.
     */
    String decks[] = {"deck_01","deck_02"};
    String backs[] = {"B00","B01"};
    int backgrounds = 3;			// bg1.jpg .. bg3.jpg

    Label langLabel = new Label();
    ToggleGroup langGroup = new ToggleGroup();
    RadioButton langBtn[] = { new RadioButton("English"),new RadioButton("Svenska") };
    CheckBox mark1Box = new CheckBox();
    CheckBox mark2Box = new CheckBox();
    CheckBox removeBox = new CheckBox();
    Label soundLabel = new Label();
    CheckBox soundBox = new CheckBox();
    Label deckLabel = new Label();
    Label deckText = new Label();
    Label backLabel = new Label();
    Label backText = new Label();
    Label bgLabel = new Label();
    Label bgText = new Label();
    Pane images = new Pane();			// the images to click
    Button closeBtn = new Button();

    //
    // constructor for DialogSettings
    //
    public DialogSettings(MainPane m)
    {
	M = m;
	G = M.G;
	B = M.B;
	T = M.T;
	// Kept so the anonymous handlers below can hide this dialog.
	stage = this;
	try {
	    init();
	}
	catch(Exception ex)	{ ex.printStackTrace(); }
    }

    //
    // init of DialogSettings window
    //
    private void init() throws Exception
    {
	Scene scene = new Scene(pane,wSize.width,wSize.height);
	scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
	setScene(scene);
	setResizable(false);
	initModality(Modality.APPLICATION_MODAL);

	// nodes, x, y and ids are parallel: index i places nodes[i] and names it, e.g. index 3 puts
	// mark1Box at 15,45 with id MARK1. Labels get the action handler too but never fire
	// ActionEvent, so their empty ids never reach the switch.
	Node nodes[] = { langLabel,langBtn[0],langBtn[1],mark1Box,mark2Box,removeBox,soundLabel,
			 soundBox,deckLabel,deckText,backLabel,backText,bgLabel,bgText,closeBtn };
	int x[] = { 15,110,200,15,15,15,15,15,15,130,15,130,15,130,170 };
	int y[] = { 15,15,15,45,70,95,130,150,185,185,280,280,375,375,460 };
	String ids[] = { "","LANG","LANG","MARK1","MARK2","REMOVE","","SOUND",
			 "","","","","","","CLOSE" };
	for (int i=0; i<nodes.length; i++)
	{
	    nodes[i].relocate(x[i],y[i]);
	    nodes[i].setId(ids[i]);
	    nodes[i].addEventHandler(ActionEvent.ACTION,actionHandler);
	    pane.getChildren().add(nodes[i]);
	}
	for (int i=0; i<2; i++)
	{
	    langBtn[i].setToggleGroup(langGroup);
	    // The index is the language number, boxed as Integer, which actionHandler casts back for
	    // changeLang; English is 0, Svenska 1.
	    langBtn[i].setUserData(i);
	}
	soundLabel.setStyle("-fx-font-weight: bold");
	deckLabel.setStyle("-fx-font-weight: bold");
	backLabel.setStyle("-fx-font-weight: bold");
	bgLabel.setStyle("-fx-font-weight: bold");
	images.setPickOnBounds(false);		// clicks go through to the boxes
	// Added after the controls, so the thumbnails lie above them in the pane.
	pane.getChildren().add(images);

	for (int i=0; i<decks.length; i++)		// card decks
	    addImage("res/" + decks[i] + "/S01.png","DECK",decks[i],30 + i * 60,205,44,60);
	for (int i=0; i<backs.length; i++)		// card backs
	    addImage("res/backs/" + backs[i] + ".png","BACK",backs[i],30 + i * 60,300,44,60);
	for (int n=1; n<=backgrounds; n++)		// backgrounds
	    addImage("res/images/bg" + n + ".jpg","BG",n,30 + (n - 1) * 90,395,80,50);
    }

    //
    // addImage to add an image to click
    //
    private void addImage(String file,String id,Object choice,int x,int y,int w,int h)
    {
	// The image is scaled to exactly w by h without keeping its ratio; the file path is relative
	// to the working directory.
	ImageView iv = new ImageView(new Image("file:" + file,w,h,false,true));
	iv.relocate(x,y);
	iv.setId(id);
	// A String for decks and backs, an Integer for backgrounds; pressedHandler casts by id, so the
	// type must match the id.
	iv.setUserData(choice);
	iv.setCursor(M.hand);
	iv.addEventFilter(MouseEvent.MOUSE_PRESSED,pressedHandler);
	images.getChildren().add(iv);
    }

    //
    // setup to position window and show the settings
    //
    public void setup()
    {
	setX(M.stage.getX() + 350);	// Location
	setY(M.stage.getY() + 100);
	// Any language number other than 0 selects Svenska.
	langBtn[G.lang == 0 ? 0 : 1].setSelected(true);
	mark1Box.setSelected(G.mark1sw);
	mark2Box.setSelected(G.mark2sw);
	removeBox.setSelected(G.removesw);
	soundBox.setSelected(G.soundsw);
	// Texts are set on every setup, so a language changed since the last show appears here too.
	setTexts();
    }

    //
    // setTexts in the language chosen
    //
    public void setTexts()
    {
	setTitle(T.get(26));
	// texts and nr are parallel; the numbers are not in screen order, e.g. bgLabel takes 34 and
	// deckText 35.
	Labeled texts[] = { langLabel,mark1Box,mark2Box,removeBox,soundLabel,soundBox,
			    deckLabel,deckText,backLabel,backText,bgLabel,bgText,closeBtn };
	int nr[] = { 27,28,29,30,31,32,33,35,36,37,34,38,40 };
	for (int i=0; i<texts.length; i++)
	    texts[i].setText(T.get(nr[i]));
	for (Node n : images.getChildren())
	    Tooltip.install(n,new Tooltip(T.get(39)));
    }

    //
    // checkMoves to show the switches on the board at once
    //
    private void checkMoves()
    {
	// checkAll only runs during play; only MARK1 and REMOVE call this, MARK2 and SOUND do not.
	if (G.game_state == Game.PLAYING)
	    G.checkAll();
    }

    //
    // ActionHandler for buttons and boxes in DialogSettings
    //
    EventHandler<ActionEvent> actionHandler =
	new EventHandler<ActionEvent>()
    {
	@Override
	public void handle(ActionEvent e)
	{
	    Node source = (Node)e.getSource();
	    switch (source.getId())
	    {
	    case "LANG":
		B.changeLang((Integer)source.getUserData());
		// setTexts follows so this dialog shows the new language at once.
		setTexts();
		break;
	    case "MARK1":
		G.mark1sw = mark1Box.isSelected();
		checkMoves();
		break;
	    case "MARK2":
		G.mark2sw = mark2Box.isSelected();
		break;
	    case "REMOVE":
		G.removesw = removeBox.isSelected();
		// The dump button is hidden while auto-remove is on and shown again when it is turned off.
		B.btnDump.setVisible(! G.removesw);
		checkMoves();
		break;
	    case "SOUND":
		G.soundsw = soundBox.isSelected();
		break;
	    case "CLOSE":
		// Hidden, not closed: the main pane keeps this instance and shows it again after setup.
		stage.hide();
		break;
	    } // switch
	} // handle
    };	// actionHandler

    //
    // PressedHandler for the images in DialogSettings
    //
    EventHandler<MouseEvent> pressedHandler =
	new EventHandler<MouseEvent>()
    {
	@Override
	public void handle(MouseEvent e)
	{
	    Node source = (Node)e.getSource();
	    switch (source.getId())
	    {
	    case "DECK":
		B.changeDeck((String)source.getUserData());
		break;
	    case "BACK":
		B.changeBack((String)source.getUserData());
		break;
	    case "BG":
		M.changeBackground((Integer)source.getUserData());
		break;
	    } // switch
	} // handle
    };	// pressedHandler

} // class DialogSettings
