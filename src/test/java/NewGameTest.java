import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void loadsToAHundredPercentShowsTheIntroAndFiveStartsPlay() {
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
    }
}
