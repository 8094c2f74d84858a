/**
 * Stores a placed object's position, size and type; collides first checks whether the actor is
 * near, and for types 3 and 4 shows a hint banner and resets the actor to its first state, then
 * reports whether the actor overlaps the item's point horizontally while spanning its y.
 */
public final class Item {

    /**
     * Shared by every item; the horizontal reach is four times this, so 8 gives 32.
     */
    public static int hitMargin = 8;
    public boolean used, onGround, thrown, visible;
    public int frame, type, flyX, flyY, x, y, width, height, fallSpeed;

    public Item(int w, int type, int h) {
        width = w;
        height = h;
        frame = 0;
    }

    public final void place(int x, int y, int type) {
        this.type = type;
        // The fly position starts at the placed spot, the same as x and y.
        flyX = x;
        flyY = y;
        this.x = x;
        this.y = y;
    }

    public final boolean collides(Actor actor) {
        // With hitMargin 8, an actor 5 below and 30 aside is near: 5 ≤ 8 and 30 ≤ 32.
        if (Math.abs(actor.posY - y) <= hitMargin && Math.abs(actor.posX - x) <= hitMargin << 2) {
            if (type == 3) {
                // Each event fires at most once, since its GameCanvas field is set to -1 after use.
                if (GameCanvas.peelHint != -1) {
                    GameCanvas.bannerShown = true;
                    GameCanvas.bannerIndex = GameCanvas.peelHint;
                    actor.state = 0;
                    actor.frame = Actor.heroAnimStart[actor.state];
                    GameCanvas.peelHint = -1;
                }
            } else if (type == 4) {
                if (GameCanvas.pauseHint != -1) {
                    GameCanvas.bannerShown = true;
                    GameCanvas.bannerIndex = GameCanvas.pauseHint;
                    GameCanvas.pauseHint = -1;
                    actor.state = 0;
                    actor.frame = Actor.heroAnimStart[actor.state];
                }
            }
        }
        // Edges that only touch do not count as a hit; equal x does.
        if (actor.posY <= y && actor.posY + actor.height >= y) {
            if (actor.posX + actor.width > x && actor.posX <= x) {
                return true;
            }
            if (x + width > actor.posX && x < actor.posX) {
                return true;
            }
        }
        return false;
    }
}
