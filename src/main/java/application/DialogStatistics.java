/*
 * A modal statistics window: init builds the labels and layout once, and setup fills in the
 * figures and the win/loss trend from Game each time before it is shown. The reset button asks for
 * confirmation, zeroes Game's counters and trend, then calls setup again so the window shows the
 * cleared values.
 */
package application;

import java.awt.Dimension;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Modality;
import javafx.stage.Stage;

//
// dialog statistics for FreeFX
//
public class DialogStatistics extends Stage
{
    MainPane M;
    Game G;
    Texts T;
    Stage stage;

    Pane pane = new Pane();
    Dimension wSize = new Dimension(300,370);

    Label lblA = new Label();		// headings
    Label lblS = new Label();
    Label lblH = new Label();
    Label lblT = new Label();
    Label a1Label = new Label();	// scoring
    Label a2Label = new Label();
    Label s1Label = new Label();	// in a row
    Label s2Label = new Label();
    Label s3Label = new Label();
    Label h1Label = new Label();	// totals
    Label h2Label = new Label();
    Label h3Label = new Label();
    /**
     * One figure per label, in the order a1 a2 s1 s2 s3 h1 h2 h3.
     */
    Label figures[] = new Label[8];
    Pane trend = new Pane();		// win/loss trend, one bar per game
    Button resetBtn = new Button();
    Button OKBtn = new Button("OK");

    //
    // constructor for DialogStatistics
    //
    public DialogStatistics(MainPane m)
    {
	M = m;
	G = M.G;
	T = M.T;
	stage = this;
	try {
	    init();
	}
	catch(Exception ex)	{ ex.printStackTrace(); }
    }

    //
    // init of DialogStatistics window
    //
    private void init() throws Exception
    {
	setTitle(T.get(2));
	Scene scene = new Scene(pane,wSize.width,wSize.height);
	scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
	setScene(scene);
	setResizable(false);
	initModality(Modality.APPLICATION_MODAL);

	// labels, texts and rows are parallel: row i gets its label at x 35 and its figure at x 190,
	// so a2Label and figures[1] share y 55.
	Label labels[] = { a1Label,a2Label,s1Label,s2Label,s3Label,h1Label,h2Label,h3Label };
	int texts[] = { 45,46,48,49,50,52,53,54 };
	int rows[] = { 35,55,105,125,145,195,215,235 };
	for (int i=0; i<8; i++)
	{
	    labels[i].setText(T.get(texts[i]));
	    labels[i].relocate(35,rows[i]);
	    figures[i] = new Label();
	    figures[i].relocate(190,rows[i]);
	    pane.getChildren().addAll(labels[i],figures[i]);
	}
	Label heads[] = { lblA,lblS,lblH,lblT };
	int headTexts[] = { 44,47,51,55 };
	// Each heading sits above its group, e.g. lblS at 85 just before s1Label at 105.
	int headRows[] = { 15,85,175,265 };
	for (int i=0; i<4; i++)
	{
	    heads[i].setText(T.get(headTexts[i]));
	    heads[i].setStyle("-fx-font-weight: bold");
	    heads[i].relocate(15,headRows[i]);
	    pane.getChildren().add(heads[i]);
	}
	trend.relocate(35,285);
	trend.setPrefSize(200,16);
	trend.setStyle("-fx-border-color: gray");
	pane.getChildren().add(trend);

	resetBtn.setText(T.get(56));
	resetBtn.relocate(60,325);
	resetBtn.setId("RESET");
	// Both buttons act on mouse press through an event filter, not on an action event.
	resetBtn.addEventFilter(MouseEvent.MOUSE_PRESSED,pressedHandler);
	OKBtn.setPrefWidth(50);
	OKBtn.relocate(180,325);
	OKBtn.setId("OK");
	OKBtn.addEventFilter(MouseEvent.MOUSE_PRESSED,pressedHandler);
	pane.getChildren().addAll(resetBtn,OKBtn);
    }

    //
    // setup to position window and show the figures
    //
    public void setup()
    {
	setX(M.stage.getX() + 400);	// Location
	setY(M.stage.getY() + 150);
	// Win percentage in whole numbers, truncated: 2 wins and 1 loss give 200 / 3 = 66; with no
	// games it is 0 rather than a division by zero.
	int games = G.wins + G.losses;
	int ratio = games == 0 ? 0 : G.wins * 100 / games;
	// These seven fill figures 0 to 6; figures[7], the h3 row, gets the percentage instead.
	int values[] = { G.lastScore,G.highScore,G.winStreak,G.lossStreak,G.currStreak,
			 G.wins,G.losses };
	for (int i=0; i<values.length; i++)
	    figures[i].setText(Integer.toString(values[i]));
	figures[7].setText(ratio + " %");
	// Cleared first so repeated setup calls do not stack old bars.
	trend.getChildren().clear();
	for (int i=0; i<G.wlTrend.length(); i++)	// green win, red loss
	{
	    // Bar i is 2 px wide at x 2i, so 100 games span the 200 px of the trend pane.
	    Rectangle bar = new Rectangle(i * 2,0,2,16);
	    // Any character other than '1' is drawn as a loss.
	    bar.setFill(G.wlTrend.charAt(i) == '1' ? Color.GREEN : Color.RED);
	    trend.getChildren().add(bar);
	}
    }

    //
    // PressedHandler for Buttons in DialogStatistics
    //
    EventHandler<MouseEvent> pressedHandler =
	new EventHandler<MouseEvent>()
    {
	@Override
	public void handle(MouseEvent e)
	{
	    Node source = (Node)e.getSource();
	    String id = source.getId();
	    switch (id)
	    {
	    case "OK":
		stage.hide();
		break;
	    case "RESET":
		ButtonType yes = new ButtonType(T.get(17),ButtonData.YES);
		// ask returns the ButtonType pressed, or CANCEL when the alert is closed; the identity
		// check against yes treats every other answer as no.
		if (M.ask(T.get(2),T.get(68),yes,new ButtonType(T.get(18),ButtonData.NO)) != yes)
		    break;
		G.lastScore = 0;
		G.highScore = 0;
		G.wins = 0;
		G.losses = 0;
		G.winStreak = 0;
		G.lossStreak = 0;
		G.currStreak = 0;
		G.wlTrend = "";
		// setup redraws the zeroed figures; the empty trend draws no bars.
		setup();
		break;
	    } // switch
	} // handle
    };	// pressedHandler

} // class DialogStatistics
