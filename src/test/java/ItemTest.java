/*
 * Checks Item.collides for a 12 by 12 item against a 16 by 24 hero at (100, 200). It covers the
 * overlap rule and the one-shot hint events of types 3 and 4, which write GameCanvas statics.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemTest {

    private final Actor hero = new Actor(16, 24, 0);
    private final Item item = new Item(12, 12, 0);

    public ItemTest() {
        hero.posX = 100;
        hero.posY = 200;
    }

    @Test
    public void anOverlapOrAnEqualXCountsButTouchingEdgesDoNot() {
        // peelHint is set to -1 so the hint branch stays quiet. At x 110 and x 100 the hero's span
        // 100..116 overlaps the item; at 116 only the edges touch. At y 225 the item lies below
        // the hero's 200..224.
        GameCanvas.peelHint = -1;
        item.place(110, 210, 3);
        assertTrue(item.collides(hero));
        item.place(116, 210, 3);
        assertFalse(item.collides(hero));
        item.place(100, 210, 3);
        assertTrue(item.collides(hero));
        item.place(110, 225, 3);
        assertFalse(item.collides(hero));
    }

    @Test
    public void theFirstPeelAndTheFirstPauseButtonEachShowTheirHintOnce() {
        hero.state = 1;
        // At (130, 205) the item is within the trigger band (|5| ≤ 8 and |30| ≤ 32) but 30 pixels
        // from any overlap. So collides returns false, yet it shows banner 10 and stops the
        // walking hero.
        item.place(130, 205, 3);
        assertFalse(item.collides(hero));
        assertTrue(GameCanvas.bannerShown);
        assertEquals(10, GameCanvas.bannerIndex);
        assertEquals(0, hero.state);

        GameCanvas.bannerShown = false;
        // A second touch finds peelHint already set to -1, so neither the banner nor the hero's
        // state changes.
        hero.state = 1;
        item.collides(hero);
        assertFalse(GameCanvas.bannerShown);
        assertEquals(1, hero.state);

        item.place(130, 205, 4);
        item.collides(hero);
        assertTrue(GameCanvas.bannerShown);
        assertEquals(6, GameCanvas.bannerIndex);
        assertEquals(-1, GameCanvas.pauseHint);
    }
}
