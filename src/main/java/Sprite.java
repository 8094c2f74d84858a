/**
 * Moves one actor through a numbered state machine: each tick it decides state changes from its
 * distance to another sprite, then steps its position using per-frame offset tables. setPosition
 * fixes the start point and the contactSide mode, and that mode picks which rules interactWith
 * applies. interactWith compares positions, may start an encounter and may queue a one-shot
 * GameCanvas event. advanceAnimation then applies falling, per-state movement and the transitions
 * at the end of each frame range. GameCanvas.encounterActive is shared by every sprite as a lock,
 * so only one sprite claims an encounter at a time; the static tables and jumpFrame are shared
 * too.
 */
public final class Sprite {
   public int posX;
   public int posY;
   public int width;
   public int height;
   /**
    * Current behaviour number; advanceAnimation's switch handles 0 to 10, and 11 has no case
    * there, so in that state only falling moves the sprite.
    */
   public int state;
   public int frameIndex;
   public int gravity;
   /**
    * Base step in pixels: falling moves one tileSize per call, turning corrections shift by it,
    * and reachX and fallLimit are multiples of it. halfTile, reachX and fallLimit read it when
    * their initializers run, so changing tileSize afterwards leaves them at their old values.
    */
   public int tileSize = 12;
   /**
    * 6 px with the default tile; the camera steps and snaps by this amount.
    */
   public int halfTile = tileSize >> 1;
   /**
    * When true, advanceAnimation skips its one-tile fall.
    */
   public boolean grounded;
   /**
    * In advanceAnimation, blockedLeft gates movement toward larger x and blockedRight gates
    * movement toward smaller x.
    */
   public boolean blockedLeft;
   public boolean blockedRight;
   /**
    * Static, so one value serves every Sprite; case 5 of advanceAnimation rewrites it from the
    * frameRanges passed in, and the latest call wins.
    */
   public static int jumpFrame;
   /**
    * Camera origin; only the range-end handling of states 2 and 3 moves it, and only when
    * followCamera is set. collideWithBlock reads it.
    */
   public int camX;
   public int camY;
   /**
    * 0 moves toward larger x and 1 toward smaller x in advanceAnimation; interactWith sets it from
    * the sign of the horizontal gap.
    */
   public int facing;
   public int lastX;
   public int lastY;
   /**
    * setPosition sets these to the spawn point, and collideWithBlock sets them to position minus
    * map scroll; the contactSide 0 branch of interactWith measures from them instead of posX/posY.
    */
   public int velX;
   public int velY;
   /**
    * Raised partway through states 2 and 3 and cleared when they end; while it is set,
    * interactWith flips facing on every call and shifts posX by one tile at groundY.
    */
   public boolean turning = false;
   /**
    * State 2 sets turning once animFrame reaches this frame (strictly passes it when facing 0).
    */
   public int turnStart;
   /**
    * Plays the role of turnStart for state 3, with a strict compare in both directions.
    */
   public int stopFrame;
   public int startY;
   /**
    * Only read on the other sprite: a hurt other is never engaged, caught or reset.
    */
   public boolean hurt;
   public boolean crushed;
   /**
    * Anchor for the fallLimit check in interactWith; setPosition sets it, and state 10 refreshes
    * it on every call.
    */
   public int lastStandX;
   /**
    * The y that states 4, 8 and 10 and the turning corrections snap back to; here only setPosition
    * assigns it.
    */
   public int groundY;
   /**
    * interactWith stores the vertical gap in distX and the horizontal gap in distY. distY is
    * signed for contactSide 1, 2 and 5, and absolute for contactSide 0.
    */
   public int distX = 8;
   public int distY = 0;
   public int animFrame;
   /**
    * Start frame of each state's range when read the way advanceAnimation reads frameRanges: state
    * s runs from entry s up to, but not including, entry s + 1, so state 1 covers frames 6 to 13.
    * State 7 has a start entry but no end entry. interactWith uses this table to put a reset
    * sprite on the first frame of state 0 or 6.
    */
   public static byte[] stateStepCounts = {0, 6, 14, 18, 21, 28, 33, 34};
   /**
    * Parallel with tileAttrs, spriteWidths, spriteHeights, xOffsets and yOffsets; all six hold 34
    * entries, so an index valid in one is valid in all.
    */
   public static int[] tileIds = {0, 0, 0, 0, 106, 106, 24, 48, 65, 89, 24, 48, 65, 89, 0, 48, 24, 0, 0, 24, 0, 24, 164, 0, 41, 109, 109, 109, 0, 147, 130, 106, 106, 157};
   public static int[] tileAttrs = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 36, 38, 36, 36, 36, 36, 36, 0, 36, 72, 82, 74, 74, 74, 0, 78, 0, 0, 0, 0};
   public static int[] spriteWidths = {24, 24, 24, 24, 24, 24, 24, 17, 24, 17, 24, 17, 24, 17, 24, 20, 24, 24, 24, 24, 24, 24, 33, 41, 68, 38, 38, 38, 24, 27, 27, 24, 24, 27};
   public static int[] spriteHeights = {36, 36, 36, 36, 36, 36, 36, 38, 36, 38, 36, 38, 36, 38, 33, 44, 36, 33, 33, 36, 33, 36, 42, 42, 24, 14, 14, 14, 36, 36, 36, 36, 36, 36};
   public static byte[] xOffsets = {0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 6, 6, 6, 6, 0, 4, 20, 12, 0, 24, 24, 6, 3, -7, -11, 0, 0, 0, 0, 0, 0, 0, 0, -2};
   public static byte[] yOffsets = {0, 0, 0, 0, 0, 0, -2, -2, -5, -2, -5, -2, -5, -2, -9, -60, -48, 1, -9, -24, 1, -11, -14, -11, 5, 7, -2, 1, 0, 0, 0, 0, 0, 0};
   public boolean stunned;
   /**
    * This table and the four after it each hold nine entries. Each Dx/Dy pair further down also
    * has matching lengths. advanceAnimation reads stepX and stepY at the same animFrame, so any
    * pair passed there must stay the same length and cover every frame of the ranges used.
    */
   public static byte[] smallStepDx = {0, 22, 44, 44, 44, 44, 22, 22, 22};
   public static byte[] zeroTable = {0, 0, 0, 0, 0, 0, 0, 0, 0};
   public static byte[] slideTable = {22, 22, 22, 22, 22, 22, 22, 22, 22};
   public static byte[] fallTable = {21, 21, 21, 21, 21, 21, 21, 21, 21};
   public static byte[] idleTable = {0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Used as frame indices: entries 3 and 4 bound state 9, so it runs frames 7 to 8. Entries 5 and
    * 6 bound state 10, so it runs frames 15 to 46. Entry 0 is the frame state 0 restarts on.
    */
   public static byte[] jumpSpeeds = {0, 1, 6, 7, 9, 15, 47};
   /**
    * walkDx, walkDy, runDx, runDy, climbDx and climbDy each hold 47 entries, covering indexes 0 to
    * 46.
    */
   public static byte[] walkDx = {0, 24, 72, 96, 120, 113, 48, 24, 0, 120, 0, 41, 41, 77, 77, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   public static byte[] walkDy = {0, 0, 0, 0, 0, 36, 0, 0, 0, 0, 36, 36, 60, 36, 36, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   public static byte[] runDx = {24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 41, 36, 68, 36, 36, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24};
   public static byte[] runDy = {36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 42, 24, 15, 15, 15, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36};
   public static byte[] climbDx = {0, -4, 9, 7, 9, 7, 4, -2, 6, 0, -6, 0, -15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * State 9 reads this directly at animFrame 7 and 8, whatever stepY was passed in.
    */
   public static byte[] climbDy = {0, 0, -3, 0, -3, 0, 0, 0, 0, 0, -18, 0, 8, 7, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   public static byte[] deathDx = {0, 24, 48, 72, 64, 24, 24, 24, 0, 34, 34, 34};
   public static byte[] deathDy = {0, 0, 0, 0, 38, 0, 0, 0, 36, 38, 38, 38};
   public static byte[] shrinkDx = {24, 24, 24, 24, 24, 24, 24, 24, 34, 30, 30, 30};
   public static byte[] shrinkDy = {36, 36, 38, 36, 38, 36, 36, 36, 48, 35, 35, 35};
   public static byte[] bounceDx = {0, 0, 0, 0, 0, 0, 0, 0, -4, -8, -11, -13};
   public static byte[] bounceDy = {0, 0, 0, 0, 0, 0, 0, -8, -18, -7, -7, -7};
   public static byte[] spinDx = {0, 21, 42};
   public static byte[] spinDy = {1, 0, 0};
   public static byte[] flashDx = {21, 21, 21};
   public static byte[] flashDy = {35, 36, 36};
   public static byte[] kickDx = {0, 1, 5};
   public static byte[] kickDy = {0, 0, 0};
   public static byte[] stompDx = {0, 15, 37, 59};
   public static byte[] stompDy = {0, 0, 0, 0};
   public static byte[] flagDx = {15, 22, 22, 23};
   public static byte[] flagDy = {35, 35, 35, 36};
   public static byte[] pipeDx = {0, -5, -6, -6};
   public static byte[] pipeDy = {0, 0, 0, 0};
   /**
    * Mode set by setPosition: 0, 1, and 2 or 5 each get their own branch in interactWith and their
    * own side test in overlapsSide. The default -1 matches none of them, so interactWith changes
    * nothing until setPosition runs.
    */
   public int contactSide = -1;
   /**
    * 72 px with the default tile; added to width, it gives how far away horizontally a contactSide
    * 1 sprite notices another.
    */
   public int reachX = tileSize * 6;
   /**
    * 96 px; once a moving contactSide 1 sprite is this far horizontally from lastStandX,
    * interactWith switches it to state 9.
    */
   public int fallLimit = tileSize * 8;
   public boolean stomping;
   /**
    * Compared with animFrame at the start of advanceAnimation to force some states back to 0.
    */
   public int idleTimer = 0;
   /**
    * Counts down by one on each interactWith call for a contactSide 0 sprite; while it is nonzero
    * the encounter test cannot pass.
    */
   public int invincibleTimer = 0;
   // number of ticks in five seconds
   public int invincibleTime = 5000 / GameCanvas.frameDelay;
   public int tickCount;
   public int scoreTimer;
   /**
    * This sprite's own mark that it holds the shared encounter. setPosition clears it, and the
    * contactSide 2/5 catch will not fire while it is set.
    */
   public boolean onEnemy;
   /**
    * Set on entering states 8 and 11. State 8 waits for it to clear, and in this class only the
    * state 0 case of advanceAnimation clears it.
    */
   public boolean jumped;

   /**
    * Takes only size and starting state; position, contactSide and the anchors keep their defaults
    * until setPosition.
    */
   public Sprite(int w, int h, int state) {
      this.width = w;
      this.height = h;
      this.state = state;
      this.startY = this.posY;
   }

   /**
    * Spawns the sprite at (x, y) in mode t. posX/posY, velX/velY, lastStandX and groundY all start
    * equal, so the travel check and groundY snaps measure from this point. It resets facing to 0
    * and clears onEnemy, but leaves GameCanvas.encounterActive as it is.
    */
   public final void setPosition(int x, int y, int t) {
      this.contactSide = t;
      this.velX = x;
      this.velY = y;
      this.posX = x;
      this.posY = y;
      this.lastStandX = x;
      this.groundY = y;
      this.onEnemy = false;
      this.facing = 0;
   }

   /**
    * Both branches give position minus map scroll, because camX and camY cancel: posX 100, camX
    * 30, scrollX 40 gives 70 - 10 = 60 = 100 - 40. A contactSide 0 sprite keeps its old velX/velY
    * unless relativeToCamera is true.
    */
   public final void collideWithBlock(TileMap map, boolean relativeToCamera) {
         if (relativeToCamera) {
            this.velX = this.posX - this.camX - (map.scrollX - this.camX);
            this.velY = this.posY - this.camY - (map.scrollY - this.camY);
         } else if (this.contactSide != 0) {
            this.velX = this.posX - map.scrollX;
            this.velY = this.posY - map.scrollY;
         }
   }

   /**
    * Runs one proximity check of this sprite against other, with the branch chosen by contactSide.
    * It may change the states of both sprites, claim or release the shared encounter flag, and
    * queue a GameCanvas event. Each event id is set to -1 once queued, so each event fires once.
    */
   public final void interactWith(Sprite other) {
      if (this.contactSide == 0) {
         // contactSide 0 compares its scroll-relative velX/velY with other's raw position.
         this.distX = Math.abs(other.posY - this.velY);
         this.distY = Math.abs(other.posX - this.velX);
         // Engages when within one tile vertically (12 px) and three horizontally (36 px), not
         // invincible, and other is in state 0 or 1 and not hurt.
         if (this.distX <= this.tileSize && this.distY <= this.tileSize * 3 && this.invincibleTimer == 0 && !other.hurt && (other.state == 1 || other.state == 0)) {
            // The first sprite to get here sets the shared flag; later ones skip the event step
            // but can still enter state 7 below.
            if (!GameCanvas.encounterActive) {
               GameCanvas.encounterActive = true;
               this.onEnemy = true;
               // A pending guard event is queued and cleared to -1. other goes back to the first
               // frame of state 0, and the call returns without changing this sprite's state.
               if (GameCanvas.guardEventId != -1) {
                  GameCanvas.eventPending = true;
                  GameCanvas.currentEventId = GameCanvas.guardEventId;
                  GameCanvas.guardEventId = -1;
                  other.state = 0;
                  other.animFrame = stateStepCounts[other.state];
                  return;
               }
            }
            // Closer contact, within two tiles horizontally (24 px), puts this sprite in state 7
            // and other in state 6. It also starts the invincibility count, which blocks this
            // whole test until it runs out.
            if (this.state != 7 && this.distY <= this.tileSize * 2) {
               this.state = 7;
               this.animFrame = 0;
               if (other.state != 6) {
                  other.state = 6;
                  other.animFrame = stateStepCounts[other.state];
               }

               this.invincibleTimer = this.invincibleTime;
            } else if (other.state == 6) {
               other.state = 0;
               other.animFrame = stateStepCounts[other.state];
            }
         } else if (this.invincibleTimer > 0) {
            --this.invincibleTimer;
            if (this.invincibleTimer == 0) {
               this.state = 0;
               this.animFrame = 0;
            }
         } else if (this.onEnemy) {
            // Out of range, not counting down: a sprite holding the shared encounter gives it up.
            this.onEnemy = false;
            GameCanvas.encounterActive = false;
         }
      } else if (this.contactSide == 1) {
         // For contactSide 1, distX is the absolute vertical gap and distY the signed horizontal
         // gap, negative when other is to the left.
         this.distX = Math.abs(other.posY - this.posY);
         this.distY = other.posX - this.posX;
         // Acts only when on the same tile row and not in states 4, 8, 9 or 10.
         if (this.distX <= this.tileSize && this.state != 8 && this.state != 9 && this.state != 10 && this.state != 4) {
            // A sprite already in state 1 keeps turning toward other: other on the left gives
            // facing 1, which advanceAnimation moves toward smaller x.
            if (this.state == 1) {
               if (this.distY < 0) {
                  this.facing = 1;
               } else {
                  this.facing = 0;
               }
            }

            // Starts state 1 when other is within width plus reachX horizontally (96 px for a 24
            // px wide sprite) and no sprite holds the encounter.
            if (Math.abs(this.distY) <= this.width + this.reachX && !other.hurt && (other.state == 1 || other.state == 0) && this.state == 0 && !GameCanvas.encounterActive) {
               if (this.distY < 0) {
                  this.facing = 1;
               } else {
                  this.facing = 0;
               }

               this.onEnemy = true;
               GameCanvas.encounterActive = true;
               this.state = 1;
               // As with the guard event, a pending patrol event is spent once and the call
               // returns early; this sprite stays in state 1.
               if (GameCanvas.patrolEventId != -1) {
                  GameCanvas.currentEventId = GameCanvas.patrolEventId;
                  GameCanvas.eventPending = true;
                  GameCanvas.patrolEventId = -1;
                  other.state = 0;
                  other.animFrame = stateStepCounts[other.state];
                  return;
               }
            }

            // Touching other while in state 1 switches to state 8 with facing reversed. If turning
            // is set, posX moves one tile back and facing ends unchanged: facing 1 becomes 0, then
            // posX += 12 and facing returns to 1.
            if (this.overlapsSide(other) && this.state == 1 && (other.state == 1 || other.state == 0) && !other.hurt) {
               this.state = 8;
               if (this.facing == 1) {
                  this.facing = 0;
                  if (this.turning) {
                     this.posX += this.tileSize;
                     this.posY = this.groundY;
                     this.facing = 1;
                  }
               } else {
                  this.facing = 1;
                  if (this.turning) {
                     this.posX -= this.tileSize;
                     this.posY = this.groundY;
                     this.facing = 0;
                  }
               }

               this.jumped = true;
               other.state = 0;
               other.animFrame = stateStepCounts[other.state];
               // With state 8 the index is 8 - 7 - 1 = 0, so animFrame becomes jumpSpeeds[0],
               // which is 0.
               this.animFrame = jumpSpeeds[this.state - jumpSpeeds.length - 1];
            }
         } else if (this.state == 1) {
            GameCanvas.encounterActive = false;
         }

         // Limits for moving states; states 0, 8, 9 and 10 are exempt.
         if (this.state != 0 && this.state != 8 && this.state != 9 && this.state != 10) {
            // Horizontal distance from the last standing point: lastStandX 100 and posX 200 give
            // 100, which is over the 96 px fallLimit.
            int travelled = Math.abs(this.lastStandX - this.posX);
            // While turning, facing flips and posX steps one tile toward the new direction, back
            // at groundY; this repeats on every call until turning is cleared.
            if (this.turning) {
               if (this.facing == 0) {
                  this.facing = 1;
                  this.posX -= this.tileSize;
                  this.posY = this.groundY;
               } else if (this.facing == 1) {
                  this.facing = 0;
                  this.posX += this.tileSize;
                  this.posY = this.groundY;
               }

               // If other is more than a tile away vertically, the encounter ends and state 9
               // starts at frame 7.
               if (this.distX > this.tileSize) {
                  this.state = 9;
                  this.onEnemy = false;
                  GameCanvas.encounterActive = false;
                  this.animFrame = jumpSpeeds[3];
               }
            }

            // Moving past fallLimit also ends in state 9 and releases the encounter.
            if (travelled > this.fallLimit) {
               this.state = 9;
               this.onEnemy = false;
               GameCanvas.encounterActive = false;
               this.animFrame = jumpSpeeds[3];
            }
         }
      }

      // A separate if, but it excludes modes 0 and 1, so only one branch runs per call.
      if (this.contactSide == 2 || this.contactSide == 5) {
         this.distX = Math.abs(other.posY - this.posY);
         this.distY = other.posX - this.posX;
         // Skipped once caught, since state 11 blocks this whole branch.
         if (this.distX <= this.tileSize && this.state != 11) {
            // Opposite to contactSide 1: other at or left of this sprite gives facing 0, which
            // moves toward larger x.
            if (this.distY <= 0) {
               this.facing = 0;
            } else {
               this.facing = 1;
            }

            // Within three tiles (36 px) with a pending chaser event, the event is queued once and
            // other is reset; this sprite's state does not change.
            if (Math.abs(this.distY) <= this.tileSize * 3 && GameCanvas.chaserEventId != -1 && !other.hurt && (other.state == 1 || other.state == 0)) {
               GameCanvas.currentEventId = GameCanvas.chaserEventId;
               GameCanvas.eventPending = true;
               GameCanvas.chaserEventId = -1;
               other.state = 0;
               other.animFrame = stateStepCounts[other.state];
            } else if (this.overlapsSide(other) && !other.hurt && (other.state == 1 || other.state == 0) && !GameCanvas.encounterActive && !GameCanvas.playerCaught && !this.onEnemy) {
               GameCanvas.playerCaught = true;
               this.onEnemy = true;
               GameCanvas.encounterActive = true;
               other.state = 0;
               other.animFrame = stateStepCounts[other.state];
               this.state = 11;
               GameCanvas.score += 10;
               this.animFrame = 1;
               this.jumped = true;
            }
         }
      }
   }

   /**
    * Horizontal touch test whose rule depends on contactSide; it never checks y, since its caller
    * already limits distX. Modes 2 and 5 count any overlap, or other ending up to 4 px left of
    * this sprite. Mode 1 needs one sprite's left edge strictly left of the other's, with its right
    * edge reaching the other's left: posX 50 and other.posX 30, both 24 wide, give 54 >= 50 and
    * true. Equal posX gives false, and any other mode always gives false.
    */
   private boolean overlapsSide(Sprite other) {
      if (other.posX + other.width >= this.posX - 4 && other.posX < this.posX + this.width && (this.contactSide == 2 || this.contactSide == 5)) {
         return true;
      } else if (other.posX + other.width >= this.posX && other.posX < this.posX && this.contactSide == 1) {
         return true;
      } else if (this.posX + this.width >= other.posX + 4 && this.posX < other.posX + other.width && (this.contactSide == 2 || this.contactSide == 5)) {
         return true;
      } else {
         return this.posX + this.width >= other.posX && this.posX < other.posX && this.contactSide == 1;
      }
   }

   /**
    * Applies one tick of movement for the current state. frameRanges gives state s the frames from
    * frameRanges[s] up to frameRanges[s + 1]; stepX and stepY, indexed by animFrame, give that
    * frame's pixel offsets. The method reads animFrame but does not raise it, so range ends come
    * only as animFrame increases between calls.
    */
   public final void advanceAnimation(boolean followCamera, TileMap map, byte[] frameRanges, byte[] stepX, byte[] stepY) {
         // Forces state 0 when animFrame equals idleTimer, except in states 0, 1, 6, 8 and 9. It
         // skips contactSide 0, 2 and 5, so it acts on contactSide 1 sprites and on those never
         // given a side.
         if (this.idleTimer == this.animFrame && this.state != 0 && this.state != 1 && this.state != 6 && this.state != 8 && this.state != 9 && this.contactSide != 2 && this.contactSide != 5 && this.contactSide != 0) {
            this.state = 0;
            this.animFrame = 0;
         }

         // Falls one tile per call while the next tile still fits. With mapPixelHeight 240, height
         // 36 and posY 180: 228 < 240, so posY becomes 192; then 240 is not below 240, and falling
         // stops. State 9 skips this, and state 10 undoes it by snapping to groundY.
         if (this.posY + this.height + this.tileSize < map.mapPixelHeight && !this.grounded && this.state != 9) {
            this.posY += this.tileSize;
         }

         switch(this.state) {
         case 0:
            this.jumped = false;
            // Loops state 0's range; with stateStepCounts as frameRanges that is frames 0 to 5.
            if (this.animFrame >= frameRanges[this.state + 1]) {
               this.animFrame = 0;
            }
            break;
         case 6:
            // State 6 is held on the first frame of its range.
            this.animFrame = frameRanges[this.state];
            break;
         case 7:
            // No movement here; for a contactSide 0 sprite, which the forced reset skips, state 7
            // ends when interactWith's countdown reaches zero.
            break;
         case 1:
            if (this.facing == 0) {
               // Past the end, the walk loops to its first frame, and contactSide 1 sprites loop
               // to the frame after it.
               if (this.animFrame >= frameRanges[this.state + 1]) {
                  this.animFrame = frameRanges[this.state];
                  if (this.contactSide == 1) {
                     ++this.animFrame;
                  }
               }

               // Moving toward larger x needs 8 px of room before mapPixelWidth and is gated by
               // blockedLeft; the facing 1 branch stops at x 0 and is gated by blockedRight.
               if (this.posX + this.width + 8 < map.mapPixelWidth && !this.blockedLeft) {
                  this.posX += stepX[this.animFrame];
                  this.posY += stepY[this.animFrame];
               }
            } else if (this.facing == 1) {
               if (this.animFrame >= frameRanges[this.state + 1]) {
                  this.animFrame = frameRanges[this.state];
                  if (this.contactSide == 1) {
                     ++this.animFrame;
                  }
               }

               if (this.posX > 0 && !this.blockedRight) {
                  this.posX -= stepX[this.animFrame];
                  this.posY += stepY[this.animFrame];
               }
            }
            break;
         case 2:
            // States 2 and 3 play their range once, moving each frame, and then settle back to
            // state 0.
            if (this.facing == 1) {
               if (this.animFrame < frameRanges[this.state + 1]) {
                  // Moving toward smaller x, both steps apply only while posX is strictly inside
                  // the map; the facing 0 branch has no such bound.
                  if (this.posX > 0 && this.posX < map.mapPixelWidth) {
                     if (!this.blockedRight) {
                        this.posX += stepX[this.animFrame] * -1;
                     }

                     this.posY += stepY[this.animFrame];
                  }

                  // This branch compares with >= while the facing 0 branch uses >, so at animFrame
                  // equal to turnStart only this direction sets turning.
                  if (this.animFrame >= this.turnStart) {
                     this.turning = true;
                  }
               } else {
                  // When the range ends, the camera catches up. It first jumps by the movement
                  // since lastX/lastY if the sprite is more than half its size away, then steps by
                  // halfTile, and finally snaps to the halfTile grid.
                  if (followCamera) {
                     if (Math.abs(this.posX - this.camX) > this.width >> 1 || Math.abs(this.posX - this.camX + this.width) > this.width >> 1) {
                        this.camX += this.posX - this.lastX;
                     }

                     if (Math.abs(this.posY - this.camY) > this.height >> 1 || Math.abs(this.posY - this.camY + this.height) > this.width >> 1) {
                        this.camY += this.posY - this.lastY;
                     }

                     // Because >> binds looser than + and -, the whole sum camY - posY + height is
                     // halved before Math.abs and the compare with half the width.
                     while(Math.abs(this.camY - this.posY + this.height >> 1) > this.width >> 1) {
                        this.camY += this.halfTile;
                     }

                     while(Math.abs(this.camY - this.posY + this.height >> 1) < this.width >> 1) {
                        this.camY -= this.halfTile;
                     }

                     while(Math.abs(this.camX - this.posX) > this.width >> 1) {
                        this.camX += this.camX < this.posX ? this.halfTile : -this.halfTile;
                     }

                     while(Math.abs(this.camX - this.posX) < this.width >> 1) {
                        this.camX -= this.halfTile;
                     }

                     // snap the camera to the half-tile grid
                     this.camX /= this.halfTile;
                     this.camX *= this.halfTile;
                     this.camY /= this.halfTile;
                     this.camY *= this.halfTile;
                  }

                  // Leaving state 2 restarts on state 0's first frame and clears turning, which
                  // stops interactWith's per-call facing flips.
                  this.state = 0;
                  this.animFrame = frameRanges[this.state];
                  this.turning = false;
               }
            } else if (this.facing == 0) {
               if (this.animFrame < frameRanges[this.state + 1]) {
                  if (!this.blockedLeft) {
                     this.posX += stepX[this.animFrame];
                  }

                  this.posY += stepY[this.animFrame];
                  if (this.animFrame > this.turnStart) {
                     this.turning = true;
                  }
               } else {
                  if (followCamera) {
                     if (Math.abs(this.posX - this.camX) > this.width >> 1 || Math.abs(this.posX - this.camX + this.width) > this.width >> 1) {
                        this.camX += this.posX - this.lastX;
                     }

                     if (Math.abs(this.posY - this.camY) > this.height >> 1 || Math.abs(this.posY - this.camY + this.height) > this.width >> 1) {
                        this.camY += this.posY - this.lastY;
                     }

                     while(Math.abs(this.camY - this.posY + this.height >> 1) > this.width >> 1) {
                        this.camY += this.halfTile;
                     }

                     while(Math.abs(this.camY - this.posY + this.height >> 1) < this.width >> 1) {
                        this.camY -= this.halfTile;
                     }

                     while(Math.abs(this.camX - this.posX) > this.width >> 1) {
                        this.camX += this.camX < this.posX ? this.halfTile : -this.halfTile;
                     }

                     while(Math.abs(this.camX - this.posX) < this.width >> 1) {
                        this.camX -= this.halfTile;
                     }

                     // Integer division drops the remainder: camX 20 becomes 20 / 6 = 3, times 6 =
                     // 18. Negative values round toward zero, so -20 becomes -18.
                     this.camX /= this.halfTile;
                     this.camX *= this.halfTile;
                     this.camY /= this.halfTile;
                     this.camY *= this.halfTile;
                  }

                  this.state = 0;
                  this.animFrame = frameRanges[this.state];
                  this.turning = false;
               }
            }
            break;
         case 3:
            // State 3 mirrors state 2, except that turning comes from stopFrame, with > in both
            // directions.
            if (this.facing == 1) {
               if (this.animFrame < frameRanges[this.state + 1]) {
                  if (this.posX > 0 && this.posX < map.mapPixelWidth) {
                     if (!this.blockedRight) {
                        this.posX += stepX[this.animFrame] * -1;
                     }

                     this.posY += stepY[this.animFrame];
                  }

                  if (this.animFrame > this.stopFrame) {
                     this.turning = true;
                  }
               } else {
                  if (followCamera) {
                     if (Math.abs(this.posX - this.camX) > this.width >> 1 || Math.abs(this.posX - this.camX + this.width) > this.width >> 1) {
                        this.camX += this.posX - this.lastX;
                     }

                     if (Math.abs(this.posY - this.camY) > this.height >> 1 || Math.abs(this.posY - this.camY + this.height) > this.width >> 1) {
                        this.camY += this.posY - this.lastY;
                     }

                     while(Math.abs(this.camY - this.posY + this.height >> 1) > this.width >> 1) {
                        this.camY += this.halfTile;
                     }

                     while(Math.abs(this.camY - this.posY + this.height >> 1) < this.width >> 1) {
                        this.camY -= this.halfTile;
                     }

                     while(Math.abs(this.camX - this.posX) > this.width >> 1) {
                        this.camX += this.camX < this.posX ? this.halfTile : -this.halfTile;
                     }

                     while(Math.abs(this.camX - this.posX) < this.width >> 1) {
                        this.camX -= this.halfTile;
                     }

                     this.camX /= this.halfTile;
                     this.camX *= this.halfTile;
                     this.camY /= this.halfTile;
                     this.camY *= this.halfTile;
                  }

                  this.state = 0;
                  this.animFrame = frameRanges[this.state];
                  this.turning = false;
               }
            } else if (this.facing == 0) {
               if (this.animFrame < frameRanges[this.state + 1]) {
                  if (!this.blockedLeft) {
                     this.posX += stepX[this.animFrame];
                  }

                  this.posY += stepY[this.animFrame];
                  if (this.animFrame > this.stopFrame) {
                     this.turning = true;
                  }
               } else {
                  if (followCamera) {
                     if (Math.abs(this.posX - this.camX) > this.width >> 1 || Math.abs(this.posX - this.camX + this.width) > this.width >> 1) {
                        this.camX += this.posX - this.lastX;
                     }

                     if (Math.abs(this.posY - this.camY) > this.height >> 1 || Math.abs(this.posY - this.camY + this.height) > this.width >> 1) {
                        this.camY += this.posY - this.lastY;
                     }

                     while(Math.abs(this.camY - this.posY + this.height >> 1) > this.width >> 1) {
                        this.camY += this.halfTile;
                     }

                     while(Math.abs(this.camY - this.posY + this.height >> 1) < this.width >> 1) {
                        this.camY -= this.halfTile;
                     }

                     while(Math.abs(this.camX - this.posX) > this.width >> 1) {
                        this.camX += this.camX < this.posX ? this.halfTile : -this.halfTile;
                     }

                     while(Math.abs(this.camX - this.posX) < this.width >> 1) {
                        this.camX -= this.halfTile;
                     }

                     this.camX /= this.halfTile;
                     this.camX *= this.halfTile;
                     this.camY /= this.halfTile;
                     this.camY *= this.halfTile;
                  }

                  this.state = 0;
                  this.animFrame = frameRanges[this.state];
                  this.turning = false;
               }
            }
            break;
         case 4:
            if (this.facing == 1) {
               if (this.animFrame < frameRanges[this.state + 1]) {
                  // contactSide 1 sprites stay still during state 4 and snap back to groundY on
                  // the range's last frame.
                  if (this.contactSide != 1) {
                     this.posX -= stepX[this.animFrame];
                     this.posY += stepY[this.animFrame];
                  } else if (this.contactSide == 1 && this.animFrame == frameRanges[this.state + 1] - 1) {
                     this.posY = this.groundY;
                  }
               } else if (this.contactSide != 1) {
                  this.state = 0;
                  this.posY -= this.height - 14;
                  this.animFrame = frameRanges[this.state];
               } else {
                  this.state = 10;
                  this.posY = this.groundY;
                  this.animFrame = jumpSpeeds[5];
               }
            } else if (this.facing == 0) {
               if (this.animFrame < frameRanges[this.state + 1]) {
                  if (this.contactSide != 1) {
                     this.posX += stepX[this.animFrame];
                     this.posY += stepY[this.animFrame];
                  } else if (this.contactSide == 1 && this.animFrame == frameRanges[this.state + 1] - 1) {
                     this.posY = this.groundY;
                  }
               } else if (this.contactSide != 1) {
                  this.state = 0;
                  this.posY -= this.height - 14;
                  this.animFrame = frameRanges[this.state];
               } else {
                  this.state = 10;
                  this.posY = this.groundY;
                  this.animFrame = jumpSpeeds[5];
               }
            }
            break;
         case 5:
            // Every call overwrites the static jumpFrame for all sprites; with stateStepCounts it
            // would be 28 + 2 = 30. stunned rises on that frame and clears when state 5 ends.
            jumpFrame = frameRanges[this.state] + 2;
            if (this.animFrame < frameRanges[this.state + 1]) {
               if (this.animFrame == jumpFrame) {
                  this.stunned = true;
               }

               // State 5 moves without map bounds or blocked checks.
               if (this.facing == 0) {
                  this.posX += stepX[this.animFrame];
                  this.posY += stepY[this.animFrame];
               } else if (this.facing == 1) {
                  this.posX -= stepX[this.animFrame];
                  this.posY += stepY[this.animFrame];
               }
            } else {
               this.state = 0;
               this.animFrame = frameRanges[this.state];
               this.stunned = false;
            }
            break;
         case 8:
            // State 8 waits until jumped is cleared, then reverses facing and enters state 10 at
            // frame 15.
            if (!this.jumped) {
               if (this.facing == 1) {
                  this.facing = 0;
               } else {
                  this.facing = 1;
               }

               this.state = 10;
               this.animFrame = jumpSpeeds[5];
            }
            break;
         case 9:
            // State 9 runs frames 7 and 8 (jumpSpeeds[3] up to jumpSpeeds[4]) and moves only
            // vertically, using climbDy rather than the stepY passed in.
            if (this.animFrame >= jumpSpeeds[4]) {
               this.state = 10;
               this.animFrame = jumpSpeeds[5];
            } else {
               this.posY += climbDy[this.animFrame];
            }
            break;
         case 10:
            // In state 10 the sprite is pinned to groundY on each call, undoing the fall above,
            // and lastStandX follows posX so the fallLimit check restarts from here.
            this.lastStandX = this.posX;
            this.posY = this.groundY;
            // From frame 47 (jumpSpeeds[6]) on, the sprite returns to state 0 at frame
            // jumpSpeeds[0], which is 0.
            if (this.animFrame >= jumpSpeeds[6]) {
               this.state = 0;
               this.animFrame = jumpSpeeds[this.state];
            }
         }

      }
}
