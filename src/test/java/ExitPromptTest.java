/*
 * Checks BACK on the main menu. The first BACK raises exitPrompt; 8 then SELECT picks No, so the
 * menu stays at state 4 under the same MIDlet. A second BACK starts with exitChoice 0, and SELECT
 * on it ends the MIDlet, which shows as MIDletBridge reporting another current MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitPromptTest {

    @Test
    public void noStaysAndYesDestroysTheMidlet() {
        Driver.toMainMenu();
        GameCanvas game = Driver.game;
        Driver.tap(Driver.BACK);
        assertTrue(game.exitPrompt);
        Driver.tap(Canvas.KEY_NUM8);
        Driver.tap(Driver.SELECT);
        assertFalse(game.exitPrompt);
        assertEquals(4, Menu.state);
        assertSame(Driver.menu, MIDletBridge.getCurrentMIDlet());

        Driver.tap(Driver.BACK);
        assertEquals(0, game.exitChoice);
        Driver.tap(Driver.SELECT);
        Driver.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Driver.menu);
        assertNotSame(Driver.menu, MIDletBridge.getCurrentMIDlet());
    }
}
