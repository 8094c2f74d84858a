/*
 * On the sound prompt (state 2), 8 and 2 move soundChoice between 1 and 0. SELECT on 0 turns sound
 * on and moves to the title (state 3).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SoundPromptTest {

    @Test
    public void upAndDownChooseAndSelectSetsTheSound() {
        Driver.start();
        Driver.await("the sound prompt", () -> Menu.state == 2);
        Driver.tap(Canvas.KEY_NUM8);
        assertEquals(1, Driver.game.soundChoice);
        Driver.tap(Canvas.KEY_NUM2);
        assertEquals(0, Driver.game.soundChoice);
        Driver.tap(Driver.SELECT);
        assertTrue(Driver.menu.soundOn);
        assertEquals(3, Menu.state);
    }
}
