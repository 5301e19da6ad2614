package application;

import java.awt.Point;
import java.util.ArrayList;

import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

//
// the board pane for FreeFX
//
public class BoardPane extends Pane
{
    MainPane M;
    Game G;
    Texts T;
    /**
     * One marker per play column; the index is the column number 0..7.
     */
    ImageView marker1[] = new ImageView[8];
    ImageView marker2[] = new ImageView[8];
    /**
     * Per-column marker1 visibility that restoreMarkers puts back after a drag.
     */
    boolean saveMarkers[] = new boolean[8];
    Image picon;
    ImageView btnDump;

    Point spreadPos = new Point(325,425);
    int workX = 135;
    int workY = 15;
    int workdX = 110;
    int dumpX = 685;
    int colX = 190;
    int colY = 164;
    int dX = 110;
    int dY = 25;
    int dYmin = 6;
    /**
     * mx holds each column's left x; dYmod holds the vertical card spacing currently applied to
     * each column.
     */
    int mx[] = new int[8];
    int dYmod[] = new int[8];
    int deckX = 55;
    int repaint_flag = 0;

    ArrayList<Card> dealHeap;
    boolean faceup;
    int dealcol;
    boolean dealing;

    public BoardPane(MainPane m)
    {
	M = m;
	G = M.G;
	T = M.T;
	try {
	    init();
	}
	catch(Exception e)	{ e.printStackTrace(); }
    }

    private void init() throws Exception
    {
	picon = new Image ("file:res/images/"			// placer icon
			+ "placer2.png");
	for (int i=0; i<4; i++)			// working heaps
	{
	    ImageView m = new ImageView(picon);
	    // The placer icon sits 6 px left of and 5 px above the slot, so the card covers it with a
	    // small frame showing.
	    m.relocate(i*workdX + workX - 6,workY - 5);
	    getChildren().add(m);
	}
	for (int i=0; i<4; i++)			// dump heaps
	{
	    ImageView m = new ImageView(picon);
	    m.relocate(i*workdX + dumpX - 6,workY - 5);
	    getChildren().add(m);
	}
	for (int i=0; i<8; i++)			// play columns
	{
	    ImageView m = new ImageView(picon);
	    m.relocate(i*dX + colX - 6,colY - 5);
	    getChildren().add(m);
	}
	btnDump = new ImageView(new Image("file:res/images/"	// Dump button
			+ "btndump2.png"));
	btnDump.relocate(dumpX - 67,45);
	btnDump.setId("DUMP");
	Tooltip.install(btnDump,new Tooltip(T.get(23)));
	btnDump.setCursor(M.hand);
	btnDump.setVisible(!  G.removesw);
	btnDump.addEventFilter(MouseEvent.MOUSE_PRESSED,M.pressedHandler);
	getChildren().add(btnDump);

	Image mi =					// column markers
	    new Image("file:res/images/"
		      + "marker1.jpg");
	for (int col=0; col<8; col++)
	{
	    // Column x grows by dX per column, e.g. column 3 gives 3*110+190 = 520.
	    mx[col] = col * dX + colX;
	    // Every column starts at the normal spacing, so checkColSpace only reflows a column when
	    // its spacing must change.
	    dYmod[col] = dY;
	    marker1[col] = new ImageView(mi);
	    marker1[col].relocate(mx[col]+34,colY-15);
	    marker1[col].setVisible(G.mark1sw);
	    getChildren().add(marker1[col]);
	}
	mi = new Image("file:res/images/"
					// target markers
		       + "marker2.jpg");
	for (int col=0; col<8; col++)
	{
	    marker2[col] = new ImageView(mi);
	    marker2[col].relocate(mx[col]+34,colY-15);
	    marker2[col].setVisible(false);
	    getChildren().add(marker2[col]);
	}

	// Cards are numbered 0..51 suit by suit, nr = i*13+j. They are added after the placers and
	// markers, so they are drawn on top of them.
	int nr = 0;
	for (int i=0; i<4; i++)        	// 4 suits
	    for (int j=0; j<13; j++)	// 13 cards each
	    {
		Card card = new Card(this,nr,G.cardsuit[i],G.cardvalue[j]);
		G.origdeck.add(card);
		// Forced to the back image even though turned is already false.
		card.turn(false,true);          // set backside
		card.pcc.x = deckX;
		card.pcc.y = colY;
		card.relocate(deckX,colY);
		getChildren().add(card);
		nr++;
	    }
    }

    //
    // spreadCards to initiate a new game
    //
    public void spreadCards()
    {
	// Expects origdeck to hold the 52 cards built in init.
	for (int i=0; i<52; i++)        	// all cards
	{
	    Card card = G.origdeck.get(i);
	    card.turn(false,false);
	    // x runs from 325 for the first card to 835 for the last.
	    int x = spreadPos.x + i * 10;
	    int y;
	    // The first half climbs from y 425 to 350 and the second half drops from 347 back to 422,
	    // giving two fans.
	    if (i < 26)
		y = spreadPos.y - i * 3;	// start left front
	    else
		y = spreadPos.y - 156 + i * 3;	// start right rear
	    card.pto.x = x;			// put pixel target
	    card.pto.y = y;
	    // Raised in deck order so each later card is drawn over the one before it.
	    card.toFront();
	    G.cardsToMove.add(card);
	}
	G.mCard = null;
	G.mCount = 20;
	G.spreadSw = true;
	G.moveTimer.setDelay(Duration.millis(70));
	G.moveTimer.play();
	G.playSound(Game.S_SHUFFLE,false);
    }

    //
    // boardInit to initialize a new board
    //
    public void boardInit()
    {
	G.cols.clear();
	for (int col=0; col<8; col++)
	{
	    ArrayList<Card> al = new ArrayList<Card>();
	    G.cols.add(al);
	    // WHITE means an empty column, as setTargets checks; real cards are BLACK or RED.
	    G.lastcc[col] = Game.WHITE;
	    G.lastcv[col] = 0;
	}
	G.updateScore(0);           		// clear score
	if (G.mark2sw || G.mark1sw) 		 // clear markers
	    clearMarkers();

	for (int i=0; i<4; i++)			// clear work heaps
	{
	    if (G.work[i] != null)
		G.work[i] = null;
	}
	G.freeWorks = 4;
	G.dump.clear();
	for (int i=0; i<4; i++)			// dump heaps
	    G.dumpValue[i] = 0;
    }

    //
    // adjustColumns to adust all play columns
    // 
    public void adjustColumns()
    {
	for (int col=0; col<8; col++)		// check for space
	    checkColSpace(col,true);
    }

    //
    // checkColSpace to check length of play column
    // 
    public void checkColSpace(int col,boolean move)
    {
	ArrayList<Card> al = G.cols.get(col);
	int noc = al.size();			// number of cards
	int dYnew;				// new dY
	// Up to 15 cards at 25 px need 375 px. Longer columns are squeezed to 380/noc, e.g. 20 cards
	// give 19 px, with a floor of 6 px. An empty column gets 25, so there is no division by zero.
	if (noc < 16)				// less than 16 cards
	    dYnew = dY;				// normal
	else
	{
	    dYnew = 380 / noc;			// adjust
	    if (dYnew < dYmin)
		dYnew = dYmin;			// but not for show
	}
	// When the spacing is unchanged the cards are neither relocated nor given targets, even with
	// move set.
	if (dYnew == dYmod[col])
	    return;				// no changes
	for (int n=0; n<noc; n++)		// step 'show'
	{
	    Card card = al.get(n);
	    // With move true the cards jump at once; otherwise only pto is set and the move timer
	    // carries them there.
	    if (move)
	    {
		card.pcc.x = col * dX + colX;
		card.pcc.y = n * dYnew + colY;
		card.relocate(card.pcc.x,card.pcc.y);
	    }
	    else
	    {
		card.pto.x = col * dX + colX;
		card.pto.y = n * dYnew + colY;
	    }
	}
	dYmod[col] = dYnew;                      // save (maybe) new value
    }

    //
    // setTargets to set all target columns
    // return false to cancel move (no target for single card)
    //
    public boolean setTargets(Card card)
    {
	boolean candrop = false;
	// Also resets every droppable flag, so only columns accepted below stay droppable.
	clearMarkers();
	for (int dcol=0; dcol<8; dcol++)		// check a column
	{
	    // The source column is skipped only when the drag starts in a play column.
	    if (card.heap == 'C' && dcol == card.col)	// same column
		continue;
	    if (G.lastcc[dcol] == Game.WHITE)		// empty column
	    {
						// get possible ncards 
		int max = G.freeWorks + 1;	//   free cells
		// max starts at freeWorks+1 and doubles freeCols-1 times, e.g. 2 free cells and 3 free
		// columns give 3*4 = 12 cards.
		for (int i=G.freeCols-1; i>0; i--)
		    max += max;			//   free columns
		if (G.draglist.size() > max)	
		    continue;
	    }
	    else if (card.value + 1 != G.lastcv[dcol]
		     || card.color == G.lastcc[dcol])	// not candrop
		continue;
	    if (G.mark2sw)			// target mark set
		marker2[dcol].setVisible(true);	// show marker2
	    // A column is marked droppable even when the target marker is switched off.
	    G.droppable[dcol] = true;		// set droppable
	    candrop = true;			// and save
	}
	return candrop;
    }

    //
    // clearMarkers to clear all markers
    //
    public void clearMarkers()
    {
	for (int col=0; col<8; col++)
	{
	    marker1[col].setVisible(false);
	    marker2[col].setVisible(false);
	    G.droppable[col] = false;
	}
    }

    //
    // restoreMarkers to restore markers
    //
    public void restoreMarkers()
    {
	for (int col=0; col<8; col++)
	{
	    marker2[col].setVisible(false);
	    // marker2 is always hidden here; marker1 goes back to its saved state.
	    marker1[col].setVisible(saveMarkers[col]);	// restore markers
	}
    }


    //
    // ChangeDeck to reload card images
    //
    public void changeDeck(String newDeck)
    {
						// do it to settings
	G.deckName = newDeck;
	G.loadCardImages();		// reload card images
	for (int i=0; i<52; i++)
	{
	    Card card = G.origdeck.get(i);
	    // setFront only swaps the stored icon. Face-up cards need a forced turn to show it, and
	    // face-down cards pick it up when turned.
	    card.setFront();
	    if (card.turned)		// just turn the card
		card.turn(true,true);
	}
    }				                     	

    //
    // ChangeBack to reload backside image
    //
    public void changeBack(String newBack)
    {
						// do it to settings
	G.backName = newBack;
	G.loadBackImage();		// reload card back image
	for (int i=0; i<52; i++)        // one deck
	{
	    Card card = G.origdeck.get(i);
	    // Only face-down cards show the back, so only they are redrawn.
	    if (! card.turned)		// just turn the card
		card.turn(false,true);
	}
    }				                     	

    //
    // changeLang to change language
    //
    public void changeLang(int l)
    {
	// Set first, so every T.get below returns text in the new language.
	T.setLang(l);
	G.lang = l;
	M.quitBtn.setImage(M.quitImg[l]);
						// do ToolTips
	Tooltip.install(M.newBtn,new Tooltip(T.get(0)));
	Tooltip.install(M.quitBtn,new Tooltip(T.get(1)));
	Tooltip.install(M.statBtn,new Tooltip(T.get(2)));
	Tooltip.install(M.settingsBtn,new Tooltip(T.get(3)));
	Tooltip.install(M.aboutBtn,new Tooltip(T.get(4)));
	Tooltip.install(M.exitBtn,new Tooltip(T.get(5)));
	Tooltip.install(M.navPanel.resetBtn,new Tooltip(T.get(58)));
	Tooltip.install(M.navPanel.backBtn,new Tooltip(T.get(59)));
	Tooltip.install(M.navPanel.markBtn,new Tooltip(T.get(60)));
	Tooltip.install(M.navPanel.gomarkBtn,new Tooltip(T.get(61)));
	Tooltip.install(M.navPanel.forwardBtn,new Tooltip(T.get(62)));
	Tooltip.install(M.navPanel.resumeBtn,new Tooltip(T.get(63)));
	M.scorePanel.txt1.setText(M.T.get(64));
	M.scorePanel.txt2.setText(M.T.get(65));
	M.scorePanel.txt3.setText(M.T.get(66));
	M.scorePanel.txt4.setText(M.T.get(67));
	Tooltip.install(btnDump,new Tooltip(T.get(23)));
	// Dialogs are relabelled only if they have been created.
	if (M.statDlg != null)		// Statistics Dialog
	{
	    M.statDlg.setTitle(T.get(2));
	    M.statDlg.lblA.setText(T.get(44));
	    M.statDlg.lblS.setText(T.get(47));
	    M.statDlg.lblH.setText(T.get(51));
	    M.statDlg.lblT.setText(T.get(55));
	    M.statDlg.a1Label.setText(T.get(45));
	    M.statDlg.a2Label.setText(T.get(46));
	    M.statDlg.s1Label.setText(T.get(48));
	    M.statDlg.s2Label.setText(T.get(49));
	    M.statDlg.s3Label.setText(T.get(50));
	    M.statDlg.h1Label.setText(T.get(52));
	    M.statDlg.h2Label.setText(T.get(53));
	    M.statDlg.h3Label.setText(T.get(54));
	    M.statDlg.resetBtn.setText(T.get(56));
        }
	if (M.aboutDlg != null)		// About Dialog
	{
	    M.aboutDlg.label2a.setText(T.get(41));
	    M.aboutDlg.label2b.setText(T.get(42));
	    M.aboutDlg.helpBtn.setText(T.get(43));
	}
	if (M.help != null)		// Help Scene
	     M.help.setTitle("FreeFX " + T.get(43));
    }

} // class BoardPane
