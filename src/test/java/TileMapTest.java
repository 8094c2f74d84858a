/*
 * Tests TileMap's drawing and floor collision against a floor row of tiles set up fresh before
 * each test, using actors placed at column x 40. One test captures where drawMap draws a tile for
 * a scrolled view. The others check how collide moves an actor's posY depending on its kind, its
 * state and the floor's flag value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class TileMapTest {

    private final TileMap map = new TileMap();

    /** A full-width floor on row 20, whose top is at y 160. */
    @Before
    public void floorOnRowTwenty() {
        // mapFlags is static, so it is rebuilt here so that no test sees another test's changes.
        TileMap.mapFlags = new byte[54][64];
        for (int c = 0; c < 64; c++) {
            TileMap.mapFlags[20][c] = 1;
        }
    }

    private static Actor actor(int kind, int y) {
        Actor actor = new Actor(16, 24, 0);
        actor.reset(40, y, kind);
        return actor;
    }

    @Test
    public void aColumnIsDrawnAtItsOwnPlaceOnceTheViewScrollsPastTheFirst() {
        TileMap.mapTiles = new byte[54][64];
        TileMap.mapTiles[0][2] = 1;
        map.tileImages[0] = new Image();
        map.viewX = 13;
        map.viewY = 0;
        // A one-element array lets the anonymous Graphics record the x it was given.
        final int[] drawnAt = {-1};
        map.drawMap(new Graphics() {
            public void drawImage(Image image, int x, int y, int anchor) {
                drawnAt[0] = x;
            }
        });
        // Column 2 starts at x 16, and the view is 13 pixels in, so the tile is drawn at x 3.
        assertEquals(2 * 8 - 13, drawnAt[0]);
    }

    @Test
    public void feetSunkInTheFloorAreSnappedOntoItFansOnePixelLower() {
        Actor hero = new Actor(16, 24, 0);
        hero.posX = 40;
        hero.posY = 144;
        assertTrue(map.collide(hero));
        // The top of the floor is at y 160 and the actor is 24 high, so its feet rest at y 136.
        assertEquals(136, hero.posY);
        assertFalse(hero.blockedLeft);

        Actor fan = actor(2, 144);
        assertTrue(map.collide(fan));
        assertEquals(137, fan.posY);

        Actor reporter = actor(1, 150);
        reporter.state = 1;
        assertTrue(map.collide(reporter));
        assertEquals(136, reporter.posY);
        assertEquals(136, reporter.lastY);
    }

    @Test
    public void jumpsAndPassableTilesAreNotSnappedAndAKnockedHeroIsLifted() {
        Actor hero = new Actor(16, 24, 0);
        hero.posX = 40;
        hero.posY = 144;
        hero.state = 2;
        assertFalse(map.collide(hero));
        assertEquals(144, hero.posY);

        hero.state = 4;
        // With state 4, a posY of 152 is expected to end at 144, eight pixels higher.
        hero.posY = 152;
        assertTrue(map.collide(hero));
        assertEquals(144, hero.posY);

        hero.state = 0;
        for (int c = 0; c < 64; c++) {
            // With flag 15 on every cell of the floor row, collide reports no hit and leaves posY
            // alone.
            TileMap.mapFlags[20][c] = 15;
        }
        assertFalse(map.collide(hero));
        assertEquals(144, hero.posY);
    }
}
