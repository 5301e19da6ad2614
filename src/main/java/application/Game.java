package application;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.util.Duration;

import application.MainPane.SoundPlayer;

/**
 * Holds the whole game state: the deal, the eight columns, the four work slots, the dump piles,
 * the move history for undo and redo, the statistics, and the timers that animate dealing,
 * dumping, restarting and game over.
 */
public class Game {
	final static long serialVersionUID = 42L;
	MainPane M;
	BoardPane B;
	Texts T;
	final String statFileName = "FreeFX.cfg";
	final String gameFileName = "FreeFX.game";
	final static String VERSION = "1.5.3";
	final static String DATE = "Feb 2024";
	final static int NOT_STARTED = 0;
	final static int PLAYING = 1;
	final static int LOSS = 2;
	final static int WIN = 3;
	final static int QUIT = 4;
	final static int GAMEOVER = 9;
	final static int BLACK = 0;
	final static int RED = 1;
	final static int WHITE = 2;
	
	int game_state = NOT_STARTED;
	boolean exitDone = false;

	// CARDS

		ArrayList<Image> fronts = new ArrayList<Image>();
		Image backside;
		ArrayList<Card> origdeck = new ArrayList<Card>();
		ArrayList<Card> deck = new ArrayList<Card>();
		/**
		 * Each inner list is ordered from the top card down to the bottom card, and only the last
		 * element can be played.
		 */
		ArrayList<ArrayList<Card>> cols = new ArrayList<ArrayList<Card>>(); //the 8 game columns
		/**
		 * The suit order fixes the suit index used by dumpValue, the dump pile positions and the
		 * image order in fronts.
		 */
		char[] cardsuit = {'H', 'S', 'C', 'D'}; // hearts, spades etc.
		String[] cardvalue = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13"};
		Card[] work = new Card[4]; // cards in work area
		Timeline dealTimer;
		Timeline eTimer;
		Timeline dTimer;
		Timeline goTimer;
		Timeline restartTimer;
		Timeline moveTimer;
		
		Random rn = new Random(System.currentTimeMillis());
		Random generator = new Random();
		int gamenr;
		File gameFile;
		boolean restart = false;
		int loadSw; // to control restart loading
		

	// OTHER VARIABLES
		
		int lang = 0; // language selected
		boolean mark1sw = true; // enable column marker
		boolean mark2sw = true; // enable mark on possible moves
		boolean removesw = true;
		String deckName = "deck_01";
		String backName = "B00";
		int bgnr = -1; // current background
		int newbgnr = 1; // new background to load
		String statfile;  // statistics file
		int dealcount; 
		Point gPos = new Point(75,75);
		int lastScore = 0; // score at last game played
		int highScore = 0; // highest score ever
		int wins = 0; // number of games won
		int losses = 0; // number of games lost
		int winStreak = 0; // calculate win streak
		int lossStreak = 0; // calculate loss streak
		int currStreak = 0; // calculate current streak
		String wlTrend = ""; // win/loss trend of last 100 games played
		int startScore = 1000;
		int score; // current game score (startScore + points - elapsed game time 1 pt/3 sec... score never negative)
		int points; // points scored in current game
		int elapsedTime; 
		boolean newHigh; // gets true when a new high score is achieved
		BufferedReader in = null;
		ArrayList<Card> toWork = new ArrayList<Card>(); // for loading the game
		int towCount = 0;
		ArrayList<Card> toCols = new ArrayList<Card>(); // for loading the game
		int tocCount = 0;
		Point cp = new Point();
		ArrayList<Card> draglist = new ArrayList<Card>();
		int dragCol;
		int dropCol;
		char dragHeap; // from which heap the drag started
		int dragWork;
		int dropWork;
		boolean[] droppable = new boolean[8]; // is it a valid drop col for the draglist?
		int[] lastcc = new int[8]; // color of last card in column
		int[] lastcv = new int[8]; // value of last card in column
		int cardsLeft; // cards left on game table. 0=game over
		int freeWorks;
		int freeCols;
		int[] dumpValue = new int[4]; // max card value in dump[suit]
		ArrayList<Card> dump = new ArrayList<Card>();
		ArrayList<Card> toDump = new ArrayList<Card>(); // cards waiting to move to dump
		int stepCount = 0;
		int stepMax = 5;
		Point dp = new Point(475,15); // destination coord
		int ddistX, ddistY; // distance for move to dump
		Card dcard; // active card moving to dump
		Boolean checkSw = false; // adjust columns after cards taken to dump
		int mCount; // count for move relocation
		Point mP; // point for move relocation
		Card mCard; // card for relocation
		ArrayList<Card> cardsToMove = new ArrayList<Card>(); // collective move list
		boolean spreadSw = false; // set while cards are spread

		SoundPlayer sound;
		Thread sthread; // soundplayer thread
		final static int S_TEST = 0; // sound selection
		final static int S_SHUFFLE = 1; 
		final static int S_DEAL = 2;
		final static int S_CARD = 3;
		final static int S_DUMP = 4;
		final static int S_ATTENTION = 5;
		final static int S_WIN = 6;
		final static int S_LOSS = 7;
		final static int S_LOAD = 8;
		final String[] sTypes = {"T","S","D","C","dump","A","W","L","load"};
		float volume = -12.5f; // sound volume
		boolean soundsw = true; // is sound on or off?
		
		// MOVES
		ArrayList<Move> moveList = new ArrayList<Move>();
		int moveNr; // current move position
		int markNr; // marker move position for return
		Move lastMove; // the last move added

		boolean test = false; // test mode on/off

	// ++++++++++++++++++ CONSTRUCTOR START +++++++++++++++++
	public Game(MainPane m) {
		M = m;
		T = M.T;
		
		// safety shutdownhook to write score data if game forced to end
		Runtime.getRuntime().addShutdownHook(new Thread() {
			// Saves statistics and settings when the JVM exits without the normal exit path having
			// set exitDone.
			public void run() {
				if (!exitDone) writeConfig();
			}
		 });
		
		// deal timer (for initial deal of cards)
		dealTimer = new Timeline(new KeyFrame(Duration.millis(100), dealTiming ));
		// A cycle count of -1 repeats the frame forever. Each handler pauses its own timer and
		// replays it at the end, so one tick finishes before the next is scheduled.
		dealTimer.setCycleCount(-1);
		
		// elapsed time ticker
		eTimer = new Timeline(new KeyFrame(Duration.millis(1000), elapsedTiming ));
		eTimer.setCycleCount(-1);
		
		// to dump
		dTimer = new Timeline(new KeyFrame(Duration.millis(20), dumpTiming ));
		dTimer.setCycleCount(-1);

		// rundown for game over
		goTimer = new Timeline(new KeyFrame(Duration.millis(300), gameoverTiming));
		
		// restart rundown
		restartTimer = new Timeline(new KeyFrame(Duration.millis(40), restartTiming ));
		restartTimer.setCycleCount(-1);
		
		// move cards to deck rundown
		moveTimer = new Timeline(new KeyFrame(Duration.millis(60), moveCollTiming ));
		moveTimer.setCycleCount(-1);

		// load saved config
		readConfig();
		
		// set language
		T.setLang(lang);
		
		// load cards
		loadCardImages();
		
		// load back image
		loadBackImage();
		
		// load audio clips
		sound = M.new SoundPlayer("res/sounds/", sTypes);
	}
	// ++++++++++++++++++ CONSTRUCTOR END ++++++++++++++++++++

	public void loadCardImages() {
		// Images are stored suit-major, so the index is suit index * 13 + (value - 1). For
		// example, C03 lands at 2*13+2 = 28.
		fronts.clear();
		for (int i=0; i<4; i++) {
			for (int j=0; j<13; j++) {
				String filename = "res/"+deckName+"/"+cardsuit[i]+cardvalue[j]+".png";
				Image icon = new Image(new File(filename).toURI().toString());
				fronts.add(icon);
			}
		}
	}
	
	public void loadBackImage() {
		String filename = "res/backs/"+backName+".png";
		backside = new Image(new File(filename).toURI().toString());
	}
	
	public void readConfig() {
		BufferedReader in;

		// If the file is missing, all defaults stay in place.
		try { in = new BufferedReader(new FileReader(statFileName)); }
		catch (FileNotFoundException ex1) { return; }
		try {
			String line;
			String[] wpos;
			// Lines are read in the exact order that writeConfig writes them. Adding or moving a
			// line means changing both methods.
			lang = Integer.parseInt(in.readLine());
			line = in.readLine();
			wpos = line.split(";");
			// The statistics are applied only when the line has exactly seven fields. Otherwise
			// the defaults are kept.
			if (wpos.length==7) {
				lastScore = Integer.parseInt(wpos[0]);
				highScore = Integer.parseInt(wpos[1]);
				wins = Integer.parseInt(wpos[2]);
				losses = Integer.parseInt(wpos[3]);
				winStreak = Integer.parseInt(wpos[4]);
				lossStreak = Integer.parseInt(wpos[5]);
				currStreak = Integer.parseInt(wpos[6]);
			}
			if (Integer.parseInt(in.readLine())==0) soundsw = false;
			volume = Float.parseFloat(in.readLine());
			// The saved background is loaded through newbgnr, while writeConfig writes bgnr.
			newbgnr = Integer.parseInt(in.readLine());
			if (Integer.parseInt(in.readLine())==0) mark1sw = false;
			if (Integer.parseInt(in.readLine())==0) mark2sw = false;
			if (Integer.parseInt(in.readLine())==0) removesw = false;
			deckName = in.readLine();
			backName = in.readLine();
			line = in.readLine();
			wpos = line.split(",");
			if (wpos.length==2) {
				M.wPos.x = Integer.parseInt(wpos[0]);
				M.wPos.y = Integer.parseInt(wpos[1]);
			}
			wlTrend = in.readLine();
			in.close();
		} catch (IOException ex) { }
	}
	
	public void writeConfig() {
		File sf = new File(statFileName);
		M.wPos.x = (int) M.stage.getX();
		M.wPos.y = (int) M.stage.getY();
		try {
			PrintWriter out = new PrintWriter(new FileWriter(sf));
			out.println(Integer.toString(lang));
			out.println(String.format("%d;%d;%d;%d;%d;%d;%d", lastScore, highScore, wins, losses, winStreak, lossStreak, currStreak));
			if (soundsw) out.println("1"); else out.println("0");
			out.println(Float.toString(volume));
			out.println(Integer.toString(bgnr));
			if (mark1sw) out.println("1"); else out.println("0");
			if (mark2sw) out.println("1"); else out.println("0");
			if (removesw) out.println("1"); else out.println("0");
			out.println(deckName);
			out.println(backName);
			out.println(M.wPos.x + "," + M.wPos.y);
			out.println(wlTrend);
			out.close();
		} catch (IOException ex) { }
	}

	public void checkSaved() { // at program start
		gameFile = new File(gameFileName);
		if (gameFile.exists()) restart = true;
	}
	
	public void loadGame() {
		M.showMessage(T.get(20));
		try {
			in = new BufferedReader(new FileReader(gameFile));
			gamenr = Integer.parseInt(in.readLine());
			score = Integer.parseInt(in.readLine());
			elapsedTime = Integer.parseInt(in.readLine()); // use elapsed time from saved game
			points = score - startScore + elapsedTime/3; // so that updateScore gives the saved score
			String line;
			String[] sa;

			// dump cards
			line = in.readLine();
			sa = line.split(";"); // card numbers to dump cards
			// Field 0 of every saved line is a count and is skipped. The numbers after it are
			// origdeck indexes.
			for (int i=1; i<sa.length; i++) {
				int nr = Integer.parseInt(sa[i]);
				Card card = origdeck.get(nr);
				card.turn(true, true);
				cardsLeft--;
				dumpValue[card.si] = card.value;
				// Cards are only queued here. restartTiming places them one per tick.
				toDump.add(card);
			}

			// work area cards
			line = in.readLine();
			sa = line.split(";"); // card numbers to work area cards
			for (int i=1; i<sa.length; i++) {
				int nr = Integer.parseInt(sa[i]);
				// A negative number marks an empty work slot, and i-1 is the slot index.
				if (nr<0) work[i-1] = null;
				else {
					Card card = origdeck.get(nr);
					card.turn(true, true);
					toWork.add(card);
				}
			}
			
			// game table cards
			for (int col=0; col<8; col++) {
				line = in.readLine();
				sa = line.split(";"); // card numbers to column cards
				for (int i=1; i<sa.length; i++) {
					int nr = Integer.parseInt(sa[i]);
					Card card = origdeck.get(nr);
					card.turn(true, true);
					card.heap = 'C';
					card.col = col;
					// Cards are queued from top to bottom within each column. restartTiming stacks
					// them in that same order.
					toCols.add(card);
					lastcc[col] = card.color;
					lastcv[col] = card.value;
				}				
			}
			in.close();
			// The saved file is removed once it has been read, so a saved game is resumed only
			// once.
			if (gameFile.delete() == false)
				System.out.println("Delete failed");
		} catch (IOException ex) { M.showMessage(T.get(21)); }
	}
	
	public void saveGame() {
		try {
			gameFile = new File(gameFileName);
			PrintWriter out = new PrintWriter(new FileWriter(gameFile));
			out.println(gamenr);
			out.println(score);
			out.println(elapsedTime);
			Card card;
			String out_l = Integer.toString(dump.size());
			for (int i=0; i<dump.size(); i++) { // dump cards
				card = dump.get(i);
				out_l += ";" + card.nr;
			}
			out.println(out_l);
			// The leading count on this line is freeWorks rather than the number of entries.
			// loadGame ignores it.
			out_l = Integer.toString(freeWorks);
			for (int i=0; i<4; i++) { // work cards
				card = work[i];
				if (card==null) out_l += ";-1";
				else out_l += ";" + card.nr;
			}
			out.println(out_l);
			for (int i=0; i<8; i++) { // game table cards
				ArrayList<Card> al = cols.get(i);
				out_l = Integer.toString(al.size());
				for (int j=0; j<al.size(); j++) {
					card = al.get(j);
					out_l += ";" + card.nr;
				}
				out.println(out_l);
			}
			out.close();
		} catch (IOException ex) { }
	}
	
	public void initGame() {
		score = startScore;
		points = 0;
		moveNr = -1;
		lastMove = null;
		cardsLeft = 52;
		B.boardInit();
		if (restart) {
			loadGame();
			// gamenr was set by loadGame, so no new number is drawn here. Card positions come from
			// the saved lists, not from this shuffle.
			shuffleDeck();
			updateScore(0);
			M.scorePanel.gamenr.setText(Integer.toString(gamenr));
			loadSw = 1; 
			restartTimer.play();
		} else {
			shuffleDeck();
			startGame();
			mCount = 20;
			dealTimer.setDelay(Duration.millis(500));
			dealTimer.play(); // M.navPanel.setButtons() will be called when last card is handled
		}
	}

	public void shuffleDeck() {
		deck.clear();
		// A fresh game number is drawn from 0 to 99999998.
		if (!restart) { // no random seed when restarting a game
			rn.setSeed(System.currentTimeMillis());
			gamenr = rn.nextInt(99999999);
		}
		// The shuffle is seeded with the game number, so the same number always gives the same
		// deal.
		rn.setSeed(gamenr);
		for (int i=0; i<52; i++)
			deck.add(origdeck.get(i));
		Collections.shuffle(deck, rn);
		M.scorePanel.gamenr.setText(Integer.toString(gamenr));
	}
	
	public void startGame() {
		int cnr = 0;
		// 7 rows by 8 columns is 56 slots. The break at 52 stops inside row 6, so columns 0 to 3
		// get 7 cards and columns 4 to 7 get 6.
		for (int row=0; row<7; row++)
			for (int col=0; col<8; col++) {
				ArrayList<Card> al = cols.get(col);
				Card card = deck.get(cnr);
				card.heap = 'C';
				al.add(card);
				card.col = col;
				// Only the target is set here. dealTiming moves each card toward pto.
				card.pto.x = B.dX*col + B.colX;
				card.pto.y = B.dY*row + B.colY;
				card.turn(true, false);
				card.movable = false;
				card.toFront();
				if (++cnr == 52) break;
			}
	}
	
	public void cardFromCols(Card c) { }
	
	public void cardToWork(Card c) {
		// Takes the first empty slot. The caller must make sure a slot is free, otherwise iw
		// reaches 4 and indexes past the array.
		int iw;
		for (iw=0; iw<4; iw++)
			if (work[iw]==null) break;
		c.heap = 'W';
		work[iw] = c;
		c.col = iw;
		c.relocate(iw*B.workdX + B.workX, B.workY); 
		c.pcc.x = (int) c.getLayoutX();
		c.pcc.y = B.workY;
		freeWorks--;
	}
	
	public void cardFromWork(Card c) {
		work[c.col] = null;
		freeWorks++;
	}
	
	public void cardToDump(Card c) { // add card to dump and place it on its suit pile
		dump.add(c);
		c.movable = false;
		c.setCursor(M.nohand);
		c.pcc.x = c.si*B.workdX + B.dumpX;
		c.pcc.y = B.workY;
		c.relocate(c.pcc.x, c.pcc.y);
		c.heap = 'D';
		c.toFront();
	}
	
	public void cardFromDump(Card c) {
		dump.remove(c);
		// This is only correct when c is the top card of its suit pile.
		dumpValue[c.si] = c.value-1;
		cardsLeft++;
	}

	public void createDragList(Card card) {
		draglist.clear();
		if (dragHeap=='C') {
			ArrayList<Card> al = cols.get(dragCol);
			int i = al.indexOf(card); 
			if (i<0) {
				System.out.println("Card not in dragCol");
				return;
			}
			for (; i<al.size(); i++) {
				Card dc = al.get(i);
				dc.pcs.x = (int) dc.getLayoutX();
				dc.pcs.y = (int) dc.getLayoutY();
				draglist.add(dc);
				dc.toFront();
			}
		} else {
			card.pcs.x = (int) card.getLayoutX();
			card.pcs.y = (int) card.getLayoutY();
			draglist.add(card);
			card.toFront();
		}
	}

	public void dropCards(Point p) {
		Boolean success = false;

		if (p.y<(B.colY-30) && p.x<520) // in working area?
			success = dropInWork(p);
		else if (removesw==false && p.y<(B.colY-30) && p.x>650) // in dump area?
			success = dropInDump();
		else if (p.x>135 && p.x<1015 && p.y>(B.colY-30)) { // column drop
			// Integer division turns the x offset into a column index. droppable must have an
			// entry for every index this can produce.
			dropCol = (p.x-135)/B.dX; // determine drop column
			if (droppable[dropCol]==true) {
				success = true;
				dropInColumn();
			}
		}
		
		if (!success) { // not legal drop (return cards to where they came from)
			while (draglist.size()>0) {
				Card card = draglist.remove(0);
				card.relocate(card.pcs.x, card.pcs.y); // place back to start pos
			}
			M.showMessage("Not a legal move!");
		}
		checkAll();
	}
	
	private boolean dropInWork(Point p) {
		Card c = draglist.get(0);
		if (c.heap=='W') return false; // cannot drop in work from work
		// Every card in the drag list needs its own work slot.
		if (freeWorks<draglist.size()) return false; // no drop when not enough free spaces
		updateScore(-1); // reduce score by 1 point
		if (draglist.size()!=1) {
			// multiple cards to be put into work area
			boolean prevm = false;
			ArrayList<Card> al = cols.get(dragCol);
			for (int i=0; i<draglist.size(); i++) {
				c = draglist.get(i);
				cardToWork(c);
				playSound(S_CARD, false);
				al.remove(c); // remove from old column
				// The first card starts a new linked group and the rest chain onto it, so one undo
				// reverts the whole drag.
				lastMove = addMove(dragHeap, 'W', dragCol, c.col, c.nr, prevm);
				prevm = true;
			}
		} else {
			// only one card to move
			c = draglist.remove(0);
			cardToWork(c);
			if (dragHeap=='C') { // remove from old column
				ArrayList<Card> al = cols.get(dragCol);
				al.remove(c);
			} else if (dragHeap=='D') { //remove from dump
				cardFromDump(c);
			}
			playSound(S_CARD, false);
			lastMove = addMove(dragHeap, 'W', dragCol, c.col, c.nr, false);
		}
		return true;
	}

	private boolean dropInDump() {
		boolean rc = false;
		Card card;
		if (draglist.size()>1) return rc; // only one card at a time that can be dumped
		card = draglist.get(0);
		int ix;
		for (ix=0; ix<4; ix++)
			if (card.suit==cardsuit[ix]) break;
		if (card.value==dumpValue[ix]+1) {
			cardsLeft--;
			dumpValue[ix] = card.value;
			toDump.add(card);
			draglist.clear();
			rc = true;
			if (dTimer.getStatus() != Animation.Status.RUNNING)
				dTimer.play();
			// card.heap still names the source heap here. The card only becomes 'D' when
			// dumpTiming calls cardToDump.
			if (card.heap=='C') {
				ArrayList<Card> al = cols.get(card.col); // remove from old column
				al.remove(card);
				checkSw = true; // causes adjust columns after all cards dumped
			}
			else cardFromWork(card); // card can only come from COL or WORK heaps
			lastMove = addMove(card.heap, 'D', card.col, ix, card.nr, false);
		}
		return rc;
	}

	private void dropInColumn() {
		boolean conn = false; // connects moves with previous move
		updateScore(-1); // reduce score by 1 point
		Card card = draglist.get(0);
		switch (card.heap) { // switch from heap
		case 'C':
			ArrayList<Card> al = cols.get(dragCol);
			for (int i=0; i<draglist.size(); i++) {
				card = draglist.get(i);
				al.remove(card); // delete card from old column 
			}
			B.checkColSpace(dragCol, true);
			break;
		case 'D': 
			cardFromDump(card); // take from dump
			break;
		case 'W':
			cardFromWork(card); // take from work area
			break;
		}
		playSound(S_CARD, false);
		ArrayList<Card> al = cols.get(dropCol);
		while (draglist.size()>0) {
			card = draglist.remove(0);
			card.col = dropCol;
			card.heap = 'C';
			// The y position depends on the current column length, so cards are added in drag-list
			// order, top card first.
			int newY = al.size() * B.dYmod[dropCol] + B.colY;
			card.relocate(B.mx[dropCol], newY);
			card.toFront();
			al.add(card);
			lastMove = addMove(dragHeap, 'C', dragCol, dropCol, card.nr, conn);
			conn = true; // connect consecutive moves...
		}
		B.checkColSpace(dropCol, true);
		M.showMessage("");
	}
	
	public void checkAll() {
		boolean gotMoves = false;
		
		B.clearMarkers();
		
		// Automatic dumps run first, so the counts and markers below reflect the board after them.
		if (removesw) sendToDump();
		
		// A win is detected in dumpTiming once the last queued card has arrived.
		if (cardsLeft==0) return; // game over
		
		freeWorks = 0;
		// freeWorks is recounted from the slots on every check.
		for (int i=0; i<4; i++) if (work[i]==null) freeWorks++;

		gotMoves = checkAllColumns();
		if (freeWorks<4) gotMoves |= checkWorkArea();
		if (!removesw) gotMoves |= checkDump();

		if (!gotMoves && cardsLeft>0) goTimer.play(); // cards left but no moves left!
	}
	
	public Boolean checkAllColumns() {
		boolean gotMoves = false;
		freeCols = 0;
		for (int i=0; i<8; i++) {
			ArrayList<Card> al = cols.get(i);
			int n = al.size();
			if (n==0) {
				freeCols++;
				// An empty column gets value 0, so no card value ever equals lastcv-1. Empty
				// targets are handled by the size check in findMove.
				lastcc[i] = WHITE;
				lastcv[i] = 0;
			} else {
				Card card = al.get(n-1);
				lastcc[i] = card.color;
				lastcv[i] = card.value;
			}
		}
		for (int col=0; col<8; col++)
			if (lastcv[col]!=0)
				gotMoves |= checkColumn(col);
		return gotMoves;
	}
	
	public Boolean checkColumn(int col) {
		ArrayList<Card> al = cols.get(col);
		int row = al.size()-1; // row number
		Boolean rc = false;
		Card card = al.get(row); // bottom card
		// n is the number of cards in the run from this card to the bottom. It is passed to
		// findMove as the stack size to test.
		int n = 1;
		if (findMove(card, n, false)) { // final card has a possible move
			int cc = card.color;
			int cv = card.value;
			card.movable = true;
			card.setCursor(M.hand);
			rc = true;
			row--;
			while (row>=0) { // check all upwards in column if they can be moved too
				card = al.get(row);
				cv++;
				// The run only extends upward while values rise by one and colors alternate.
				if (card.value!=cv) break;
				if (card.color==cc) break; // same color
				n++;
				cc = card.color;
				if (findMove(card, n, false)) {
					card.movable = true;
					card.setCursor(M.hand);
				} else {
					card.movable = false;
					card.setCursor(M.nohand);
				}
				row--;
			}
		}
		// Every card above the movable run is locked.
		while (row>=0) {
			card = al.get(row);
			card.movable = false;
			card.setCursor(M.nohand);
			row--;
		}
		if (mark1sw && rc) B.marker1[col].setVisible(true);
		return rc;
	}
	
	public Boolean checkWorkArea() {
		boolean rc = false;
		for (int i=0; i<4; i++)
			if (work[i]!=null) {
				Card card = work[i];
				if (findMove(card, 1, false)) {
					card.movable = true;
					card.setCursor(M.hand);
					rc = true;
				} else {
					card.movable = false;
					card.setCursor(M.nohand);
				}
			}
		return rc;
	}
	
	public Boolean checkDump() {
		boolean rc = false;
		int n;
		Card c = null;
		for (int i=0; i<4; i++) {
			// Scans from the newest end of the dump to find the current top card of suit i.
			for (n=dump.size()-1; n>=0; n--) {
				c = dump.get(n);
				if (c.suit==cardsuit[i]) break;
			}
			if (n>=0) { // suit found
				boolean found = findMove(c, 1, false);
				rc |= found;
				if (found) { // final card has a possible move
					c.movable = true;
					c.setCursor(M.hand);
				} else {
					c.movable = false;
					c.setCursor(M.nohand);
				}
			}
		}
		return rc;
	}
	
	public boolean findMove(Card card, int n, boolean mark) {
		boolean hasMove = false;

		for (int col=0; col<8; col++) {
			if (card.heap=='C' && card.col==col) continue; // not same column
			boolean found = false;
			ArrayList<Card> al = cols.get(col);
			if (al.size()==0) { // empty column?
				// This is the largest stack that can move at once: (freeWorks + 1) doubled once
				// per free column. An empty target is itself one of the free columns, so it counts
				// one fewer. For example, with freeWorks=2 and freeCols=2, an empty target allows
				// 3*2 = 6 cards and a non-empty target allows 3*4 = 12.
				int max = freeWorks + 1; // at least one card can be moved 
				for (int i = freeCols-1; i>0; i--)
					max += max;
				if (n <= max) found = true;
			} else if (card.value == lastcv[col]-1) { // check if last card in column is compatible (value lower by one)
				if (card.color != lastcc[col]) { // colors must be different
					int max = freeWorks + 1; // at least one card can be moved 
					for (int i = freeCols; i>0; i--)
						max += max;
					if (n <= max) found = true;
				}
			}
			if (found) {
				hasMove = true;
				if ((mark2sw || mark1sw) && mark) B.marker1[col].setVisible(true);
			}
		}
		if (card.heap!='D' && checkForSuit(card)) hasMove = true;
		if (card.heap!='W' && n<=freeWorks) hasMove = true; // NOTE should we do a multiple check for number of cards?
		
		return hasMove;
	}

	public boolean checkForSuit(Card c) {
		boolean rc = false;
		for (int i=0; i<4; i++) { // check suit in dump heap?
			if (c.suit!=cardsuit[i]) continue;
			if (c.value==dumpValue[i]+1) rc = true;
			break;
		}
		return rc;
	}
		
	public void sendToDump() {
		boolean conn = false; // check for connecting moves...
		int ant = 0;
		// When automatic dumping is on, its moves are linked to the player's previous move, so one
		// undo reverts both.
		if (removesw) conn = true;
		// Passes repeat until none finds a card, because dumping one card can expose another
		// playable card.
		while (true) {
			boolean found = false;
			for (int col=0; col<8; col++) {
				ArrayList<Card> al = cols.get(col);
				int row = al.size();
				if (row!=0) { // i got a column with cards
					Card card = al.get(row-1); // get last card in column
					if (card.value==dumpValue[card.si]+1) {  // value is next available
						found = true;
						cardsLeft--;
						dumpValue[card.si] = card.value;
						toDump.add(card);
						ant++;
						al.remove(card);
						checkSw = true;
						// A linked move needs an earlier move to attach to. Before the first move
						// (moveNr -1), dumps right after the deal or a restart are not recorded.
						if (!removesw || moveNr!=-1) {
							lastMove = addMove('C', 'D', col, card.si, card.nr, conn);
							conn = true;
						}
					}
				}
			}
			for (int w=0; w<4; w++) { // check the working area
				Card card = work[w];
				if (card!=null)
					if (card.value==dumpValue[card.si]+1) {
						found = true;
						cardsLeft--;
						dumpValue[card.si] = card.value;
						toDump.add(card);
						ant++;
						work[w] = null;
						freeWorks++;
						if (!removesw || moveNr!=-1) {
							lastMove = addMove('W', 'D', w, card.si, card.nr, conn);
							conn = true ;
						}
					}
			}
			if (!found) {
				if (toDump.size()>0 && dTimer.getStatus() != Animation.Status.RUNNING) {
					dTimer.play();
				}
				// Each dumped card adds one point.
				if (ant>0) updateScore(ant);
				return;
			}
		}
	}

	public void recordState() {
		if (game_state==WIN) {
			wins++;
			wlTrend += "1";
			newHigh = false;
			if (score>highScore) {
				// newHigh stays false the first time any high score is set.
				if (highScore>0) newHigh = true;
				highScore = score;
			}
			// currStreak is positive for a run of wins and negative for a run of losses. A change
			// of result restarts it at +1 or -1.
			if (currStreak>=0) currStreak++;
			else currStreak = 1; 
			if (currStreak>winStreak) winStreak=currStreak; 
		} else {
			losses++;
			score = 0;
			wlTrend += "0";
			if (currStreak<=0) currStreak--; 
			else currStreak = -1; 
			// lossStreak stores the size of the losing run as a positive number.
			if (0-currStreak>lossStreak) lossStreak=0-currStreak; 
		}
		// One character is kept per game, oldest first. Beyond 100, the oldest is dropped.
		if (wlTrend.length()>100) wlTrend = wlTrend.substring(1); // only keep the last 100 games
		lastScore = score;
	}

	public void collectCards() { // cards back to deck
		for (int i=0; i<origdeck.size(); i++) {
			Card card = origdeck.get(i);
			card.pto.x = B.deckX;
			card.pto.y = B.colY;
			card.turn(false, false);
			cardsToMove.add(card);
		}
		M.newBtn.setVisible(true);
		M.quitBtn.setVisible(false);
		mCount = 20;
		moveTimer.setDelay(Duration.millis(40));
		moveTimer.play();
	}
	
	public void updateScore(int p) {
		points += p; // minus for a move, plus for dumping a card
		// The score loses one point per three seconds and never goes below zero. For example, 1000
		// + (-5) - 90/3 gives 965.
		score = startScore + points - (elapsedTime/3);
		if (score<0) score = 0;
		M.scorePanel.setScore();
	}
	
	public void playSound(int type, boolean wait) {
		if (soundsw)
			sthread = sound.play(type, wait, volume);
	}
	
	public void gameTest() {
		System.out.println("----------");
		System.out.println(String.format("free works=%d", freeWorks));
		for (int w=0; w<4; w++) {
			Card card = work[w];
			if (card==null)  System.out.println(String.format("work %d: -", w));
			else System.out.println(String.format("work %d: %s", w, card.cval));
		}
		System.out.println(String.format("dump size: %d", dump.size()));
		for (int d=0; d<4; d++)
			System.out.println(String.format("dump %c: %d", cardsuit[d], dumpValue[d]));
		for (int col=0; col<8; col++) 
			showColumnCards(col);
	}
	
	public void showColumnCards(int col) {
		String line = "col="+col;
		ArrayList<Card> al = cols.get(col);
		for (int i=0; i<al.size(); i++) {
			Card c = al.get(i);
			line += "  "+c.cval;
		}
		line += "  lastcc="+lastcc[col] + "  lastcv="+lastcv[col];
		System.out.println(line);
	}
	
	EventHandler<ActionEvent> dealTiming = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent e) {
			int cnr = 0;
			dealTimer.pause();
			if (mCount == 20) playSound(Game.S_SHUFFLE, false);
			for (int row=0; row<7; row++)
				for (int col=0; col<8; col++) {
					mCard = deck.get(cnr);
					// Each tick moves a card 1/mCount of its remaining distance. mCount counts
					// down to 1, so the last step divides by 1 and the card lands exactly on pto.
					mCard.pcc.x -= (mCard.pcc.x-mCard.pto.x)/mCount;
					mCard.pcc.y -= (mCard.pcc.y-mCard.pto.y)/mCount;
					mCard.relocate(mCard.pcc.x, mCard.pcc.y);
					if (++cnr == 52) break;
				}
			mCount--;
			if (mCount==0) {
				dealTimer.stop();
				M.navPanel.setVisible(true);
				M.navPanel.setButtons();
				game_state = PLAYING;
				eTimer.play();
				checkAll(); // check moves again. Cards have different coordinates after redraw!
			} else
				dealTimer.play();
		}
	};
	
	EventHandler<ActionEvent> restartTiming = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent e) {
			restartTimer.pause();
			Card c;
			// Phases run in order: 1 dump, 2 work area, 3 columns, 4 finish. One card is placed
			// per 40 ms tick, and an empty phase moves to the next one on the following tick.
			switch (loadSw) {
			case 1:
				if (toDump.size()==0) {
					loadSw++;
					restartTimer.play();
					return;
				}
				playSound(S_LOAD, false);
				c = toDump.remove(0);
				cardToDump(c);
				restartTimer.play();
				break;
			case 2:
				if (toWork.size()==0) {
					loadSw++;
					restartTimer.play();
					return;
				}
				playSound(S_LOAD, false);
				c = toWork.remove(0);
				cardToWork(c);
				restartTimer.play();
				break;
			case 3: // assumed all cards are in correct order
				if (toCols.size()==0) {
					loadSw++;
					restartTimer.play();
					return;
				}
				playSound(S_LOAD, false);
				c = toCols.remove(0);
				ArrayList<Card> al = cols.get(c.col);
				cp.x = c.col*B.dX + B.colX;
				// Each card goes below the cards already in its column, which relies on the
				// top-to-bottom queue order.
				cp.y = al.size()*B.dY + B.colY;
				al.add(c);
				c.pcc.x = cp.x;
				c.pcc.y = cp.y;
				c.toFront();
				c.relocate(cp.x, cp.y);
				restartTimer.play();
				break;
			case 4:
				restartTimer.stop();
				restart = false;
				B.adjustColumns();
				checkAll();
				M.showMessage("Saved game restarted!");
				M.navPanel.setVisible(true);
				M.navPanel.setButtons();
				game_state = PLAYING;
				eTimer.play();
				break;
			}
		}
	};
	
	EventHandler<ActionEvent> elapsedTiming = new EventHandler<ActionEvent>() {
		@Override public void handle(ActionEvent e) {
			elapsedTime++;
			M.scorePanel.setTime();
		}
	};
	
	EventHandler<ActionEvent> dumpTiming = new EventHandler<ActionEvent>() {
		@Override public void handle(ActionEvent e) {
			dTimer.pause();
			if (stepCount==0) { // new card
				// A card is put on its pile only at the start of the tick after its last animation
				// step.
				if (dcard!=null) cardToDump(dcard); // add last card from toDump to heap
				if (toDump.size()==0) { // no more cards to dump?
					dTimer.stop();
					dcard = null;
					if (cardsLeft==0) { // game won!
						game_state = WIN;
						goTimer.play();
					} else {
						if (checkSw) { // adjust columns if cards taken from column to dump (one at a time)
							B.adjustColumns();
							checkSw = false;
						}
					}
					return;
				}
				
				// new card to dump?
				if (toDump.size()>5) stepMax = 3;
				else stepMax = 5;
				playSound(S_DUMP, false);
				dcard = toDump.remove(0);
				
				dp.x = dcard.si*B.workdX + B.dumpX;
				dp.y = B.workY;
				ddistX = dp.x - dcard.pcc.x;
				ddistY = dp.y - dcard.pcc.y;
				stepCount = stepMax;
			}
			
			stepCount--;
			// The card steps along a straight line to dp. For example, with stepMax=5 and
			// ddistX=100, x runs dp.x-80, -60, -40, -20, 0.
			dcard.relocate(dp.x-(ddistX*stepCount/stepMax), dp.y-(ddistY*stepCount/stepMax));
			dTimer.play();
		}
	};
	
	EventHandler<ActionEvent> gameoverTiming = new EventHandler<ActionEvent>() {
		@Override public void handle(ActionEvent e) {
			goTimer.stop();
			eTimer.stop();
			M.navPanel.setVisible(false);
			switch (game_state) {
			case PLAYING:
				// The first detection of no moves only switches to LOSS and waits one more 300 ms
				// tick before the game over screen.
				game_state = LOSS; // first occurence of no moves
				goTimer.play();
				break;
			case LOSS:
				M.gameOver();
				break;
			case WIN:
				M.gameOver();
				break;
			}
		}
	};

	EventHandler<ActionEvent> moveCollTiming = new EventHandler<ActionEvent>() {
		@Override public void handle(ActionEvent e) {
			moveTimer.pause();
			for (int i=0; i<cardsToMove.size(); i++) {
				mCard = cardsToMove.get(i);
				mCard.pcc.x -= (mCard.pcc.x-mCard.pto.x)/mCount;
				mCard.pcc.y -= (mCard.pcc.y-mCard.pto.y)/mCount;
				mCard.relocate(mCard.pcc.x, mCard.pcc.y);
			}
			mCount--;
			if (mCount==0) {
				moveTimer.stop();
				cardsToMove.clear();
				if (spreadSw==true) {
					spreadSw = false;
					if (restart) M.newGame();
					else {
						M.newBtn.setVisible(true);
						M.showMessage("Click button at upper left to start a new game");
					}
				}
			} else
				moveTimer.play();
		}
	};
	
	public Move addMove(char fh, char th, int fc, int tc, int cnr, boolean conn) {
		// Adding a move after one or more undos throws away the moves that could have been redone,
		// so a move's nr always equals its list index.
		moveNr++;
		while (moveList.size()>moveNr) // if previous moves existed, delete them
			moveList.remove(moveList.size()-1);
		// lastMove must be the move just before this one, because the Move constructor links to it
		// when conn is set.
		if (moveList.size()>0) lastMove = moveList.get(moveList.size()-1);
		else lastMove = null;
		String s = "";
		Card c = null;
		if (test) {
			if (cnr>=0) c = origdeck.get(cnr);
			if (c!=null) s = String.format(" %c%d", c.suit, c.value);
			System.out.println(String.format("adding move nr %d: %c %c %d %d %d %b %s", moveNr, fh, th, fc, tc, cnr, conn, s));
		}
		Move m = new Move(fh, th, fc, tc, cnr, conn);
		moveList.add(m);
		M.navPanel.resetBtn.setVisible(true);
		M.navPanel.backBtn.setVisible(true);
		M.navPanel.forwardBtn.setVisible(false);
		M.navPanel.resumeBtn.setVisible(false);
		// When history is cut back below the mark, the mark can no longer be reached.
		if (moveNr<markNr)
			M.navPanel.gomarkBtn.setVisible(false); // make button gray
		return m;
	}

	public void undoAllMoves() {
		while (moveNr>=0) undoMove();
		lastMove = null;
	}
	
	public void undoMove() {
		Move move;
		ArrayList<Move> nonDumpList = new ArrayList<Move>(); // moves not to dump, undone in reverse order
		ArrayList<Move> undoList = new ArrayList<Move>();
		if (moveNr<0) return;
		// Collects the whole linked group by walking back until a move with no predecessor.
		do {
			move = moveList.get(moveNr);
			if (move.toHeap=='D')
				undoList.add(move);
			else
				nonDumpList.add(move);
			moveNr--;
		} while (move.prev!=-1);
		// Non-dump moves are replayed oldest first, so a multi-card stack returns to its source
		// column top card first and keeps its order.
		while (nonDumpList.size()>0) {
			move = nonDumpList.remove(nonDumpList.size()-1);
			undoList.add(move);
		}
		
		while (undoList.size()>0) {
			move = undoList.remove(0);
			Card card = origdeck.get(move.cnr);
			switch(move.toHeap) {
			case 'C':
				ArrayList<Card> al = cols.get(move.toCol);
				al.remove(card); // remove card from target column 
				B.checkColSpace(move.toCol, true);
			break;
			case 'D': cardFromDump(card); break; // take from dump
			case 'W': cardFromWork(card); break; 
			}
			reAddCard(move, card);
		}
		if (moveNr>=0) lastMove = moveList.get(moveNr);
		else lastMove = null;
		// An undo costs one point.
		updateScore(-1);
	}
	
	public void reAddCard(Move move, Card card) {
		switch (move.fromHeap) {
		case 'C':
			ArrayList<Card> al = cols.get(move.fromCol);
			int newY = al.size() * B.dYmod[move.fromCol] + B.colY;
			card.relocate(B.mx[move.fromCol], newY);
			card.heap = 'C';
			card.col = move.fromCol;
			card.pcc.x = (int) card.getLayoutX();
			card.pcc.y = (int) card.getLayoutY();
			al.add(card);
			card.toFront();
			B.checkColSpace(move.fromCol, true);
			break;
		// cardToDump does not update the counters, so cardsLeft and dumpValue are set here.
		case 'D': cardsLeft--; dumpValue[card.si] = card.value; cardToDump(card); break;
		case 'W': cardToWork(card); break; 
		}
	}
	
	public void redoAllMoves() {
		while (moveNr<moveList.size()-1) redoMove();
		lastMove = null;
	}
	
	public void redoMove() {
		Move move;
		ArrayList<Move> redoList = new ArrayList<Move>();
		if (moveNr==moveList.size()-1) return;
		// Collects the whole linked group by walking forward until a move with no successor.
		do {
			moveNr++;
			move = moveList.get(moveNr);
			redoList.add(move);
		} while (move.next!=-1);
		
		// move each card from its old heap to its new heap
		while (redoList.size()>0) {
			move = redoList.remove(0);
			Card card = origdeck.get(move.cnr);
			switch(move.fromHeap) {
			case 'C':
				ArrayList<Card> al = cols.get(move.fromCol);
				al.remove(card); // delete card from old column
				B.checkColSpace(move.fromCol, true);
				break;
			case 'D': cardFromDump(card); break;
			case 'W': cardFromWork(card); break;
			}
			int col = move.toCol;
			switch(move.toHeap) {
			case 'C':
				ArrayList<Card> al = cols.get(col);
				card.heap = 'C';
				card.col = col;
				int newY = al.size() * B.dYmod[col] + B.colY;
				card.relocate(B.mx[col], newY);
				card.pcc.x = (int) card.getLayoutX();
				card.pcc.y = (int) card.getLayoutY();
				al.add(card);
				card.toFront();
				B.checkColSpace(col, true);
				break;
			case 'D': cardsLeft--; dumpValue[card.si] = card.value; cardToDump(card); break;
			case 'W': cardToWork(card); break;
			}
		}
		lastMove = moveList.get(moveNr);
		// Redo costs nothing. The call only recomputes the score with the elapsed time.
		updateScore(0);
	}
	
	public void returnMark() {
		if (markNr<0 || markNr>=moveList.size()) return;
		if (markNr<moveNr) while (markNr<moveNr) undoMove();
		else while (moveNr<markNr) redoMove();
	}
	
	public void listMoves() {
		for (int i=0; i<moveList.size(); i++) {
			Move m = moveList.get(i);
			Card c = origdeck.get(m.cnr);
			System.out.println(String.format("Move nr %d: card=%s from=%c to=%c fCol=%d tCol=%d next=%d prev=%d", m.nr, c.cval, m.fromHeap, m.toHeap, m.fromCol, m.toCol, m.next, m.prev));
		}
		System.out.println(String.format("moveList size=%d moveNr=%d", moveList.size(), moveNr));
	}
	
	public class Move {
		int nr, cnr, fromCol, toCol, next, prev;
		char fromHeap, toHeap; 
		
		/**
		 * When conn is true, lastMove must not be null. The two moves are linked in both
		 * directions through prev and next.
		 */
		public Move(char fh, char th, int fc, int tc, int cnr, boolean conn) {
			nr = moveNr;
			this.cnr = cnr;
			fromHeap = fh;
			toHeap = th;
			fromCol = fc;
			toCol = tc;
			if (conn) {
				prev = lastMove.nr;
				lastMove.next = nr;
			} else {
				prev = -1;
			}
			next = -1;
		}
	}

} // End Game class
