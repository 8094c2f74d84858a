/*
 * Opens High Scores from the main menu (two steps down, index 2) and reads the canvas's copy of
 * the table in hsNames and temp. The table is empty at first. After three addScore calls it is
 * sorted highest first, with unused slots left null and 0. BACK returns to state 4 each time.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HighScoreScreenTest {

    @Test
    public void showsTheStoredTableHighestFirstAndBackReturns() {
        Driver.toMainMenu();
        GameCanvas game = Driver.game;
        Driver.tap(Canvas.KEY_NUM8);
        Driver.tap(Canvas.KEY_NUM8);
        Driver.tap(Driver.SELECT);
        assertEquals(8, Menu.state);
        Driver.pause(300);
        assertNull(game.hsNames[0]);
        Driver.tap(Driver.BACK);
        assertEquals(4, Menu.state);

        Driver.menu.highScores.addScore("ann", 10);
        Driver.menu.highScores.addScore("bob", 30);
        Driver.menu.highScores.addScore("cy", 20);
        Driver.tap(Driver.SELECT);
        // The table is awaited rather than asserted at once, since it may fill after the tap
        // returns.
        Driver.await("the table", () -> game.hsNames[0] != null);
        assertArrayEquals(new String[] {"bob", "cy", "ann", null, null}, game.hsNames);
        assertArrayEquals(new int[] {30, 20, 10, 0, 0}, game.temp);
        Driver.tap(Driver.BACK);
        assertEquals(4, Menu.state);
    }
}
