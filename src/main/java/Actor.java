/**
 * Models one character, player or not, as a world position and size plus an integer state
 * and a frame index that select entries in shared static byte tables. collide measures the
 * player's distance and, depending on the type value, switches this actor's and the player's
 * states and sets static GameCanvas flags such as chaseActive, bannerShown and bannerIndex. animate
 * applies a tile of gravity, moves the actor by per-frame offsets for its state, returns finished
 * states to 0 and, for the player, re-centres the camera. followCamera turns world positions into
 * screen drawX and drawY.
 */
public final class Actor
{

   /**
    * The tile size is 8 pixels and halfTile is derived as 8>>1 = 4; gravity moves by one tile, and
    * the camera is stepped and snapped in halfTile units.
    */
   public int
           posX,
           posY,
           width,
           height,
           state,
           rightLimit,
           bottomLimit,
           tile=8,
           halfTile=tile>>1;
   public boolean
           onGround,
           blockedLeft,
           blockedRight;
   /**
    * Shared by every Actor: case 5 of animate rewrites it as states[5]+2, the frame at which
    * attacking turns on; with heroAnimStart passed as states, that is 28+2 = 30.
    */
   public static int
           throwFrameStart;
   /**
    * In animate, facing 0 moves posX up (toward +x) and facing 1 moves it down. drawX and drawY
    * are screen coordinates from followCamera; cameraX and cameraY are the player's camera,
    * re-centred at the end of states 2 and 3 using the move since jumpStartX and jumpStartY.
    */
   public int
           cameraX,
           cameraY,
           facing,
           jumpStartX,
           jumpStartY,
           drawX,
           drawY;
   public boolean
           finished=false;
   /**
    * peakFrame and fallFrame are the frame thresholds past which states 2 and 3 set finished;
    * lastY holds posY as it was in the constructor.
    */
   public int
           peakFrame,
           fallFrame,
           lastY;
   /**
    * collide starts no reaction to a player whose falling flag is set.
    */
   public boolean
           falling,
           flashing;
   /**
    * groundX and groundY anchor the actor: reset and state 10 set them, several states snap posY
    * back to groundY, and collide drops a type-1 actor into state 9 once it strays more than
    * maxFall from groundX. collide overwrites distX and distY before using them.
    */
   public int
           groundX,
           groundY,
           distY=8,
           distX=0,
           frame;

   /**
    * Start frame of each state: state t runs from heroAnimStart[t] up to but not including
    * heroAnimStart[t+1], so state 1 uses frames 6 to 13 and wraps when frame reaches 14. Its 8
    * entries bound states 0 to 6; collide also uses it to reset the player's frame.
    */
   public static  byte[] heroAnimStart = {
      0,6,14,18,21,28,33,34
   };

   /**
    * Holds one entry per frame index 0 to 33, the range that heroAnimStart spans. Inside animate,
    * parameters with the same names hide these fields.
    */
   public  static  byte[] heroFrameX = {
      0,0,0,0,70,70,16,32,43,59,16,32,43,59,18,50,34,18,18,34,18,16,0,19,46,91,91,91,
      0,104,0,70,70,86};
   public  static  byte[] heroFrameY = {
      0,0,0,0,0,0,0,0,0,0,0,0,0,0,25,25,25,25,25,25,25,0,48,49,55,48,48,48,0,0,24,0,0,0};
   /**
    * heroFrameW, heroFrameH, heroOffsetX and jumpOffsetY each hold 34 entries, matching frame indices 0 to
    * 33.
    */
   public  static  byte[] heroFrameW = {
      16,16,16,16,16,16,16,11,16,11,16,11,16,11,16,13,
      16,16,16,16,16,16,19,27,45,
   25,25,25,16,18,18,16,16,18};
   public  static  byte[] heroFrameH = {
      24,24,24,24,24,24,24,25,24,25,24,25,24,25,22,30,24,22,22,24,22,24,29,29
      ,16,9,9,9,24,24,24,24,24,24};

   public  static  byte[] heroOffsetX= {
      0,0,0,0,0,0,4,4,4,4,4,4,4,4,0,3,13,8,0,16,16,6,3,-7,-11,0,0,0,0,0,0,0
      ,0,-2};
   public  static  byte[] jumpOffsetY = {
      0,0,0,0,0,0,-1,-1,-3,-1,-3,-1,-3,-1,-6,-41,-32,1,-6,-18,4,-8,-13,-8,5
      ,7,-2,1,0,0,0,0,0,0};

   /**
    * Set when a state-5 animation reaches the bonus frame, and cleared when that state ends.
    */
   public boolean attacking;

   public  static  byte[] photographerFrameX =
   {
      0,14,28,28,28,28,14,14,14};
   public static  byte[] photographerFrameY =
   {
      0,0,0,0,0,0,0,0,0};
   public static byte[] photographerFrameW =
   {
      14,14,14,14,14,14,14,14,14};
   public static byte[] photographerFrameH =
   {
      14,14,14,14,14,14,14,14,14};
   public static  byte[] photographerAnim =
   {
      0,0,0,0,0,0,0,0,0};
   /**
    * Frame markers for falling and landing. Entering state 9 uses index 3 (frame 7), state 9 ends
    * at index 4 (frame 9), state 10 starts at index 5 (frame 15) and ends at index 6 (frame 47),
    * and index 0 (frame 0) restarts idle.
    */
   public  static  byte[] npcAnimStart =
   {
      0,1,6,7,9,15,47
   };
   /**
    * reporterFrameX through npcOffsetY hold 47 entries, enough to index every frame below npcAnimStart[6] =
    * 47.
    */
   public  static  byte[] reporterFrameX =
   {
      0,16,80,64,48,96,32,16,0,80,0,27,51,27,27,
      0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
      0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
   };
   public static  byte[] reporterFrameY =
   {
      0,0,0,0,0,0,0,0,0,0,24,24,24,38,38,
      0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
      0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
   };

   public static  byte[] reporterFrameW =
   {
      16,16,16,16,16,16,16,16,16,16,27,24,45,24,24,
      16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,
      16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16
   };
   public static  byte[] reporterFrameH =
   {
      24,24,24,24,24,24,24,24,24,24,28,14,11,11,11,
      24,24,24,24,24,24,24,24,24,24,24,24,24,24,24,24,
      24,24,24,24,24,24,24,24,24,24,24,24,24,24,24,24
   };
   public static  byte[] npcOffsetX =
   {
      0,-3,6,4,6,4,3,0,3,0,-4,0,-11,0,0,
      0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
      0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
   };

   /**
    * Added to posY on each call while in state 9 and indexed by frame; state 9 is entered at frame
    * 7 and left once frame reaches 9.
    */
   public static  byte[] npcOffsetY =
   {
      0,0,-2,0,-2,0,0,0,0,0,-12,2,5,4,5,
      0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
      0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
   };

   public  static  byte[] micFrameX =
   {
      0,16,32,48
      ,43,16,16,16
      ,0,23,23
      ,23
   };
   public static  byte[] micFrameY =
   {
      0,0,0,0,
      25,0,0,0,
      24,25,25,
      25
   };
   public  static  byte[] micFrameW =
   {
      16,16,16,16
      ,16,16,16,16
      ,23,20,20
      ,20
   };
   public  static  byte[] micFrameH =
   {
      24,24,24,24
      ,25,24,24,24
      ,32,23,23
      ,23
   };
   public  static  byte[] micOffsetX =
   {
      0,0,0,0,
      0,0,0,0,
      -4,-8,-11,
      -13
   };
   public  static  byte[] micOffsetY =
   {
      0,0,0,0,
      0,0,0,-8,
      -18,-7,-7,
      -7
   };
   /**
    * Its length, 3, is the frame at which state 11 wraps back to 1.
    */
   public  static  byte[] fanFrameX =
   {
      0,13,27
   };
   public  static  byte[] fanFrameY =
   {
      0,0,0
   };
   public  static  byte[] fanFrameW =
   {
      13,14,14
   };
   public  static  byte[] fanFrameH =
   {
      23,24,24
   };
   public  static  byte[] fanOffsetX =
   {
      0,-3,-1
   };
   public  static  byte[] fanOffsetY =
   {
      0,-1,-1
   };
   public  static  byte[] admirerFrameX =
   {
      0,10,24
   };
   public  static  byte[] admirerFrameY =
   {
      0,0,0
   };
   public  static  byte[] admirerFrameW =
   {
      10,14,16
   };
   public  static  byte[] admirerFrameH =
   {
      23,23,23
   };
   public  static  byte[] admirerOffsetX =
   {
      0,-3,-4
   };

   public  static  byte[] admirerOffsetY =
   {
      0,0,0
   };
   /**
    * Behaviour selector, -1 until reset runs. collide has branches for 0, 1, and 2 or 5;
    * followCamera leaves drawX and drawY unchanged for 0; and animate's stalled-frame reset skips
    * 0, 2 and 5.
    */
   public  int type =-1;
   /**
    * searchRange is 8*6 = 48 pixels beyond the actor's width, the reach within which a type-1
    * actor notices the player; maxFall is 8*8 = 64 pixels from groundX before collide drops the
    * actor into state 9.
    */
   public int searchRange = tile*6;
   public int maxFall = tile*8;
   /**
    * Compared with frame at the start of animate; an equal value is treated as a stalled
    * animation.
    */
   public int lastFrame =0;
   public  int cooldown = 0;
   /**
    * The number of collide calls a type-0 actor stays in state 7. Integer division means a
    * gameFrameDelay of 100 gives 50, and a gameFrameDelay of 0 would throw ArithmeticException when the
    * Actor is built.
    */
   public int cooldownMax = 5000/GameCanvas.gameFrameDelay;
   public boolean hit;
   /**
    * chasing records whether this actor claimed GameCanvas.chaseActive. triggered is set when
    * collide moves the actor into state 8 or 11, and state 8 waits until triggered is false.
    */
   public boolean
           chasing,
           triggered;

   public int spawnX,spawnY;

   /**
    * No position is set here, so lastY copies the default 0; reset is what places the actor.
    */
   public Actor(int width, int height,int state){
      this.width = width;
      this.height = height;
      this.state = state;
      this.lastY = posY;
   }

   /**
    * Moves the world, screen and ground positions to the same point, clears chasing and faces
    * toward +x (0); state and frame are left unchanged.
    */
   public final void reset(int x,
                           int y,
                           int type)
   {
      this.type =type;
      this.drawX = x;
      this.drawY = y;
      this.posX = x;
      this.posY =y;
      this.groundX = this.posX;
      this.groundY=  this.posY;
      this.chasing = false;
      this.facing = 0;
   }

   public final void followCamera(TileMap scene, boolean player)
   {

      if(player)
      {
         // The cameraX and cameraY terms cancel, so this equals posX - viewX; for example, posX
         // 120 with viewX 40 gives drawX 80 whatever cameraX is.
         drawX = posX-cameraX-(scene.viewX-cameraX);
         drawY = posY-cameraY-(scene.viewY-cameraY);
      }
      else
      {
         // Type-0 actors keep the drawX and drawY set by reset, which are world coordinates;
         // collide's type-0 branch compares those against the player's world position.
         if(type != 0)
         {
            drawX = posX-scene.viewX;
            drawY = posY-scene.viewY;
         }
      }
   }
   public final void collide(Actor player)
   {
      // A type-0 actor reacts when the player is within one tile vertically and three tiles
      // (24 pixels) horizontally, the cooldown is zero, and the player is not falling and is in
      // state 0, 1 or 6.
      if(type == 0)
      {
         distY = Math.abs(player.posY-drawY);
         distX = Math.abs(player.posX-drawX);


         if(distY <= tile && distX <= tile*3 && this.cooldown == 0 && !player.falling && (player.state == 1 || player.state == 0 || player.state == 6))
         {
            // chaseActive is claimed only when no actor holds it. A pending photoHint is consumed
            // once: it ends the round and returns the player to state 0 before any change to state
            // 7.
            if(!GameCanvas.chaseActive)
            {
               GameCanvas.chaseActive = true;

               this.chasing = true;
               if(GameCanvas.photoHint != -1)
               {
                  GameCanvas.bannerShown = true;
                  GameCanvas.bannerIndex = GameCanvas.photoHint;
                  GameCanvas.photoHint=-1;
                  player.state = 0;
                  player.frame = heroAnimStart[player.state];
                  return;
               }
            }
            // Within two tiles (16 pixels), the actor enters state 7, puts the player in state 6
            // at frame heroAnimStart[6] and starts the cooldown. Because an actor already in state 7
            // is not moved into it again, the cooldown is not restarted.
            if(this.state != 7 && distX <= tile*2)
            {
               this.state = 7;
               this.frame = 0;
               if(player.state != 6)
               {
                  player.state = 6;
                  player.frame = heroAnimStart[player.state];
               }
               this.cooldown = this.cooldownMax;
            }
            else if(player.state == 6){
               player.state = 0;
               player.frame = heroAnimStart[player.state];
            }

         }
         else if(this.cooldown >0)
         {
            // Counts down only on calls where the player is out of reach; reaching zero returns
            // the actor to state 0, frame 0.
            this.cooldown--;
            if(this.cooldown == 0)
            {
               this.state = 0;
               this.frame = 0;

            }
         }
         else if(this.chasing)
         {
            // With the player out of reach and no cooldown running, an actor that holds the shared
            // flag releases it so another actor can claim it.
            this.chasing = false;
            GameCanvas.chaseActive=false;
         }

      }
      else if(type == 1)
      {
         // distX keeps its sign here: a negative value means the player is toward -x, which maps
         // to facing 1.
         distY = Math.abs(player.posY-this.posY);
         distX = player.posX-this.posX;
         // In this branch, states 4, 8, 9 and 10 ignore the player.
         if(distY <= this.tile &&
                 this.state != 8 &&
                 this.state != 9 && this.state != 10 &&
                 this.state != 4)
         {
            if(this.state == 1){
               if(distX < 0)this.facing = 1;
               else this.facing = 0;
            }
            // An idle actor notices the player within width + searchRange pixels; for example,
            // width 16 gives 64. It turns to face the player, claims chaseActive and starts
            // walking (state 1). A pending runHint is consumed once and ends the round.
            if( Math.abs(distX) <= this.width+this.searchRange &&
                    !player.falling && (player.state == 1 || player.state == 0) &&
                    this.state == 0 && !GameCanvas.chaseActive)
            {
               if(distX <0)this.facing = 1;
               else this.facing = 0;
               this.chasing = true;
               GameCanvas.chaseActive = true;
               this.state = 1;
               if(GameCanvas.runHint !=-1)
               {
                  GameCanvas.bannerIndex = GameCanvas.runHint;
                  GameCanvas.bannerShown = true;
                  GameCanvas.runHint = -1;
                  player.state = 0;
                  player.frame = heroAnimStart[player.state];
                  return;
               }
            }
            // Touching the player while walking sends the actor into state 8 and resets the player
            // to state 0. If finished is set, the facing flip is undone and the actor steps one
            // tile against its facing, snapping to groundY.
            if(this.horizontallyOverlaps(player) && this.state == 1 &&(player.state == 1 || player.state == 0) && !player.falling)
            {
               this.state = 8;
               if(this.facing == 1){
                  this.facing = 0;
                  if(this.finished){
                     this.posX += this.tile;
                     this.posY =this.groundY;
                     this.facing=1;
                  }
               }
               else {

                  this.facing = 1;
                  if(this.finished){
                     this.posX -= this.tile;
                     this.posY =this.groundY;
                     this.facing = 0;
                  }

               }
               this.triggered = true;
               player.state = 0;
               player.frame = heroAnimStart[player.state];
               // state is 8 here and npcAnimStart has 7 entries, so the index is 8-7-1 = 0 and frame
               // becomes 0.
               this.frame = npcAnimStart[this.state-npcAnimStart.length-1];
            }
         }
         else if(this.state == 1){
            GameCanvas.chaseActive = false;
         }

         // Every state other than 0, 8, 9 and 10 reaches this check, including a state 1 set just
         // above.
         if(this.state != 0 && this.state != 8 &&
                 this.state != 9 && this.state != 10 )
         {
            int dist = Math.abs(this.groundX-this.posX);
            // A finished actor turns around and steps one tile in its new facing direction (facing
            // 1 is -x), snapping back to groundY. If the player is more than a tile away
            // vertically, the actor then falls (state 9) and releases chaseActive.
            if(this.finished)
            {
               if(this.facing == 0){
                  this.facing = 1;
                  this.posX -= this.tile;
                  this.posY =this.groundY;
               }
               else if(this.facing == 1){
                  this.facing = 0;
                  this.posX += this.tile;
                  this.posY =this.groundY;
               }
               if(distY > this.tile)
               {

                  this.state = 9;
                  this.chasing = false;
                  GameCanvas.chaseActive = false;
                  this.frame = npcAnimStart[3];
               }
            }
            // Straying more than maxFall from groundX also ends in state 9; for example, groundX
            // 100 and posX 170 give 70 > 64.
            if(dist > this.maxFall)
            {
               this.state = 9;
               this.chasing = false;
               GameCanvas.chaseActive = false;
               this.frame = npcAnimStart[3];
            }
         }
      }
      // This is not chained with else, but type cannot match both this branch and the earlier
      // ones.
      if (type == 2 || type == 5)
      {
         distY = Math.abs(player.posY - this.posY);
         distX = player.posX - this.posX;
         if (distY <= this.tile && this.state != 11)
         {
            // The mapping is the reverse of the type-1 branch: a player at or toward -x of
            // this actor gives facing 0.
            if (distX <= 0)this.facing = 0;
            else this.facing = 1;

            // Within three tiles (24 pixels), a pending fanHint is consumed once and ends the
            // round; unlike the other branches, this does not depend on chaseActive.
            if (Math.abs(distX) <= this.tile * 3 &&
                    GameCanvas.fanHint != -1 &&
                    !player.falling && (player.state == 1 || player.state == 0)
                    )
            {
               GameCanvas.bannerIndex = GameCanvas.fanHint;
               GameCanvas.bannerShown = true;
               GameCanvas.fanHint = -1;
               player.state = 0;
               player.frame = heroAnimStart[player.state];

               return;
            }
            // On overlap, with no actor holding chaseActive, this sets chaseHidden, claims the
            // flag, adds 10 to GameCanvas.mood and enters state 11 at frame 1. State 11 is
            // excluded above, so this does not repeat while the actor stays in that state.
            if (this.horizontallyOverlaps(player) && !player.falling &&
            		(player.state == 1 || player.state == 0) &&
                    !GameCanvas.chaseActive
                    )
            {
                GameCanvas.chaseHidden = true;

                this.chasing = true;
                GameCanvas.chaseActive = true;
                player.state = 0;
                player.frame = heroAnimStart[player.state];
                this.state = 11;
                GameCanvas.mood +=10;
                this.frame=1;
                this.triggered = true;
            }
         }
      }
   }

   /**
    * For types 2 and 5, the player counts as touching when its right edge is within one tile
    * of this actor's left edge, or when this actor's right edge reaches player.posX + 4. Type
    * 1 requires the left edges to differ strictly, so equal posX never overlaps: this actor at 100
    * and the player at 100 give false, while the player at 90 with width 16 gives true. Any other
    * type returns false.
    */
   private boolean horizontallyOverlaps(Actor player)
   {
      if(((player.posX+player.width >= this.posX-this.tile &&
              player.posX < this.posX+this.width))&& (type == 2 || type == 5))return true;
      if(player.posX+player.width >= this.posX &&
              player.posX < this.posX && type == 1)return true;
      if( ((this.posX+this.width >= player.posX+this.tile/2 &&
              this.posX < player.posX+player.width )) &&(type == 2 || type == 5))return true;

      if(this.posX+this.width >= player.posX &&
              this.posX < player.posX && type == 1)return true;
      return false;
   }

   /**
    * The states, xOffsets and yOffsets parameters hide the static tables of the same names.
    * states[t] and states[t+1] bound the frames of state t, so states needs an entry at index
    * state+1 for states 0 to 5.
    */
   public final void animate(
           boolean player,
           TileMap scene,
           byte[] states,
           byte[] xOffsets,
           byte[] yOffsets)
   {
      // A frame unchanged since lastFrame counts as a stalled animation. Actors outside directions
      // 0, 2 and 5 that are in any state except 0, 1, 6, 8 and 9 then drop back to idle at frame
      // 0.
      if(this.lastFrame == frame)
      {
         if(this.state != 0
                 && this.state != 1
                 && this.state != 6
                 && this.state != 8
                 && this.state != 9
                 && type != 2
                 && type != 5
                 && type != 0)
         {
            this.state = 0;
            frame = 0;
         }
      }

      // Gravity drops the actor one tile per call while its bottom plus a tile stays above
      // mapHeight and it is not on the ground. State 9 is excluded because it moves by
      // npcOffsetY instead.
      if ((this.posY + this.height) + this.tile < scene.mapHeight && !onGround
              && this.state != 9) {
         this.posY += this.tile;
      }
      switch(state){
       case 0:
       {
          triggered = false;
          // Idle loops back to frame 0 once frame reaches states[1].
          if (frame >= states[state + 1])
          {
             frame = 0;
          }
          break;
       }
       case 1:
       {
          if(this.facing == 0)
          {
             if (frame >= states[state + 1])
             {
                // Walking wraps to the state's first frame, but type-1 actors skip that
                // frame; with heroAnimStart, they wrap to 7 instead of 6.
                frame = states[state];
                if(this.type==1) frame++;

             }
             // Moves by this frame's offsets toward +x unless blockedLeft is set or the right edge
             // plus 8 would reach mapWidth.
             if(this.posX+this.width+8 < scene.mapWidth && !blockedLeft)
             {
                posX +=xOffsets[frame];
                posY +=yOffsets[frame];
             }
          }
          else if(this.facing == 1)
          {
             if (frame >= states[state + 1])
             {
                frame = states[state];
                if(this.type==1) frame++;

             }
             // Moves toward -x while posX is positive and blockedRight is clear.
             if(posX > 0 && !blockedRight)
             {
                posX -=xOffsets[frame];
                posY+=yOffsets[frame];

             }
          }
          break;
       }
       case 2:
       {
          if(this.facing == 1)
          {
             if (frame < states[state + 1])
             {
                if(this.posX>0 && this.posX < scene.mapWidth){
                   if(!this.blockedRight)this.posX +=xOffsets[frame]*-1;
                   this.posY +=yOffsets[frame];
                }
                // With facing 1, finished is set from peakFrame onward; the facing-0 path sets it
                // only after peakFrame (>= versus >).
                if(frame >= this.peakFrame)this.finished = true;

             }
             else
             {
                if (player)
                {
                   // When the player's state ends, the camera is first shifted by the move since
                   // jumpStartX and jumpStartY if the player is more than half its size away. It is then
                   // stepped by halfTile while the distance tests hold, and finally rounded to a
                   // multiple of halfTile; integer division truncates toward zero, so 37 becomes
                   // 36 and -5 becomes -4.
                   if (Math.abs(posX -this.cameraX)> width>>1 ||
                     Math.abs(posX -this.cameraX+ width)>width>>1)
                   {
                      this.cameraX+= posX - jumpStartX;

                   }
                   if (Math.abs(posY -this.cameraY)> height>>1 ||
                     Math.abs(this.posY -this.cameraY+ height)>width>>1)
                   {
                      this.cameraY+= this.posY - this.jumpStartY;

                   }
                   while(Math.abs((this.cameraY - this.posY + this.height)>>1) > this.width>>1 )
                   {
                      this.cameraY+=this.halfTile;
                   }
                   while(Math.abs((this.cameraY - this.posY + this.height)>>1) < this.width>>1)
                   {
                      this.cameraY-=this.halfTile;
                   }

                   while(  Math.abs(this.cameraX - this.posX ) > this.width>>1 )
                   {
                      this.cameraX+=this.cameraX<this.posX?halfTile:-halfTile;
                   }
                   while( Math.abs(this.cameraX - this.posX ) < this.width>>1)
                   {
                      this.cameraX-=this.halfTile;
                   }
                   this.cameraX/=halfTile;
                   this.cameraX*=halfTile;
                   this.cameraY/=halfTile;
                   this.cameraY*=halfTile;

                }

                // state is set before frame, so frame takes states[0], the idle start, rather than
                // this state's start; states 3, 4 and 5 end the same way.
                this.state = 0;
                this.frame = states[state];
                this.finished = false;
             }

          }
          else if(this.facing == 0)
          {

             if (frame < states[state + 1])
             {
                if(!this.blockedLeft)this.posX +=xOffsets[frame];
                this.posY +=yOffsets[frame];
                if(frame > this.peakFrame)this.finished = true;
             }
             else
             {
                if (player)
                {
                   if (Math.abs(posX -this.cameraX)> width>>1 ||
                     Math.abs(posX -this.cameraX+ width)>width>>1)
                   {

                      this.cameraX+= posX - this.jumpStartX;
                   }
                   if (Math.abs(posY -this.cameraY)> height>>1 ||
                     Math.abs(this.posY -this.cameraY+ height)>width>>1)
                   {

                      this.cameraY+= this.posY - this.jumpStartY;
                   }
                   while(Math.abs((this.cameraY - this.posY + this.height)>>1) > this.width>>1 )
                   {
                      this.cameraY+=this.halfTile;
                   }
                   while(Math.abs((this.cameraY - this.posY + this.height)>>1) < this.width>>1)
                   {
                      this.cameraY-=this.halfTile;
                   }

                   while(  Math.abs(this.cameraX - this.posX ) > this.width>>1 )
                   {
                      this.cameraX+=this.cameraX<this.posX?this.halfTile:-this.halfTile;
                   }
                   while( Math.abs(this.cameraX - this.posX ) < this.width>>1)
                   {
                      this.cameraX-=this.halfTile;
                   }

                   this.cameraX/=this.halfTile;
                   this.cameraX*=this.halfTile;
                   this.cameraY/=this.halfTile;
                   this.cameraY*=this.halfTile;

                }
                this.state = 0;
                this.frame = states[state];
                this.finished = false;
             }


          }
          break;
       }
       // Same shape as state 2, except that finished is set once frame passes fallFrame.
       case 3:
       {
          if(this.facing == 1)
          {
             if (frame < states[state + 1])
             {
                if(this.posX>0 && this.posX < scene.mapWidth){
                   if(!this.blockedRight)this.posX +=xOffsets[frame]*-1;
                   this.posY +=yOffsets[frame];
                }
                if(frame > this.fallFrame)this.finished = true;

             }
             else
             {
                if (player)
                {
                   if (Math.abs(posX -this.cameraX)> width>>1 ||
                     Math.abs(posX -this.cameraX+ width)>width>>1)
                   {
                      this.cameraX+= posX - jumpStartX;

                   }
                   if (Math.abs(posY -this.cameraY)> height>>1 ||
                     Math.abs(this.posY -this.cameraY+ height)>width>>1)
                   {
                      this.cameraY+= this.posY - this.jumpStartY;

                   }
                   while(Math.abs((this.cameraY - this.posY + this.height)>>1) > this.width>>1 )
                   {
                      this.cameraY+=this.halfTile;
                   }
                   while(Math.abs((this.cameraY - this.posY + this.height)>>1) < this.width>>1)
                   {
                      this.cameraY-=this.halfTile;
                   }

                   while(  Math.abs(this.cameraX - this.posX ) > this.width>>1 )
                   {
                      this.cameraX+=this.cameraX<this.posX?halfTile:-halfTile;
                   }
                   while( Math.abs(this.cameraX - this.posX ) < this.width>>1)
                   {
                      this.cameraX-=this.halfTile;
                   }
                   this.cameraX/=halfTile;
                   this.cameraX*=halfTile;
                   this.cameraY/=halfTile;
                   this.cameraY*=halfTile;

                }

                this.state = 0;
                this.frame = states[state];
                this.finished = false;
             }

          }
          else if(this.facing == 0)
          {

             if (frame < states[state + 1])
             {
                if(!this.blockedLeft)this.posX +=xOffsets[frame];
                this.posY +=yOffsets[frame];
                if(frame > this.fallFrame)this.finished = true;
             }
             else
             {
                if (player)
                {
                   if (Math.abs(posX -this.cameraX)> width>>1 ||
                     Math.abs(posX -this.cameraX+ width)>width>>1)
                   {

                      this.cameraX+= posX - this.jumpStartX;
                   }
                   if (Math.abs(posY -this.cameraY)> height>>1 ||
                     Math.abs(this.posY -this.cameraY+ height)>width>>1)
                   {

                      this.cameraY+= this.posY - this.jumpStartY;
                   }
                   while(Math.abs((this.cameraY - this.posY + this.height)>>1) > this.width>>1 )
                   {
                      this.cameraY+=this.halfTile;
                   }
                   while(Math.abs((this.cameraY - this.posY + this.height)>>1) < this.width>>1)
                   {
                      this.cameraY-=this.halfTile;
                   }

                   while(  Math.abs(this.cameraX - this.posX ) > this.width>>1 )
                   {
                      this.cameraX+=this.cameraX<this.posX?this.halfTile:-this.halfTile;
                   }
                   while( Math.abs(this.cameraX - this.posX ) < this.width>>1)
                   {
                      this.cameraX-=this.halfTile;
                   }

                   this.cameraX/=this.halfTile;
                   this.cameraX*=this.halfTile;
                   this.cameraY/=this.halfTile;
                   this.cameraY*=this.halfTile;

                }
                this.state = 0;
                this.frame = states[state];
                this.finished = false;
             }


          }
          break;
       }
       // Actors that are not type 1 move by the offsets and, at the end, rise by height-9
       // pixels back into idle; for example, height 24 lifts posY by 15.
       case 4:
       {
          if(this.facing == 1)
          {
             if (frame < states[state + 1])
             {
                if(this.type != 1)
                {
                   this.posX -=xOffsets[frame];
                   this.posY +=yOffsets[frame];
                }
                else if(frame == states[state + 1]-1)
                {
                   this.posY = this.groundY;
                }
             }
             else if(this.type != 1)
             {
                this.state = 0;
                this.posY -= this.height-9;
                this.frame = states[state];
             }
             else
             {
                this.state = 10;
                this.posY = this.groundY;
                this.frame = npcAnimStart[5];
             }
          }
          else if(this.facing == 0)
          {
             if (frame < states[state + 1])
             {
                if(this.type != 1)
                {
                   this.posX +=xOffsets[frame];
                   this.posY +=yOffsets[frame];
                }
                else if(frame == states[state + 1]-1)
                {
                   this.posY = this.groundY;
                }
             }
             else if(this.type != 1)
             {
                this.state = 0;
                this.posY -= this.height-9;
                this.frame = states[state];
             }
             else
             {
                this.state = 10;
                this.posY = this.groundY;
                this.frame = npcAnimStart[5];
             }
          }
          break;
       }
       case 5:
       {
          // With heroAnimStart as states this is 30, so attacking turns on two frames into the 28 to
          // 32 range and clears when the state ends.
          throwFrameStart = states[state]+2;
          if (frame < states[state + 1])
          {
          	if(frame==throwFrameStart){
          		this.attacking =true;
          	}
             if (facing == 0)
             {
                posX +=xOffsets[frame];
                posY +=yOffsets[frame];
             }
             else if (facing == 1)
             {
                posX -=xOffsets[frame];
                posY +=yOffsets[frame];
             }

          }
          else
          {
             this.state = 0;
             frame = states[state];
             this.attacking =false;
          }
          break;
       }
       case 6:
       {
          // Holds the single frame of state 6 (33 with heroAnimStart) until collide changes the
          // state.
          frame = states[state];
          break;
       }
       case 7:
       {
          // State 7 has no per-call logic here; collide's cooldown ends it.
          break;
       }
       case 8:
       {
          // Waits while triggered is set, then turns around and lands in state 10 at frame
          // npcAnimStart[5] = 15.
          if(!triggered)
          {
             if(this.facing == 1)this.facing = 0;
             else this.facing = 1;
             this.state = 10;
             this.frame = npcAnimStart[5];
          }
          break;
       }
       case 9:
       {
          // Ends at frame npcAnimStart[4] = 9 by moving into landing state 10. Until then posY
          // follows npcOffsetY, since the gravity step above skips state 9.
          if(frame >= npcAnimStart[4])
          {
             this.state = 10;
             this.frame = npcAnimStart[5];
          }
          else{
             posY+=npcOffsetY[this.frame];

          }
          break;
       }

       case 10:
       {
          // Landing re-anchors groundX to the current posX, so collide's maxFall distance is
          // measured from here; at frame 47 the actor returns to idle at frame npcAnimStart[0] = 0.
          this.groundX = this.posX;
          this.posY = this.groundY;

          if (frame >= npcAnimStart[6])
          {
             this.state = 0;
             frame = npcAnimStart[this.state];
          }
          break;
       }
       // Entered from collide at frame 1. fanFrameX holds 3 entries, so frame cycles through 1
       // and 2 and goes back to 1 on reaching 3; nothing in this method leaves state 11.
       case 11:
       {
          // wraps the thrown animation back to its first frame
          if (frame == fanFrameX.length)
          {
             frame = 1;
          }
          break;
       }
       default:
          break;
      }
   }
}
