/*
 * Checks that each setting in the settings dialog acts at once on the main window and on open
 * dialogs, and that the choices survive an exit and a restart. The last test writes a config with
 * auto-remove off and checks which cards count as movable toward the piles.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

//
// The settings dialog, and the dump rules that auto-remove off leaves to the player
//
class SettingsTest extends FxTest
{
    /**
     * Clicks the settings button and returns the dialog it produced.
     */
    DialogSettings open() throws Exception
    {
	fx(() -> click(M.settingsBtn));
	return M.settingsDlg;
    }

    @Test
    void languageRelabelsTheMainWindowAndTheDialogs() throws Exception
    {
	start();
	fx(() -> {
	    // The statistics dialog is opened and hidden first, so that it exists to be relabelled.
	    click(M.statBtn);
	    M.statDlg.hide();
	});
	DialogSettings d = open();
	fx(() -> {
	    // langBtn[1] selects language 1, whose texts come from the swedish array.
	    d.langBtn[1].fire();
	    assertEquals(1,G.lang);
	    assertEquals(M.T.swedish[64],M.scorePanel.txt1.getText());
	    assertEquals(M.T.swedish[44],M.statDlg.lblA.getText());
	    assertEquals(M.T.swedish[26],d.getTitle());
	    assertEquals(M.T.swedish[30],d.removeBox.getText());
	    assertSame(M.quitImg[1],M.quitBtn.getImage());
	});
    }

    @Test
    void deckBackAndBackgroundChangeAtOnceAndAreKept() throws Exception
    {
	start();
	DialogSettings d = open();
	fx(() -> {
	    press(d.images.getChildren().get(1));	// deck_02
	    press(d.images.getChildren().get(3));	// B01
	    press(d.images.getChildren().get(6));	// bg3
	    // Each toggle is fired once; after the restart, mark2sw and removesw are expected off and
	    // soundsw on.
	    d.mark2Box.fire();
	    d.soundBox.fire();
	    d.removeBox.fire();
	    assertTrue(M.B.btnDump.isVisible());
	    Card c = card("S01");
	    assertSame(G.backside,c.getImage());
	    assertTrue(G.backside.getUrl().endsWith("backs/B01.png"));
	    assertTrue(c.icon.getUrl().endsWith("deck_02/S01.png"));
	    assertEquals(3,G.bgnr);
	    assertTrue(M.getBackground().getImages().get(0).getImage().getUrl().endsWith("bg3.jpg"));
	    // Exiting and starting again checks that the choices were stored, not just applied.
	    M.exit();
	});
	start();
	fx(() -> {
	    assertEquals("deck_02",G.deckName);
	    assertEquals("B01",G.backName);
	    assertEquals(3,G.bgnr);
	    assertFalse(G.mark2sw || G.removesw);
	    assertTrue(G.soundsw);
	    assertTrue(M.B.btnDump.isVisible());
	    click(M.newBtn);
	});
	waitFor(() -> G.game_state == Game.PLAYING);
	// A new deal still draws its faces from deck_02.
	fx(() -> assertTrue(card("S01").getImage().getUrl().endsWith("deck_02/S01.png")));
    }

    // a diamond due on its pile is a move; so is a dump card that fits a column
    @Test
    void withAutoRemoveOffCardsGoToTheirPilesByHand() throws Exception
    {
	writeCfg(0,false);
	writeGame("H01 H02 H03 H04 D01","H13 S13 C13 D13","D02","S05","S06","S07","S08","S09","S10",
		  "S11");
	start();
	fx(() -> {
	    assertTrue(M.B.btnDump.isVisible());
	    assertTrue(card("D02").movable);
	    assertFalse(card("D01").movable);	// no free work cell, no column
	    // Pile 3 lies at dumpX + 3 × workdX, and D01 already there makes its value 2 once D02
	    // lands.
	    drag(card("D02"),M.B.dumpX + 3 * M.B.workdX,M.B.workY);
	    assertEquals(2,G.dumpValue[3]);
	});
	Thread.sleep(800);			// a lost game would be over by now
	fx(() -> {
	    assertEquals(Game.PLAYING,G.game_state);
	    assertTrue(card("H04").movable);	// onto S05
	});
    }

} // class SettingsTest
