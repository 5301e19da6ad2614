package application;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

//
// the score panel for FreeFX
// i.e., cards left, score, time and game number.
//
public class ScorePanel extends HBox
{
    MainPane M;
    Game G;
    Label txt1 = new Label();		// texts set by changeLang
    Label txt2 = new Label();
    Label txt3 = new Label();
    Label txt4 = new Label();
    Label left = new Label("52");
    Label score = new Label("0");
    Label time = new Label("0:00");
    Label gamenr = new Label();

    public ScorePanel(MainPane m)
    {
	super(6);
	M = m;
	G = M.G;
	setId("score");
	getChildren().addAll(txt1,left,txt2,score,txt3,time,txt4,gamenr);
    }

    public void setScore()
    {
	left.setText(Integer.toString(G.cardsLeft));
	score.setText(Integer.toString(G.score));
    }

    public void setTime()
    {
	time.setText(String.format("%d:%02d",G.elapsedTime / 60,G.elapsedTime % 60));
    }

} // class ScorePanel
