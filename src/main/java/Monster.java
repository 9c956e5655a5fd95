/*
 * Models one enemy whose behaviour is chosen by a numeric type. setType assigns the starting
 * state, health and timers and asks GameThread to mark that type's images. loadSize then reads the
 * size from the type's image, and applyPlacement adjusts position and movement from a placement
 * parameter. Each tick, update either runs the death fall or dispatches on enemyType to one
 * per-type state machine, and draw dispatches to a per-type renderer that uses the camera offset.
 * The same instance fields carry different meanings per type. Boss shot timing, boss sprite
 * offsets and maxHealth are static, so every instance shares them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * <p>Represents an enemy in the game with type-specific behavior and rendering.</p>
 */
public final class Monster
{
    /**
     * <p>Horizontal offsets of the flyer's overlay frames.</p>
     */
    public static final byte[] YAJAK_FRAME_X_OFFSETS = { 0, 0, 0 };

    /**
     * <p>Vertical offsets of the flyer's overlay frames.</p>
     */
    public static final byte[] YAJAK_FRAME_Y_OFFSETS = { 8, 8, 8 };

    /**
     * <p>Wiggle effect horizontal offsets used during the idle movement animation of the flyer.</p>
     */
    public static final int[] WIGGLE_X = { 0, 0 };

    /**
     * <p>Wiggle effect vertical offsets for idle animation.</p>
     */
    public static final int[] WIGGLE_Y = { -1, 1 };

    /**
     * Selects the branch taken in setType, loadSize, applyPlacement, update and draw;
     * takeHeavyDamage can change it to 14 while the enemy is alive.
     */
    public int enemyType;

    /**
     * World x in pixels; renderers subtract GameThread.cameraX to get the screen position, and tile
     * lookups divide by 32 to get a column.
     */
    public int posX;

    /**
     * World y in pixels; with anchor 36 (BOTTOM|LEFT) it is the bottom edge of the image, with
     * anchor 20 (TOP|LEFT) the top edge.
     */
    public int posY;

    public int enemyWidth;

    public int enemyHeight;

    /**
     * Per-type state number whose meaning differs by type, e.g. boss 1 falling, 2 jumping, 3
     * standing; runner 2 idle, 3 waiting, 4 walking, 5 pausing.
     */
    public int currentState;

    /**
     * Reused per type: the flyer's path axis (1 horizontal, 2 vertical), the boss's level index 0
     * to 2, the falling type's sideways drift, the diagonal type's vertical speed, and the rising
     * type's reset line.
     */
    public int playerTargetingDirection;

    /**
     * Per-tick displacement in pixels whose sign gives direction; drawSprite also uses zero versus
     * nonzero as a once-only flag for spawning.
     */
    public int moveSpeed;

    /**
     * Base time for animation frames; setType moves it back by a random amount so instances made
     * in the same tick animate out of phase.
     */
    public long spawnTime;

    /**
     * Usually an absolute GameThread.now deadline that ends the current state, but in updateTrap and
     * drawSprite's state 3 it holds the time the state began.
     */
    public long stateTimer;

    /**
     * Set by this class when the enemy should be dropped; setType clears it for a reused slot.
     */
    public boolean isRemoved;

    /**
     * Set on the first tick with health at or below zero; it makes the one-time death work in
     * update run exactly once.
     */
    public boolean isDead;

    /**
     * Only read here: while false, each draw call with the player within range calls
     * MenuCanvas.world.shoutForMonster again.
     */
    public boolean wasTriggered;

    /**
     * Per-type counter: flyer leg distance, boss frames since a jump or drop began, runner step
     * count, and the rising type's reset height.
     */
    public int internalTimer;

    /**
     * Each take* call lowers it by one; update starts the death sequence once it is at or below
     * zero.
     */
    public int healthPoints;

    /**
     * <p>Maximum health points for scaling the boss health bar.</p>
     */
    public static int maxHealth;

    /**
     * <p>Constructor for {@code Monster}, currently a no-op.</p>
     *
     * @param type Enemy type (unused)
     */
    public Monster(int type)
    {
    }

    /**
     * <p>Sets the enemy type and initializes its state, health, and resource loading
     * based on its predefined behavior type.</p>
     *
     * @param type Enemy type identifier
     */
    public final void setType(int type)
    {
        // Each type block below is a separate if, so only the matching one runs; a type with no
        // block keeps default zero fields and only gets spawnTime.
        enemyType = type;
        isRemoved = isDead = wasTriggered = false;
        if (enemyType == 9)
        {
            currentState = 1;
            healthPoints = 1000;
            GameThread.markTrapImages();
        }

        if (enemyType == 13)
        {
            healthPoints = 10000;
            // Type 13 marks image 107 as loaded directly instead of calling a loader, and stores
            // posY as its reset height; applyPlacement stores it again after placement moves the
            // enemy.
            GameThread.imageLoaded[107] = true;
            internalTimer = posY;
        }

        if (enemyType == 1)
        {
            currentState = 1;
            // Deadline for updateAggro to leave state 1: if nextInt returns 9123 the remainder by
            // 4000 is 1123, so the deadline is 5123 ms ahead.
            stateTimer =
                GameThread.now + 4000L + Medved.nextInt() % 4000;
            moveSpeed = 0;
            healthPoints = 2;
            GameThread.markHunterImages();
        }

        if (enemyType == 2)
        {
            currentState = 1;
            stateTimer =
                GameThread.now + 3000L + Medved.nextInt() % 5000;
            // One point of health, so a single take* call puts the flyer into the death sequence
            // on the next update.
            healthPoints = 1;
            GameThread.markBeeImages();
        }

        if (enemyType == 11)
        {
            currentState = 1;
            GameThread.markBirdImages();
            healthPoints = 2;
        }

        if (enemyType == 4)
        {
            currentState = 1;
            // Each hit removes only one point, so health this large keeps type 4 alive through
            // ordinary hits.
            healthPoints = 1000000;
            GameThread.markCageImages();
        }

        if (enemyType == 12)
        {
            currentState = 1;
            healthPoints = 1;
            moveSpeed = 1;
            // Type 12 starts moving left 1 pixel and down 2 pixels per tick; updateDiagonal raises
            // the downward step every fifth tick.
            playerTargetingDirection = 2;
        }

        if (enemyType == 3)
        {
            healthPoints = 1000000;
            // Type 3 starts in updateRunner's idle state 2, with its first deadline 1000 ms plus a
            // random remainder by 2000 ahead.
            currentState = 2;
            stateTimer = GameThread.now +
                          1000L + Medved.nextInt() % 2000;
            GameThread.markHedgehogImages();
        }

        if (enemyType == 5)
        {
            // Random vertical speed and sideways drift for updateFalling; the -4 base lets both be
            // negative, e.g. a remainder of 1 gives moveSpeed -3, so the enemy first moves up.
            moveSpeed = -4 + Medved.nextInt() % 5;
            playerTargetingDirection = -4 + Medved.nextInt() % 8;
            healthPoints = 1;
        }

        // Bosses
        if (enemyType == 7 || enemyType == 6 || enemyType == 8)
        {
            // These offsets are static, so setting up any boss overwrites the values every boss
            // instance is drawn and shoots with.
            bodyOffsetX = -2;
            bodyOffsetY = -22;
            if (enemyType == 7)
            {
                healthPoints = 12;
                flameOffsetX = 2;
                flameOffsetY = 0;
                // The bullet spawns 10 pixels above the body offset, i.e. at -32 relative to posY.
                bulletOffsetY = bodyOffsetY - 10;
                GameThread.markSecondBossImages();
            }

            if (enemyType == 6)
            {
                healthPoints = 10;
                flameOffsetX = 2;
                flameOffsetY = 0;
                bulletOffsetY = bodyOffsetY - 10;
                GameThread.markFirstBossImages();
            }

            if (enemyType == 8)
            {
                healthPoints = 15;
                flameOffsetX = 2;
                flameOffsetY = 0;
                bulletOffsetY = bodyOffsetY - 10;

                GameThread.markThirdBossImages();
            }
            // Boss size is fixed at 30 by 50 instead of being read from an image; loadSize sets
            // the same values again.
            enemyHeight = 50;
            enemyWidth = 30;
            // Starting health is kept for drawHealthBar's scaling; because the field is static,
            // the most recently set boss defines the full bar.
            maxHealth = healthPoints;
            // Bosses begin standing (state 3), the only state from which updateShooter starts a
            // jump or a drop.
            currentState = 3;
        }

        // Shifts the animation base back by a random amount so that frame timing differs between
        // instances.
        spawnTime = GameThread.now -
                    Medved.nextInt() % 2000;
    }

    /**
     * <p>Loads or resets enemy dimensions based on enemy type.
     * Initializes width and height using predefined images or constants.</p>
     */
    public final void loadSize()
    {
        // Reads GameThread.images, so it must run after the type's images are loaded; types 5, 11 and 12
        // have no branch here and keep whatever size they already had.
        if (enemyType == 1)
        {
            enemyWidth = GameThread.images[57].getWidth();
            enemyHeight =  GameThread.images[57].getHeight();
        }

        if (enemyType == 2)
        {
            enemyWidth = GameThread.images[64].getWidth();
            enemyHeight = GameThread.images[64].getHeight();
        }

        if (enemyType == 4)
        {
            enemyWidth = GameThread.images[53].getWidth();
            enemyHeight = GameThread.images[53].getHeight();
        }

        if (enemyType == 3)
        {
            enemyWidth = GameThread.images[61].getWidth();
            enemyHeight = GameThread.images[61].getHeight();
        }

        if (enemyType == 9)
        {
            enemyWidth = GameThread.images[93].getWidth();
            enemyHeight = GameThread.images[93].getHeight();
        }

        if (enemyType == 13)
        {
            enemyWidth = GameThread.images[107].getWidth();
            enemyHeight = GameThread.images[107].getHeight();
        }

        if (enemyType == 7 || enemyType == 6 || enemyType == 8)
        {
            enemyWidth = 30;
            enemyHeight = 50;
        }
    }

    /**
     * <p>Draws a red health bar at a fixed screen position, scaling to the enemy's health.</p>
     *
     * @param g Graphics object used for rendering
     */
    public final void drawHealthBar(Graphics g)
    {
        // Draws a black 84 by 10 frame at x 154 and y 2, then a red bar inset by 2 pixels on each
        // side.
        g.setColor(0);
        int x = 0;
        int y = 0;

        g.fillRect(x + 154, y + 2, 84, 10);
        g.setColor(0xff0000);
        // The width is 80 * healthPoints / maxHealth, multiplied before dividing so integer
        // division keeps precision, e.g. 6 of 12 health gives 40 pixels.
        g.fillRect(x + 156, y + 4, 80 * healthPoints / maxHealth, 6);
    }

    /**
     * <p>Applies a placement parameter: sets the movement mode and adjusts
     * the start position and movement depending on the enemy type.</p>
     *
     * @param placement Movement mode or placement parameter
     */
    public final void applyPlacement(int placement)
    {
        // Stored first so that the type blocks below can use it or override it.
        playerTargetingDirection = placement;

        if (enemyType == 2)
        {
            // Flyer speed is 2 plus a random remainder by 2, and it is always positive at this
            // point.
            moveSpeed = 2 + Medved.nextInt() % 2;

            internalTimer = 0;
            if (playerTargetingDirection == 2)
            {
                // Starts a vertical flyer part way through its 100-pixel leg and records the
                // distance already covered, e.g. speed 3 gives 100 / 3 = 33 possible steps, and 10
                // steps moves it 30 pixels and sets internalTimer to 30.
                int steps = Medved.nextInt() % (100 / Medved.abs(moveSpeed));
                posY += steps * moveSpeed;
                internalTimer = Medved.abs(moveSpeed * steps);
            }
            if (playerTargetingDirection == 1)
            {
                // The same for a horizontal flyer within its 200-pixel leg, e.g. speed 2 gives
                // 100 possible steps.
                int steps = Medved.nextInt() % (200 / Medved.abs(moveSpeed));
                posX += steps * moveSpeed;
                internalTimer = Medved.abs(moveSpeed * steps);
            }
        }

        if (enemyType == 6 || enemyType == 7 || enemyType == 8)
        {
            // Bosses move 10 left and 2 up and start at level 2, from which updateShooter only
            // allows a jump up.
            posX -= 10;
            posY -= 2;
            playerTargetingDirection = 2;
        }

        if (enemyType == 1)
        {
            // Type 1 is placed 15 pixels lower than its given position.
            posY += 15;
        }

        if (enemyType == 13)
        {
            // Keeps the start height for resets, then scans down from it in 16-pixel steps at the
            // enemy's horizontal centre until it meets a nonzero tile or reaches the map bottom at
            // mapHeight * 32.
            internalTimer = posY;
            playerTargetingDirection = posY;
            // Find the ground below the start position
            while (GameThread.tileKind(posX + enemyWidth / 2, playerTargetingDirection) == 0
                    && playerTargetingDirection < GameThread.mapHeight * 32)
            {
                playerTargetingDirection += 16;
            }

            playerTargetingDirection -= 32;

            // Randomises the start height using half the reset line's value, e.g. a line at 400
            // adds a remainder by 200 to posY.
            posY += Medved.nextInt() % (playerTargetingDirection / 2);
        }

        if (enemyType == 9 && MenuCanvas.world.isUnderground())
        {
            // Type 9 moves 12 pixels right on the underground levels.
            posX += 12;
        }
    }

    /**
     * <p>Animates the rising enemy movement type and resets its position when it reaches a marker.</p>
     */
    public final void updateRising()
    {
        // Measures from the enemy's centre to the point Player2.halfWidth right of and
        // Player2.height / 2 below the player's position; a Medved.len result under 400 counts as
        // contact.
        if (Medved.len(Player2.halfWidth +
                             GameThread.player.posX -
                             posX -
                             enemyWidth / 2, GameThread.player.posY + Player2.height / 2 -
                             posY - enemyHeight / 2) < 400)
        {
             // On contact the player's energy is set to zero and the enemy skips its movement for
             // this tick.
             GameThread.player.energy = 0;
            return;
        }
        if (posY >= playerTargetingDirection)
        {
            // At the reset line it jumps back to the stored start height with a new speed of 2
            // plus a random remainder by 5, so it loops and is never removed.
            posY = internalTimer;
            moveSpeed = 2 + Medved.nextInt() % 5;
            return;
        }
        posY += moveSpeed;

        // Speed grows by 1 every fifth tick and is capped at 10, e.g. starting at 2 it reaches the
        // cap after 40 ticks.
        if (GameThread.tickCount % 5 == 0)
        {
            moveSpeed++;
        }

        if (moveSpeed > 10)
        {
            moveSpeed = 10;
        }
    }

    /**
     * <p>Updates the enemy's state every tick including movement, death logic, and animation.
     * Also handles removal and playing death sounds.</p>
     */
    public final void update()
    {
        // Death runs in two phases: the first tick at or below zero health does one-time work and
        // sets isDead, and later ticks move the enemy through a falling arc.
        if (healthPoints <= 0)
        {
            if (!isDead)
            {
                 if (enemyType == 7 || enemyType == 8 || enemyType == 6)
                {
                     // A boss death sets gameMode to 1 and spawns object 5 at column mapWidth - 2,
                     // row mapHeight - 5.
                     GameThread.gameMode = 1;
                    MenuCanvas.world.addActor(5, GameThread.mapWidth - 2, GameThread.mapHeight - 5, true);
                }

                // Every enemy death sets killedOne; because isDead guards this block,
                // onMonsterDeath is called once per enemy.
                GameThread.killedOne = true;
                isDead = true;
                MenuCanvas.world.onMonsterDeath(this);
                moveSpeed = 1;
                Medved.PlaySound(Medved.SOUND_KILL1 + Medved.nextInt() % 2);
                return;
            }
            // Later ticks move 7 pixels right and fall with a speed that grows by 2 per tick (1,
            // 3, 5, …), so after n ticks the drop is n * n pixels; the enemy is removed below
            // mapHeight * 32.
            posX += 7;
            posY += moveSpeed;
            moveSpeed += 2;

            if (posY > GameThread.mapHeight *
                                32)
            {
                isRemoved = true;
            }

            return;
        }

        // Types with no case, such as 14 produced by takeHeavyDamage, do nothing while alive.
        switch (enemyType)
        {
            case 1:
                updateAggro();
                break;

            case 2:
                updateFlyerPath();
                break;

            case 3:
                updateRunner();
                break;

            case 4:
                updateCage();
                break;

            case 5:
                updateFalling();
                break;

            case 6:
            case 7:
            case 8:
                updateShooter();
                break;

            case 9:
                updateTrap();
                break;

            case 11:
                updatePatrol();
                break;

            case 12:
                updateDiagonal();
                break;

            case 13:
                updateRising();
                break;
        }
    }

    /**
     * <p>Updates position of diagonal-moving enemies; damages the player on contact
     * and is removed on contact or once it falls below the map.</p>
     */
    public final void updateDiagonal()
    {
        // Moves left by moveSpeed and down by playerTargetingDirection; that vertical step grows
        // by 1 every fifth tick, so the path curves more steeply downward.
        posX -= moveSpeed;
        posY += playerTargetingDirection;

        if (GameThread.tickCount % 5 == 0)
        {
            playerTargetingDirection++;
        }

        // Uses the same half-screen offset as updateRising but measures from posX, posY with a 300
        // limit; removal right after the damage means one enemy can hit only once.
        if (Medved.len(
                             GameThread.player.posX +
                             Player2.halfWidth - posX, GameThread.player.posY +
                             Player2.height / 2 - posY)
                < 300)
        {
            GameThread.player.takeDamage();
            isRemoved = true;
        }

        // Also removed once it falls below the map, whether or not it hit the player.
        if (posY > GameThread.mapHeight *
                            32)
        {
            isRemoved = true;
        }
    }

    /**
     * <p>Waits until the player is near, then moves left, spawns an object when
     * passing the player and is removed once far behind.</p>
     */
    public final void updatePatrol()
    {
        // State 1 waits until the player is within 240 pixels horizontally and does not move on
        // the tick it switches.
        if (currentState == 1)
        {
            if (Medved.abs(posX -  GameThread.player.posX) < 240)
            {
                currentState = 2;
                moveSpeed = 2;
            }
            return;
        }

        if (currentState == 2)
        {
            posX -= moveSpeed;

            if (Medved.abs( GameThread.player.posX - posX) < 32)
            {
                currentState = 3;
                // Within 32 pixels it spawns object 12 at its own tile (pixels divided by 32) and
                // speeds up to 5; the state 3 block is a separate if, so it also runs on this same
                // tick.
                MenuCanvas.world.addMonster(12, posX / 32, posY / 32);
                moveSpeed = 5;
            }
        }

        if (currentState == 3)
        {
            posX -= moveSpeed;

            // Removed once it is more than 240 pixels left of the player.
            if (posX <  GameThread.player.posX - 240)
            {
                isRemoved = true;
            }
        }
    }

    /**
     * <p>Catches the player when they reach the enemy and holds them in place for one second.</p>
     */
    public final void updateTrap()
    {
        if (currentState == 1)
        {
            // The catch test adds the full Player2.height to the player's y, unlike the half height
            // used by other types, and needs the player's offset x within 16 pixels of the enemy's
            // centre.
            if (Medved.abs(GameThread.player.posY +
                                 Player2.height - posY) < 32 && Medved.abs( GameThread.player.posX +
                                                                          Player2.halfWidth -
                                                                          (posX + enemyWidth / 2)) < 16)
            {
                currentState = 2;
                stateTimer = GameThread.now;
                 // The player is held and reset after the hit; updateTrap must reach state 2's
                 // timeout to clear isStuck again.
                 GameThread.player.isStuck = true;
                 GameThread.player.caughtInTrap();
            }
            return;
        }

        if (currentState == 2)
        {
            // Holds the player for just over 1000 ms from the catch, then frees them and moves to
            // state 3, which has no branch, so each enemy catches only once.
            if (GameThread.now -
                           stateTimer <= 1000L)
            {
                return;
            }

            currentState = 3;
             GameThread.player.isStuck = false;
        }
    }

    /**
     * <p>Updates the shooter boss: fires bullets and randomly jumps between
     * the three height levels.</p>
     */
    public final void updateShooter()
    {
        // Bosses only act when GameThread.transitionState is 1; otherwise they stay still, although draw
        // still renders them and their health bar.
        if (  GameThread.transitionState != 1)
        {
            return;
        }

        // Shot timing lives in static fields, so all bosses share one cycle: a shot fires once
        // shotFlashDuration has passed since lastShotTime while shotFired is clear.
        if (!shotFired &&   GameThread.now >
                                 lastShotTime + shotFlashDuration)
        {
             // The bullet spawns at the body's left x minus Actor.objectWidth, at the bullet
             // height offset.
             MenuCanvas.world.addActor(35,
              posX + bodyOffsetX -
                                    Actor.objectWidth, posY + bulletOffsetY,
                          false);
            shotFired = true;

            // After a shot a standing boss may change level: a remainder of 1 jumps up unless it
            // is at level 0, a remainder of 2 drops unless it is at level 2, and 0 keeps it
            // standing.
            int rand = Medved.nextInt() % 3;
            if (rand == 1 && playerTargetingDirection != 0 && currentState == 3)
            {
                currentState = 2;
                // A jump starts at -15 and gains 1 per tick, so the boss rises 15 + 14 + … + 1 =
                // 120 pixels before falling.
                moveSpeed = -15;
                playerTargetingDirection--;
                internalTimer = 0;
            }
            if (rand == 2 && playerTargetingDirection != 2 && currentState == 3)
            {
                currentState = 1;
                moveSpeed = 1;
                playerTargetingDirection++;
                internalTimer = 0;
            }
            return;
        }
        // Passing stateTimer re-arms the shot and picks the next deadline 1000 ms plus a random
        // remainder by 2000 ahead; drawBoss shows the flame for 400 ms after this, covering the
        // 200 ms before the shot and the 200 ms after it.
        if (  GameThread.now >
                                 stateTimer)
        {
            shotFired = false;
            stateTimer =   GameThread.now +
                               1000L + Medved.nextInt() % 2000L;
            lastShotTime =   GameThread.now;
            return;
        }

        // Falling
        if (currentState == 1)
        {
            // State 1 falls with growing speed and ignores tiles for its first 10 frames, which
            // lets a dropping boss leave the floor it stood on.
            posY += moveSpeed;
            internalTimer++;
            if (  GameThread.tileKind(posX, posY) == 0 || internalTimer <= 10)
            {
                moveSpeed++;
                return;
            }

            // On landing it undoes the last step, then moves down one pixel at a time until the
            // tile is solid, so posY ends on the first solid pixel.
            posY -= moveSpeed;
            for (; GameThread.tileKind(posX, posY) == 0; posY++)
            {
                ;
            }

            // Stands again with a new 1 to 3 second deadline and zero speed.
            currentState = 3;
            stateTimer =   GameThread.now +
                               1000L + Medved.nextInt() % 2000L;
            moveSpeed = 0;
            return;
        }

        // Jumping up
        if (currentState == 2)
        {
            // State 2 rises until moveSpeed turns positive, then hands over to state 1, which
            // continues from the current speed.
            posY += moveSpeed;
            internalTimer++;
            if (moveSpeed > 0)
            {
                currentState = 1;
            }
            moveSpeed++;
            return;
        }
    }

    /**
     * <p>Renders the enemy on the screen depending on its type,
     * including animation and visual effects.</p>
     *
     * @param g Graphics object used for rendering the enemy
     */
    public final void draw(Graphics g)
    {
        // The enemy counts as on screen when its camera-relative position lies within -240 to 480
        // horizontally and -320 to 640 vertically.
        boolean onScreen = false;

        int offsetX = -GameThread.cameraX;
        int offsetY = -GameThread.cameraY;

        if (offsetX + posX > -240 &&
                 offsetX + posX < 480 &&
                offsetY + posY > -320 &&
                 offsetY + posY < 640)
        {
            onScreen = true;
        }

        // Bosses skip the on-screen test, so their health bar is drawn every frame.
        if (enemyType == 7 || enemyType == 6 || enemyType == 8)
        {
            drawBoss(g, offsetX, offsetY);
        }
        else
        {
            if (!onScreen)
            {
                return;
            }

            switch (enemyType)
            {
                // Types 14, 16 and 17 share drawSprite, which draws one fixed image for each of
                // them.
                case 1:
                case 14:
                case 16:
                case 17:
                    drawSprite(g, offsetX, offsetY);
                    break;

                case 2:
                    drawFlyer(g, offsetX, offsetY);
                    break;

                case 3:
                    drawSmallMonster(g, offsetX, offsetY);
                    break;

                case 4:
                    drawCage(g, offsetX, offsetY);
                    break;

                case 5:
                    // Drawn with anchor 20 (TOP|LEFT); subtracting the camera position here is the
                    // same as adding offsetX and offsetY.
                    g.drawImage(GameThread.images[53], posX -
                                       GameThread.cameraX, posY -
                                                           GameThread.cameraY, 20);
                    break;

                case 9:
                    drawPulsing(g, offsetX, offsetY);
                    break;

                case 11:
                    drawSpinning(g, offsetX, offsetY);
                    break;

                case 12:
                    drawProjectile(g, offsetX, offsetY);
                    break;

                case 13:
                    g.drawImage(GameThread.images[107], posX -
                                       GameThread.cameraX, posY -
                                                           GameThread.cameraY, 20);
                    break;
            }
        }
    }

    /**
     * <p>Renders a projectile at the given screen offset.</p>
     *
     * @param g Graphics context
     * @param offsetX Horizontal rendering offset
     * @param offsetY Vertical rendering offset
     */
    public final void drawProjectile(Graphics g, int offsetX, int offsetY)
    {
        // Image 97 drawn with its top-left corner at the enemy's screen position.
        g.drawImage(GameThread.images[97], posX + offsetX, posY + offsetY, 20);
    }

    /**
     * <p>Renders an enemy with a two-frame animation based on time.</p>
     *
     * @param g Graphics context
     * @param offsetX Horizontal rendering offset
     * @param offsetY Vertical rendering offset
     */
    public final void drawSpinning(Graphics g, int offsetX, int offsetY)
    {
        // Alternates between images 95 and 96 every 300 ms counted from spawnTime.
        int frame = (int) ((GameThread.now - spawnTime) / 300L) % 2;
        g.drawImage(GameThread.images[95 + frame], posX + offsetX, posY + offsetY, 20);
    }

    /**
     * <p>Renders a boss enemy using multi-frame animation and optional flame effect.</p>
     *
     * @param g Graphics context
     * @param offsetX Horizontal render offset
     * @param offsetY Vertical render offset
     */
    public final void drawBoss(Graphics g, int offsetX, int offsetY)
    {
        // Each boss uses three consecutive images from a base of 72, 75 or 78 (types 6, 7 and 8):
        // base + 1 is drawn at posX, posY, base at the body offset, and base + 2 at the flame
        // offset.
        int img = 72;

        if (enemyType == 7)
        {
            img += 3;
        }

        if (enemyType == 8)
        {
            img += 6;
        }

        // Anchor 36 (BOTTOM|LEFT) places posY at the bottom edge of the image.
        g.drawImage(GameThread.images[img + 1], posX + offsetX, posY + offsetY, 36);

        // Bobs the body by drawing it one pixel higher in every other 500 ms window; the change
        // only affects the draws after this point in this call.
        if ((GameThread.now - spawnTime) / 500L % 2L == 0L)
        {
            offsetY--;
        }

        g.drawImage(GameThread.images[img], posX + offsetX + bodyOffsetX, posY + offsetY + bodyOffsetY, 36);

        // The flame is shown until twice shotFlashDuration after lastShotTime.
        if (GameThread.now < lastShotTime + shotFlashDuration * 2)
        {
            g.drawImage(GameThread.images[img + 2], posX + offsetX + bodyOffsetX + flameOffsetX, posY + offsetY + bodyOffsetY + flameOffsetY, 36);
        }

        drawHealthBar(g);
    }

    /**
     * <p>Returns the vertical rendering offset depending on enemy type.</p>
     *
     * @return Vertical offset in pixels
     */
    public final int headOffset()
    {
        // Type 2 returns half its height and type 1 minus half, e.g. a height of 30 gives 15 and
        // -15; all other types return 0.
        if (enemyType == 2)
        {
            return enemyHeight / 2;
        }

        if (enemyType == 1)
        {
            return -enemyHeight / 2;
        }

        return 0;
    }

    /**
     * <p>Renders the standard sprite enemy with animation frames.</p>
     *
     * @param g Graphics context
     * @param offsetX Horizontal render offset
     * @param offsetY Vertical render offset
     */
    public final void drawSprite(Graphics g, int offsetX, int offsetY)
    {
        if (enemyType == 15)
        {
            return;
        }

        // The activation range uses raw position differences, without the half-screen offset used
        // by the update methods.
        if (!wasTriggered
                 && Medved.len(posX - GameThread.player.posX, posY - GameThread.player.posY) < 2000)
        {
             MenuCanvas.world.shoutForMonster(this);
        }

        if (enemyType == 14)
        {
            // Fixed-image types use the same 10-pixel downward shift and bottom-left anchor as the
            // animated type 1.
            g.drawImage(GameThread.images[142], posX + offsetX, posY + offsetY + 10, 36);
            return;
        }

        if (enemyType == 17)
        {
            g.drawImage(GameThread.images[166], posX + offsetX, posY + offsetY + 10, 36);
            return;
        }

        if (enemyType == 16)
        {
            g.drawImage(GameThread.images[159], posX + offsetX, posY + offsetY + 10, 36);
            return;
        }

        // State 1 (waiting), state 4 (resting) and any dead enemy use image 54.
        if (currentState == 1 || currentState == 4 || isDead)
        {
            g.drawImage(GameThread.images[54], posX + offsetX, posY + offsetY + 10, 36);
            return;
        }

        if (currentState == 3)
        {
            // updateAggro sets stateTimer to the moment state 3 begins, so elapsed time selects
            // image 55 for the first 500 ms and then image 56, both shifted 20 pixels left.
            if (  GameThread.now - stateTimer < 500L)
            {
                g.drawImage(GameThread.images[55], posX + offsetX - 20, posY + offsetY + 10, 36);
                return;
            }

            g.drawImage(GameThread.images[56], posX + offsetX - 20, posY + offsetY + 10, 36);
            // moveSpeed 0 acts as a once-only flag: object 60 spawns only if GameThread.lastShoutTime is
            // more than 3000 ms old, and moveSpeed 1 then blocks repeats; a knockback speed from
            // takeDamage also blocks the spawn.
            if (moveSpeed == 0 &&   GameThread.now -  GameThread.lastShoutTime > 3000L)
            {
                moveSpeed = 1;
                 MenuCanvas.world.addActor(60, posX - 10, posY - 52 + 10, false);
            }

            // This renderer also advances the state: after 700 ms it enters state 4 with a 1 to 3
            // second rest that updateAggro waits out, so the change only happens while the enemy
            // is drawn.
            if (  GameThread.now - stateTimer > 700L)
            {
                currentState = 4;
                moveSpeed = 0;
                stateTimer =   GameThread.now + 1000L + Medved.nextInt() % 2000;
            }
        }
        else if (currentState == 2)
        {
            // In state 2, images 58 and 59 alternate every 200 ms near the right edge, and image
            // 57 is then drawn over them at posX.
            int img = (int) ((  GameThread.now - spawnTime) / 200L) % 2;
            g.drawImage(GameThread.images[58 + img], posX + offsetX + enemyWidth - 4, posY + offsetY + 10, 36);
            g.drawImage(GameThread.images[57], posX + offsetX, posY + offsetY + 10, 36);
        }
    }

    /**
     * <p>Renders a brick wall made of repeated tile images and structural shadow lines.</p>
     *
     * @param g Graphics context
     * @param offsetX Horizontal render offset
     * @param offsetY Vertical render offset
     */
    public final void drawCageFront(Graphics g, int offsetX, int offsetY)
    {
        // Activation check, the same as in the other renderers.
        if (!wasTriggered
                 && Medved.len(posX - GameThread.player.posX, posY - GameThread.player.posY) < 2000)
        {
             MenuCanvas.world.shoutForMonster(this);
        }

        // The structural lines below use colour 0x67552b; the tile images are not affected by it.
        g.setColor(0x67552b);

        // Tiles a grid of 10 columns by 9 rows of image 53, each cell enemyWidth by enemyHeight,
        // anchored at the top-left.
        for (int col = 0; col < 10; col++)
        {
            for (int row = 0; row < 9; row++)
            {
                g.drawImage(GameThread.images[53], posX + offsetX + col * enemyWidth, posY + offsetY + row * enemyHeight, 20);

                if (col == 0)
                {
                    // Only while col is 0: each row adds a diagonal that starts at the grid's
                    // right edge and rises one cell up and one cell right, forming a slanted side
                    // face.
                    g.drawLine(posX + offsetX + 10 * enemyWidth, posY + offsetY + row * enemyHeight - 1, posX + offsetX + 11 * enemyWidth, posY + offsetY + (row - 1) * enemyHeight - 1);
                }
            }

            if (col == 0)
            {
                g.drawLine(posX + offsetX + 10 * enemyWidth, posY + offsetY + 9 * enemyHeight - 1, posX + offsetX + 11 * enemyWidth, posY + offsetY + 8 * enemyHeight - 1);
            }

            // Each column adds a diagonal that rises one cell from its top edge, forming the
            // slanted top face; the two lines after the loop close that face's top and right
            // edges.
            g.drawLine(posX + offsetX + col * enemyWidth, posY + offsetY, posX + offsetX + (col + 1) * enemyWidth, posY + offsetY - enemyHeight);
        }

        g.drawLine(posX + offsetX + enemyWidth, posY + offsetY - enemyHeight, posX + offsetX + 11 * enemyWidth, posY + offsetY - enemyHeight);
        g.drawLine(posX + offsetX + enemyWidth * 11, posY + offsetY - enemyHeight, posX + offsetX + enemyWidth * 11, posY + offsetY + enemyHeight * 8);
    }

    /**
     * <p>Renders a tile-based wall; while the player stands on it only its top
     * and side edges are drawn.</p>
     *
     * @param g Graphics context
     * @param offsetX Horizontal render offset
     * @param offsetY Vertical render offset
     */
    public final void drawCage(Graphics g, int offsetX, int offsetY)
    {
        // While the player stands on this wall, the offsets move one cell right and up, and only a
        // top row of 10 tiles and a right column of 9 tiles are drawn, with no brick pattern.
        if (this ==  GameThread.player.cage)
        {
            offsetX += enemyWidth;
            offsetY -= enemyHeight;

            for (int i = 0; i < 10; i++)
            {
                g.drawImage(GameThread.images[53], posX + offsetX + i * enemyWidth, posY + offsetY, 20);
            }

            for (int j = 0; j < 9; j++)
            {
                g.drawImage(GameThread.images[53], posX + offsetX + 9 * enemyWidth, posY + offsetY + j * enemyHeight, 20);
            }
            return;
        }

        drawCageFront(g, offsetX, offsetY);

        // While waiting in state 1, a black 2 by 16 marker is drawn 32 pixels above the wall at
        // its horizontal centre, 10 * enemyWidth / 2.
        if (currentState == 1)
        {
            g.setColor(0);
            g.fillRect(posX + 10 * enemyWidth / 2 + offsetX, offsetY + posY - 32, 2, 16);
        }
    }

    /**
     * <p>Renders an enemy whose image depends on its state.</p>
     *
     * @param g Graphics context
     * @param offsetX Horizontal render offset
     * @param offsetY Vertical render offset
     */
    public final void drawPulsing(Graphics g, int offsetX, int offsetY)
    {
        if (!wasTriggered
                 && Medved.len(posX - GameThread.player.posX, posY - GameThread.player.posY) < 2000)
        {
             MenuCanvas.world.shoutForMonster(this);
        }

        // State 1 shows image 93 and state 2 shows image 94; in state 3, after it releases the
        // player, nothing is drawn.
        if (currentState == 1)
        {
            g.drawImage(GameThread.images[93], offsetX + posX, posY + offsetY, 36);
            return;
        }

        if (currentState == 2)
        {
            g.drawImage(GameThread.images[94], offsetX + posX, posY + offsetY, 36);
        }
    }

    /**
     * <p>Renders a flying enemy with animated frames, wiggle effect,
     * and orientation towards the player.</p>
     *
     * @param g Graphics context
     * @param offsetX Horizontal render offset
     * @param offsetY Vertical render offset
     */
    public final void drawFlyer(Graphics g, int offsetX, int offsetY)
    {
        if (!wasTriggered
                 && Medved.len(posX - GameThread.player.posX, posY - GameThread.player.posY) < 2000)
        {
             MenuCanvas.world.shoutForMonster(this);
        }

        // The body frame changes every 250 ms and the wiggle every 420 ms; the wiggle moves the
        // sprite 1 pixel up or down.
        int frame = (int) ((  GameThread.now - spawnTime) / 250L) % 2;
        int wiggle = (int) ((  GameThread.now - spawnTime) / 420L) % 2;

        g.drawImage(GameThread.images[64 + frame], posX + offsetX + WIGGLE_X[wiggle], posY + offsetY + WIGGLE_Y[wiggle], 20);
        // The overlay index is currentState - 1, so state 1 uses image 67 and table entry 0, and
        // state 2 uses image 68 and entry 1.
        int orientation = currentState - 1;

        // On a horizontal path the overlay sits at +0 when moving left and at +18 when moving
        // right; on paths 2 and 4 it follows which side of the enemy's centre the player is on,
        // and any other path draws only the body.
        if (playerTargetingDirection == 1)
        {
            if (moveSpeed < 0)
            {
                g.drawImage(GameThread.images[67 + orientation], posX + offsetX + YAJAK_FRAME_X_OFFSETS[orientation] + WIGGLE_X[wiggle] + 0, posY + offsetY + YAJAK_FRAME_Y_OFFSETS[orientation] + WIGGLE_Y[wiggle], 20);
            }
            else
            {
                g.drawImage(GameThread.images[67 + orientation], posX + offsetX + YAJAK_FRAME_X_OFFSETS[orientation] + WIGGLE_X[wiggle] + 18, posY + offsetY + YAJAK_FRAME_Y_OFFSETS[orientation] + WIGGLE_Y[wiggle], 20);
            }
            return;
        }

        if (playerTargetingDirection == 2 || playerTargetingDirection == 4)
        {
            if (  GameThread.player.posX < posX + enemyWidth / 2)
            {
                g.drawImage(GameThread.images[67 + orientation], posX + offsetX + YAJAK_FRAME_X_OFFSETS[orientation] + WIGGLE_X[wiggle] + 0, posY + offsetY + YAJAK_FRAME_Y_OFFSETS[orientation] + WIGGLE_Y[wiggle], 20);
            }
            else
            {
                g.drawImage(GameThread.images[67 + orientation], posX + offsetX + YAJAK_FRAME_X_OFFSETS[orientation] + WIGGLE_X[wiggle] + 18, posY + offsetY + YAJAK_FRAME_Y_OFFSETS[orientation] + WIGGLE_Y[wiggle], 20);
            }
        }
    }

    /**
     * <p>Renders a small monster enemy with an overlay image placed by its movement direction.</p>
     *
     * @param g Graphics context
     * @param offsetX Horizontal render offset
     * @param offsetY Vertical render offset
     */
    public final void drawSmallMonster(Graphics g, int offsetX, int offsetY)
    {
        if (!wasTriggered
                 && Medved.len(posX - GameThread.player.posX, posY - GameThread.player.posY) < 2000)
        {
             MenuCanvas.world.shoutForMonster(this);
        }

        // In state 2 only the body is drawn, 5 pixels lower.
        if (currentState == 2)
        {
            offsetY += 5;
            g.drawImage(GameThread.images[61], posX + offsetX, posY + offsetY, 20);
            return;
        }

        if (currentState != 2)
        {
            int i = 0;

            g.drawImage(GameThread.images[61], posX + offsetX, posY + offsetY, 20);
            // The overlay image 66 sits 12 pixels down: at +20 when standing, +25 when moving
            // right and +10 when moving left.
            if (moveSpeed == 0)
            {
                g.drawImage(GameThread.images[66], posX + offsetX + 20, posY + offsetY + 12, 20);
            }
            else
            {
                if (moveSpeed > 0)
                {
                    g.drawImage(GameThread.images[66], posX + offsetX + 25, posY + offsetY + 12, 20);
                }

                if (moveSpeed < 0)
                {
                    g.drawImage(GameThread.images[66], posX + offsetX + 10, posY + offsetY + 12, 20);
                }
            }
        }
    }

    /**
     * <p>Triggers aggro behavior when player is within proximity.</p>
     */
    public final void updateAggro()
    {
        // Does nothing unless the player is within 480 pixels horizontally and 320 pixels
        // vertically.
        if (posX > GameThread.player.posX + 480 ||
                posX < GameThread.player.posX - 480)
        {
            return;
        }
        if (posY > GameThread.player.posY + 320 ||
                posY < GameThread.player.posY - 320)
        {
            return;
        }
        if (enemyType == 14 ||
                    enemyType == 16 || enemyType == 17)
        {
            return;
        }
        // Pushback on touch: when the player's position offset by Player2.width falls in the 40
        // pixels starting at posX, within 64 pixels vertically, the player moves 40 left and loses
        // 1 energy.
        if ( Medved.abs(GameThread.player.posY - posY) < 64 && GameThread.player.posX +
                Player2.width > posX && GameThread.player.posX + Player2.width < posX + 40)
        {
            GameThread.player.posX -= 40;
             GameThread.player.subtractEnergy(1);
        }

        // The rest in state 4 ends at its deadline and returns to state 1 on the same tick.
        if (currentState == 4 && GameThread.now > stateTimer)
        {
            currentState = 1;
        }

        if (currentState == 1)
        {
            // In state 1, a player within 180 pixels starts the state 3 attack if
            // GameThread.lastShoutTime is more than 2000 ms old; otherwise the enemy keeps waiting.
            if (Medved.abs(GameThread.player.posX - posX) < 180)
            {
                if (  GameThread.now -
                         GameThread.lastShoutTime > 2000L)
                {
                    currentState = 3;
                    stateTimer =   GameThread.now;
                }
                else
                {
                    return;
                }
            }
            else if (  GameThread.now > stateTimer)
            {
                // A far player lets the wait deadline move the enemy to state 2 for 1500 ms plus a
                // random remainder by 1500, after which it rests in state 4.
                currentState = 2;
                stateTimer =   GameThread.now + 1500L + Medved.nextInt() % 1500;
                return;
            }
            return;
        }

        if (currentState == 2 &&   GameThread.now > stateTimer)
        {
            currentState = 4;
            stateTimer =   GameThread.now + 1000L + Medved.nextInt() % 2000;
        }
    }

    /**
     * <p>Handles falling motion and removal once below the map.</p>
     */
    public final void updateFalling()
    {
        // Speed grows by 1 every other tick, while the sideways drift from setType stays fixed;
        // the enemy is removed below mapHeight * 32.
        posY += moveSpeed;
        posX += playerTargetingDirection;

        if (GameThread.tickCount % 2 == 0)
        {
            moveSpeed++;
        }

        if (posY > GameThread.mapHeight * 32)
        {
           isRemoved = true;
        }
    }

    /**
     * <p>Updates trap behavior: falling, collapsing, dealing damage, or restoring platform.</p>
     */
    public final void updateCage()
    {
        if (isDead)
        {
            // The loop steps by 2 over the 10 by 9 grid, spawning particles at 5 by 5 = 25 cells;
            // sound 8 plays and the enemy is removed on the same tick.
            for (int j = 0; j < 10; j += 2)
            {
                for (int k = 0; k < 9; k += 2)
                {
                     MenuCanvas.world.addMonsterWithState(5, 0, posX +
                               j * enemyWidth, posY +
                                                    k * enemyHeight);
                }
            }

            Medved.PlaySound(Medved.SOUND_CELL_BREAK);
            isRemoved = true;
            return;
        }
        if (currentState == 1)
        {
            // Starts falling at speed 1 when the player's y is below posY - 32 and the player's
            // offset x lies over the wall's 10-cell width.
            if ( GameThread.player.posY > posY - 32 && GameThread.player.posX +
                    Player2.halfWidth > posX && GameThread.player.posX +
                    Player2.halfWidth < posX + 10 * enemyWidth)
            {
                currentState = 2;
                moveSpeed = 1;
            }
            return;
        }

        if (currentState == 2)
        {
            // Speed grows every fourth tick; the fall stops once the tile under the bottom centre
            // (5 cells across, 9 cells down) is nonzero.
            posY += moveSpeed;

            if (  GameThread.tickCount % 4 == 0)
            {
                moveSpeed++;
            }

            if (  GameThread.tileKind(posX + 10 * enemyWidth / 2, posY + 9 * enemyHeight) != 0)
            {
                currentState = 3;
            }
        }

        // The landing block runs only while moveSpeed is nonzero and zeroes it at the end, so it
        // acts only on the landing tick, which can be the same tick state 3 was set.
        if (currentState != 3 || moveSpeed == 0)
        {
            return;
        }

        // If the player is under the wall's width, the wall becomes their cage (which
        // drawCage checks), and they lose 2 energy; if the player is left of posX the wall is
        // raised 8 pixels instead.
        if (  GameThread.player.posX +
                                 Player2.halfWidth > posX)
        {
            if (  GameThread.player.posX +
                                     Player2.halfWidth < posX + 10 * enemyWidth)
            {
                 GameThread.player.cage = this;
                 GameThread.player.subtractEnergy(2);
                stateTimer =   GameThread.now;
                Medved.PlaySound(Medved.SOUND_CELL_CATCH);
            }
        }
        else
        {
            posY -= 8;
        }

        moveSpeed = 0;
    }

    /**
     * <p>Moves the enemy back and forth along its path and responds to player collision and state switching.</p>
     */
    public final void updateFlyerPath()
    {
        // Contact is tested at the top centre, 5 pixels below posY.
        if (GameThread.player.isInside(posX + enemyWidth / 2, posY + 5))
        {
             GameThread.player.stung();
        }

        // Path 1 adds the distance moved to internalTimer and reverses at 200, e.g. speed 3 moves
        // for 67 ticks (201 pixels) and flips on the next tick; path 2 does the same vertically
        // with a 100-pixel leg.
        if (playerTargetingDirection == 1)
        {
            if (internalTimer < 200)
            {
                internalTimer += Medved.abs(moveSpeed);
                posX += moveSpeed;
            }
            else
            {
                moveSpeed = -moveSpeed;
                internalTimer = 0;
            }
        }

        if (playerTargetingDirection == 2)
        {
            if (internalTimer < 100)
            {
                internalTimer += Medved.abs(moveSpeed);
                posY += moveSpeed;
            }
            else
            {
                moveSpeed = -moveSpeed;
                internalTimer = 0;
            }
        }

        // Blink cycle: state 1 lasts 3000 ms plus a random remainder by 5000, and state 2 lasts
        // 300 ms; drawFlyer picks its overlay image from the state.
        if (currentState == 2)
        {
            if (  GameThread.now > stateTimer)
            {
                currentState = 1;
                stateTimer =   GameThread.now + 3000L + Medved.nextInt() % 5000;
                return;
            }
            return;
        }

        if (  GameThread.now > stateTimer)
        {
            currentState = 2;
            stateTimer =   GameThread.now + 300L;
        }
    }

    /**
     * <p>Runner AI: idle, wander, move, and resume idle.
     * Emits sound when the player is near.</p>
     */
    public final void updateRunner()
    {
        // Beeps while Medved.len of the position difference, measured to the player's centre
        // (posX + Player2.halfWidth), is under 2000.
        if (Medved.len(posX -  GameThread.player.posX - Player2.halfWidth, posY - GameThread.player.posY) < 2000)
        {
             GameThread.player.pricked();
        }

        // The runner cycles through idle (2), a short wait under a second (3), a walk (4) and a
        // pause (5), then returns to idle.
        if (currentState == 2)
        {
            if (  GameThread.now > stateTimer)
            {
                currentState = 3;
                stateTimer =   GameThread.now + Medved.nextInt() % 1000;
            }
            return;
        }

        if (currentState == 3)
        {
            if (  GameThread.now > stateTimer)
            {
                // The walk has a random direction and a speed of 1 to 3, and lasts 20 plus a
                // random remainder by 50 steps.
                if (Medved.nextInt() % 2 == 0)
                {
                    moveSpeed = 1 + Medved.nextInt() % 3;
                }
                else
                {
                    moveSpeed = -1 - Medved.nextInt() % 3;
                }
                internalTimer = 20 + Medved.nextInt() % 50;
                currentState = 4;
            }
            return;
        }

        if (currentState == 4)
        {
            internalTimer--;
            posX += moveSpeed;

            // Turn around at walls and ledges
            if (moveSpeed > 0)
            {
                // Turns around on a solid tile at the leading edge, or on an empty tile half a
                // width ahead and 1.5 heights down (a ledge); a turn only negates the speed, and
                // the step count keeps running.
                if (  GameThread.tileKind(posX + enemyWidth, posY) != 0 || GameThread.tileKind(posX + enemyWidth + enemyWidth / 2, posY + 3 * enemyHeight / 2) == 0)
                {
                    moveSpeed = -moveSpeed;
                }
            }
            else if (  GameThread.tileKind(posX - enemyWidth / 2, posY) != 0 || GameThread.tileKind(posX - enemyWidth / 2, posY + 3 * enemyHeight / 2) == 0)
            {
                moveSpeed = -moveSpeed;
            }

            if (internalTimer < 0)
            {
                // The pause waits until its deadline, then counts down 5 plus a random remainder
                // by 5 once per tick before returning to idle.
                internalTimer = 5 + Medved.nextInt() % 5;
                stateTimer =   GameThread.now + 500L + Medved.nextInt() % 1000;
                currentState = 5;
                moveSpeed = 0;
            }
            return;
        }

        if (currentState == 5 &&   GameThread.now > stateTimer)
        {
            internalTimer--;
            if (internalTimer < 0)
            {
                currentState = 2;
                stateTimer =   GameThread.now + 1000L + Medved.nextInt() % 2000;
            }
        }
    }

    /**
     * <p>Applies standard damage to the enemy and plays a randomized damage sound effect.</p>
     */
    public final void takeDamage()
    {
        // Type 1 is knocked 15 pixels right with moveSpeed 4; a nonzero speed also stops
        // drawSprite's state 3 spawn.
        if (enemyType == 1)
        {
            posX += 15;
            moveSpeed = 4;
        }

        // Health is only lowered here; the death sequence starts in update.
        healthPoints--;
         Medved.PlaySound(Medved.SOUND_STRIKE1 + Medved.nextInt() % 2);
    }

    /**
     * <p>Applies heavy damage to the enemy and triggers special response if health reaches 1.
     * Changes type and resets behavior.</p>
     */
    public final void takeHeavyDamage()
    {
        if (enemyType == 1)
        {
            posX += 15;
            moveSpeed = 4;
        }

        healthPoints--;
        // At exactly 1 health the enemy becomes type 14 with 10000 health, e.g. a type 1 with 2
        // health converts on its first heavy hit; update has no case for 14, and draw shows it
        // with image 142.
        if (healthPoints == 1)
        {
            healthPoints = 10000;
            stateTimer =   GameThread.now;
            enemyType = 14;
        }

         Medved.PlaySound(Medved.SOUND_STRIKE1 + Medved.nextInt() % 2);
    }

    /**
     * <p>Applies damage to the enemy, reducing health by 1.</p>
     */
    public final void takeHit()
    {
        // Lowers health only: no knockback and no sound.
        healthPoints--;
    }

    // Boss shooting state
    public static boolean shotFired;

    /**
     * Time the shot cycle was last re-armed in updateShooter; drawBoss reads it to time the flame.
     */
    public static long lastShotTime;

    /**
     * Delay in ms from re-arming to the shot; drawBoss doubles it to get how long the flame stays
     * visible.
     */
    public static int shotFlashDuration = 200;

    // Boss sprite offsets
    public static int bodyOffsetX;

    /**
     * Body offset from posY, -22 for all bosses; bulletOffsetY is derived from it.
     */
    public static int bodyOffsetY;

    /**
     * Flame image offset, measured from the body's position.
     */
    public static int flameOffsetX;

    public static int flameOffsetY;

    /**
     * Vertical bullet spawn offset from posY, used by updateShooter.
     */
    public static int bulletOffsetY;
}
