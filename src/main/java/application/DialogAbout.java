/*
 * An undecorated, application-modal About window with a logo, localized labels, HELP and OK
 * buttons, and a panel where three card images bounce around. The constructor builds the whole
 * layout through init. setup must then run before the window is used: it positions the window
 * relative to the main stage and starts the 25 ms timeline that calls moveCards. Pressing either
 * button stops that timeline and hides the window, and HELP then opens help through the main pane.
 */
package application;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Random;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

//
// dialog about for FreeFX
//
public class DialogAbout extends Stage
{
    MainPane M;
    Texts T;
    Stage stage;

    Pane pane = new Pane();
    /**
     * Window size in pixels, used when the Scene is created in init.
     */
    Dimension wSize = new Dimension(277,425);

    Pane cPanel = new Pane();

    ImageView logo;
    Label label2a = new Label();
    Label label2b = new Label();
    Label label3 = new Label("Programmer: J. Sample");
    Label label4 = new Label("Version " + Game.VERSION);
    Label label5 = new Label(Game.DATE);
    Button helpBtn = new Button();
    Button OKBtn = new Button("OK");

    Pane cardPanel = new Pane();	// panel for moving cards
    /**
     * Created only in setup; pressedHandler stops it, so setup has to run before any button can be
     * pressed.
     */
    Timeline cardLine;

    Image icon;				// front icon
    ImageView cards[] = new ImageView[3];
    /**
     * Seeded from the clock, so each dialog starts its cards at different positions and speeds.
     */
    Random generator = new Random(System.currentTimeMillis());
    Point p[] = new Point[3];
    String cardnames[] = {"MC05","MH01","MS12"};
    /**
     * Per-tick pixel steps for each card; init and moveCards never leave either one at zero.
     */
    int dx[] = new int[3];
    int dy[] = new int[3];
    /**
     * Upper limits for a card's top-left corner inside cardPanel, set at the end of init.
     */
    int maxx,maxy;

    Font comic11 = Font.font("Comic Sans MS",FontWeight.NORMAL,11);
    Font comic12 = Font.font("Comic Sans MS",FontWeight.NORMAL,12);
    Font comic15b = Font.font("Comic Sans MS",FontWeight.BOLD,15);
    Cursor hand = Cursor.HAND;
    Color bgcolor = Color.web("#B0C0E8");

    //
    // constructor for DialogAbout
    //
    public DialogAbout(MainPane m)
    {
	super(StageStyle.UNDECORATED);
	M = m;
	T = M.T;
	stage = this;
	try {
	    init();
	}
	catch(Exception ex)	{ ex.printStackTrace(); }
    }

    //
    // init of DialogAbout window
    // 
    private void init() throws Exception
    {
	setTitle("About FreeFX");
	pane.setStyle("-fx-border-color: black");

	Scene scene = new Scene(pane,wSize.width,wSize.height);
	scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
	setScene(scene);
	setResizable(false);
	// APPLICATION_MODAL blocks input to the application's other windows while this one is shown.
	initModality(Modality.APPLICATION_MODAL);

	Image logoImg =
	    new Image("file:res/images/"	// logo
		      + "name.png");
	logo = new ImageView();
	logo.setImage(logoImg);
	logo.relocate(15,15);
	pane.getChildren().add(logo);

	// BoardPane.changeLang sets label2a, label2b and helpBtn again when the language changes.
	label2a.setText(T.get(41));
	label2a.relocate(110,75);
	label2a.setFont(comic12);
	pane.getChildren().add(label2a);

	label2b.setText(T.get(42));
	label2b.relocate(110,90);
	label2b.setFont(comic12);
	pane.getChildren().add(label2b);

	label3.relocate(65,330);
	label3.setFont(comic12);
	pane.getChildren().add(label3);

	label4.relocate(65,350);
	label4.setFont(comic12);
	pane.getChildren().add(label4);

	label5.relocate(160,350);
	label5.setFont(comic12);
	pane.getChildren().add(label5);

	helpBtn.setText(T.get(43));
	helpBtn.setPrefWidth(61);
	helpBtn.relocate(72,390);
	helpBtn.setCursor(hand);
	helpBtn.setFont(comic11);
	helpBtn.setId("HELP");
	helpBtn.addEventFilter(MouseEvent.MOUSE_PRESSED,pressedHandler);
	pane.getChildren().add(helpBtn);

	OKBtn.setPrefWidth(50);
	OKBtn.relocate(152,390);
	OKBtn.setCursor(hand);
	OKBtn.setFont(comic11);
	OKBtn.setId("OK");
	OKBtn.addEventFilter(MouseEvent.MOUSE_PRESSED,pressedHandler);
	pane.getChildren().add(OKBtn);

	cardPanel.setPrefSize(250,200);
	cardPanel.relocate(13,120);
	cardPanel.setStyle("-fx-border-color: black; -fx-background-color: #B0C0E8");
	pane.getChildren().add(cardPanel);

	for (int i=0; i<3; i++)		// cards
	{
	    icon = new Image("file:res/images/"
			      + cardnames[i]+".jpg");
	    cards[i] = new ImageView(icon);
	    cardPanel.getChildren().add(cards[i]);
	    // Each start coordinate is a random value from 0 to 149.
	    p[i] = new Point(generator.nextInt(150),generator.nextInt(150));
	    cards[i].relocate(p[i].x,p[i].y);
	    // nextInt(5)-2 yields -2..2. A zero step becomes 1 for x and -1 for y, so every card
	    // starts moving on both axes.
	    dx[i] = generator.nextInt(5) - 2;
	    if (dx[i] == 0)
		dx[i] = 1;
	    dy[i] = generator.nextInt(5) - 2;
	    if (dy[i] == 0)
		dy[i] = -1;
	}
	maxx = 214;			// maximum movement
	maxy = 152;
    }
    
    //
    // setup to position window at startup
    //
    public void setup()
    {
	// Offsets are measured from the main stage's top-left corner.
	setX(M.stage.getX() + 485);	// Location
	setY(M.stage.getY() + 245);
	cardLine =			// timeLine for cards moving
	    new Timeline(new KeyFrame(Duration.millis(25),
				      cardHandler));
	// Runs until a button press stops it.
	cardLine.setCycleCount(Timeline.INDEFINITE);
	cardLine.play();
    }

    //
    // moveCards to move cards on cardPanel
    //
    public void moveCards()
    {
	for (int i=0; i<3; i++)
	{
	    // On crossing an edge, the position is clamped back inside and that axis gets a new random
	    // speed in the opposite direction. For example, x=213 with dx=2 gives 215 > 214, so x
	    // becomes 213 and dx becomes -2 or -1. At the left or top edge, the step becomes 1 or 2,
	    // and with a 1-in-4 chance the other axis also reverses.
	    p[i].x += dx[i];
	    if (p[i].x < 0)
	    {
		p[i].x = 1;
		dx[i] = generator.nextInt(2) + 1;
		if (generator.nextInt(4) < 1)
		    dy[i] *= -1;
	    }
	    else if (p[i].x > maxx)
	    {
		p[i].x = maxx - 1;
		dx[i] = generator.nextInt(2) - 2;
	    }
	    p[i].y += dy[i];
	    if (p[i].y < 0)
	    {
		p[i].y = 1;
		dy[i] = generator.nextInt(2) + 1;
		if (generator.nextInt(4) < 1)
		    dx[i] *= -1;
	    }
	    else if (p[i].y > maxy)
	    {
		p[i].y = maxy - 1;
		dy[i] = generator.nextInt(2) - 2;
	    }
	    cards[i].relocate(p[i].x,p[i].y);
	}
    }

    //
    // Eventhandlers
    //

    //
    // PressedHandler for Buttons in DialogAbout
    //
    EventHandler<MouseEvent> pressedHandler =
	new EventHandler<MouseEvent>()
    {
	@Override
	public void handle(MouseEvent e)
	{ 
	    Node source = (Node)e.getSource();
	    String id = source.getId();
	    // The ids come from init: "OK" and "HELP".
	    switch (id)
	    {
	    case "OK":
		// The timeline is stopped before hiding, so it does not keep moving the cards while the
		// window is hidden. A later setup call builds a new timeline.
		cardLine.stop();
		stage.hide();
		break;
	    case "HELP":
		cardLine.stop();
		stage.hide();
		M.showHelp();
		break;
	    } // switch
	} // handle
    };	// pressedHandler

    //
    // Event handler for timer for moving cards
    //
    EventHandler<ActionEvent> cardHandler =
	new EventHandler<ActionEvent>()
    {
	@Override
	public void handle(ActionEvent e)
	{
	    moveCards();
	} // handle
    };	// cardHandler

} // class DialogAbout
