/*
 * Drives one running level through the emulator and stages each encounter by resetting an existing
 * npc slot next to the hero. Each hint banner is answered with 5, then the test waits on the
 * cutscene, dialogue or photo flags. Mood starts at 50, so each effect shows as a step: +10 for
 * the fan, -15 for the interview and -15 for the photo.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncountersTest {

    @Test
    public void fansAddMoodReportersInterviewAndPhotographersCostMood() {
        Driver.newGame();
        GameCanvas game = Driver.game;
        Actor hero = game.hero;

        GameCanvas.mood = 50;
        // The fan is placed 20 pixels ahead; its hint is banner index 0.
        game.npcs[9].reset(hero.posX + 20, hero.posY, 2);
        Driver.await("the fan hint", () -> GameCanvas.bannerShown);
        assertEquals(0, GameCanvas.bannerIndex);
        Driver.tap(Driver.FIVE);
        Driver.await("the autograph", () -> game.fansWooed == 1 && !game.cutsceneActive);
        assertEquals(60, GameCanvas.mood);

        Actor reporter = game.npcs[5];
        reporter.reset(hero.posX + 40, hero.posY, 1);
        Driver.await("the reporter hint", () -> GameCanvas.bannerShown);
        Driver.tap(Driver.FIVE);
        // The interview shows at cutsceneStage 2. SELECT advances dialogueStep to 1, BACK moves to
        // stage 3, and the cutscene then closes.
        Driver.await("the interview", () -> game.cutsceneActive && game.cutsceneStage == 2);
        Driver.tap(Driver.SELECT);
        assertEquals(1, game.dialogueStep);
        Driver.tap(Driver.BACK);
        assertEquals(3, game.cutsceneStage);
        Driver.await("the end of the interview", () -> !game.cutsceneActive);
        assertEquals(45, GameCanvas.mood);
        // The reporter is sent 300 pixels away so it plays no part in the photo scenes below.
        reporter.reset(hero.posX + 300, hero.posY, 1);

        game.npcs[0].reset(hero.posX + 8, hero.posY, 0);
        Driver.await("the photographer hint", () -> GameCanvas.bannerShown);
        Driver.tap(Driver.FIVE);
        Driver.await("the photo", () -> game.photoFlash);
        Driver.await("the end of the photo", () -> !game.photoFlash);
        assertEquals(30, GameCanvas.mood);
        assertEquals(0, hero.state);

        // Up on a floor, a second photographer more than two tiles off lets the hero go once the
        // photo has freed the chase, before the photo ends.
        hero.posY = 26 * GameCanvas.move;
        // The first photographer, 8 pixels off, holds the hero in state 6 under the flash. The
        // second is placed only after that, so the hero is seen returning to state 0 while
        // photoFlash is still set.
        game.npcs[2].reset(hero.posX + 8, hero.posY, 0);
        Driver.await("the second photo", () -> game.photoFlash && hero.state == 6);
        game.npcs[3].reset(hero.posX - 20, hero.posY, 0);
        Driver.await("the hero let go", () -> hero.state == 0 && game.photoFlash);
    }
}
