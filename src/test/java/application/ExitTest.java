/*
 * Tests of leaving and restarting the program: Cancel and Yes at the exit question, resuming a
 * saved game with its board, game number and points, sending a due work-cell card to its pile on
 * resume, and reading and rewriting the settings file.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

//
// Exit with the save question, the settings file, and resuming a saved game
//
class ExitTest extends FxTest
{
    /**
     * Lists the eight columns, then one more list with the four work cells, '-' for empty,
     * followed by the dump cards, so two boards compare with equals.
     */
    List<List<String>> board()
    {
	List<List<String>> b = new ArrayList<>();
	for (int c=0; c<8; c++)
	    b.add(column(c));
	List<String> other = new ArrayList<>();
	for (Card w : G.work)
	    other.add(w == null ? "-" : w.cval);
	for (Card d : G.dump)
	    other.add(d.cval);
	b.add(other);
	return b;
    }

    @Test
    void exitWithYesSavesTheGameAndTheNextStartResumesIt() throws Exception
    {
	writeGame("H01","- - - -","H05","S06","H09","C08 D07","S10");
	start();
	int points[] = new int[1];
	List<List<String>> before = fx(() -> {
	    drag(card("H05"),300,300);		// onto S06
	    drag(card("S10"),135,15);		// to a work cell
	    points[0] = G.points;
	    // answer queues a click on the button with that text, which runs once the exit alert is
	    // showing.
	    answer(M.T.get(19));		// Cancel: nothing happens
	    click(M.exitBtn);
	    assertTrue(stage.isShowing());
	    answer(M.T.get(17));		// Yes
	    click(M.exitBtn);
	    assertFalse(stage.isShowing());
	    assertTrue(G.exitDone);
	    return board();
	});
	assertTrue(new File("FreeFX.game").exists());
	assertTrue(new File("FreeFX.cfg").exists());
	// A second start on the same files must restore the saved position and delete FreeFX.game.
	start();
	fx(() -> {
	    assertEquals(Game.PLAYING,G.game_state);
	    assertEquals(before,board());
	    assertEquals(4711,G.gamenr);
	    assertEquals("4711",M.scorePanel.gamenr.getText());
	    assertEquals(1,G.dumpValue[0]);
	    assertEquals(3,G.freeWorks);
	    assertEquals(-2,points[0]);		// a point for each move
	    assertEquals(points[0],G.points);	// and it is kept in the score
	});
	assertFalse(new File("FreeFX.game").exists());
    }

    @Test
    void aResumedGameSendsADueWorkCardToItsPile() throws Exception
    {
	// H01 is on the dump and H02 waits in a work cell, so the restart should move H02 to its pile
	// and free all four cells.
	writeGame("H01","H02 - - -","H05","S06");
	start();
	waitFor(() -> G.game_state == Game.PLAYING);
	waitFor(() -> card("H02").heap == 'D');
	fx(() -> assertEquals(4,G.freeWorks));
    }

    @Test
    void settingsAreReadAtStartAndWrittenOnExit() throws Exception
    {
	// Language 1 and background 2 with mark1, remove and sound off; the exit must write back the
	// same lines except the window position, now 200,150.
	write("FreeFX.cfg",1,"10;900;3;4;2;3;-1",0,-12.5,2,0,1,0,"deck_02","B01","120,90","1100");
	start();
	fx(() -> {
	    assertEquals(1,G.lang);
	    assertEquals(M.T.swedish[64],M.scorePanel.txt1.getText());
	    assertEquals(900,G.highScore);
	    assertEquals("1100",G.wlTrend);
	    assertFalse(G.mark1sw || G.removesw || G.soundsw);
	    assertEquals(2,G.bgnr);
	    assertEquals(120,stage.getX());
	    assertEquals(90,stage.getY());
	    stage.setX(200);
	    stage.setY(150);
	    M.exit();				// no game in play: no question
	    assertFalse(stage.isShowing());
	});
	assertEquals(List.of("1","10;900;3;4;2;3;-1","0","-12.5","2","0","1","0","deck_02","B01",
			     "200,150","1100"),Files.readAllLines(Path.of("FreeFX.cfg")));
	assertFalse(new File("FreeFX.game").exists());
    }

} // class ExitTest
