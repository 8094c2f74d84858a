import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SynopsisTest {

    @Test
    public void fiveOpensItUpAndDownScrollItAndFiveOnItsLastLineLeaves() {
        Driver.start();
        Driver.await("the sound prompt", () -> Menu.state == 2);
        // SELECT answers the sound prompt with its starting choice, moving on to the title.
        Driver.tap(Driver.SELECT);
        Driver.tap(Driver.FIVE);
        assertEquals(11, Menu.state);
        final int last = GameCanvas.synopsisLines.length - 1;
        GameCanvas game = Driver.game;
        // Alone the synopsis takes three ticks a line; held down it gets there in a third of that.
        long start = System.currentTimeMillis();
        game.keyPressed(Canvas.KEY_NUM8);
        Driver.await("the last line", () -> game.synopsisLine == last);
        game.keyReleased(Canvas.KEY_NUM8);
        assertTrue(System.currentTimeMillis() - start < 1500);
        game.keyPressed(Canvas.KEY_NUM2);
        Driver.await("the first line", () -> game.synopsisLine == 0);
        game.keyReleased(Canvas.KEY_NUM2);
        // Away from the last line, 5 keeps the synopsis open, and it goes on scrolling down
        // unaided.
        Driver.tap(Driver.FIVE);
        assertEquals(11, Menu.state);
        Driver.await("the last line", () -> game.synopsisLine == last);
        Driver.tap(Driver.FIVE);
        assertEquals(4, Menu.state);
    }
}
