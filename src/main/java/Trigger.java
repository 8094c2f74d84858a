//--------------------------------------------------------------------------
//Class       : Trigger
//Description : Defines the parameters of a level collision trigger.
//---------------------------------------------------------------------------

public final class Trigger {

	// trigger boundaries and state
	public int                  kind, left, top, originX, originY;
	public int                  width, height;
	public boolean              enabled, clearPath, visible, grounded;
	public int                  stateFlags;
	public static int           hitTolerance = 8; //used during player collision 

	// constructor - define sizes
	public Trigger(int width, int count, int height) {
		this.width = width;
		this.height = height;
		stateFlags = 0;
	}

	/**
	 * The origin is kept apart so left and top can move while the spawn point stays.
	 */
	public final void setSpawn(int px, int py, int kind) {
		this.kind = kind;
		originX = px;
		originY = py;
		left = px;
		top = py;
	}
	
	//trigger contact with player
	public final boolean touchesPlayer(Actor player) {
		// The window is 8 pixels vertically and 16 (8 << 1) horizontally. The event part does not
		// change the return value.
		if (Math.abs(player.y - top) <= hitTolerance && Math.abs(player.x - left) <= hitTolerance << 1) {
			if (kind == 3) {
				// The event id is cleared to -1, so it fires once until set again, and the player
				// goes back to state 0.
				if (Game.kind3Event != -1) {
					Game.eventTriggered = true;
					Game.currentEvent = Game.kind3Event;
					player.state = 0;
					player.animation = Actor.stateAnimations[player.state];
					Game.kind3Event = -1;
				}
			}else if (kind == 4) {
				if (Game.kind4Event != -1) {
					Game.eventTriggered = true;
					Game.currentEvent = Game.kind4Event;
					Game.kind4Event = -1;
					player.state = 0;
					player.animation = Actor.stateAnimations[player.state];
				}
			}
        }
		// Trigger top must lie between the player's top and bottom, inclusive. Equal left edges
		// count; edges that only touch do not.
		if (player.y <= top && player.y + player.height >= top) {
            // trigger's left edge lies within the player's width
			if (player.x + player.width > left && player.x <= left)
				return true;
            // player's left edge lies within the trigger's width
			else if (left + width > player.x && left < player.x)
                return true;
        }
        
        return false;
        
    }   
    
}
