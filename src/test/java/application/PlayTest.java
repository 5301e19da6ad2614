/*
 * Drives the main window end to end through the inherited FxTest helpers: each test writes a game
 * or settings, starts the application, then acts and asserts inside fx calls, and uses waitFor
 * where the window changes after a delay. The tests cover the start screen, the deal, drag and
 * drop against the rules, the dump button, move markers, right-click info, undo and redo
 * navigation, won, lost and quit games, the statistics, about and help dialogs, sounds and the
 * test-mode key.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.robot.Robot;

import org.junit.jupiter.api.Test;

//
// The main window: start, deal, moves, dumps, markers, navigation, game over, dialogs
//
class PlayTest extends FxTest
{
    // H05 onto S06 is legal, onto H09 not; the run C08 D07 goes onto H09; no ace is free
    void startPlay() throws Exception
    {
	// Columns hold H05, S06, H09, the run C08 D07 and S10 in that order, so the drop points at x
	// 300 and 410 used below land on the second and third columns.
	writeGame("","- - - -","H05","S06","H09","C08 D07","S10");
	start();
    }

    @Test
    void startSpreadsTheDeckAndShowsTheNewGameButton() throws Exception
    {
	start();
	fx(() -> {
	    assertTrue(stage.isShowing());
	    assertEquals(52,M.B.getChildren().stream().filter(n -> n instanceof Card).count());
	    // The cards are spread 10 pixels apart: the first sits at 325 and the last at 325 + 51 ×
	    // 10 = 835.
	    assertEquals(325,G.origdeck.get(0).getLayoutX());
	    assertEquals(835,G.origdeck.get(51).getLayoutX());
	    assertTrue(M.newBtn.isVisible());
	    assertFalse(M.quitBtn.isVisible());
	    assertFalse(M.navPanel.isVisible());
	});
    }

    @Test
    void newGameDealsFourColumnsOfSevenAndFourOfSix() throws Exception
    {
	writeCfg(0,false);		// no automatic dumps after the deal
	start();
	fx(() -> click(M.newBtn));
	// Waits for at least one second of play so the clock text is checked against a nonzero elapsed
	// time.
	waitFor(() -> G.game_state == Game.PLAYING && G.elapsedTime >= 1);
	fx(() -> {
	    List<Integer> sizes = new ArrayList<>();
	    for (List<Card> col : G.cols)
		sizes.add(col.size());
	    // 4 × 7 + 4 × 6 = 52, so every card is dealt to the columns, which matches the 52 shown as
	    // left.
	    assertEquals(List.of(7,7,7,7,6,6,6,6),sizes);
	    assertEquals(Integer.toString(G.gamenr),M.scorePanel.gamenr.getText());
	    assertEquals("52",M.scorePanel.left.getText());
	    // Minutes, then zero-padded seconds: 5 seconds reads 0:05.
	    assertEquals(String.format("0:%02d",G.elapsedTime),M.scorePanel.time.getText());
	    assertTrue(M.quitBtn.isVisible() && ! M.newBtn.isVisible());
	    assertTrue(M.navPanel.isVisible());
	    // Index 6 is the last card of the seven in the first column, and it is expected face up
	    // after the deal.
	    assertTrue(G.cols.get(0).get(6).turned);
	});
    }

    @Test
    void dragAndDropFollowsTheRules() throws Exception
    {
	startPlay();
	fx(() -> {
	    Card h5 = card("H05");
	    drag(h5,410,300);			// onto H09: not legal
	    // A refused drop leaves H05 last in column 0 and snaps it back to that column's x.
	    assertEquals("H05",column(0).get(column(0).size() - 1));
	    assertEquals(M.B.mx[0],h5.getLayoutX());
	    assertEquals("Not a legal move!",M.message.getText());
	    drag(h5,300,300);			// onto S06
	    assertEquals(list("S06 H05"),column(1).subList(column(1).size() - 2,column(1).size()));
	    // One legal move leaves the points at -1.
	    assertEquals(-1,G.points);
	    drag(card("C08"),410,300);		// run of two onto H09
	    assertEquals(list("H09 C08 D07"),column(2).subList(column(2).size() - 3,column(2).size()));
	    drag(card("S10"),135,15);		// to a work cell
	    assertEquals(card("S10"),G.work[0]);
	    // S10 takes the first work cell, so three of the four remain free.
	    assertEquals(3,G.freeWorks);
	});
    }

    // by the system's mouse: a dialog opened and closed leaves no press behind in the main window
    @Test
    void theFirstDragAfterADialogMovesTheCardDragged() throws Exception
    {
	startPlay();
	// The system Robot moves the real pointer, so the press, moves and release go through the
	// platform rather than synthetic events, and every position is taken in screen coordinates.
	Robot robot = fx(() -> new Robot());
	Point2D from = fx(() -> card("S10").localToScreen(40,80));
	Point2D to = fx(() -> M.B.localToScreen(M.B.workX + 40,M.B.workY + 40));
	fx(() -> robot.mouseMove(M.statBtn.localToScreen(20,20)));
	fx(() -> robot.mouseClick(MouseButton.PRIMARY));
	// Waits until the statistics dialog is actually showing before it is hidden.
	waitFor(() -> M.statDlg != null && M.statDlg.isShowing());
	fx(() -> M.statDlg.hide());
	fx(() -> {
	    robot.mouseMove(from);
	    robot.mousePress(MouseButton.PRIMARY);
	});
	for (int i=1; i<=10; i++)		// across the columns at its left
	{
	    // Each step goes i/10 of the way from S10 to the work cell, from 0.1 up to 1.0, with a 20
	    // ms pause between steps.
	    Point2D p = from.add(to.subtract(from).multiply(i / 10.0));
	    fx(() -> robot.mouseMove(p));
	    Thread.sleep(20);
	}
	fx(() -> robot.mouseRelease(MouseButton.PRIMARY));
	waitFor(() -> G.work[0] == card("S10"));
	// D07 stays at column 3's x, so only S10 moved with the press.
	fx(() -> assertEquals(M.B.mx[3],card("D07").getLayoutX()));
    }

    @Test
    void theDumpButtonTakesTheDueCardsWhenAutoRemoveIsOff() throws Exception
    {
	writeCfg(0,false);
	writeGame("","- - - -","H01","S06");
	start();
	fx(() -> {
	    assertTrue(M.B.btnDump.isVisible());
	    // H01 raises the first pile's value from 0 to 1, and 52 − 1 = 51 cards remain.
	    assertEquals(0,G.dumpValue[0]);
	    press(M.B.btnDump);
	    assertEquals(1,G.dumpValue[0]);
	    assertEquals(51,G.cardsLeft);
	});
	// Waits outside fx for both the heap mark and the card reaching dumpX, because the position
	// may change after the press returns.
	waitFor(() -> card("H01").heap == 'D' && card("H01").getLayoutX() == M.B.dumpX);
    }

    @Test
    void markersShowMovableColumnsAndTargets() throws Exception
    {
	startPlay();
	fx(() -> {
	    // Column 0 is marked movable from the start; pressing H05 then marks column 1 (S06) as a
	    // target but not column 2 (H09), in step with droppable.
	    assertTrue(M.B.marker1[0].isVisible());
	    press(card("H05"));
	    assertTrue(M.B.marker2[1].isVisible());
	    assertFalse(M.B.marker2[2].isVisible());
	    assertTrue(G.droppable[1] && ! G.droppable[2]);
	});
    }

    @Test
    void rightClickShowsTheCardInTheMessageLine() throws Exception
    {
	startPlay();
	fx(() -> {
	    Card c = card("H05");
	    mouse(c,MouseEvent.MOUSE_PRESSED,MouseButton.SECONDARY,c.getLayoutX() + 5,c.getLayoutY() + 5);
	    // The expected text gives the short name H5, without the padding zero.
	    assertEquals("card H5: heap=C col=0 moveable=true",M.message.getText());
	});
    }

    @Test
    void navigationUndoesAndRedoesLinkedMoves() throws Exception
    {
	startPlay();
	fx(() -> {
	    NavPanel nav = M.navPanel;
	    List<String> col3 = column(3);
	    drag(card("C08"),410,300);		// two linked moves
	    click(nav.markBtn);
	    drag(card("H05"),300,300);
	    // Moves count from 0: the run takes moves 0 and 1, H05 is move 2, and -1 means no move.
	    assertEquals(2,G.moveNr);
	    click(nav.backBtn);
	    assertEquals("H05",column(0).get(column(0).size() - 1));
	    click(nav.backBtn);			// the whole run goes back
	    assertEquals(col3,column(3));
	    assertEquals(-1,G.moveNr);
	    assertFalse(nav.backBtn.isVisible());
	    assertTrue(nav.forwardBtn.isVisible());
	    click(nav.forwardBtn);
	    assertEquals(list("H09 C08 D07"),column(2).subList(column(2).size() - 3,column(2).size()));
	    // Resume replays up to the last move, 2, and hides the forward button.
	    click(nav.resumeBtn);
	    assertEquals(2,G.moveNr);
	    assertFalse(nav.forwardBtn.isVisible());
	    // Go-to-mark returns to move 1, where the mark was set after the run, so H05 is back in
	    // column 0.
	    click(nav.gomarkBtn);
	    assertEquals(1,G.moveNr);
	    assertEquals("H05",column(0).get(column(0).size() - 1));
	    // Reset undoes every move, back to -1.
	    click(nav.resetBtn);
	    assertEquals(col3,column(3));
	    assertEquals(-1,G.moveNr);
	});
    }

    @Test
    void aWonGameIsRecorded() throws Exception
    {
	// Builds the 51 card names other than D13, such as H01 … D12, each with a leading space that
	// trim drops.
	String dump = "";
	for (String s : new String[] {"H","S","C","D"})
	    for (int v=1; v<=13; v++)
		if (! (s + v).equals("D13"))
		    dump += String.format(" %s%02d",s,v);
	writeGame(dump.trim(),"- - - -","D13");	// the king goes by itself
	start();
	waitFor(() -> M.newBtn.isVisible());
	fx(() -> {
	    assertEquals(1,G.wins);
	    // A win appends "1" to wlTrend, while the quit test below expects a loss to append "0".
	    assertEquals("1",G.wlTrend);
	    assertTrue(M.message.getText().startsWith(M.T.get(8)));
	    assertFalse(M.navPanel.isVisible());
	});
    }

    @Test
    void aGameWithNoMoveLeftIsLost() throws Exception
    {
	// The four work cells hold kings and the eight columns hold single hearts 2 to 9, so nothing
	// can move and the game is lost without any input.
	writeGame("","H13 S13 C13 D13","H02","H03","H04","H05","H06","H07","H08","H09");
	start();
	waitFor(() -> M.newBtn.isVisible());
	fx(() -> {
	    assertEquals(Game.GAMEOVER,G.game_state);
	    assertEquals(1,G.losses);
	    // A single loss sets the streak to -1.
	    assertEquals(-1,G.currStreak);
	    assertTrue(M.message.getText().startsWith(M.T.get(9)));
	});
    }

    @Test
    void quitEndsTheGameAsALossAndStatisticsCanBeReset() throws Exception
    {
	startPlay();
	fx(() -> {
	    click(M.quitBtn);
	    assertEquals(1,G.losses);
	    assertEquals("0",G.wlTrend);
	    assertEquals(Game.GAMEOVER,G.game_state);
	    click(M.statBtn);
	    assertTrue(M.statDlg.isShowing());
	    // After the single loss, the figures are expected to read 1 and 0 %, with one trend entry.
	    assertEquals("1",M.statDlg.figures[6].getText());
	    assertEquals("0 %",M.statDlg.figures[7].getText());
	    assertEquals(1,M.statDlg.trend.getChildren().size());
	    answer(M.T.get(18));		// No: kept
	    press(M.statDlg.resetBtn);
	    assertEquals(1,G.losses);
	    // Each reply is set before reset is pressed, since reset asks for confirmation.
	    answer(M.T.get(17));
	    press(M.statDlg.resetBtn);
	    assertEquals(0,G.losses);
	    assertEquals("",G.wlTrend);
	    assertEquals("0",M.statDlg.figures[6].getText());
	    assertEquals(0,M.statDlg.trend.getChildren().size());
	});
    }

    @Test
    void aboutMovesItsCardsAndItsHelpButtonOpensTheHelp() throws Exception
    {
	start();
	fx(() -> click(M.aboutBtn));
	// Records the card positions p so they can be compared after the 200 ms pause.
	String places = fx(() -> java.util.Arrays.toString(M.aboutDlg.p));
	Thread.sleep(200);
	fx(() -> {
	    assertTrue(M.aboutDlg.isShowing());
	    assertNotEquals(places,java.util.Arrays.toString(M.aboutDlg.p));
	    press(M.aboutDlg.helpBtn);
	    assertFalse(M.aboutDlg.isShowing());
	    assertTrue(M.help.isShowing());
	    assertEquals("FreeFX Help",M.help.getTitle());
	});
    }

    @Test
    void soundsPlayOrAreSilentWithoutADevice() throws Exception
    {
	start();
	for (String type : G.sTypes)
	    assertTrue(new File("res/sounds/" + type + ".wav").exists(),type);
	// With the second argument true, the thread returned by play is expected to have finished by
	// the time play returns.
	Thread t = G.sound.play(Game.S_CARD,true,G.volume);
	assertFalse(t.isAlive());
    }

    @Test
    void keyTSwitchesTestModeAndPrintsTheBoard() throws Exception
    {
	startPlay();
	PrintStream out = System.out;
	ByteArrayOutputStream buf = new ByteArrayOutputStream();
	// Output goes to a buffer with auto-flush, and the finally restores System.out even if firing
	// the key throws.
	System.setOut(new PrintStream(buf,true));
	try {
	    fx(() -> Event.fireEvent(stage.getScene(),new KeyEvent(KeyEvent.KEY_PRESSED,"t","t",
								   KeyCode.T,false,false,false,false)));
	}
	finally {
	    System.setOut(out);
	}
	assertTrue(G.test);
	// No move has been made yet, so the printed board shows column 0 and an empty move list.
	assertTrue(buf.toString().contains("col=0"),buf.toString());
	assertTrue(buf.toString().contains("moveList size=0"),buf.toString());
    }

} // class PlayTest
