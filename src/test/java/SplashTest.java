/*
 * The splash (state 1) shows at start, gives way to the sound prompt, and the prompt then stays
 * for a second without input.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SplashTest {

    @Test
    public void splashGivesWayToTheSoundPromptAlone() {
        Driver.start();
        assertEquals(1, Menu.state);
        Driver.await("the sound prompt", () -> Menu.state == 2);
        Driver.pause(1000);
        assertEquals(2, Menu.state);
    }
}
