/*
 * During play, SELECT opens the pause menu. The test toggles sound twice, backs out of the exit
 * prompt, resumes, and checks that showing another Displayable pauses the game. Finally it exits
 * to the main menu through the prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseMenuTest {

    @Test
    public void resumesTogglesSoundAsksBeforeExitAndPausesWhenHidden() {
        Driver.newGame();
        GameCanvas game = Driver.game;
        Driver.tap(Driver.SELECT);
        assertTrue(game.paused);
        Driver.tap(Canvas.KEY_NUM8);
        Driver.tap(Driver.SELECT);
        assertTrue(Driver.menu.soundOn);
        Driver.tap(Driver.SELECT);
        assertFalse(Driver.menu.soundOn);
        Driver.tap(Canvas.KEY_NUM8);
        Driver.tap(Driver.SELECT);
        // BACK closes the prompt but keeps the pause menu open, with its index reset to 0, so the
        // next SELECT resumes.
        assertTrue(game.exitGamePrompt);
        Driver.tap(Driver.BACK);
        assertFalse(game.exitGamePrompt);
        assertTrue(game.paused);
        assertEquals(0, game.pauseMenuIndex);
        Driver.tap(Driver.SELECT);
        assertFalse(game.paused);

        // Showing a Form in place of the canvas, as an incoming call would, is expected to pause
        // the game. The canvas is then shown again and awaited before any key is sent.
        Driver.menu.display.setCurrent(new Form("Call"));
        Driver.await("the pause menu", () -> game.paused);
        Driver.menu.display.setCurrent(game);
        Driver.await("the game", () -> !game.hidden);
        Driver.tap(Driver.SELECT);
        assertFalse(game.paused);

        Driver.tap(Driver.SELECT);
        // Pressing 2 from index 0 wraps to 2, the exit item. The second SELECT accepts the prompt.
        Driver.tap(Canvas.KEY_NUM2);
        assertEquals(2, game.pauseMenuIndex);
        Driver.tap(Driver.SELECT);
        Driver.tap(Driver.SELECT);
        assertFalse(game.exitGamePrompt);
        assertEquals(4, Menu.state);
    }
}
