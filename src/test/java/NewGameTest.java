/*
 * Starts a game from the main menu and checks loading and the level 1 intro: the loading count
 * reaches its fraction, the intro overlay shows (endState 0) with 8 fans to woo and 25 npcs, and 5
 * closes it. The test then calls the archive methods by reflection and loads one image through a
 * stream that returns at most one byte per bulk read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void loadsToAHundredPercentShowsTheIntroAndFiveStartsPlay() throws Exception {
        Driver.toMainMenu();
        GameCanvas game = Driver.game;
        Driver.tap(Driver.SELECT);
        Driver.await("play", () -> Menu.state == 9);
        assertEquals(GameCanvas.gameLoadingFraction, GameCanvas.gameLoadingCount);
        assertTrue(game.overlayActive);
        assertEquals(0, game.endState);
        assertEquals(8, game.fansToWoo);
        assertEquals(25, game.npcCount);
        Driver.await("the intro", () -> game.overlayStep >= 3);
        Driver.tap(Driver.FIVE);
        assertFalse(game.overlayActive);

        // An entry loads whole after a skip, from a stream that hands out a byte per read.
        Method loadArchive = GameCanvas.class.getDeclaredMethod("loadArchive", String.class);
        Method readImage = GameCanvas.class.getDeclaredMethod("readImage", int.class);
        loadArchive.setAccessible(true);
        readImage.setAccessible(true);
        loadArchive.invoke(game, "ingameRes");
        // The wrapper must go on after loadArchive, which sets archiveStream. Only read(byte[],
        // int, int) is capped; single-byte reads pass through unchanged.
        game.archiveStream = new FilterInputStream(game.archiveStream) {
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return super.read(buffer, offset, Math.min(length, 1));
            }
        };
        Image photographer = (Image) readImage.invoke(game, 1);
        assertEquals(42, photographer.getWidth());
        assertEquals(57, photographer.getHeight());
    }
}
