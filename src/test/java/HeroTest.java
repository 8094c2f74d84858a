/*
 * Steers the hero with the keypad through the emulator: 4 and 6 walk while held and stop on
 * release, 2 jumps straight up, and 1 and 3 leap left and right. Facing is 1 for left and 0 for
 * right.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HeroTest {

    @Test
    public void walksAndStopsOnReleaseJumpsAndLeaps() {
        Driver.newGame();
        Actor hero = Driver.game.hero;
        // The starting height is taken with restingY, since a single read of posY may fall inside
        // a tick's drop.
        int x = hero.posX, y = restingY();

        walk(Canvas.KEY_NUM4);
        assertTrue(hero.posX < x);
        assertEquals(1, hero.facing);
        x = hero.posX;
        Driver.pause(300);
        assertEquals(x, hero.posX);
        walk(Canvas.KEY_NUM6);
        assertTrue(hero.posX > x);
        assertEquals(0, hero.facing);

        x = hero.posX;
        Driver.tap(Canvas.KEY_NUM2);
        assertEquals(2, hero.state);
        land();
        // After the jump the hero comes to rest six tiles above where he began.
        assertEquals(y - 6 * GameCanvas.move, restingY());

        Driver.tap(Canvas.KEY_NUM1);
        assertEquals(3, hero.state);
        assertEquals(1, hero.facing);
        land();
        assertTrue(hero.posX < x);
        x = hero.posX;
        Driver.tap(Canvas.KEY_NUM3);
        assertEquals(0, hero.facing);
        land();
        assertTrue(hero.posX > x);
    }

    /** Gravity lowers the hero a tile in each tick before collide sets him back, so rest is the least y of a tick. */
    private static int restingY() {
        int y = Integer.MAX_VALUE;
        // Thirty samples 5 ms apart span several ticks, so the minimum catches posY after collide
        // has set it back.
        for (int i = 0; i < 30; i++) {
            y = Math.min(y, Driver.game.hero.posY);
            Driver.pause(5);
        }
        return y;
    }

    private static void land() {
        Driver.await("the landing", () -> Driver.game.hero.state == 0);
        // The extra 300 ms let the landing settle before the next key or position read.
        Driver.pause(300);
    }

    private static void walk(int key) {
        Actor hero = Driver.game.hero;
        int x = hero.posX;
        Driver.game.keyPressed(key);
        assertEquals(1, hero.state);
        // keyPressed must set state 1 itself, before any tick; the key is then held until the hero
        // has moved at least 8 pixels.
        Driver.await("a step", () -> Math.abs(hero.posX - x) >= 8);
        Driver.game.keyReleased(key);
        Driver.await("the stop", () -> hero.state == 0);
    }
}
