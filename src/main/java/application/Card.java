package application;

import java.awt.Point;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

//
// Cards for Freecell
// i.e., the cards you pick up with the mouse.
//
public class Card extends ImageView
{
    Image icon;				// front icon
    MainPane M;
    Game G;
    BoardPane B;
    /**
     * Inside the anonymous handlers "this" is the handler itself, so they reach the card through
     * this field.
     */
    Card card = this;			// standard trick

    String filename;			// filename
    int nr;				// card #
    char suit;				// suit character: 'C','D','H','S'
    int si;				// suit index: 0,1,2,3	
    int color = Game.BLACK;		// color: 0,1 : black/red
    int value;				// value: 1,2,3, .. ,11,12,13
    String cval;			// suit character followed by value string
    int col;				// column of location
    char heap;				// heap: 'W','D','C' = work/dump/col
    boolean turned;			// front up/down
    boolean movable = true;		// can be moved (disabled after game)

    Point pcc = new Point();		// points for Location, Start mouse,
    Point pcs = new Point();		// Mouse Offset, and Target

    Point pmo = new Point();
    Point pto = new Point();

    //
    // constructor of cards
    public Card(BoardPane board,int nr,char suit,String value)
    {
	B = board;
	G = B.G;
	M = B.M;
	this.nr = nr;
	this.suit = suit;
	si = 0;
	// si becomes the card suit's index in G.cardsuit.
	while (si < 4 && suit != G.cardsuit[si])
	    si++;
	if (suit == 'H' || suit == 'D')		// save color
	    color = Game.RED;
	this.value = Integer.parseInt(value);	// save value
	// A char plus a String concatenates, e.g. 'H' and "12" give "H12".
	cval = suit + value;			// daring compact cval
	heap = '_';				// show its situation
	setFront();
	addEventFilter(MouseEvent.MOUSE_PRESSED,pressedHandler);
	addEventFilter(MouseEvent.MOUSE_DRAGGED,draggedHandler);
	addEventFilter(MouseEvent.MOUSE_RELEASED,releasedHandler);
    }

    //
    // methods for class Card
    //
    public void setFront()				// set Front icon
    {
	// fronts must be ordered by suit, then value, e.g. si 2 and value 12 give index 37.
	icon = G.fronts.get(si*13+value-1);
    }

    // turn to turn card front up or down
    public void turn(boolean up,boolean always)
    {
	// With always set, the image is reset even if the side does not change. This is how new images
	// are applied.
	if (up == turned && ! always)
	    return;
	if (up)
	{
	    setImage(icon);
	    turned = true;
	}
	else
	{
	    setImage(G.backside);
	    turned = false;
	}
    }

    //////////////////////////////////////
    //
    // Event handlers for cards
    //
    //////////////////////////////////////

    //
    // pressedHandler
    //
    EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>()
    {
	@Override
	public void handle(MouseEvent e)
	{
	    // Cards ignore the mouse unless the game is PLAYING.
	    if (G.game_state != Game.PLAYING)	// inactive state
		return;

	    if (e.getButton() == MouseButton.SECONDARY)
	    {
		String line = String.format(		// message line
		  "card %c%d: heap=%c col=%d moveable=%b",
		  suit,value,heap,col,movable);
		M.showMessage(line);
		return;
	    }

	    if (! movable)		// blackend card
		return;

	    pcc.x = (int)card.getLayoutX();	  // save to move
	    pcc.y = (int)card.getLayoutY();
	    // This is a separate copy, so the later drag moves of pcc leave the start point intact.
	    pcs = new Point(pcc);		  // for cancel
	    // The grab point within the card, used to keep it under the pointer while dragging.
	    pmo.x = (int)e.getX();		  // mouse offset
	    pmo.y = (int)e.getY();

	    G.dragHeap = heap;		// remember dragHeap
	    G.dragCol = col;		// and dragCol
	    G.createDragList(card);     // here is where it happens

	    if (G.draglist.size() > 0) // drag list visible
	    {
		B.setTargets(card);	// set target columns	
	    }
	} // handle
    };	// pressedHandler

    //
    // draggedHandler
    //
    EventHandler<MouseEvent> draggedHandler = new EventHandler<MouseEvent>()
    {
	@Override
	public void handle(MouseEvent e)
	{
	    if (G.game_state != Game.PLAYING)	// inactive state
		return;

	    if (G.draglist.size() == 0)
		return;
	    if (! movable)
		return;
	    if (pmo == null)		// not in card
		return;
     						// move card and draglist
	    pcc.x += e.getX() - pmo.x;
	    pcc.y += e.getY() - pmo.y;
	    card.relocate(pcc.x,pcc.y);
	    // Entry 0 is the pressed card. The rest hang below it at the source column's current
	    // spacing.
	    for (int i=1; i<G.draglist.size(); i++) // move all except first
	    {
		Card dc = G.draglist.get(i);
		dc.relocate(pcc.x,pcc.y + i * B.dYmod[G.dragCol]);
	    }
	} // handle
    };	// draggedHandler

    //
    // releasedHandler
    //
    EventHandler<MouseEvent> releasedHandler = new EventHandler<MouseEvent>()
    {
	@Override
	public void handle(MouseEvent e)
	{
	    if (G.game_state != Game.PLAYING)	// inactive state
		return;

	    if (e.getButton() == MouseButton.SECONDARY)
	    {
		M.showMessage("");		// clear message line
		return;
	    }
	    if (! movable)
		return;

	    if (G.draglist.size() > 0) // drag list exists
		G.dropCards(pcc);
	} // handle
    };	// releasedHandler

} // class Card
