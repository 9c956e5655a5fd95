/*
 * Pooled level object whose integer kind is both the base index into GameEngine.images and the
 * selector for its spawn setup, per-tick behaviour and drawing routine. spawn sets kind-specific
 * speed, timestamp and image-load flags, and may rewrite kind. setPosition then applies per-kind
 * pixel offsets, so it is meant to follow spawn. Each tick, update dispatches on kind to movement
 * and to hit tests against the player or NPCs, and setting done marks the object finished.
 * drawObject is called with inverted false or true to draw two disjoint groups of kinds, and the
 * size statics are shared by every instance and overwritten by later spawns.
 */
import javax.microedition.lcdui.Graphics;

public final class GameObject {
    /**
     * Base image index and behaviour selector; spawn and onCollected can change it, e.g. 98 and
     * 100 become 87 and a collected 31 becomes 50.
     */
    public int kind;
    public int x;
    public int y;
    /**
     * Horizontal step per tick for moving kinds; for kind 13 it instead picks the banner overlay
     * in drawBanner.
     */
    public int speed;
    public boolean done;
    /**
     * Latched true once the player comes within range in a draw routine; nothing here clears it.
     */
    public boolean seen;
    /**
     * Base time for frame animation and for the lifetime of floating text.
     */
    public long timestamp;
    public String text;
    /**
     * Static and set only by a kind 33 spawn, yet both dive and slowNearby use these sizes to find
     * their centre point.
     */
    public static int imageWidth;
    public static int imageHeight;
    /**
     * Width of image 35, used by advance to tell when a kind 35 object has passed fully off the
     * left.
     */
    public static int groundWidth;
    /**
     * Added to the banner's y before its proximity check in drawBanner.
     */
    public static int bodyOffset = 70;

    /**
     * The argument is ignored; all state is set through spawn and setPosition.
     */
    public GameObject(int unused) {}

    /**
     * Later checks see a kind rewritten by earlier blocks, so the order of these blocks matters.
     */
    public final void spawn(int kind) {
        this.done = false;
        this.kind = kind;
        // a random animation phase, unless the kind sets its own timestamp below
        this.timestamp = System.currentTimeMillis() - Medved.nextInt() % 2000;
        if (this.kind == 33) {
            // Direction follows the player's facing: facing 1 gives a step of -5 per tick, any
            // other value +5.
            if (GameEngine.player.facing == 1) {
                this.speed = -5;
            } else {
                this.speed = 5;
            }
            // Cached in statics so dive and slowNearby can compute the projectile's centre.
            GameObject.imageWidth = GameEngine.images[33].getWidth();
            GameObject.imageHeight = GameEngine.images[33].getHeight();
            Medved.PlaySound(1);
        }
        if (this.kind == 60) {
            this.speed = 4;
        }
        if (this.kind == 13) {
            this.speed = 3;
            this.timestamp = System.currentTimeMillis();
        }
        if (this.kind == 34) {
            GameEngine.startTime = GameEngine.now;
            if (GameEngine.player.facing == 1) {
                this.speed = -10;
            } else {
                this.speed = 10;
            }
            Medved.PlaySound(1);
            // Besides launching at 10 px per tick, this kind starts a level transition with the
            // value 100.
            MedvedCanvas.level.beginTransition(100);
        }
        if (this.kind == 35) {
            this.speed = -3;
            GameObject.groundWidth = GameEngine.images[35].getWidth();
        }
        if (this.kind == 15) {
            GameEngine.imageLoaded[15] = true;
        }
        if (this.kind == 7) {
            GameEngine.imageLoaded[7] = true;
        }
        if (this.kind == 91) {
            GameEngine.imageLoaded[91] = true;
        }
        if (this.kind == 87) {
            GameEngine.imageLoaded[87] = true;
            GameEngine.imageLoaded[88] = true;
            this.timestamp = GameEngine.now - Medved.nextInt() % 2000;
        }
        // Runs after the kind 87 block, so a 98 becomes 87 without passing through that block.
        if (this.kind == 98) {
            this.kind = 87;
        }
        // Flags images 100 and 101, but then takes kind 87, so from here on it draws and updates
        // as an 87.
        if (this.kind == 100) {
            GameEngine.imageLoaded[100] = true;
            GameEngine.imageLoaded[101] = true;
            this.timestamp = GameEngine.now - Medved.nextInt() % 2000;
            this.kind = 87;
        }
        if (this.kind == 50) {
            this.timestamp = GameEngine.now;
        }
        if (this.kind == 92) {
            GameEngine.imageLoaded[92] = true;
        }
        if (this.kind == 31) {
            GameEngine.imageLoaded[31] = true;
            GameEngine.imageLoaded[136] = true;
            GameEngine.imageLoaded[137] = true;
        }
        // Each kind 120 spawn adds to the secret total that collectBonus counts toward.
        if (this.kind == 120) {
            GameEngine.secretsTotal++;
        }
    }

    /**
     * Offsets depend on the current kind, so call this after spawn, which may already have turned
     * 98 or 100 into 87.
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        if (this.kind == 5) {
            this.y -= 2;
        }
        // Example: a kind 31 placed at (100, 200) ends at (105, 210); a kind 32 at the same spot
        // ends at (107, 210).
        if (this.kind == 31 || this.kind == 32) {
            this.y += 10;
            if (this.kind == 31) {
                GameEngine.imageLoaded[31] = true;
                this.x += 5;
            }
            if (this.kind == 32) {
                GameEngine.imageLoaded[32] = true;
                this.x += 7;
            }
        }
        if (this.kind == 92) {
            this.y += 6;
        }
        if (this.kind == 87 || this.kind == 98 || this.kind == 100) {
            this.y -= 2;
        }
    }

    public final void drawSprite(Graphics graphics, int offsetX, int offsetY, int offsetZ) {
        // Culls by the on-screen position; the fourth parameter is not used.
        if (!this.isOnScreen(offsetX + this.x, offsetY + this.y)) {
            return;
        }
        if (!this.seen && Medved.len(this.x - GameEngine.player.posX, this.y - GameEngine.player.posY) < 500) {
            this.seen = true;
        }
        // two-frame animation, switching every 500 ms
        int frame = (int)((GameEngine.now - this.timestamp) / 500L) % 2;
        // Example: 1300 ms after timestamp, 1300 / 500 = 2 and 2 % 2 = 0, so image kind+0 is
        // drawn; at 1700 ms the frame is 1, giving e.g. image 88 for an 87. Missing images are
        // skipped.
        if (GameEngine.images[this.kind + frame] != null) {
            graphics.drawImage(GameEngine.images[this.kind + frame], offsetX + this.x, offsetY + this.y + 2, 20);
        }
    }

    public final void drawBanner(Graphics g, int offsetX, int offsetY) {
        // A wider cull box than isOnScreen: 128 px of slack to the left and 42 px above.
        if (offsetX + this.x < -128 || offsetX + this.x > 256) return;
        if (offsetY + this.y < -42 || offsetY + this.y > 256) return;
        if (!this.seen && Medved.len(this.x - GameEngine.player.posX, this.y + bodyOffset - GameEngine.player.posY) < 1000) {
            this.seen = true;
        }
        g.drawImage(GameEngine.images[132], offsetX + this.x, offsetY + this.y, 20);
        // speed picks the overlay: 3 gives image 133, 1 gives 135, and any other value gives 134,
        // each drawn 48 px right and 30 px down from base image 132.
        if (this.speed == 3) {
            g.drawImage(GameEngine.images[133], offsetX + this.x + 48, offsetY + this.y + 30, 20);
            return;
        }
        if (this.speed == 1) {
            g.drawImage(GameEngine.images[135], offsetX + this.x + 48, offsetY + this.y + 30, 20);
            return;
        }
        g.drawImage(GameEngine.images[134], offsetX + this.x + 48, offsetY + this.y + 30, 20);
    }

    public final void drawPlatform(Graphics g, int x, int y) {
        if (!this.seen && Medved.len(this.x - GameEngine.player.posX, this.y - GameEngine.player.posY) < 500) {
            this.seen = true;
        }
        // Image 91 is drawn with no culling.
        g.drawImage(GameEngine.images[91], x + this.x, y + this.y, 20);
    }

    public final void drawSpring(Graphics g, int x, int y) {
        g.drawImage(GameEngine.images[92], x + this.x, y + this.y, 20);
    }

    public final void drawAnimated(Graphics graphics, int x, int y) {
        graphics.drawImage(GameEngine.images[this.kind], x + this.x, y + this.y, 20);
        // animated overlay from images 136/137
        int frame;
        // frame alternates between 0 and 1 every 400 ms, choosing overlay 136 or 137, which spawn
        // flags for kind 31.
        if ((frame = (int)((GameEngine.now - this.timestamp) / 400L) % 2) != 2) {
            if (GameEngine.images[136 + frame] != null) {
                graphics.drawImage(GameEngine.images[136 + frame], x + this.x, y + this.y, 20);
            }
        }
    }

    public final void drawObject(Graphics graphics, int x, int y, boolean inverted) {
        // The false pass draws the moving, pickup, sprite, platform and banner kinds; the true
        // pass draws springs, plain images and text. Kinds in neither group draw nothing.
        if (!inverted) {
            switch (this.kind) {
                case 5:
                case 32:
                case 33:
                case 34:
                case 35:
                case 60:
                    // Drawn only while the position lies inside the same box that drawBanner uses.
                    if (x + this.x > -128 && x + this.x < 256 && y + this.y > -42 && y + this.y < 256) {
                        graphics.drawImage(GameEngine.images[this.kind], x + this.x, y + this.y, 20);
                        break;
                    }
                    break;
                case 31:
                    this.drawAnimated(graphics, x, y);
                    break;
                case 87:
                case 98:
                case 100:
                    this.drawSprite(graphics, x, y, this.kind);
                    break;
                case 91:
                    this.drawPlatform(graphics, x, y);
                    break;
                case 13:
                    this.drawBanner(graphics, x, y);
                    break;
            }
            return;
        }
        switch (this.kind) {
            case 92:
                this.drawSpring(graphics, x, y);
                break;
            case 7:
            case 15:
            case 108:
                graphics.drawImage(GameEngine.images[this.kind], x + this.x, y + this.y, 20);
                break;
            case 50:
                FontRenderer.drawTextWrapped(graphics, this.text, x + this.x, y + this.y, 64, 3, 101);
                break;
        }
    }

    public final void update() {
        // Kinds not listed, including 87, do nothing per tick.
        switch (this.kind) {
            case 33:
                this.dive();
                break;
            case 34:
                this.slowNearby();
                break;
            case 120:
                this.collectBonus();
                break;
            case 60:
                this.retreat();
                break;
            case 35:
                this.advance();
                break;
            case 51:
                this.showMessage();
                break;
            case 50:
                this.floatUp();
                break;
            case 87:
                break;
        }
    }

    public final void showMessage() {
        // Fires once: the message is shown and the object is marked finished in the same step.
        if (Medved.len(this.x - GameEngine.player.posX, this.y - GameEngine.player.posY) < 1500) {
            MedvedCanvas.level.showTextMessage(this.text);
            this.done = true;
        }
    }

    public final void collectBonus() {
        // Each bonus can be collected once, raising secretsFound toward the secretsTotal counted
        // at spawn; the bubble text is fixed.
        if (Medved.len(this.x - GameEngine.player.posX, this.y - GameEngine.player.posY) < 1500) {
            GameEngine.secretsFound++;
            this.done = true;
            MedvedCanvas.level.spawnSpeechBubble("\u0421\u0438\u043a\u0440\u0435\u0442 \u043d\u0430\u0445! \u0417\u0430\u0447\u043e\u0442!");
        }
    }

    public final void floatUp() {
        // Rises 1 px per tick and drifts with the player's sideways motion, 1 px left or 2 px
        // right.
        --this.y;
        if (GameEngine.player.sideSpeed != 0) {
            if (GameEngine.player.sideSpeed < 0) {
                --this.x;
            } else {
                this.x += 2;
            }
        }
        // Finished 3000 ms after timestamp, or once it moves above or left of the camera origin.
        if (GameEngine.now - this.timestamp > 3000L) {
            this.done = true;
        }
        if (this.y - GameEngine.cameraY < 0) {
            this.done = true;
        }
        if (this.x - GameEngine.cameraX < 0) {
            this.done = true;
        }
    }

    public final void dive() {
        // A non-zero collision tile finishes it, but the NPC test below still runs in the same
        // tick.
        this.x += this.speed;
        if (GameEngine.getCollisionType(this.x + imageWidth / 2, this.y + imageHeight / 2) != 0) {
            this.done = true;
        }
        // In mode 2 only npcs[0] is tested: the projectile's right edge must be past its x, and
        // the vertical centres must lie within 24 px.
        if (GameEngine.gameMode == 2) {
            if (this.x + imageWidth > GameEngine.npcs[0].posX && Medved.abs(this.y + imageHeight / 2 - (GameEngine.npcs[0].posY - GameEngine.npcs[0].height / 2)) < 24) {
                GameEngine.npcs[0].hit();
                this.done = true;
            }
        } else {
            int i = 0;
            while (i < GameEngine.npcCount) {
                // Otherwise the first NPC in range with health below 14 is hit, and the return
                // means one projectile hits at most one NPC.
                if (Medved.len(this.x + imageWidth / 2 - GameEngine.npcs[i].posX, this.y + imageHeight / 2 - (GameEngine.npcs[i].posY + GameEngine.npcs[i].centerOffset())) < 800 && GameEngine.npcs[i].health < 14) {
                    GameEngine.npcs[i].hit();
                    this.done = true;
                    return;
                }
                ++i;
            }
        }
    }

    public final boolean isOnScreen(int x, int y) {
        // Accepts positions strictly between -42 and 170 on both axes.
        if (x > -42 && x < 170 && x > -42 && x < 170 && y > -42 && y < 170 && y > -42 && y < 170) {
            return true;
        }
        return false;
    }

    public final void slowNearby() {
        this.x += this.speed;
        if (GameEngine.getCollisionType(this.x + imageWidth / 2, this.y + imageHeight / 2) != 0) {
            this.done = true;
        }
        // checked only every third tick
        if (GameEngine.tickCount % 3 == 0) {
            int i = 0;
            while (i < GameEngine.npcCount) {
                // The first NPC in range is stopped and marked dying; this does not mark the
                // projectile done.
                if (Medved.len(this.x + imageWidth / 2 - GameEngine.npcs[i].posX, this.y + imageHeight / 2 - (GameEngine.npcs[i].posY + GameEngine.npcs[i].centerOffset())) < 800) {
                    GameEngine.npcs[i].velocity = 0;
                    GameEngine.npcs[i].dying = true;
                    return;
                }
                ++i;
            }
        }
    }

    public final void retreat() {
        // Removed once it is 256 px behind the player's x.
        if (this.x + 256 < GameEngine.player.posX) {
            this.done = true;
            return;
        }
        // With player subState 5 and Camera paused, it moves twice as far and skips the terrain
        // and hit tests for that tick.
        if (GameEngine.player.subState == 5 && Camera.paused) {
            this.x -= 2 * this.speed;
            return;
        }
        this.x -= this.speed;
        // Hitting terrain ends it before it can hurt the player.
        if (GameEngine.getCollisionType(this.x, this.y) != 0) {
            this.done = true;
            return;
        }
        if (GameEngine.player.isHitAt(this.x, this.y)) {
            GameEngine.player.decayFast();
            this.done = true;
        }
    }

    public final void advance() {
        this.x += this.speed;
        // A hit on the player calls decaySlow, where retreat calls decayFast.
        if (GameEngine.player.isHitAt(this.x, this.y)) {
            GameEngine.player.decaySlow();
            this.done = true;
        }
        // Example: with groundWidth 40, it is finished once x drops below -40.
        if (this.x < -groundWidth) {
            this.done = true;
        }
    }

    public final void onCollected() {
        // Adds 100 to reserved and levelScore, then reuses this object as kind 50 "+100" text with
        // a fresh timestamp, so it stays alive and floatUp moves it.
        if (this.kind == 31) {
            GameEngine.player.reserved += 100;
            GameEngine.levelScore += 100;
            this.timestamp = GameEngine.now;
            this.kind = 50;
            this.text = "+100";
            Medved.PlaySound(0);
            return;
        }
        if (this.kind == 32) {
            // Gives 2 energy and finishes the pickup.
            GameEngine.player.addEnergy(2);
            this.done = true;
            Medved.PlaySound(0);
            return;
        }
        if (this.kind == 5) {
            // Sets gameOver but does not mark the object done.
            GameEngine.gameOver = true;
            Medved.PlaySound(3);
        }
        // Marks done only once; later calls change nothing.
        if (this.kind == 91 && !this.done) {
            this.done = true;
        }
    }
}
