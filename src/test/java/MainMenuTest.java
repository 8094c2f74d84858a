/*
 * Checks the main menu keys. Pressing 8 steps down through 1, 2, 3 and then 5, skipping 4, and
 * wraps to 0. Two presses of 2 from 0 go to 5 and then 3. Index 3 is the sound item: SELECT
 * toggles soundOn, which starts off because toMainMenu answers the sound prompt No.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void upAndDownSkipIndexFourAndTheSoundItemToggles() {
        Driver.toMainMenu();
        GameCanvas game = Driver.game;
        assertEquals(0, game.selectedIndex);
        int[] down = {1, 2, 3, 5, 0};
        for (int i = 0; i < down.length; i++) {
            Driver.tap(Canvas.KEY_NUM8);
            assertEquals(down[i], game.selectedIndex);
        }
        Driver.tap(Canvas.KEY_NUM2);
        Driver.tap(Canvas.KEY_NUM2);
        assertEquals(3, game.selectedIndex);
        assertFalse(Driver.menu.soundOn);
        Driver.tap(Driver.SELECT);
        assertTrue(Driver.menu.soundOn);
        Driver.tap(Driver.SELECT);
        assertFalse(Driver.menu.soundOn);
    }
}
