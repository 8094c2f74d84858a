public final class Hitbox {

    public static int hitMargin = 8;
    public boolean open, enabled, stuck, flipped;
    public int phase, type, startX, startY, x, y, width, height;

    public Hitbox(int w, int type, int h) {
        width = w;
        height = h;
        phase = 0;
    }

    public final void reset(int x, int y, int type) {
        this.type = type;
        startX = x;
        startY = y;
        this.x = x;
        this.y = y;
    }

    public final boolean collidesWith(Actor actor) {
        // Trigger area: within hitMargin vertically and four times hitMargin horizontally, for
        // example 8 and 32 pixels.
        if (Math.abs(actor.y - y) <= hitMargin && Math.abs(actor.x - x) <= hitMargin << 2) {
            if (type == 3) {
                // Each event fires at most once, since its Game field is set to -1 after use.
                if (Game.eventPauseButton != -1) {
                    Game.levelCompleteAnim = true;
                    Game.pendingEvent = Game.eventPauseButton;
                    actor.state = 0;
                    actor.anim = Actor.stateAnim[actor.state];
                    Game.eventPauseButton = -1;
                }
            } else if (type == 4) {
                if (Game.eventSlowdown != -1) {
                    Game.levelCompleteAnim = true;
                    Game.pendingEvent = Game.eventSlowdown;
                    Game.eventSlowdown = -1;
                    actor.state = 0;
                    actor.anim = Actor.stateAnim[actor.state];
                }
            }
        }
        // Strict overlap checks mean edges that only touch, or equal x, do not count as a hit.
        if (actor.y <= y && actor.y + actor.height >= y) {
            if (actor.x + actor.width > x && actor.x < x) {
                return true;
            }
            if (x + width > actor.x && x < actor.x) {
                return true;
            }
        }
        return false;
    }
}
