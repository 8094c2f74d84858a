/*
 * Checks Actor.collide and Actor.animate on actors built directly rather than through the running
 * game. Each test places non-player actors on y 200 near a hero at x 100. It reads the result from
 * the actors' state fields and from GameCanvas statics such as chaseActive, bannerShown,
 * bannerIndex and the hint fields. Those statics are shared between tests, so the @Before method
 * resets the hero's position and the two flags the tests read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ActorTest {

    private final Actor hero = new Actor(16, 24, 0);

    @Before
    public void heroStandsAlone() {
        hero.posX = 100;
        hero.posY = 200;
        GameCanvas.chaseActive = false;
        GameCanvas.bannerShown = false;
    }

    /**
     * Builds an actor of the given kind on the hero's row (y 200). The tests below use kind 0 as
     * the photographer, 1 as the reporter and 2 as the fan.
     */
    private static Actor npc(int kind, int x) {
        Actor npc = new Actor(16, 24, 0);
        npc.reset(x, 200, kind);
        return npc;
    }

    @Test
    public void photographerHintsOnceThenShootsAndCoolsDownOutOfReach() {
        // This actor is 8 pixels right of the hero. While the hero is falling, the touch is
        // expected not to start a chase.
        Actor blind = npc(0, 108);
        hero.falling = true;
        blind.collide(hero);
        assertFalse(GameCanvas.chaseActive);
        hero.falling = false;

        // At 16 pixels off, the first collide only shows banner 4 and sets photoHint to -1. The
        // second collide shoots: the photographer goes to state 7, the hero to state 6, and
        // cooldown starts at cooldownMax.
        Actor photographer = npc(0, 116);
        photographer.collide(hero);
        assertTrue(GameCanvas.bannerShown);
        assertEquals(4, GameCanvas.bannerIndex);
        assertEquals(-1, GameCanvas.photoHint);
        assertEquals(0, photographer.state);
        photographer.collide(hero);
        assertEquals(7, photographer.state);
        assertEquals(6, hero.state);
        assertEquals(photographer.cooldownMax, photographer.cooldown);

        // Moving the hero to x 0 puts him out of reach. After cooldownMax calls the photographer
        // is back in state 0 with the chase still on, and one more call clears the chase.
        hero.posX = 0;
        for (int i = 0; i < photographer.cooldownMax; i++) {
            photographer.collide(hero);
        }
        assertEquals(0, photographer.state);
        assertTrue(GameCanvas.chaseActive);
        photographer.collide(hero);
        assertFalse(GameCanvas.chaseActive);
        // Out of reach again, it leaves alone a chase that another actor holds.
        GameCanvas.chaseActive = true;
        photographer.collide(hero);
        assertTrue(GameCanvas.chaseActive);
    }

    @Test
    public void aJumpThatEndsWithTheCameraPastTheHeroStepsTheCameraBackToHim() {
        // The hero is in state 2 but shows state 3's frames, is on the ground, and has cameraX 80
        // while the jump began at x 60. animate is expected to end the jump (state 0) and set
        // cameraX to 108.
        hero.state = 2;
        hero.frame = Actor.heroAnimStart[3];
        hero.onGround = true;
        hero.jumpStartX = 60;
        hero.cameraX = 80;
        hero.cameraY = 160;
        hero.jumpStartY = 200;
        hero.animate(true, new TileMap(), Actor.heroAnimStart, Actor.heroOffsetX, Actor.jumpOffsetY);
        assertEquals(0, hero.state);
        assertEquals(108, hero.cameraX);
    }

    @Test
    public void reporterNoticesWithinReachCatchesOnTouchAndFallsFarFromHome() {
        // runHint is set to -1 so no reporter banner shows. At x 200 (100 pixels off) the reporter
        // stays in state 0. At 160 it notices the hero: state 1, facing 1, chase on. At 110,
        // overlapping a walking hero, it catches him: state 8, hero set to 0, triggered set.
        GameCanvas.runHint = -1;
        Actor reporter = npc(1, 200);
        reporter.collide(hero);
        assertEquals(0, reporter.state);
        reporter.posX = 160;
        reporter.collide(hero);
        assertEquals(1, reporter.state);
        assertEquals(1, reporter.facing);
        assertTrue(GameCanvas.chaseActive);
        reporter.posX = 110;
        hero.state = 1;
        reporter.collide(hero);
        assertEquals(8, reporter.state);
        assertEquals(0, hero.state);
        assertTrue(reporter.triggered);

        // A chasing reporter moved more than maxFall past the x it was reset to is expected to go
        // to state 9 and drop the chase.
        Actor stray = npc(1, 300);
        stray.state = 1;
        stray.posX += stray.maxFall + 1;
        stray.collide(hero);
        assertEquals(9, stray.state);
        assertFalse(GameCanvas.chaseActive);
    }

    @Test
    public void fanHintsWithinThreeTilesThenIsWooedOnceOnOverlap() {
        // Mood starts at 50 so the +10 from wooing shows. At 20 pixels the first call gives the
        // fan hint and the second woos the fan: state 11, chase hidden. A third call leaves mood
        // at 60, so a fan is wooed only once.
        GameCanvas.mood = 50;
        Actor fan = npc(2, 120);
        fan.collide(hero);
        assertTrue(GameCanvas.bannerShown);
        assertEquals(-1, GameCanvas.fanHint);
        assertEquals(0, fan.state);
        fan.collide(hero);
        assertEquals(11, fan.state);
        assertEquals(60, GameCanvas.mood);
        assertTrue(GameCanvas.chaseHidden);
        assertTrue(fan.triggered);
        fan.collide(hero);
        assertEquals(60, GameCanvas.mood);
    }
}
