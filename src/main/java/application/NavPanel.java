package application;

import javafx.animation.Animation;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

//
// the navigation panel for FreeFX
// i.e., the buttons to undo and redo moves.
//
public class NavPanel extends Pane
{
    MainPane M;
    Game G;
    ImageView resetBtn;
    ImageView backBtn;
    ImageView markBtn;
    ImageView gomarkBtn;
    ImageView forwardBtn;
    ImageView resumeBtn;

    public NavPanel(MainPane m)
    {
	M = m;
	G = M.G;
	resetBtn = M.addButton(this,"navreset.png","RESET",0,0,pressedHandler);
	backBtn = M.addButton(this,"navback.png","BACK",50,0,pressedHandler);
	markBtn = M.addButton(this,"navmark.png","MARK",0,50,pressedHandler);
	gomarkBtn = M.addButton(this,"navgomark.png","GOMARK",50,50,pressedHandler);
	forwardBtn = M.addButton(this,"navforward.png","FORWARD",0,100,pressedHandler);
	resumeBtn = M.addButton(this,"navresume.png","RESUME",50,100,pressedHandler);
    }

    //
    // setButtons to show the buttons that can act
    //
    public void setButtons()
    {
	boolean back = G.moveNr >= 0;
	boolean forward = G.moveNr < G.moveList.size() - 1;
	resetBtn.setVisible(back);
	backBtn.setVisible(back);
	gomarkBtn.setVisible(G.markNr >= 0 && G.markNr < G.moveList.size());
	forwardBtn.setVisible(forward);
	resumeBtn.setVisible(forward);
    }

    //
    // pressedHandler for the navigation buttons
    //
    EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>()
    {
	@Override
	public void handle(MouseEvent e)
	{
	    // No moves while cards are on their way to the dump.
	    if (G.game_state != Game.PLAYING || G.dTimer.getStatus() == Animation.Status.RUNNING)
		return;
	    Node source = (Node)e.getSource();
	    String id = source.getId();
	    switch (id)
	    {
	    case "RESET":
		G.undoAllMoves();
		break;
	    case "BACK":
		G.undoMove();
		break;
	    case "MARK":
		G.markNr = G.moveNr;
		break;
	    case "GOMARK":
		G.returnMark();
		break;
	    case "FORWARD":
		G.redoMove();
		break;
	    case "RESUME":
		G.redoAllMoves();
		break;
	    } // switch
	    G.checkAll();
	    setButtons();
	} // handle
    };	// pressedHandler

} // class NavPanel
