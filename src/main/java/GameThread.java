/*
 * Runs the game loop on its own thread. run() lets at most one frame through per 50 ms.
 * handleInput() turns the key bits left in MenuCanvas into player actions, and updateWorld()
 * advances the player, actors, monsters and teleporters. repaint() asks Medved.Menu to refresh,
 * and paintGame() draws the map, sprites, HUD and current transition. Almost all state is static
 * and shared with the canvas and sprite classes, so startLevel() must refill it before play.
 * Messages, medals, dodges, throws, results and the ending each run as blocking loops on this
 * thread; they keep repainting until msg clears or a flag or timer ends them.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameThread extends Thread {
    /**
     * While true, the inner frame loop of run() keeps ticking; run() sets it after starting a
     * level for a restart or load request.
     */
    public static boolean running;
    /**
     * Setting either request flag makes run() leave its outer loop and call itself again. That
     * call handles restart before load: restart starts level 1, load starts MenuCanvas.savedLevel,
     * and each clears its own flag.
     */
    public static boolean restartRequested;
    public static boolean loadRequested;
    /**
     * Wall-clock milliseconds sampled by the loops in this class; timeLimit, the shout cooldowns
     * and lastPressTime are compared against it, so it only advances while one of those loops
     * refreshes it.
     */
    public static long now;
    /**
     * Frames completed during the last full second; run() copies its per-second counter here about
     * once a second.
     */
    public static int slowFrames;
    /**
     * Counts played frames; the periodic work divides it: teleporters every 3rd frame, spawns
     * every 100th and 160th, and the flashing of transition 100.
     */
    public static int tickCount;
    /**
     * Cleared by startLevel; run() shows the level's intro text once, on the first frame after the
     * entry transition has gone idle.
     */
    public static boolean introPlayed;
    /**
     * Filled with new objects by addScenery and nulled by reset(). Slot 0 is always the first row
     * startLevel adds, and its offsetY is the dividing line that the terrain and tile drawing
     * compare rows against, so drawing needs scenery[0] set.
     */
    public static Scenery[] scenery;
    public static int sceneryCount;
    /**
     * Pool of 100 actors created once in the constructor. addActor reuses the slot at actorCount
     * through setType, and updateWorld removes an actor by swapping it with the last live one, so
     * the objects themselves are never discarded.
     */
    public static Actor[] actors;
    public static int actorCount;
    /**
     * Pool of 40 monsters, handled like actors: preallocated, reused through setType and removed
     * by swapping to the end.
     */
    public static Monster[] monsters;
    public static int monsterCount;
    /**
     * Up to six Enemy objects created fresh by addTeleporter, dropped in updateWorld by
     * overwriting their slot with the last entry.
     */
    public static Enemy[] teleporters;
    public static int teleporterCount;

    /**
     * Current direction state rebuilt by handleInput every frame from the key masks; showMessage
     * clears all four, and finishGame sets rightHeld to walk the player without input.
     */
    public static boolean rightHeld;
    public static boolean leftHeld;
    public static boolean upHeld;
    public static boolean downHeld;

    public static long lastLeftPress;
    public static long lastRightPress;
    /**
     * Time the up key last made the player invisible; a jump on the up key is only allowed more
     * than 100 ms after it.
     */
    public static long lastSoftKeyTime;
    /**
     * Frame time at which the fire key alone was first seen down.
     */
    public static long lastPressTime;
    public static Player2 player;
    /**
     * Top-left corner of the visible 240x320 view in map pixels; the draw calls pass -cameraX and
     * -cameraY so world positions become screen positions.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Frames the down key has been held alone, capped at 160; updateCamera adds it to the previous
     * camera top to form its vertical target.
     */
    public static int holdFrames;
    /**
     * Set to now when startLevel finishes loading a level.
     */
    public static long lastTriggerTime;
    /**
     * Scroll offsets advanced by drawBackground on every call; each wraps by its image width or
     * jumps back to the right so the repeated strips keep scrolling.
     */
    public int backdropX;
    public int groundX;
    public int cloudOffsetX;
    /**
     * Three clouds indexed alike in cloudX, cloudY and cloudSpeed; each drifts left by its own
     * speed and is moved back to the right once it is 100 px off the left edge.
     */
    public int[] cloudX;
    public int[] cloudY;
    public int[] cloudSpeed;
    public int cloudStripX;
    public static int loadTotal;
    /**
     * Zeroed before each pass through Medved.loadImageRes.
     */
    public static int imageCounter;
    /**
     * True once the current level is over (updateWorld sets it when a timed level runs out,
     * finishGame at the end of the game); run() reacts only to its false-to-true change within one
     * frame.
     */
    public static boolean levelEnded;
    /**
     * Image table indexed by the ids tileAt returns and the drawing code uses; an entry stays null
     * unless its imageLoaded flag was set before the last load pass.
     */
    public static Image[] images;
    /**
     * Load requests, one per image id: the mark* methods set them, and loadImages and reloadImages
     * hand the table to Medved.loadImageRes.
     */
    public static boolean[] imageLoaded;
    /**
     * medalNames, medalTexts and coinRewards are parallel arrays: index i is the i-th medal,
     * achievementCounts[i] counts it and images[81 + i] is its picture.
     */
    public static final String[] medalNames = {
        "Мидаль терминатора", "Мидаль касталома",
        "Мидаль ниндзя", "Мидаль пацана",
        "Мидаль риального пацана"};
    public static final String[] medalTexts = {
        "За убийство всех врагов на уровне. +1000 монет",
        "За не использование ПРЕВЕД. +3000 монет",
        "За прохождение уровня без единого убийства. +5000 монет",
        "За прохождение всей игры. +10000 монет",
        "За получение всех зачотов на всех уровнях. +20000 монет"};
    public static final int[] coinRewards = {1000, 3000, 5000, 10000, 20000};
    public static long wakeTime;
    public static int duration = 1500;
    public static int shakePeriod = 200;
    public static int[] dxTable = {0, 3, -1, 2, -1, -2, 1, 0, 3, -4, 3, -2, 0, 2, 4, 2, 6, -1, 0};
    public static int[] dyTable = {2, -1, 2, -2, 4, 1, -1, 3, -2, 1, -3, -1, 4, -1, 0, -4, -1, 4, -3};
    /**
     * End time of the timed levels 5 and 10 on the same clock as now; updateWorld ends the level
     * 100 ms after it, and the HUD shows (timeLimit - now) / 1000 seconds.
     */
    public static long timeLimit;
    /**
     * Text currently shown in a message box, or null; the blocking message loops run until
     * handleInput sets it back to null, and the text transitions only draw while it is set.
     */
    public static String msg;
    /**
     * Current level id; level 15 triggers finishGame from updateWorld and skips the entry
     * transition.
     */
    public static int level;
    public static int mapHeight;  /* numRows */
    public static int mapWidth;   /* numCols */
    public static int startRow;
    /**
     * Per-cell collision class from typeOf: 0 empty, 1 solid, 2 and 3 the two sloped shapes tested
     * by tileKind. It is parallel to tiles and indexed y * mapWidth + x, and both arrays hold 1800
     * cells, so a level file must have mapWidth * mapHeight at most 1800.
     */
    public static byte[] tileFlags;
    public static byte[] tiles;
    /**
     * Coins banked from earlier levels; coins holds the current level's coins and is added in when
     * the results screen is left.
     */
    public static int totalCoins;
    public static int coins;
    /**
     * Per-level flags read by showLevelResult: medal 1 is awarded while usedPreved is still false
     * and medal 2 while killedOne is; handleMenuInput clears both.
     */
    public static boolean usedPreved;
    public static boolean killedOne;
    public static byte secretsFound;   /* secretCount */
    public static byte secretsTotal;
    /**
     * Copies of secretsFound and secretsTotal taken by showLevelResult, so the results screen
     * still shows them after nextLevel has reset the live counters.
     */
    public static byte shownFound;
    public static byte shownTotal;
    /**
     * Medals earned on the level just finished, one counter per medal; addLevelCoins adds them to
     * MenuCanvas.records, and handleMenuInput zeroes them when play resumes.
     */
    public static int[] achievementCounts;
    /**
     * Extra downward pixel shift per image id when drawing tiles; only ids 18 and 116 are shifted,
     * by 10 px.
     */
    public static byte[] tileOffsets;
    /**
     * First-time flags: entries 0 to 4 mark medals whose box has already been shown, entry 5 marks
     * the one-time hint about secrets.
     */
    public static boolean[] achievementDone;
    /**
     * 1 for normal levels, 2 for levels 4, 9 and 14, 3 for the generated timed levels 5 and 10. In
     * mode 3 the camera, layer order and scenery layering change, and solidAtTile and tileKind
     * report 0 everywhere inside the map.
     */
    public static int gameMode;
    /**
     * 1 while playing, 2 while results are shown, 3 while the results wait for the continue key;
     * run() sends states 2 and 3 to handleMenuInput instead of the game update.
     */
    public static int screenState;
    /**
     * First visible tile column and row, recomputed by drawTiles and drawSpikes and read by the
     * two edge drawing methods.
     */
    public static int tileStartX;
    public static int tileStartY;
    /**
     * Level whose entry transition has already played; paintGame starts one whenever this differs
     * from level.
     */
    public static int lastLevelShown;          /* prevMapId */
    public static boolean keysScrambled;
    public static long scrambleTime;
    /**
     * Image id of the medal shown by paintTransitionHint; it is 81 plus the medal index, and the
     * same index minus 81 selects the medal name.
     */
    public static int messageImageIndex;
    public static boolean gameFinished;
    public static long finishTime;
    /**
     * Set during dodgeBullet so updateCamera stops adding the facing lead and the view holds
     * still.
     */
    public static boolean cameraLocked;
    public static long dodgeEndTime;
    /**
     * Time the current message box reached full size, or 0 before that; handleInput only dismisses
     * a message more than 400 ms after it.
     */
    public static long messageStartTime;
    /**
     * Monster shouts and actor phrases each have their own 2-second cooldown stamped here and in
     * lastPhraseTime.
     */
    public static long lastShoutTime;
    public static long lastPhraseTime;
    /**
     * Bit masks tested against MenuCanvas.keyState; scrambleKeys reassigns most of them and
     * restoreKeys writes these defaults back, which is why they are not final.
     */
    public static int keyNone = 0;
    public static int keyJumpLeft = 1;
    public static int keyUp = 2;
    public static int keyJumpRight = 4;
    public static int keyRight = 8;
    public static int keyDown = 32;
    public static int keyDodge = 64;
    public static int keyLeft = 128;
    public static int keyRestart = 256;
    public static int keyPause = 1024;
    public static int keyFire = 2048;
    /**
     * Shout lines for each enemy kind, picked at random by the matching random*Phrase method.
     */
    public static String[] beePhrases = {
        "Пчила, сцуко!", "Кагдила пчила", "Не жужжы нах!",
        "Ужаль сибя!", "Лити атсюда паласатый",
        "Ржунимагу снова пчила", "Тема пчилы раскрыта",
        "Пчила БУГАГА", "Убей сибя ап стену пчила",
        "Пчила иди фтопку!", "Выпей йаду пчела!", "Сцуко нах!"};
    public static String[] hedgehogPhrases = {"Ржунимагу снова йожык", "Кагдила йожык",
        "Йожык пирагоф хочиш?", "БУГАГА йожык", "Тема йожыка раскрыта", "Убей сибя ап стену йожык",
        "Ахтунг йожык!", "Йожык иди фтопку"};
    public static String[] birdPhrases = {"Ржунимагу снова птичка", "Кагдила птичка", "БУГАГА птичка",
        "Аффтар жжош!", "Аффтар пеши исчо!",
        "Убей сибя ап стену птичка", "Птичка выпей йаду!"};
    public static String[] hunterPhrases = {"Кагдила охотничег", "Интриган, сцуко", "Ржунимагу снова ахотник", "Тема ахотника раскрыта",
        "Ахотника сцуко БУГАГА!", "Убей сибя ап стену ахотничег", "Ахтунг! Ахотничег!",
        "Ахотничег выпей йаду!", "Иди фтопку ахотничег!"};
    public static String[] trapPhrases = {"Ржунимагу эта же капкан", "Шозанах", "Тема капкана раскрыта",
        "Зачот нах", "Аффтар жжош!", "Аццкий сотона!"};
    public static String[] cagePhrases = {"Чё, мля, за день сегодня такой!", "Шозанах", "Зачот, тема клетки раскрыта",
        "Зачот нах", "Аффтар жжош!", "Аццкий сотона!"};
    /**
     * Fixed at 240x320 by initScreen; much of the drawing code uses the same numbers literally, so
     * the two must agree.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * transitionType selects the effect drawn by drawTransitionIfAny. transitionState is 1 when
     * idle, 2 while running and 3 just after finishing. transitionProgress is the effect's step
     * counter, counted in pixels or in steps depending on the effect.
     */
    public static int transitionType;
    public static int transitionState;
    public static int transitionProgress;
    public static int transitionColor;
    /**
     * Wrapped line count of msg set by the prepare*Text methods; it fixes the final height of the
     * message box at (messageLines + 2) * 20 px.
     */
    public static int messageLines;
    /**
     * Number of 20 px columns drawn by the stripe and wipe effects: (240 + 20) / 20 = 13.
     */
    public static int columnCount;
    /**
     * Raw tile codes grouped by collision class for typeOf: group one gives flag 1, group two flag
     * 2, group three flag 3, and any other code gives 0.
     */
    public static int[] typeGroupOne = {1, 2, 5, 8, 11, 12, 13, 19};
    public static int[] typeGroupThree = {4, 6, 15};
    public static int[] typeGroupTwo = {3, 7, 18};

    /**
     * Allocates every pool and table once. Later levels reuse them through reset() and
     * startLevel(), so these sizes are hard limits: 40 scenery, 100 actors, 40 monsters, 6
     * teleporters, 170 image ids and 1800 map cells.
     */
    public GameThread() {
        player = new Player2();
        scenery = new Scenery[40];
        actors = new Actor[100];
        monsters = new Monster[40];
        for (int i = 0; i < monsters.length; i++) {
            monsters[i] = new Monster(0);
        }
        for (int i = 0; i < actors.length; i++) {
            actors[i] = new Actor(0);
        }
        achievementCounts = new int[5];
        cloudX = new int[3];
        cloudY = new int[3];
        cloudSpeed = new int[3];
        for (int i = 0; i < cloudY.length; i++) {
            // Each cloud starts offset from x 240 by Medved.nextInt() % 400, with its height and
            // its 1 or 2 px speed drawn the same way.
            cloudX[i] = 240 + Medved.nextInt() % 400;
            cloudY[i] = Medved.nextInt() % 20 + 10;
            cloudSpeed[i] = Medved.nextInt() % 2 + 1;
        }
        teleporters = new Enemy[6];
        tileOffsets = new byte[170];
        // Tile images 18 and 116 are drawn 10 px below the top of their cell.
        tileOffsets[18] = 10;
        tileOffsets[116] = 10;
        images = new Image[170];
        imageLoaded = new boolean[170];
        achievementDone = new boolean[6];
        tiles = new byte[1800];
        tileFlags = new byte[1800];
        initScreen();
    }

    /**
     * Empties the level before a new one. Actors and monsters only lose their counts because their
     * objects are reused, while scenery and teleporter slots are nulled because new objects
     * replace them; System.gc() then asks the VM to reclaim what was dropped.
     */
    public final void reset() {
        actorCount = 0;
        for (int i = 0; i < sceneryCount; i++) {
            scenery[i] = null;
        }
        sceneryCount = 0;
        monsterCount = 0;
        for (int i = 0; i < teleporterCount; i++) {
            teleporters[i] = null;
        }
        teleporterCount = 0;
        player.reset();
        System.gc();
    }

    /**
     * Silently ignores the request once all 40 slots are used; move() is called once right after
     * the offsets are set.
     */
    public final void addScenery(int kind, int x, int y) {
        if (sceneryCount == scenery.length) {
            return;
        }
        scenery[sceneryCount] = new Scenery(kind);
        scenery[sceneryCount].offsetX = x;
        scenery[sceneryCount].offsetY = y;
        scenery[sceneryCount].move();
        sceneryCount++;
    }

    /**
     * With inTiles true, x and y are tile coordinates multiplied by 32, so tile (3, 2) becomes
     * pixel (96, 64); otherwise they are pixels. A full pool prints a message and drops the actor
     * with actorCount unchanged.
     */
    public final void addActor(int type, int x, int y, boolean inTiles) {
        if (actorCount == actors.length) {
            System.out.println("StatObj too small!");
            return;
        }
        // Adding a type 34 actor costs one energy and is refused when energy is 1 or less, so it
        // can never bring the player to zero.
        if (type == 34) {
            if (player.energy <= 1) {
                return;
            }
            player.energy--;
        }
        actors[actorCount].setType(type);
        if (inTiles) {
            actors[actorCount].setPosition(x * 32, y * 32);
        } else {
            actors[actorCount].setPosition(x, y);
        }
        actorCount++;
    }

    public final boolean isQuakeLevel() {
        if (level == 12) {
            return true;
        }
        return false;
    }

    /**
     * Takes tile coordinates and puts the monster at the tile centre: tile (3, 5) gives pixel
     * (112, 176). A full pool drops the monster.
     */
    public final void addMonster(int type, int x, int y) {
        if (monsterCount == monsters.length) {
            return;
        }
        monsters[monsterCount].setType(type);
        monsters[monsterCount].posX = x * 32 + 16;
        monsters[monsterCount].posY = y * 32 + 16;
        monsterCount++;
    }

    /**
     * Takes pixel coordinates, unlike addMonster, and passes arg to applyPlacement. loadSize()
     * runs here only when the monster lands in slot 0; resetMonsters covers the other slots at
     * level start.
     */
    public final void addMonsterWithState(int type, int arg, int x, int y) {
        if (monsterCount == monsters.length) {
            return;
        }
        monsters[monsterCount].setType(type);
        monsters[monsterCount].posX = x;
        monsters[monsterCount].posY = y;
        monsters[monsterCount].applyPlacement(arg);
        if (monsterCount == 0) {
            monsters[monsterCount].loadSize();
        }
        monsterCount++;
    }

    /**
     * Draws the layered scrolling backdrop and the idle player, and advances every scroll offset
     * as it goes, so each call is also one animation step. Images 1, 5, 6, 7, 19, 29 and 86 are
     * drawn without null checks and must be loaded; 0, 2 and 4 are skipped when absent.
     */
    public final void drawBackground(Graphics graphics) {
        graphics.setColor(7128289);
        graphics.fillRect(0, 0, 240, 320);
        int bgWidth = 0;
        if (images[0] != null) {
            bgWidth = images[0].getWidth();
            // Enough copies to cover 240 px plus one image width of scroll: with a 100 px image, 1
            // + 340 / 100 = 4 copies.
            int count = 1 + (240 + bgWidth) / bgWidth;
            for (int col = 0; col < count; col++) {
                // Anchor 20 is TOP|LEFT in MIDP Graphics, so the coordinates give each image's
                // top-left corner.
                graphics.drawImage(images[0], backdropX + col * bgWidth, 190, 20);
            }
        }
        graphics.drawImage(images[1], 10, 0, 20);
        if (images[4] != null) {
            graphics.drawImage(images[4], cloudStripX, 170, 20);
        }
        if (images[2] != null) {
            for (int i = 0; i < cloudX.length; i++) {
                graphics.drawImage(images[2], cloudX[i], cloudY[i], 20);
            }
        }
        // Two more tiles than fit across 240 px, so a row still covers the screen while groundX
        // has shifted it up to one tile left.
        int tileCount = 2 + 240 / images[6].getWidth();
        int groundHeight = 0;
        if (images[0] != null) {
            groundHeight = images[0].getHeight();
        }
        for (int col = 0; col < tileCount; col++) {
            graphics.drawImage(images[6], groundX + col * images[6].getWidth(), 200 + groundHeight, 20);
            graphics.drawImage(images[86], groundX + col * images[6].getWidth(), 200 + groundHeight, 20);
        }
        // Rows of image 7 needed to reach y 320 below the ground strip: with groundHeight 40 and
        // 32 px tiles, 1 + 80 / 32 = 3 rows.
        int rowCount = 1 + (320 - (200 + groundHeight)) / images[7].getHeight();
        for (int col = 0; col < tileCount; col++) {
            for (int row = 0; row < rowCount; row++) {
                graphics.drawImage(images[7], groundX + col * images[7].getWidth(), 200 + groundHeight + images[6].getHeight() + row * images[7].getHeight(), 20);
            }
        }
        int capCount = 2 + 240 / images[19].getWidth();
        for (int col = 0; col < capCount; col++) {
            graphics.drawImage(images[19], groundX + col * images[19].getWidth(), 200 + groundHeight + images[6].getHeight() - 10, 20);
        }
        for (int col = 0; col < capCount; col++) {
            // Anchor 36 is BOTTOM|LEFT, so these images sit on top of the ground line at y 200 +
            // groundHeight.
            graphics.drawImage(images[29], groundX + col * images[29].getWidth(), 200 + groundHeight, 36);
        }
        graphics.drawImage(images[5], cloudOffsetX, 220, 20);
        // The ground moves 3 px per call and wraps by one tile width, which keeps the tiled row
        // seamless.
        groundX -= 3;
        if (groundX < -images[6].getWidth()) {
            groundX += images[6].getWidth();
        }
        cloudStripX -= 2;
        if (cloudStripX < -70) {
            // Once the strip is 70 px off the left edge it jumps back by 340 px plus a random
            // amount.
            cloudStripX += Medved.nextInt() % 100 + 240 + 100;
        }
        backdropX--;
        // The far backdrop moves 1 px per call, slower than the ground, and wraps by its own
        // width.
        if (backdropX < -bgWidth) {
            backdropX += bgWidth;
        }
        cloudOffsetX -= 3;
        if (cloudOffsetX < -100) {
            cloudOffsetX = Medved.nextInt() % 300 + 480;
        }
        // Each cloud moves by its own speed and, once 100 px off screen, gets a new x to the right
        // and a new speed.
        for (int i = 0; i < cloudX.length; i++) {
            cloudX[i] -= cloudSpeed[i];
            if (cloudX[i] < -100) {
                cloudX[i] = 240 + Medved.nextInt() % 200;
                cloudSpeed[i] = 1 + Medved.nextInt() % 2;
            }
        }
        player.drawIdle(graphics);
    }

    /* kills the monsters near the visible screen area */
    public final void killVisibleMonsters() {
        // The test window is wider than the screen: monsters from 5 px left of the view to 100 px
        // past its right edge, and up to 50 px above or below it, are killed.
        for (int i = 0; i < monsterCount; i++) {
            if (monsters[i].posX + 5 > cameraX && monsters[i].posX - 100 < cameraX + 240 && monsters[i].posY + 50 > cameraY
                    && monsters[i].posY - 50 < cameraY + 320) {
                monsters[i].isDead = true;
                monsters[i].healthPoints = 0;
            }
        }
    }

    public final void clearScreen(Graphics graphics) {
        graphics.setColor(7128289);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Fills the backing for the visible 9 by 11 tile window, which at 288x352 px covers the
     * 240x320 screen at any sub-tile offset. Cells at or above the line scenery[0].offsetY - 40 -
     * Scenery.baseSpeed that are empty, codes 8, 9 or 18, or carry a slope or out-of-map flag get
     * the background colour. Matching cells below the line get images 7 and 30.
     */
    public final void drawTerrainBack(Graphics graphics) {
        int startCol = cameraX / 32;
        int startRow = cameraY / 32;
        // offX and offY are zero or negative: the pixel shift of the first tile so partly visible
        // tiles line up. cameraX 70 gives startCol 2 and offX -6.
        int offX = startCol * 32 - cameraX;
        int offY = startRow * 32 - cameraY;
        for (int row = startRow; row < startRow + 11; row++) {
            for (int col = startCol; col < startCol + 9; col++) {
                int a1 = tileAt(col, row);
                byte b1 = solidAtTile(col, row);
                if ((a1 == 0 || a1 == 18 || b1 != 0 && b1 != 1 || a1 == 8 || a1 == 9)
                        && (row - 2) * 32 <= scenery[0].offsetY - 40 - Scenery.baseSpeed) {
                    graphics.setColor(7128289);
                    graphics.fillRect(offX + (col - startCol) * 32, offY + (row - startRow) * 32, 32, 32);
                }
                if ((a1 == 0 || a1 == 8 || a1 == 9 || a1 == 12 || a1 == 11 || a1 == 18)
                        && (row - 2) * 32 > scenery[0].offsetY - 40 - Scenery.baseSpeed) {
                    // Drawn with the bottom-left anchor at the next row's top, so the image fills
                    // this cell from below.
                    graphics.drawImage(images[7], offX + (col - startCol) * 32, offY + (row - startRow + 1) * 32, 36);
                    graphics.drawImage(images[30], offX + (col - startCol) * 32, offY + (row - startRow + 1) * 32, 36);
                }
            }
        }
    }

    /**
     * Levels 6 to 8 use the cave tile set in every drawing method that checks this.
     */
    public final boolean isUnderground() {
        if (level >= 6 && level <= 8) {
            return true;
        }
        return false;
    }

    public final void drawTerrain(Graphics graphics) {
        if (isUnderground()) {
            drawCaveTerrain(graphics);
            return;
        }
        drawTerrainBack(graphics);
    }

    /**
     * Cave version of drawTerrainBack, with the same window and dividing line; cells below the
     * line are filled white and then covered with image 117.
     */
    public final void drawCaveTerrain(Graphics graphics) {
        int startCol = cameraX / 32;
        int startRow = cameraY / 32;
        int offX = startCol * 32 - cameraX;
        int offY = startRow * 32 - cameraY;
        for (int row = startRow; row < startRow + 11; row++) {
            for (int col = startCol; col < startCol + 9; col++) {
                int a1 = tileAt(col, row);
                byte b1 = solidAtTile(col, row);
                if ((a1 == 0 || a1 == 116 || b1 != 0 && b1 != 1) && (row - 2) * 32 <= scenery[0].offsetY - 40 - Scenery.baseSpeed) {
                    graphics.setColor(7128289);
                    graphics.fillRect(offX + (col - startCol) * 32, offY + (row - startRow) * 32, 32, 32);
                }
                if ((a1 == 0 || a1 == 109 || a1 == 118 || a1 == 116) && (row - 2) * 32 > scenery[0].offsetY - 40 - Scenery.baseSpeed) {
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(offX + (col - startCol) * 32, offY + (row - startRow + 1) * 32, 32, 32);
                    graphics.drawImage(images[117], offX + (col - startCol) * 32, offY + (row - startRow + 1) * 32, 36);
                }
            }
        }
    }

    /**
     * Called twice per frame, once for the back layer and once for the front, and each piece
     * matches exactly one of the two calls. In mode 3, even indices are front and odd ones back;
     * otherwise kinds 6 and 7 are front and all others back.
     */
    public final void drawScenery(Graphics graphics, boolean front) {
        if (gameMode == 3) {
            for (int i = 0; i < sceneryCount; i++) {
                if (i % 2 == 0 == front) {
                    scenery[i].draw(graphics, -cameraX, -cameraY);
                }
            }
            return;
        }
        if (front) {
            for (int i = 0; i < sceneryCount; i++) {
                if (scenery[i].kind == 7 || scenery[i].kind == 6) {
                    scenery[i].draw(graphics, -cameraX, -cameraY);
                }
            }
            return;
        }
        for (int i = 0; i < sceneryCount; i++) {
            if (scenery[i].kind != 7 && scenery[i].kind != 6) {
                scenery[i].draw(graphics, -cameraX, -cameraY);
            }
        }
    }

    /**
     * Maps the raw code at tile (x, y) to the image id that draws it; it returns -1 outside the
     * map and 0 for empty or unmapped codes, which the draw loops skip. Code 9 also maps to 0,
     * since startLevel turns those cells into actor blocks.
     */
    public static final int tileAt(int x, int y) {
        if (x < 0 || x >= mapWidth) {
            return -1;
        }
        if (y < 0 || y >= mapHeight) {
            return -1;
        }
        switch (tiles[y * mapWidth + x]) {
            case 1:
                return 6;
            case 2:
                return 7;
            case 3:
                return 9;
            case 4:
                return 8;
            case 5:
                return 10;
            case 6:
                return 11;
            case 7:
                return 12;
            case 8:
                return 14;
            case 11:
                return 18;
            case 12:
                return 114;
            case 13:
                return 108;
            case 15:
                return 109;
            case 18:
                return 118;
            case 19:
                return 116;
            default:
                return 0;
        }
    }

    /**
     * Draws images 86 and 29 over tiles with image id 6 or 14 whose bottom edge lies below
     * scenery[0].offsetY. It walks rows bottom-up so higher rows are drawn over lower ones, and
     * does nothing in mode 2.
     */
    public final void drawSpikes(Graphics graphics) {
        if (gameMode == 2) {
            return;
        }
        tileStartX = cameraX / 32;
        tileStartY = cameraY / 32;
        int offX = tileStartX * 32 - cameraX;
        int offY = tileStartY * 32 - cameraY;
        for (int row = tileStartY + 11 - 1; row >= tileStartY; row--) {
            for (int col = tileStartX; col < tileStartX + 9; col++) {
                int a1 = tileAt(col, row);
                if (a1 > 0 && (a1 == 6 || a1 == 14) && scenery[0].offsetY < (row + 1) * 32) {
                    graphics.drawImage(images[86], offX + (col - tileStartX) * 32, offY + (row - tileStartY) * 32 + tileOffsets[a1], 20);
                    graphics.drawImage(images[29], offX + (col - tileStartX) * 32, offY + (row - tileStartY - 1) * 32 + tileOffsets[a1], 20);
                }
            }
        }
    }

    /**
     * Draws the tile layer in four passes. First come tiles bottom-up, starting one row above the
     * view, with a strip along the row whose bottom edge equals scenery[0].offsetY. Then an edge
     * piece for every visible cell. Last, caps where one tile sits above another: outdoors over
     * image-7 cells, in caves image 120 over code-108 cells.
     */
    public final void drawTiles(Graphics graphics) {
        tileStartX = cameraX / 32;
        tileStartY = cameraY / 32;
        int offX = tileStartX * 32 - cameraX;
        int offY = tileStartY * 32 - cameraY;
        for (int row = tileStartY + 11 - 1; row >= tileStartY - 1; row--) {
            for (int col = tileStartX; col < tileStartX + 9; col++) {
                // The strip is drawn at the dividing line itself; caves use image 119 instead of
                // 29, and either one is skipped if not loaded.
                if (scenery[0].offsetY == (row + 1) * 32) {
                    if (isUnderground()) {
                        if (images[119] != null) {
                            graphics.drawImage(images[119], offX + (col - tileStartX) * 32, offY + (row - tileStartY + 1) * 32 + tileOffsets[29], 36);
                        }
                    } else if (images[29] != null) {
                        graphics.drawImage(images[29], offX + (col - tileStartX) * 32, offY + (row - tileStartY + 1) * 32 + tileOffsets[29], 36);
                    }
                }
                int a1 = tileAt(col, row);
                if (a1 > 0 && images[a1] != null) {
                    graphics.drawImage(images[a1], offX + (col - tileStartX) * 32, offY + (row - tileStartY) * 32 + tileOffsets[a1], 20);
                }
            }
        }
        for (int col = tileStartX; col < tileStartX + 9; col++) {
            for (int row = tileStartY; row < tileStartY + 11; row++) {
                if (isUnderground()) {
                    drawCaveEdgeTile(graphics, col, row, offX, offY);
                } else {
                    drawEdgeTile(graphics, col, row, offX, offY);
                }
            }
        }
        if (!isUnderground()) {
            for (int col = tileStartX; col < tileStartX + 9; col++) {
                for (int row = tileStartY; row < tileStartY + 11; row++) {
                    int a1 = tileAt(col, row);
                    // A cap (image 19, 10 px above the boundary) goes where a tile with image id
                    // 6, 10 or 14 sits directly above an image-7 tile.
                    if (tileAt(col, row + 1) == 7) {
                        if (a1 == 6 || a1 == 14) {
                            graphics.drawImage(images[19], offX + (col - tileStartX) * 32, offY + (row - tileStartY + 1) * 32 - 10, 20);
                        }
                        if (a1 == 10) {
                            graphics.drawImage(images[19], offX + (col - tileStartX) * 32, offY + (row - tileStartY + 1) * 32 - 10, 20);
                        }
                        if (a1 == 14) {
                            graphics.drawImage(images[19], offX + (col - tileStartX) * 32, offY + (row - tileStartY + 1) * 32 - 10, 20);
                        }
                    }
                }
            }
            return;
        }
        for (int col = tileStartX; col < tileStartX + 9; col++) {
            for (int row = tileStartY; row < tileStartY + 11; row++) {
                int a1 = tileAt(col, row);
                if (tileAt(col, row + 1) == 108 && a1 == 114) {
                    graphics.drawImage(images[120], offX + (col - tileStartX) * 32, offY + (row - tileStartY + 1) * 32, 20);
                }
            }
        }
    }

    /**
     * Picks at most one edge image from the collision flags of this cell, its left neighbour, the
     * cell above and the one above-left. For example, a solid left cell beside an empty one with
     * an empty above-left cell gives image 21, unless the left tile's image id is 18. Images 22,
     * 24 and 26 are placed one tile left of this cell.
     */
    public final void drawEdgeTile(Graphics graphics, int col, int row, int offX, int offY) {
        byte left = solidAtTile(col - 1, row);
        byte here = solidAtTile(col, row);
        if (left == 1 && here == 0) {
            byte diag;
            if ((diag = solidAtTile(col - 1, row - 1)) == 0) {
                if (tileAt(col - 1, row) != 18) {
                    graphics.drawImage(images[21], offX + (col - tileStartX) * 32, offY + (row - tileStartY) * 32, 20);
                }
                return;
            }
            if (diag == 1) {
                graphics.drawImage(images[23], offX + (col - tileStartX) * 32, offY + (row - tileStartY) * 32, 20);
                return;
            }
        } else {
            byte diag = solidAtTile(col - 1, row - 1);
            if (here == 1 && left == 1 && diag == 1 && solidAtTile(col, row - 1) == 0) {
                graphics.drawImage(images[25], offX + (col - tileStartX) * 32, offY + (row - tileStartY) * 32, 20);
                return;
            }
            if (here == 1 && left == 1 && diag == 0 && solidAtTile(col, row - 1) == 1) {
                graphics.drawImage(images[26], offX + (col - tileStartX - 1) * 32, offY + (row - tileStartY) * 32, 20);
                return;
            }
            if (left == 0 && here == 1) {
                byte up;
                if ((up = solidAtTile(col, row - 1)) == 0) {
                    if (tileAt(col + 1, row) != 18) {
                        graphics.drawImage(images[22], offX + (col - tileStartX - 1) * 32, offY + (row - tileStartY) * 32, 20);
                    }
                    return;
                }
                if (up == 1) {
                    graphics.drawImage(images[24], offX + (col - tileStartX - 1) * 32, offY + (row - tileStartY) * 32, 20);
                    return;
                }
            }
        }
    }

    /**
     * Same decision tree as drawEdgeTile, using cave images 111 and 110 for the open corners and
     * 116 as the exempt tile id.
     */
    public final void drawCaveEdgeTile(Graphics graphics, int col, int row, int offX, int offY) {
        byte left = solidAtTile(col - 1, row);
        byte here = solidAtTile(col, row);
        if (left == 1 && here == 0) {
            byte diag;
            if ((diag = solidAtTile(col - 1, row - 1)) == 0) {
                if (tileAt(col - 1, row) != 116) {
                    graphics.drawImage(images[111], offX + (col - tileStartX) * 32, offY + (row - tileStartY) * 32, 20);
                }
                return;
            }
            if (diag == 1) {
                graphics.drawImage(images[23], offX + (col - tileStartX) * 32, offY + (row - tileStartY) * 32, 20);
                return;
            }
        } else {
            byte diag = solidAtTile(col - 1, row - 1);
            if (here == 1 && left == 1 && diag == 1 && solidAtTile(col, row - 1) == 0) {
                graphics.drawImage(images[25], offX + (col - tileStartX) * 32, offY + (row - tileStartY) * 32, 20);
                return;
            }
            if (here == 1 && left == 1 && diag == 0 && solidAtTile(col, row - 1) == 1) {
                graphics.drawImage(images[26], offX + (col - tileStartX - 1) * 32, offY + (row - tileStartY) * 32, 20);
                return;
            }
            if (left == 0 && here == 1) {
                byte up;
                if ((up = solidAtTile(col, row - 1)) == 0) {
                    if (tileAt(col + 1, row) != 116) {
                        graphics.drawImage(images[110], offX + (col - tileStartX - 1) * 32, offY + (row - tileStartY) * 32, 20);
                    }
                    return;
                }
                if (up == 1) {
                    graphics.drawImage(images[24], offX + (col - tileStartX - 1) * 32, offY + (row - tileStartY) * 32, 20);
                    return;
                }
            }
        }
    }

    public final void drawMonsters(Graphics graphics) {
        for (int i = 0; i < monsterCount; i++) {
            monsters[i].draw(graphics);
        }
    }

    /**
     * Each actor decides for itself what it draws in the requested layer; active teleporters are
     * drawn only in the front pass.
     */
    public final void drawActors(Graphics graphics, boolean front) {
        for (int i = 0; i < actorCount; i++) {
            actors[i].drawLayer(graphics, -cameraX, -cameraY, front);
        }
        if (front) {
            for (int i = 0; i < teleporterCount; i++) {
                if (teleporters[i].active) {
                    teleporters[i].drawSprite(graphics, -cameraX, -cameraY);
                }
            }
        }
    }

    public final void drawPlayer(Graphics graphics) {
        player.draw(graphics, player.posX - cameraX, player.posY - cameraY);
    }

    /**
     * Used in mode 3 in place of drawPlayer; the player draws itself together with its obstacles,
     * offset by the camera.
     */
    public final void drawPlayerWithObstacles(Graphics graphics) {
        player.drawObstacles(graphics, -cameraX, -cameraY);
    }

    /**
     * Results screen: covers the screen with image 7 and, unless the menu is up, prints coins,
     * secrets and a status title, then lays out one picture per earned medal.
     */
    public final void drawResults(Graphics graphics) {
        for (int col = 0; col <= 9; col++) {
            for (int row = 0; row < 11; row++) {
                graphics.drawImage(images[7], col * 32, row * 32, 20);
            }
        }
        if (MenuCanvas.menuActive) {
            return;
        }
        Medved.drawStringImage(graphics, "ДЕНЯК САБРАЛ: " + coins, 10, 10, 20);
        Medved.drawStringImage(graphics, "ВСИВО  ДЕНЯК: " + (totalCoins + coins), 10, 30, 20);
        Medved.drawStringImage(graphics, "ЗАЧОТОВ: " + shownFound + "/" + shownTotal, 10, 50, 20);
        // Player2.statusNames is indexed by the number of secrets found, so it needs an entry for
        // every count a level can have.
        Medved.drawStringImage(graphics, "СТАТУС: " + Player2.statusNames[shownFound], 10, 70, 20);
        graphics.setColor(0);
        graphics.fillRect(0, 90, 240, 4);
        int x1 = 10;
        int y1 = 115;
        Medved.drawStringImage(graphics, "НАГРАДЫ:", 120, 102, 3);
        /* count total medals to position from right */
        for (int kind = 0; kind < achievementCounts.length; kind++) {
            for (int n = achievementCounts[kind]; n > 0; n--) {
                if ((x1 += 20) + 20 + 10 > 240) {
                    x1 = 10;
                    y1 += 45;
                }
            }
        }
        // The second pass draws from that last slot backwards. With two medals the cursor ends at
        // x 50, so the first is drawn at 50 and the second at 30.
        for (int kind = 0; kind < achievementCounts.length; kind++) {
            for (int n = achievementCounts[kind]; n > 0; n--) {
                graphics.drawImage(images[81 + kind], x1, y1, 20);
                if ((x1 -= 20) <= 10) {
                    x1 = 210;
                    y1 -= 45;
                }
            }
        }
        // State 3 is the wait for the continue key, handled by handleMenuInput.
        if (screenState == 3) {
            Medved.drawStringImage(graphics, "Жмите 5 для продолжения", 120, 308, 3);
        }
    }

    /**
     * Draws one frame. Results states draw only the results screen; mode 3 draws a vertical scene
     * with a countdown; other modes draw terrain, scenery, tiles, sprites and HUD back to front.
     * Each play path updates the camera first, and every path ends with one step of the current
     * transition.
     */
    public final void paintGame(Graphics graphics) {
        if (screenState != 2 && screenState != 3) {
            if (gameMode == 3) {
                updateCameraFixed();
                clearScreen(graphics);
                drawScenery(graphics, false);
                drawActors(graphics, false);
                drawMonsters(graphics);
                drawPlayerWithObstacles(graphics);
                drawScenery(graphics, true);
                drawActors(graphics, true);
                Medved.drawStringImage(graphics, "ВРЕМЯ:" + (timeLimit - now) / 1000, 100, 10, 20);
                drawTransitionIfAny(graphics);
            } else {
                updateCamera();
                // Until startLevel has added the first scenery row there is no dividing line for
                // the terrain code, so the frame is skipped.
                if (scenery[0] == null) {
                    return;
                }
                // The first frame of a new level during play starts a random entry transition;
                // level 15 never gets one.
                if (lastLevelShown != level && screenState == 1 && level != 15) {
                    lastLevelShown = level;
                    startShortTransition(0);
                }
                drawTerrain(graphics);
                drawScenery(graphics, false);
                drawTiles(graphics);
                drawScenery(graphics, true);
                drawSpikes(graphics);
                drawActors(graphics, false);
                drawMonsters(graphics);
                drawPlayer(graphics);
                drawActors(graphics, true);
                // With a cage, its front is drawn over the player; otherwise type-4 monsters not
                // in state 0 are drawn again, so they also appear over the player.
                if (player.cage != null) {
                    player.cage.drawCageFront(graphics, -cameraX, -cameraY);
                } else {
                    for (int i = 0; i < monsterCount; i++) {
                        if (monsters[i].enemyType == 4 && monsters[i].currentState != 0) {
                            monsters[i].draw(graphics);
                        }
                    }
                }
                Medved.drawStringImage(graphics, "*:РЕСТАРТ", 2, 320 - FontRenderer.getHeightByMode(101) - 4, 20);
                Medved.drawStringImage(graphics, "#:МЕНЮ", 238, 320 - FontRenderer.getHeightByMode(101) - 4, 24);
                drawTransitionIfAny(graphics);
            }
        } else {
            drawResults(graphics);
            drawTransitionIfAny(graphics);
        }
    }

    /**
     * The mark methods only set flags in imageLoaded; nothing loads until loadImages or
     * reloadImages hands the flags to Medved.loadImageRes. Some sets overlap (61 is both a hunter
     * and a hedgehog image, 75 and 78 each belong to two boss sets), and marking an id twice has
     * no further effect.
     */
    public static final void markPlayerImages() {
        for (int idx = 36; idx < 53; idx++) {
            imageLoaded[idx] = true;
        }
        imageLoaded[102] = true;
        imageLoaded[103] = true;
        imageLoaded[104] = true;
        imageLoaded[105] = true;
        imageLoaded[106] = true;
        for (int idx = 0; idx < 4; idx++) {
            imageLoaded[138 + idx] = true;
            imageLoaded[143 + idx] = true;
            imageLoaded[160 + idx] = true;
        }
        imageLoaded[164] = true;
        imageLoaded[165] = true;
        imageLoaded[166] = true;
        for (int idx = 0; idx < 11; idx++) {
            imageLoaded[149 + idx] = true;
        }
        imageLoaded[147] = true;
        imageLoaded[148] = true;
    }

    public static final void markMedalImages() {
        for (int idx = 81; idx < 86; idx++) {
            imageLoaded[idx] = true;
        }
    }

    /**
     * Recreates the flag table if it is absent, clears every request and resets imageCounter.
     */
    public static final void clearImageMarks() {
        imageCounter = 0;
        if (imageLoaded == null) {
            imageLoaded = new boolean[170];
        }
        for (int idx = 0; idx < imageLoaded.length; idx++) {
            imageLoaded[idx] = false;
        }
    }

    public static final void markCommonImages() {
        imageLoaded[1] = true;
        imageLoaded[89] = true;
        imageLoaded[90] = true;
        imageLoaded[2] = true;
        imageLoaded[4] = true;
        imageLoaded[3] = true;
        imageLoaded[19] = true;
        imageLoaded[6] = true;
        imageLoaded[7] = true;
        imageLoaded[30] = true;
        imageLoaded[5] = true;
        imageLoaded[0] = true;
        imageLoaded[29] = true;
        imageLoaded[86] = true;
        for (int idx = 0; idx < 13; idx++) {
            imageLoaded[108 + idx] = true;
        }
        imageLoaded[121] = true;
        imageLoaded[122] = true;
        imageLoaded[123] = true;
        for (int idx = 0; idx < 4; idx++) {
            imageLoaded[124 + idx] = true;
        }
        // The medal pictures 81 to 85 belong to the common set, so the results screen and medal
        // boxes can always show them.
        markMedalImages();
        imageLoaded[31] = true;
        imageLoaded[136] = true;
        imageLoaded[137] = true;
    }

    public static final void markHunterImages() {
        for (int idx = 54; idx <= 61; idx++) {
            imageLoaded[idx] = true;
        }
        imageLoaded[142] = true;
    }

    public static final void markTrapImages() {
        imageLoaded[93] = true;
        imageLoaded[94] = true;
    }

    public static final void markBirdImages() {
        imageLoaded[95] = true;
        imageLoaded[96] = true;
        imageLoaded[97] = true;
    }

    public static final void markBrotherImages() {
        for (int idx = 0; idx < 4; idx++) {
            imageLoaded[132 + idx] = true;
        }
    }

    public static final void markBeeImages() {
        for (int idx = 64; idx <= 68; idx++) {
            imageLoaded[idx] = true;
        }
    }

    public static final void markCageImages() {
        imageLoaded[53] = true;
    }

    public static final void markTeleporterImages() {
        for (int idx = 0; idx < 4; idx++) {
            imageLoaded[128 + idx] = true;
        }
    }

    public static final void markHedgehogImages() {
        for (int idx = 61; idx <= 69; idx++) {
            imageLoaded[idx] = true;
        }
    }

    public static final void markSecondBossImages() {
        for (int idx = 75; idx <= 78; idx++) {
            imageLoaded[idx] = true;
        }
        imageLoaded[35] = true;
    }

    public static final void markFirstBossImages() {
        for (int idx = 72; idx <= 75; idx++) {
            imageLoaded[idx] = true;
        }
        imageLoaded[35] = true;
    }

    public static final void markThirdBossImages() {
        for (int idx = 78; idx <= 81; idx++) {
            imageLoaded[idx] = true;
        }
        imageLoaded[35] = true;
    }

    public static final void markEdgeImages() {
        for (int idx = 21; idx <= 27; idx++) {
            imageLoaded[idx] = true;
        }
    }

    /**
     * A fresh load pass limited to the player and common images.
     */
    public static final void loadImages() {
        clearImageMarks();
        markPlayerImages();
        markCommonImages();
        try {
            Medved.loadImageRes(images, imageLoaded, "/240/pics", true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Loads whatever is currently marked without clearing first; startLevel marks the level's
     * needs and then calls this.
     */
    public static final void reloadImages() {
        imageCounter = 0;
        try {
            Medved.loadImageRes(images, imageLoaded, "/240/pics", true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Requests a restart from level 1 and sets the saved level to 1; run() sees restartRequested
     * on its next outer-loop pass. allSecretsFound is set true again so the final medal can be
     * earned on the new run.
     */
    public final void startNewGame() {
        restartRequested = true;
        MenuCanvas.allSecretsFound = true;
        MenuCanvas.savedLevel = 1;
    }

    /**
     * Shuffles the control bits. Ten random values are bubble-sorted in descending order while
     * order carries their indices along, which yields a permutation of 0 to 9. Slots 0 to 3, 5 to
     * 7 and 9 of that permutation pick the new masks from keys, so two pool bits go unused each
     * time, and keyRestart and keyPause keep their values.
     */
    public final void scrambleKeys() {
        scrambleTime = now;
        int[] keys = {1, 2, 4, 8, 16, 32, 64, 128, 512, 2048};
        int[] values = new int[10];
        int[] order = new int[10];
        for (int idx = 0; idx < values.length; idx++) {
            values[idx] = Medved.nextInt();
            order[idx] = idx;
        }
        for (int pass = 0; pass < values.length; pass++) {
            for (int idx = 1; idx < values.length; idx++) {
                if (values[idx] > values[idx - 1]) {
                    int tmp1 = values[idx];
                    values[idx] = values[idx - 1];
                    values[idx - 1] = tmp1;
                    int tmp2 = order[idx];
                    order[idx] = order[idx - 1];
                    order[idx - 1] = tmp2;
                }
            }
        }
        keyJumpLeft = keys[order[0]];
        keyUp = keys[order[1]];
        keyJumpRight = keys[order[2]];
        keyRight = keys[order[3]];
        keyDown = keys[order[5]];
        keyDodge = keys[order[6]];
        keyLeft = keys[order[7]];
        keyFire = keys[order[9]];
        // Both key words are cleared so no press seen before the swap is compared against the new
        // masks.
        MenuCanvas.keyState = 0;
        MenuCanvas.pendingKey = 0;
        keysScrambled = true;
    }

    /**
     * Writes back the default masks, the same values the fields start with, and clears the
     * scramble state.
     */
    public final void restoreKeys() {
        keyJumpLeft = 1;
        keyUp = 2;
        keyJumpRight = 4;
        keyRight = 8;
        keyDown = 32;
        keyDodge = 64;
        keyLeft = 128;
        keyRestart = 256;
        keyPause = 1024;
        keyFire = 2048;
        keysScrambled = false;
        scrambleTime = 0L;
    }

    /**
     * Collision flag of tile (x, y): -1 outside the map, 0 anywhere inside it in mode 3, otherwise
     * the typeOf class stored by startLevel.
     */
    public static final byte solidAtTile(int x, int y) {
        if (x < 0 || x >= mapWidth) {
            return -1;
        }
        if (y < 0 || y >= mapHeight) {
            return -1;
        }
        if (gameMode == 3) {
            return 0;
        }
        return tileFlags[y * mapWidth + x];
    }

    /**
     * Collision test at pixel (px, py), with py first moved up 14 px. Solid cells give 1, except
     * codes 11 and 19, which are solid only where py % 32 is at most 16. Flag 3 cells are solid
     * where x + y > 32 inside the cell, and flag 2 cells where x <= y. Example: px 40 and py 64
     * give offsets (8, 18), so a flag 3 cell returns 0 and a flag 2 cell returns 2.
     */
    public static final byte tileKind(int px, int py) {
        py -= 14;
        if (px < 0 || px >= mapWidth * 32) {
            return -1;
        }
        if (py < 0 || py >= mapHeight * 32) {
            return -1;
        }
        if (gameMode == 3) {
            return 0;
        }
        int tx = px / 32;
        int ty = py / 32;
        byte flag;
        if ((flag = tileFlags[ty * mapWidth + tx]) == 0) {
            return 0;
        }
        if (flag == 1) {
            if (tiles[ty * mapWidth + tx] != 11 && tiles[ty * mapWidth + tx] != 19 || py % 32 <= 16) {
                return 1;
            }
            return 0;
        }
        if (flag == 3) {
            if (px % 32 + py % 32 <= 32) {
                return 0;
            }
            return 3;
        }
        if (flag == 2) {
            if (px % 32 > py % 32) {
                return 0;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Moves the camera toward a target that centres the player horizontally, leading by 42 px in
     * the facing direction, with the player 128 px below the top (21 px in mode 3) and 32 px more
     * when facing is 4. It moves at most 5 px sideways per frame, so an old cameraX of 100 and a
     * target of 130 give 105. Vertical movement is limited to 10 px away from the previous top
     * plus holdFrames.
     */
    private void updateCamera() {
        int oldX = cameraX;
        int targetY = cameraY + holdFrames;
        int bump = 0;
        // No lead during transition 100, during a dodge, or while the player's action type is 5 or
        // 6.
        if (transitionType != 100 && !cameraLocked && player.actionType != 5 && player.actionType != 6) {
            if (player.facing == 2) {
                bump = 42;
            }
            if (player.facing == 1) {
                bump = -42;
            }
        }
        int yBump = 0;
        if (player.facing == 4) {
            yBump = 32;
        }
        cameraX = player.posX - 120 + Player2.width / 2 + bump;
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraX + 240 >= mapWidth * 32) {
            cameraX = mapWidth * 32 - 240;
        }
        if (gameMode == 3) {
            cameraY = player.posY - 53 + 32 + yBump;
        } else {
            cameraY = player.posY - 160 + 32 + yBump;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        if (cameraY + 32 >= mapHeight * 32) {
            cameraY = mapHeight * 32 + 32;
        }
        if (Medved.abs(oldX - cameraX) > 5) {
            if (oldX - cameraX < 0) {
                cameraX = oldX + 5;
            } else {
                cameraX = oldX - 5;
            }
        }
        if (Medved.abs(targetY - cameraY) > 10) {
            if (targetY - cameraY < 0) {
                cameraY = targetY + 10;
            } else {
                cameraY = targetY - 10;
            }
        }
        // Final clamps: the top never goes below the player's y, and the view never shows past the
        // last map row.
        if (cameraY > player.posY) {
            cameraY = player.posY;
        }
        if (cameraY + 320 >= 32 * mapHeight) {
            cameraY = -320 + 32 * mapHeight;
        }
    }

    /**
     * Camera for mode 3: the same horizontal rule, with a vertical target of the player's y minus
     * Player2.liftOffset minus 160; when the target is more than 10 px away, the top closes in by
     * 5 px per frame.
     */
    private void updateCameraFixed() {
        int oldX = cameraX;
        int oldY = cameraY;
        int bump = 0;
        if (player.facing == 2) {
            bump = 42;
        }
        if (player.facing == 1) {
            bump = -42;
        }
        cameraX = player.posX - 120 + Player2.width / 2 + bump;
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraX + 240 >= mapWidth * 32) {
            cameraX = mapWidth * 32 - 240;
        }
        cameraY = player.posY - Player2.liftOffset - 160;
        if (Medved.abs(oldX - cameraX) > 5) {
            if (oldX - cameraX < 0) {
                cameraX = oldX + 5;
            } else {
                cameraX = oldX - 5;
            }
        }
        if (Medved.abs(oldY - cameraY) > 10) {
            if (oldY - cameraY < 0) {
                cameraY = oldY + 5;
            } else {
                cameraY = oldY - 5;
            }
        }
        if (cameraY > player.posY) {
            cameraY = player.posY;
        }
        if (cameraY + 320 >= 32 * mapHeight) {
            cameraY = -320 + 32 * mapHeight;
        }
    }

    /**
     * Gives the collision class of a raw tile code. Group two is checked inside the group-three
     * loop, so these two arrays must stay the same length (3 each).
     */
    public final byte typeOf(byte tile) {
        for (int idx = 0; idx < typeGroupOne.length; idx++) {
            if (tile == typeGroupOne[idx]) {
                return 1;
            }
        }
        for (int idx = 0; idx < typeGroupThree.length; idx++) {
            if (tile == typeGroupThree[idx]) {
                return 3;
            }
            if (tile == typeGroupTwo[idx]) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Builds a level from scratch: resets the lists and image requests, then either generates the
     * timed vertical level (5 and 10) or reads the resource /240/<levelId>, marks the images it
     * needs, loads them and readies the monsters.
     */
    public final void startLevel(int levelId) {
        byte cloudTotal = 0;
        reset();
        clearImageMarks();
        introPlayed = false;
        secretsFound = 0;
        secretsTotal = 0;
        gameMode = 1;
        player.facing = 2;
        player.invisible = false;
        player.energy = 5;
        if (levelId == 4 || levelId == 9 || levelId == 14) {
            gameMode = 2;
        }
        if (levelId == 5 || levelId == 10) {
            // The timed levels use a 7 by 200 tile map with no tile data read, the player three
            // rows above the bottom, and six kind 2 scenery pieces at random places. The limit is
            // 60 s for level 5 and 80 s for level 10.
            gameMode = 3;
            mapWidth = 7;
            mapHeight = 200;
            player.posX = 120;
            player.posY = (mapHeight - 3) * 32;
            Player2.liftOffset = 0;
            cameraX = player.posX;
            cameraY = player.posY + 320;
            player.initObstacles();
            addScenery(1, 0, 224);
            addScenery(5, 0, 32);
            addScenery(2, Medved.nextInt() % 240, 32 + Medved.nextInt() % 96);
            addScenery(2, Medved.nextInt() % 240, 32 + Medved.nextInt() % 128);
            addScenery(2, Medved.nextInt() % 240, 32 + Medved.nextInt() % 160);
            addScenery(2, Medved.nextInt() % 240, 32 + Medved.nextInt() % 64);
            addScenery(2, Medved.nextInt() % 240, 32 + Medved.nextInt() % 32);
            addScenery(2, Medved.nextInt() % 240, 32 + Medved.nextInt() % 96);
            if (levelId == 5) {
                timeLimit = now + 60000L;
            }
            if (levelId == 10) {
                timeLimit = now + 80000L;
            }
            markPlayerImages();
            markCommonImages();
            markBeeImages();
            markBirdImages();
            imageLoaded[31] = true;
            imageLoaded[69] = true;
            imageLoaded[70] = true;
            imageLoaded[71] = true;
            reloadImages();
            resetMonsters();
            msg = "Фига Кооза палители!";
            levelEnded = false;
            return;
        }
        try {
            DataInputStream stream;
            // Resource layout, read strictly in this order with DataInputStream's big-endian
            // reads: height and width bytes, width*height tile codes, actors, monsters, one type 5
            // actor, two scenery rows, extra scenery, teleporters, cloud row, cloud count, player
            // start and the intro text.
            mapHeight = (stream = new DataInputStream(Medved.Instance.getClass().getResourceAsStream("/240/" + levelId))).readByte();
            mapWidth = stream.readByte();
            for (int idx = 0; idx < mapWidth * mapHeight; idx++) {
                tiles[idx] = stream.readByte();
                tileFlags[idx] = typeOf(tiles[idx]);
                // Each code 9 cell spawns a 3 by 3 block of actors starting at that cell's pixel
                // position.
                if (tiles[idx] == 9) {
                    addTerrainBlock(idx % mapWidth * 32, idx / mapWidth * 32);
                }
                int tileId;
                // Every tile image used on the map is marked for the load pass at the end.
                if ((tileId = tileAt(idx % mapWidth, idx / mapWidth)) > 0) {
                    imageLoaded[tileId] = true;
                }
            }
            byte actorTotal = stream.readByte();
            for (int idx = 0; idx < actorTotal; idx++) {
                // Each actor record is type, tile x and tile y bytes; type 51 records carry a UTF
                // string after them.
                addActor(stream.readByte(), stream.readByte(), stream.readByte(), true);
                if (actors[actorCount - 1].type == 51) {
                    actors[actorCount - 1].text = stream.readUTF();
                }
            }
            byte monsterTotal = stream.readByte();
            for (int idx = 0; idx < monsterTotal; idx++) {
                addMonster(stream.readByte(), stream.readByte(), stream.readByte());
                // Each monster record has a fourth byte, which is passed to applyPlacement.
                monsters[monsterCount - 1].applyPlacement(stream.readByte());
            }
            addActor(5, stream.readByte(), stream.readByte(), true);
            addScenery(1, 0, stream.readByte() * 32);
            addScenery(5, 0, stream.readByte() * 32);
            byte sceneryTotal = stream.readByte();
            for (int idx = 0; idx < sceneryTotal; idx++) {
                // Extra scenery records give a kind and a tile position, converted to pixels here.
                addScenery(stream.readByte(), stream.readByte() * 32, stream.readByte() * 32);
            }
            byte teleporterTotal = stream.readByte();
            for (int idx = 0; idx < teleporterTotal; idx++) {
                // Teleporter record: tile x, tile y, target x and target y bytes, an int delay and
                // a visibility flag.
                addTeleporter(stream.readByte(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readInt(), stream.readBoolean());
            }
            startRow = stream.readByte();
            cloudTotal = stream.readByte();
            // The player start is stored as two ints in tile units.
            player.posX = stream.readInt() * 32;
            player.posY = stream.readInt() * 32;
            cameraX = player.posX;
            cameraY = player.posY + 320;
            msg = stream.readUTF();
            stream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // startRow arrives in tiles and becomes pixels here; the clouds are scattered around that
        // height.
        startRow *= 32;
        for (int idx = 0; idx < cloudTotal; idx++) {
            addScenery(2, Medved.nextInt() % 240, startRow + Medved.nextInt() % 32 - 16);
        }
        markCommonImages();
        markPlayerImages();
        markEdgeImages();
        imageLoaded[33] = true;
        imageLoaded[34] = true;
        reloadImages();
        resetMonsters();
        levelEnded = false;
        lastTriggerTime = now;
    }

    /**
     * Stores the tile y one row higher than given; the slot is filled at teleporterCount.
     */
    public final void addTeleporter(byte tileX, byte tileY, byte targetX, byte targetY, int delay, boolean visible) {
        teleporters[teleporterCount] = new Enemy(visible);
        teleporters[teleporterCount].tileX = tileX;
        teleporters[teleporterCount].tileY = tileY - 1;
        teleporters[teleporterCount].targetTileX = targetX;
        teleporters[teleporterCount].targetTileY = targetY;
        teleporters[teleporterCount].fireDelay = delay;
        teleporterCount++;
    }

    /**
     * Covers a 3 by 3 tile area from pixel (x, y) with actors of type 7 outdoors or 108 in caves;
     * each goes through addActor, so once the pool is full the rest are dropped.
     */
    public final void addTerrainBlock(int x, int y) {
        if (!isUnderground()) {
            addActor(7, x, y, false);
            addActor(7, x, y + 32, false);
            addActor(7, x, y + 64, false);
            addActor(7, x + 32, y, false);
            addActor(7, x + 32, y + 32, false);
            addActor(7, x + 32, y + 64, false);
            addActor(7, x + 64, y, false);
            addActor(7, x + 64, y + 32, false);
            addActor(7, x + 64, y + 64, false);
            return;
        }
        addActor(108, x, y, false);
        addActor(108, x, y + 32, false);
        addActor(108, x, y + 64, false);
        addActor(108, x + 32, y, false);
        addActor(108, x + 32, y + 32, false);
        addActor(108, x + 32, y + 64, false);
        addActor(108, x + 64, y, false);
        addActor(108, x + 64, y + 32, false);
        addActor(108, x + 64, y + 64, false);
    }

    /**
     * Calls loadSize() on every live monster; startLevel runs it after all monsters are placed.
     */
    public final void resetMonsters() {
        for (int idx = 0; idx < monsterCount; idx++) {
            monsters[idx].loadSize();
        }
    }

    /**
     * Shows floating text by adding a type 50 actor at the player's horizontal centre and giving
     * it the text.
     */
    public final void showShout(String text) {
        addActor(50, player.posX + Player2.halfWidth, player.posY, false);
        actors[actorCount - 1].text = text;
    }

    /**
     * One simulation step, run once per frame after handleInput: the player first, then actor
     * pickups, scenery scroll, actor and monster moves with removal, teleporters every third
     * frame, and in mode 3 the time limit and spawning.
     */
    public final void updateWorld() {
        if (level == 15 && !gameFinished) {
            finishGame();
        }
        player.update();
        for (int idx = 0; idx < actorCount; idx++) {
            // Pickup test: Medved.len receives the horizontal gap from the player centre to actor
            // x + 10 and half the vertical gap, and the actor is picked up when the result is at
            // most 625.
            if (Medved.len(player.posX + Player2.halfWidth - actors[idx].posX - 10, (player.posY + Player2.height / 2 - actors[idx].posY) / 2) <= 625) {
                actors[idx].onPickedUp();
            }
        }
        for (int idx = 0; idx < sceneryCount; idx++) {
            scenery[idx].scroll();
        }
        for (int idx = 0; idx < actorCount; idx++) {
            // Removal swaps the finished actor with the last live one and shrinks the count; idx--
            // makes the loop examine the swapped-in actor. The old object stays in the array for
            // addActor to reuse.
            if (actors[idx].remove) {
                Actor tmpActor = actors[idx];
                actors[idx] = actors[actorCount - 1];
                actors[actorCount - 1] = tmpActor;
                actorCount--;
                idx--;
            } else {
                actors[idx].move();
            }
        }
        for (int idx = 0; idx < monsterCount; idx++) {
            if (monsters[idx].isRemoved) {
                // When the cage the player is in is removed, the player is released from it.
                if (monsters[idx] == player.cage) {
                    player.cage = null;
                }
                Monster tmpMonster = monsters[idx];
                monsters[idx] = monsters[monsterCount - 1];
                monsters[monsterCount - 1] = tmpMonster;
                monsterCount--;
                idx--;
            } else {
                monsters[idx].update();
            }
        }
        // Teleporters update only every third frame; a fired one is overwritten by the last entry
        // and the slot is checked again.
        if (tickCount % 3 == 0) {
            for (int idx = 0; idx < teleporterCount; idx++) {
                if (teleporters[idx].hasFired) {
                    teleporters[idx] = teleporters[teleporterCount - 1];
                    teleporterCount--;
                    idx--;
                } else {
                    teleporters[idx].updateTarget();
                }
            }
        }
        if (gameMode == 3) {
            // The timed level ends 100 ms after timeLimit, and the return skips spawning on that
            // frame.
            if (now > timeLimit + 100L) {
                levelEnded = true;
                return;
            }
            spawnWorldObjects();
        }
    }

    /**
     * Drops an actor of type 31 every 160 frames and a type 2 monster every 100 frames, about one
     * screen above the player; at the 20 frames per second run() allows, that is every 8 s and 5
     * s.
     */
    public final void spawnWorldObjects() {
        if (tickCount % 160 == 0) {
            addActor(31, Medved.nextInt() % (mapWidth * 32), player.posY - 320 + Medved.nextInt() % 32, false);
        }
        if (tickCount % 100 == 0) {
            addMonsterWithState(2, 1, 32, player.posY - 320 + Medved.nextInt() % 32);
        }
    }

    /**
     * Shouts a fixed line when a type 1 or type 2 monster dies; other types say nothing.
     */
    public final void onMonsterDeath(Monster dead) {
        switch (dead.enemyType) {
            case 1:
                showShout("УГА ГА ГА Ахотничег люлей палучил");
                return;
            case 2:
                showShout("На пчелга.");
                break;
            default:
                break;
        }
    }

    /**
     * Returns 1 if any monster of type 1 or 2 remains, else 0; showLevelResult awards medal 0 when
     * it returns 0.
     */
    public final int countActiveMonsters() {
        for (int idx = 0; idx < monsterCount; idx++) {
            if (monsters[idx].enemyType == 2 || monsters[idx].enemyType == 1) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Advances to the next level and saves it as the resume point.
     */
    public final void nextLevel() {
        level++;
        startLevel(level);
        MenuCanvas.savedLevel = level;
        MenuCanvas.save();
    }

    /**
     * Thread body. If a restart or load was requested it starts the level, then loops: while
     * running, frames pass the 50 ms gate; otherwise, while the menu is up, it only repaints at
     * that rate. A new restart or load request breaks the outer loop, and run() calls itself to
     * handle it.
     */
    public final void run() {
        try {
            int slowCounter = 0;
            long lastTick = System.currentTimeMillis();
            if (restartRequested) {
                level = 1;
                startLevel(level);
                running = true;
                restartRequested = false;
                MenuCanvas.menuActive = false;
                startShortTransition(0);
                MenuCanvas.savedLevel = level;
            }
            if (loadRequested) {
                level = MenuCanvas.savedLevel;
                startLevel(level);
                running = true;
                loadRequested = false;
                MenuCanvas.menuActive = false;
                startShortTransition(0);
            }
            screenState = 1;
            while (true) {
                Thread.yield();
                if (restartRequested || loadRequested) {
                    break;
                }
                while (running) {
                    now = System.currentTimeMillis();
                    // About once a second the frame count is published to slowFrames; fewer than 6
                    // frames in a second with no message showing turns help off.
                    if (now - lastTick > 1000L) {
                        slowFrames = slowCounter;
                        if (slowFrames < 6 && msg == null) {
                            MenuCanvas.helpEnabled = false;
                        }
                        slowCounter = 0;
                        lastTick = now;
                    }
                    Thread.yield();
                    // Frame gate: the n-th frame in a second runs only once more than 50 * n ms
                    // have passed since lastTick, so about 20 frames run per second at most.
                    if (slowCounter * 50 < now - lastTick) {
                        slowCounter++;
                        tickCount++;
                        now = System.currentTimeMillis();
                        // On the results screens only menu input is read, and the break leaves the
                        // inner loop for this pass.
                        if (screenState == 2 || screenState == 3) {
                            handleMenuInput();
                            repaint();
                            break;
                        }
                        // The intro text is shown once, after the entry transition has gone idle.
                        if (!introPlayed && transitionState == 1) {
                            showMessage();
                            introPlayed = true;
                        }
                        // wasLevelEnded catches the false-to-true change during this frame, so
                        // results are shown once; level 15 ends through finishGame instead.
                        boolean wasLevelEnded = levelEnded;
                        handleInput();
                        updateWorld();
                        if (!wasLevelEnded && levelEnded && level != 15) {
                            showLevelResult();
                        } else {
                            if (player.energy <= 0) {
                                gameOverSequence();
                            }
                            repaint();
                        }
                    }
                    // Whenever the game canvas is not on screen, the app is paused.
                    if (!Medved.Menu.isShown()) {
                        Medved.Instance.pauseApp();
                    }
                }
                if (MenuCanvas.menuActive) {
                    now = System.currentTimeMillis();
                    if (now - lastTick > 1000L) {
                        slowFrames = slowCounter;
                        slowCounter = 0;
                        lastTick = now;
                    }
                    Thread.yield();
                    if (slowCounter * 50 < now - lastTick) {
                        slowCounter++;
                        now = System.currentTimeMillis();
                        repaint();
                    }
                }
            }
            Thread.yield();
            run();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Blocks this thread to show msg in a text box. Held directions are cleared and the player
     * updated once so it stops. The box is then repainted and input polled until handleInput
     * clears msg or 15 s pass. An empty msg is simply cleared.
     */
    public final void showMessage() {
        leftHeld = false;
        rightHeld = false;
        upHeld = false;
        downHeld = false;
        player.update();
        Medved.PlaySound(Medved.SOUND_NEW_TEXT);
        if (msg.equals("")) {
            msg = null;
            return;
        }
        prepareLevelText();
        long startTime = System.currentTimeMillis();
        while (msg != null && System.currentTimeMillis() - startTime < 15000L) {
            repaint();
            Thread.yield();
            handleInput();
            Thread.yield();
        }
        // Clearing messageStartTime and setting the transition idle hands the screen back to play.
        messageStartTime = 0L;
        transitionState = 1;
    }

    /**
     * Same blocking pattern for a medal box; the medal's coins are added only after the box
     * closes.
     */
    public final void showMedal(int index) {
        messageImageIndex = 81 + index;
        msg = medalTexts[index];
        prepareEndText();
        long startTime = System.currentTimeMillis();
        while (msg != null && System.currentTimeMillis() - startTime < 15000L) {
            repaint();
            Thread.yield();
            handleInput();
            Thread.yield();
        }
        messageStartTime = 0L;
        coins += coinRewards[index];
        transitionState = 1;
    }

    /**
     * Death: shows the message box, then resets the player, restarts the same level and starts a
     * new entry transition.
     */
    public final void gameOverSequence() {
        Medved.PlaySound(Medved.SOUND_DIE);
        msg = "Помер медвед! Пробуй исчо рас!";
        prepareFadeOutText();
        long startTime = System.currentTimeMillis();
        while (msg != null && System.currentTimeMillis() - startTime < 15000L) {
            repaint();
            Thread.yield();
            handleInput();
            Thread.yield();
        }
        messageStartTime = 0L;
        player.reset();
        startLevel(level);
        startShortTransition(0);
    }

    /**
     * Ending sequence, started from updateWorld on level 15. It walks the player right, with
     * rightHeld faked, until it is within 10 px of actors[0]'s x. It then lets it dance for 10 s
     * at about 25 frames per second and shows the closing text. Finally it counts the medals in
     * records 3 and 4, clears the saved level and pauses the app.
     */
    public final void finishGame() {
        gameFinished = true;
        player.facing = 2;
        rightHeld = true;
        prepareFadeOut();
        // These loops use their own 40 ms sleep instead of run()'s frame gate, and set now
        // themselves.
        while (player.posX < actors[0].posX - 10) {
            now = System.currentTimeMillis();
            repaint();
            try {
                Thread.sleep(40L);
            } catch (Exception e1) {
            }
            player.update();
        }
        player.posX += 2;
        player.posY -= 3;
        finishTime = System.currentTimeMillis();
        Player2.dancing = true;
        while (System.currentTimeMillis() - finishTime < 10000L) {
            now = System.currentTimeMillis();
            repaint();
            try {
                Thread.sleep(40L);
            } catch (Exception e1) {
            }
        }
        msg = "Поздравляем вы прошли игру. Вы заработали мидаль пацана за прохождение игры.";
        if (MenuCanvas.allSecretsFound) {
            msg = msg + " Вы получаете мидаль риального пацана за нохождение всех секретов на всех уровнях.";
        } else {
            msg = msg + " Вы не получаете мидаль риального пацана,так как не нашли все секреты на всех уровнях.";
        }
        showMessage();
        levelEnded = true;
        MenuCanvas.records[3]++;
        if (MenuCanvas.allSecretsFound) {
            MenuCanvas.records[4]++;
        }
        gameFinished = false;
        MenuCanvas.savedLevel = -1;
        Medved.Instance.pauseApp();
        Player2.dancing = false;
    }

    /**
     * Acts on the first type 60 actor between the player's x and 240 px to its right; with none,
     * nothing happens. With the camera lead frozen and the letterbox bars in, it moves the bullet
     * until it is within 10 px of the player's right side. It then starts the dodge, slides the
     * bullet 2 px per frame past the player, and runs 800 ms more before the bars go out.
     */
    public final void dodgeBullet() {
        Actor bullet = null;
        for (int idx = 0; idx < actorCount; idx++) {
            if (actors[idx].type == 60 && actors[idx].posX > player.posX && actors[idx].posX < player.posX + 240) {
                bullet = actors[idx];
                break;
            }
        }
        if (bullet == null) {
            return;
        }
        cameraLocked = true;
        prepareFadeOut();
        while (bullet.posX > player.posX + Player2.width + 10) {
            repaint();
            Thread.yield();
            try {
                Thread.sleep(40L);
            } catch (Exception e1) {
            }
            bullet.move();
        }
        player.startDodge();
        while (bullet.posX > player.posX) {
            repaint();
            Thread.yield();
            try {
                Thread.sleep(40L);
            } catch (Exception e1) {
            }
            bullet.posX -= 2;
        }
        Player2.dodgeHeld = false;
        Player2.stateStart = System.currentTimeMillis();
        prepareFadeIn();
        while (System.currentTimeMillis() - Player2.stateStart < 800L) {
            repaint();
            Thread.yield();
            try {
                Thread.sleep(40L);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            bullet.move();
        }
        player.update();
        cameraLocked = false;
        dodgeEndTime = System.currentTimeMillis();
    }

    /**
     * Throw on a nearby type 1 monster. It waits for the letterbox bars to reach screenHeight / 2
     * and then for Player2 to clear hitFromAboveActive. The target then becomes type 16 with 10000
     * health, shifted 40 px left and 4 px down.
     */
    public final void hitFromAbove() {
        Monster target;
        if ((target = findNearbyMonster()) == null) {
            return;
        }
        Player2.grabbed = target;
        prepareFadeOut();
        // The type 200 effect holds progress at exactly screenHeight / 2, which ends this wait.
        while (transitionProgress < screenHeight / 2) {
            repaint();
            Thread.yield();
            try {
                Thread.sleep(40L);
            } catch (Exception e1) {
            }
        }
        Player2.hitFromAboveActive = true;
        while (Player2.hitFromAboveActive) {
            repaint();
            Thread.yield();
            try {
                Thread.sleep(40L);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        target.enemyType = 16;
        target.healthPoints = 10000;
        target.posX -= 40;
        target.posY += 4;
        Player2.grabbed = null;
        prepareFadeIn();
        player.update();
    }

    /**
     * Returns the first type 1 monster whose x lies strictly between the player's x and 80 px to
     * its right, or null.
     */
    public final Monster findNearbyMonster() {
        for (int idx = 0; idx < monsterCount; idx++) {
            if (monsters[idx].enemyType == 1 && monsters[idx].posX > player.posX && monsters[idx].posX < player.posX + 80 && Medved.abs(monsters[idx].posX - player.posX) < 106) {
                return monsters[idx];
            }
        }
        return null;
    }

    /**
     * Same sequence as hitFromAbove, keyed on hitFromBelowActive; the target becomes type 17,
     * shifted 80 px left and 5 px down.
     */
    public final void hitFromBelow() {
        Monster target;
        if ((target = findNearbyMonster()) == null) {
            return;
        }
        Player2.grabbed = target;
        prepareFadeOut();
        while (transitionProgress < screenHeight / 2) {
            repaint();
            Thread.yield();
            try {
                Thread.sleep(40L);
            } catch (Exception e1) {
            }
        }
        Player2.hitFromBelowActive = true;
        while (Player2.hitFromBelowActive) {
            repaint();
            Thread.yield();
            try {
                Thread.sleep(40L);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        target.enemyType = 17;
        target.healthPoints = 10000;
        target.posX -= 80;
        target.posY += 5;
        Player2.grabbed = null;
        prepareFadeIn();
        player.update();
    }

    /**
     * End-of-level flow. It copies the secret counts for the results screen, plays a random
     * closing transition (waiting at most 15 s) and switches to the results screen. It then awards
     * medals, shows the secrets hint once if none were found, saves, loads the next level and
     * leaves screenState at 3.
     */
    public final void showLevelResult() {
        shownTotal = secretsTotal;
        shownFound = secretsFound;
        if (secretsFound < secretsTotal) {
            MenuCanvas.allSecretsFound = false;
        }
        // Passing 1 makes startShortTransition pick an odd effect number.
        startShortTransition(1);
        long startTime = System.currentTimeMillis();
        while (transitionState != 1 && System.currentTimeMillis() - startTime < 15000L) {
            repaint();
            Thread.yield();
        }
        screenState = 2;
        repaint();
        Thread.yield();
        if (countActiveMonsters() == 0) {
            achievementCounts[0]++;
        }
        if (!usedPreved) {
            achievementCounts[1]++;
        }
        if (!killedOne) {
            achievementCounts[2]++;
        }
        screenState = 2;
        // The first award of each medal shows its box, which also adds the coins; later awards add
        // the coins silently. Medals 3 and 4 are only recorded by finishGame.
        for (int idx = 0; idx < 5; idx++) {
            if (!achievementDone[idx] && achievementCounts[idx] > 0) {
                showMedal(idx);
                achievementDone[idx] = true;
            } else if (achievementCounts[idx] > 0) {
                coins += coinRewards[idx];
            }
        }
        if (!achievementDone[5] && secretsFound == 0 && secretsTotal > 0) {
            msg = "На уравнях спрятаны сикреты. Вниматильна сматрити пад ноги, в этам уровне вы не нашли ни одного!";
            showMessage();
            achievementDone[5] = true;
        }
        repaint();
        Thread.yield();
        addLevelCoins();
        // nextLevel runs before screenState becomes 3, so the results stay on screen over the
        // already loaded next level until the continue key.
        nextLevel();
        screenState = 3;
    }

    /**
     * Adds each medal counter to records 0 to 4 and the level's coins to record 5, then saves.
     */
    public final void addLevelCoins() {
        for (int idx = 0; idx < 5; idx++) {
            MenuCanvas.records[idx] = MenuCanvas.records[idx] + achievementCounts[idx];
        }
        MenuCanvas.records[5] = MenuCanvas.records[5] + coins;
        MenuCanvas.save();
    }

    public final void showTextMessage(String text) {
        msg = text;
        showMessage();
    }

    /**
     * Restart of the current level: drops this level's coins and secrets, reloads it and saves it
     * as the resume point.
     */
    public final void resetRun() {
        coins = 0;
        secretsFound = 0;
        startLevel(level);
        MenuCanvas.savedLevel = level;
        MenuCanvas.save();
    }

    /**
     * Turns MenuCanvas.keyState (keys down now) and pendingKey (keys down last frame) into
     * actions. A press is a bit in keyState missing from pendingKey; a release is pendingKey
     * matching a key while keyState is empty. pendingKey is updated at the end, so each early
     * return clears both words instead.
     */
    public final void handleInput() {
        if (msg != null) {
            // While a message is up, any key closes it once it has been fully shown for more than
            // 400 ms; all other input is ignored meanwhile.
            if (MenuCanvas.keyState != keyNone && messageStartTime != 0L && System.currentTimeMillis() - messageStartTime > 400L) {
                msg = null;
                MenuCanvas.keyState = keyNone;
                MenuCanvas.pendingKey = keyNone;
            }
            return;
        }
        if ((MenuCanvas.pendingKey & keyPause) == 0 && (MenuCanvas.keyState & keyPause) != 0) {
            MenuCanvas.keyState = keyNone;
            MenuCanvas.pendingKey = keyNone;
            Medved.Instance.pauseApp();
            return;
        }
        if ((MenuCanvas.pendingKey & keyRestart) == 0 && (MenuCanvas.keyState & keyRestart) != 0) {
            MenuCanvas.keyState = keyNone;
            MenuCanvas.pendingKey = keyNone;
            resetRun();
            return;
        }
        // Bit 0x1000 also restarts the level.
        if ((MenuCanvas.pendingKey & 0x1000) == 0 && (MenuCanvas.keyState & 0x1000) != 0) {
            MenuCanvas.keyState = keyNone;
            MenuCanvas.pendingKey = keyNone;
            resetRun();
            return;
        }
        if ((MenuCanvas.keyState & keyLeft) != 0) {
            leftHeld = true;
        } else {
            leftHeld = false;
        }
        if ((MenuCanvas.keyState & keyRight) != 0) {
            rightHeld = true;
        } else {
            rightHeld = false;
        }
        if ((MenuCanvas.keyState & keyUp) != 0) {
            upHeld = true;
        } else {
            upHeld = false;
        }
        if ((MenuCanvas.keyState & keyDown) != 0) {
            downHeld = true;
        } else {
            downHeld = false;
        }
        // Crouch and dodge start only on a fresh press of that key alone while animState is 1.
        if (MenuCanvas.keyState == keyDown && MenuCanvas.pendingKey == 0 && player.animState == 1) {
            player.crouch();
            return;
        }
        if (MenuCanvas.keyState == keyDodge && MenuCanvas.pendingKey == 0 && player.animState == 1) {
            dodgeBullet();
            return;
        }
        // The up key makes the player invisible in animState 4; in animState 1 it jumps, but only
        // more than 100 ms after the last invisibility press.
        if (MenuCanvas.keyState == keyUp && MenuCanvas.pendingKey == 0) {
            if (player.animState == 4) {
                player.becomeInvisible();
                lastSoftKeyTime = System.currentTimeMillis();
                return;
            }
            if (player.animState == 1 && System.currentTimeMillis() - lastSoftKeyTime > 100L) {
                player.jump(0);
            }
        }
        if (MenuCanvas.pendingKey == keyUp && MenuCanvas.keyState == 0) {
            player.releaseJump(0);
        }
        if (MenuCanvas.keyState == keyJumpLeft && MenuCanvas.pendingKey == 0 && player.animState == 1) {
            player.facing = 1;
            player.jump(-4);
        }
        if (MenuCanvas.keyState == keyJumpRight && MenuCanvas.pendingKey == 0 && player.animState == 1) {
            player.facing = 2;
            player.jump(4);
        }
        if (MenuCanvas.pendingKey == keyJumpLeft && MenuCanvas.keyState == 0) {
            player.releaseJump(0);
        }
        if (MenuCanvas.pendingKey == keyJumpRight && MenuCanvas.keyState == 0) {
            player.releaseJump(0);
        }
        // Fire acts when the fire key alone stops being the only key down: updateAction picks the
        // move, and action types 7 and 6 start the blocking throw sequences.
        if (MenuCanvas.pendingKey == keyFire && MenuCanvas.keyState != keyFire) {
            player.updateAction();
            if (player.actionType == 7) {
                System.out.println("otruv!");
                hitFromAbove();
            }
            if (player.actionType == 6) {
                System.out.println("brosok!");
                hitFromBelow();
            }
        }
        if (MenuCanvas.keyState == keyFire && MenuCanvas.pendingKey != keyFire) {
            lastPressTime = now;
        }
        // Holding down alone counts frames up to 160 for camera panning; anything else resets the
        // count.
        if (MenuCanvas.keyState == keyDown) {
            if (holdFrames < 160) {
                holdFrames++;
            }
        } else {
            holdFrames = 0;
        }
        MenuCanvas.pendingKey = MenuCanvas.keyState;
    }

    /**
     * On release of bit 2048 (the default keyFire mask), banks the level's coins, clears the medal
     * counters and per-level flags, and returns to play.
     */
    public final void handleMenuInput() {
        if (MenuCanvas.pendingKey == 2048 && MenuCanvas.keyState != 2048) {
            for (int idx = 0; idx < achievementCounts.length; idx++) {
                achievementCounts[idx] = 0;
            }
            totalCoins += coins;
            coins = 0;
            killedOne = false;
            usedPreved = false;
            levelEnded = false;
            screenState = 1;
        }
        MenuCanvas.pendingKey = MenuCanvas.keyState;
    }

    public final void repaint() {
        Medved.Menu.refresh();
    }

    /**
     * Each phrase picker indexes its array with Medved.nextInt() % length.
     */
    public final String randomBeePhrase() {
        return beePhrases[Medved.nextInt() % beePhrases.length];
    }

    public final String randomTrapPhrase() {
        return trapPhrases[Medved.nextInt() % trapPhrases.length];
    }

    public final String randomCagePhrase() {
        return cagePhrases[Medved.nextInt() % cagePhrases.length];
    }

    public final String randomHedgehogPhrase() {
        return hedgehogPhrases[Medved.nextInt() % hedgehogPhrases.length];
    }

    public final String randomBirdPhrase() {
        return birdPhrases[Medved.nextInt() % birdPhrases.length];
    }

    public final String randomHunterPhrase() {
        return hunterPhrases[Medved.nextInt() % hunterPhrases.length];
    }

    /**
     * At most one monster shout every 2 s across all monsters; wasTriggered is set only when a
     * shout was made, so a monster met during the cooldown can trigger later.
     */
    public final void shoutForMonster(Monster monster) {
        if (now - lastShoutTime > 2000L) {
            switch (monster.enemyType) {
                case 1:
                    showShout(randomHunterPhrase());
                    break;
                case 2:
                    showShout(randomBeePhrase());
                    break;
                case 3:
                    showShout(randomHedgehogPhrase());
                    break;
                case 4:
                    showShout(randomCagePhrase());
                    break;
                case 9:
                    showShout(randomTrapPhrase());
                    break;
                case 11:
                    showShout(randomBirdPhrase());
                    break;
                default:
                    break;
            }
            lastShoutTime = now;
            monster.wasTriggered = true;
        }
    }

    /**
     * Same 2-second rule for actor phrases, with its own timestamp; only types 13, 87 and 91 have
     * a line.
     */
    public final void shoutForActor(Actor actor) {
        if (now - lastPhraseTime > 2000L) {
            switch (actor.type) {
                case 13:
                    showShout("ЕПТИТЬ!!! ЭТО еще КТО ТАКОЙ!");
                    break;
                case 87:
                    showShout("Превед!");
                    break;
                case 91:
                    showShout("О поганка!!!");
                    break;
                default:
                    break;
            }
            actor.triggered = true;
            lastPhraseTime = now;
        }
    }

    /**
     * Sets the fixed 240x320 screen, 13 effect columns and colour 0 for transitions.
     */
    public final void initScreen() {
        screenWidth = 240;
        screenHeight = 320;
        columnCount = (screenWidth + 20) / 20;
        transitionColor = 0;
    }

    /**
     * Frames a box with 14 px tiles: image 125 down both sides, shifted 4 px left, and image 124
     * along the top and bottom, shifted 7 px left and up.
     */
    public final void drawLoadingBars(Graphics graphics, int x, int y, int width, int height) {
        for (int i = 0; i <= height / 14; i++) {
            graphics.drawImage(images[125], x - 4, y - 7 + i * 14, 20);
            graphics.drawImage(images[125], x - 4 + width, y - 7 + i * 14, 20);
        }
        for (int i = 0; i <= width / 14 + 1; i++) {
            graphics.drawImage(images[124], x - 7 + i * 14, y - 7, 20);
            graphics.drawImage(images[124], x - 7 + i * 14, height + y - 7, 20);
        }
    }

    /**
     * Message box for type 50. A 10 px bar grows to full width over the first 240 progress, then
     * the height grows to (messageLines + 2) * 20 by progress 480, at 15 per frame. With 3 lines
     * the box ends 100 px tall after 32 frames. Only then are the text and frame drawn and
     * messageStartTime set. The effect never finishes itself; showMessage ends it.
     */
    public final void paintTransitionCircleFrame(Graphics graphics) {
        graphics.setColor(transitionColor);
        int barHeight;
        int barWidth;
        if (transitionProgress < screenWidth) {
            barHeight = 10;
            if ((barWidth = transitionProgress) > screenWidth - 12) {
                barWidth = screenWidth - 12;
            }
            graphics.fillRect(screenWidth / 2 - barWidth / 2, screenHeight / 2 - 5, barWidth, 10);
        } else {
            if ((barHeight = (transitionProgress - screenWidth) * (messageLines + 2) * 20 / screenWidth) < 10) {
                barHeight = 10;
            }
            barWidth = screenWidth - 12;
            graphics.fillRect(screenWidth / 2 - barWidth / 2, screenHeight / 2 - barHeight / 2, barWidth, barHeight);
        }
        transitionProgress += 15;
        if (transitionProgress > screenWidth * 2) {
            transitionProgress = screenWidth * 2;
            if (msg != null) {
                FontRenderer.drawTextWrapped(graphics, msg, 15, 160 - barHeight / 2 + 5, 198, 20, 101);
                if (messageStartTime == 0L) {
                    messageStartTime = System.currentTimeMillis();
                }
                drawLoadingBars(graphics, screenWidth / 2 - barWidth / 2, screenHeight / 2 - barHeight / 2, barWidth, barHeight);
            }
        }
    }

    /**
     * Medal box for type 52: grows like the message box, then draws the medal picture at its
     * top-left, the medal name centred near the top and the text beside the picture.
     */
    public final void paintTransitionHint(Graphics graphics) {
        graphics.setColor(transitionColor);
        int barHeight;
        int barWidth;
        if (transitionProgress < screenWidth) {
            barHeight = 10;
            if ((barWidth = transitionProgress) > screenWidth - 12) {
                barWidth = screenWidth - 12;
            }
            graphics.fillRect(screenWidth / 2 - barWidth / 2, screenHeight / 2 - 5, barWidth, 10);
        } else {
            if ((barHeight = (transitionProgress - screenWidth) * (messageLines + 2) * 20 / screenWidth) < 10) {
                barHeight = 10;
            }
            barWidth = screenWidth - 12;
            graphics.fillRect(screenWidth / 2 - barWidth / 2, screenHeight / 2 - barHeight / 2, barWidth, barHeight);
        }
        transitionProgress += 15;
        if (transitionProgress > screenWidth * 2) {
            transitionProgress = screenWidth * 2;
            if (msg != null) {
                FontRenderer.drawTextWrapped(graphics, msg, 120 - barWidth / 2 + 20 + 24, 160 - barHeight / 2 + 24, 160, 20, 101);
                FontRenderer.drawTextWrapped(graphics, medalNames[messageImageIndex - 81], 130, 160 - barHeight / 2 + 10, 200, 3, 101);
                graphics.drawImage(images[messageImageIndex], screenWidth / 2 - barWidth / 2 + 5, screenHeight / 2 - barHeight / 2 + 5, 20);
                if (messageStartTime == 0L) {
                    messageStartTime = System.currentTimeMillis();
                }
                drawLoadingBars(graphics, screenWidth / 2 - barWidth / 2, screenHeight / 2 - barHeight / 2, barWidth, barHeight);
            }
        }
    }

    /**
     * Game-over box for type 51: fills the whole screen with transitionColor, grows a red box the
     * same way, then centres the text with a continue hint near the bottom.
     */
    public final void paintTransitionText(Graphics graphics) {
        graphics.setColor(transitionColor);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xFF0000);
        int barHeight;
        int barWidth;
        if (transitionProgress < screenWidth) {
            barHeight = 10;
            if ((barWidth = transitionProgress) > screenWidth - 12) {
                barWidth = screenWidth - 12;
            }
            graphics.fillRect(screenWidth / 2 - barWidth / 2, screenHeight / 2 - 5, barWidth, 10);
        } else {
            if ((barHeight = (transitionProgress - screenWidth) * (messageLines + 2) * 20 / screenWidth) < 10) {
                barHeight = 10;
            }
            barWidth = screenWidth - 12;
            graphics.fillRect(screenWidth / 2 - barWidth / 2, screenHeight / 2 - barHeight / 2, barWidth, barHeight);
        }
        transitionProgress += 15;
        if (transitionProgress > screenWidth * 2) {
            transitionProgress = screenWidth * 2;
            if (msg != null) {
                FontRenderer.drawTextWrapped(graphics, msg, 120, 160 - FontRenderer.getHeightByMode(101) / 2, 220, 3, 101);
                FontRenderer.drawTextWrapped(graphics, "Нажмите 5 для продолжения", 120, 290, 220, 3, 101);
                if (messageStartTime == 0L) {
                    messageStartTime = System.currentTimeMillis();
                }
                drawLoadingBars(graphics, screenWidth / 2 - barWidth / 2, screenHeight / 2 - barHeight / 2, barWidth, barHeight);
            }
        }
    }

    /**
     * Covers the screen from the left at 15 px per frame and finishes once progress passes 244,
     * after 17 frames.
     */
    public final void transitionVerticalBars(Graphics graphics) {
        graphics.setColor(transitionColor);
        graphics.fillRect(0, 0, transitionProgress, screenHeight);
        transitionProgress += 15;
        if (transitionProgress > screenWidth + 4) {
            transitionState = 3;
        }
    }

    /**
     * Covers everything right of the progress line, so the scene is revealed from the left.
     */
    public final void transitionVerticalBarsInverse(Graphics graphics) {
        graphics.setColor(transitionColor);
        graphics.fillRect(transitionProgress, 0, screenWidth, screenHeight);
        transitionProgress += 15;
        if (transitionProgress > screenWidth + 4) {
            transitionState = 3;
        }
    }

    /**
     * Bars close in from top and bottom and finish once each passes 164 px, after 11 frames.
     */
    public final void transitionSlats(Graphics graphics) {
        graphics.setColor(transitionColor);
        graphics.fillRect(0, 0, screenWidth, transitionProgress);
        graphics.fillRect(0, screenHeight - transitionProgress, screenWidth, transitionProgress);
        transitionProgress += 15;
        if (transitionProgress > (screenHeight / 2 + 4)) {
            transitionState = 3;
        }
    }

    /**
     * Letterbox used around special moves: each bar is half the progress, and progress is held at
     * 160, so the bars stop at 80 px. It never finishes itself; prepareFadeIn replaces it. The
     * bottom bar is dropped when the camera is within 10 px of the map bottom, and the ending
     * titles are drawn on the bars.
     */
    public final void transitionSlatsInverse(Graphics graphics) {
        graphics.setColor(transitionColor);
        graphics.fillRect(0, 0, screenWidth, transitionProgress / 2);
        if (cameraY < mapHeight * 32 - 320 - 10) {
            graphics.fillRect(0, screenHeight - transitionProgress / 2, screenWidth, transitionProgress / 2);
        }
        transitionProgress += 15;
        if (transitionProgress > (screenHeight / 2 + 4)) {
            transitionProgress = screenHeight / 2;
            if (gameFinished) {
                Medved.drawStringImage(graphics, "КРАСАВЧЕГ", 120, 20, 3);
                Medved.drawStringImage(graphics, "ИГРА ПРОЙДЕНА!", 120, 300, 3);
            }
        }
    }

    /**
     * Removes the letterbox: progress counts down from 160 by 5, so each bar shrinks 2.5 px per
     * frame and the effect ends after 33 frames.
     */
    public final void transitionSlatsCenter(Graphics graphics) {
        graphics.setColor(transitionColor);
        if (transitionProgress > 0) {
            graphics.fillRect(0, 0, screenWidth, transitionProgress / 2);
            graphics.fillRect(0, screenHeight - transitionProgress / 2, screenWidth, transitionProgress / 2);
        }
        transitionProgress -= 5;
        if (transitionProgress < 0) {
            transitionState = 3;
        }
    }

    /**
     * Bars of height 160 - progress at top and bottom, so the scene opens from the middle outward.
     */
    public final void transitionSlatsCenterInverse(Graphics graphics) {
        graphics.setColor(transitionColor);
        graphics.fillRect(0, 0, screenWidth, screenHeight / 2 - transitionProgress);
        graphics.fillRect(0, screenHeight - (screenHeight / 2 - transitionProgress), screenWidth, screenHeight / 2 - transitionProgress);
        transitionProgress += 15;
        if (transitionProgress > (screenHeight / 2 + 4)) {
            transitionState = 3;
        }
    }

    /**
     * Columns close in from both sides until they meet past the middle.
     */
    public final void transitionBars(Graphics graphics) {
        graphics.setColor(transitionColor);
        graphics.fillRect(0, 0, transitionProgress, screenHeight);
        graphics.fillRect(screenWidth - transitionProgress, 0, transitionProgress, screenHeight);
        transitionProgress += 15;
        if (transitionProgress > (screenWidth / 2 + 4)) {
            transitionState = 3;
        }
    }

    /**
     * Both halves are uncovered outward from the centre line.
     */
    public final void transitionShrink(Graphics graphics) {
        graphics.setColor(transitionColor);
        graphics.fillRect(0, 0, screenWidth / 2 - transitionProgress, screenHeight);
        graphics.fillRect(screenWidth / 2 + transitionProgress, 0, screenWidth / 2 - transitionProgress, screenHeight);
        transitionProgress += 15;
        if (transitionProgress > (screenWidth / 2 + 4)) {
            transitionState = 3;
        }
    }

    /**
     * Two triangles anchored on the top and bottom edges sweep in as progress grows, finishing
     * after 22 frames.
     */
    public final void transitionOpenVertical(Graphics graphics) {
        graphics.setColor(transitionColor);
        graphics.fillTriangle(0, 0, screenWidth, 0, 0, transitionProgress);
        graphics.fillTriangle(0, screenHeight, screenWidth, screenHeight, screenWidth, screenHeight - transitionProgress);
        transitionProgress += 15;
        if (transitionProgress > (screenHeight + 4)) {
            transitionState = 3;
        }
    }

    /**
     * Mirror of the vertical sweep: the triangles start fully spread and shrink as progress grows.
     */
    public final void transitionOpenHorizontal(Graphics graphics) {
        graphics.setColor(transitionColor);
        graphics.fillTriangle(0, 0, screenWidth, 0, 0, screenHeight - transitionProgress);
        graphics.fillTriangle(0, screenHeight, screenWidth, screenHeight, screenWidth, transitionProgress);
        transitionProgress += 15;
        if (transitionProgress > (screenHeight + 4)) {
            transitionState = 3;
        }
    }

    /**
     * Flashing side bars that alternate between transitionColor and red every two frames. The bar
     * width follows progress up to 60, stays at 60 until 180, then is 240 - progress; half of it
     * is drawn on each side. The effect ends once progress passes 480.
     */
    public final void transitionCloseHorizontal(Graphics graphics) {
        if (tickCount / 2 % 2 == 0) {
            graphics.setColor(transitionColor);
        } else {
            graphics.setColor(0xFF0000);
        }
        int width;
        if ((width = transitionProgress) > 3 * screenWidth / 4) {
            width = screenWidth - width;
        } else if (width > screenWidth / 4) {
            width = screenWidth / 4;
        }
        int half = width / 2;
        graphics.fillRect(0, 0, half, screenHeight);
        graphics.fillRect(screenWidth - half, 0, half, screenHeight);
        transitionProgress += 15;
        if (transitionProgress > screenWidth * 2) {
            transitionState = 3;
        }
    }

    /**
     * Twenty 20 px columns fill from their left edges 1 px per frame, covering fully at 20 and
     * finishing after 25 frames.
     */
    public final void transitionTriangleA(Graphics graphics) {
        graphics.setColor(transitionColor);
        for (int idx = 0; idx < 20; idx++) {
            graphics.fillRect(idx * 20, 0, transitionProgress, screenHeight);
        }
        transitionProgress++;
        if (transitionProgress > 24) {
            transitionState = 3;
        }
    }

    /**
     * Reverse of the previous effect: each column starts fully covered and shrinks 1 px per frame.
     */
    public final void transitionTriangleB(Graphics graphics) {
        graphics.setColor(transitionColor);
        for (int idx = 0; idx < 20; idx++) {
            graphics.fillRect(idx * 20, 0, 20 - transitionProgress, screenHeight);
        }
        transitionProgress++;
        if (transitionProgress > 24) {
            transitionState = 3;
        }
    }

    /**
     * Each of the 13 columns fills from its right edge, starting two frames after its neighbour:
     * fill = 40 - progress - 2 * idx, clamped to 0..20. At progress 25, column 0 has fill 15 and
     * draws 5 px, and column 5 has fill 5 and draws 15 px.
     */
    public final void transitionStripes(Graphics graphics) {
        graphics.setColor(transitionColor);
        for (int idx = 0; idx < columnCount; idx++) {
            int fill;
            if ((fill = 40 - transitionProgress - idx * 2) < 0) {
                fill = 0;
            }
            if (fill > 20) {
                fill = 20;
            }
            int width = 20 - fill;
            graphics.fillRect((columnCount - idx) * 20 - width, 0, width, screenHeight);
        }
        transitionProgress++;
        if (transitionProgress > 44) {
            transitionState = 3;
        }
    }

    /**
     * Same timing as transitionStripes, but draws the clamped fill itself, so the columns uncover
     * instead of cover.
     */
    public final void transitionStripesInverse(Graphics graphics) {
        graphics.setColor(transitionColor);
        for (int idx = 0; idx < columnCount; idx++) {
            int fill;
            if ((fill = 40 - transitionProgress - idx * 2) < 0) {
                fill = 0;
            }
            if (fill > 20) {
                fill = 20;
            }
            graphics.fillRect((columnCount - idx) * 20, 0, fill, screenHeight);
        }
        transitionProgress++;
        if (transitionProgress > 44) {
            transitionState = 3;
        }
    }

    /**
     * Each column's width is half the progress minus the column's distance from the nearer screen
     * edge, clamped to 0..20, and is centred in the column, so the edge columns open first. At
     * progress 20, column 3 gets 10 - 3 = 7 px.
     */
    public final void transitionCenterWipe(Graphics graphics) {
        graphics.setColor(transitionColor);
        for (int idx = 0; idx < columnCount; idx++) {
            int half = transitionProgress / 2;
            int offset;
            if (idx < columnCount / 2) {
                offset = half - idx;
            } else {
                offset = half - (columnCount - idx);
            }
            if (offset < 0) {
                offset = 0;
            }
            if (offset > 20) {
                offset = 20;
            }
            graphics.fillRect(idx * 20 + 10 - offset / 2, 0, offset, screenHeight);
        }
        transitionProgress++;
        if (transitionProgress > 44) {
            transitionState = 3;
        }
    }

    /**
     * Same layout as transitionCenterWipe with the progress counted down from 40, so the columns
     * close in the reverse order.
     */
    public final void transitionCenterWipeInverse(Graphics graphics) {
        graphics.setColor(transitionColor);
        for (int idx = 0; idx < columnCount; idx++) {
            int half = (40 - transitionProgress) / 2;
            int offset;
            if (idx < columnCount / 2) {
                offset = half - idx;
            } else {
                offset = half - (columnCount - idx);
            }
            if (offset < 0) {
                offset = 0;
            }
            if (offset > 20) {
                offset = 20;
            }
            graphics.fillRect(idx * 20 + 10 - offset / 2, 0, offset, screenHeight);
        }
        transitionProgress++;
        if (transitionProgress > 44) {
            transitionState = 3;
        }
    }

    /**
     * Starts the given effect from zero; it runs on the following paints.
     */
    public final void startTransition(int type) {
        transitionType = type;
        transitionProgress = 0;
        transitionState = 2;
    }

    /**
     * Picks a random effect: 14 - type - (Medved.nextInt() % 7) * 2. With type 0 and a remainder
     * of 3 this gives 8; type 0 yields even effects and type 1 odd ones.
     */
    public final void startShortTransition(int type) {
        transitionProgress = 0;
        transitionState = 2;
        transitionType = 14 - type - Medved.nextInt() % 7 * 2;
    }

    /**
     * Starts the type 50 message box, sized by the wrapped line count of msg at width 228.
     */
    public final void prepareLevelText() {
        transitionProgress = 0;
        transitionType = 50;
        transitionState = 2;
        messageLines = FontRenderer.wrapTextUnlimited(msg, screenWidth - 12, 101).length;
    }

    /**
     * Starts the type 200 letterbox from zero.
     */
    public final void prepareFadeOut() {
        transitionProgress = 0;
        transitionType = 200;
        transitionState = 2;
    }

    /**
     * Starts the type 201 letterbox removal from full height, 160.
     */
    public final void prepareFadeIn() {
        transitionProgress = screenHeight / 2;
        transitionType = 201;
        transitionState = 2;
    }

    /**
     * The extra line leaves room for the medal name above the text.
     */
    public final void prepareEndText() {
        transitionProgress = 0;
        transitionType = 52;
        transitionState = 2;
        messageLines = FontRenderer.wrapTextUnlimited(msg, screenWidth - 12, 101).length + 1;
    }

    /**
     * Starts the type 51 full-screen message box for msg.
     */
    public final void prepareFadeOutText() {
        transitionProgress = 0;
        transitionType = 51;
        transitionState = 2;
        messageLines = FontRenderer.wrapTextUnlimited(msg, screenWidth - 12, 101).length;
    }

    /**
     * Draws one step of the active effect. An effect that finished during this step (state 3) is
     * set idle in the same call, after its last step has been drawn.
     */
    public final void drawTransitionIfAny(Graphics graphics) {
        if (transitionState == 2) {
            switch (transitionType) {
                case 1:
                    transitionVerticalBars(graphics);
                    break;
                case 2:
                    transitionVerticalBarsInverse(graphics);
                    break;
                case 3:
                    transitionSlats(graphics);
                    break;
                case 4:
                    transitionSlatsCenterInverse(graphics);
                    break;
                case 5:
                    transitionBars(graphics);
                    break;
                case 6:
                    transitionShrink(graphics);
                    break;
                case 7:
                    transitionOpenVertical(graphics);
                    break;
                case 8:
                    transitionOpenHorizontal(graphics);
                    break;
                case 9:
                    transitionTriangleA(graphics);
                    break;
                case 10:
                    transitionTriangleB(graphics);
                    break;
                case 11:
                    transitionStripes(graphics);
                    break;
                case 12:
                    transitionStripesInverse(graphics);
                    break;
                case 13:
                    transitionCenterWipe(graphics);
                    break;
                case 14:
                    transitionCenterWipeInverse(graphics);
                    break;
                case 50:
                    paintTransitionCircleFrame(graphics);
                    break;
                case 51:
                    paintTransitionText(graphics);
                    break;
                case 52:
                    paintTransitionHint(graphics);
                    break;
                case 100:
                    transitionCloseHorizontal(graphics);
                    break;
                case 200:
                    transitionSlatsInverse(graphics);
                    break;
                case 201:
                    transitionSlatsCenter(graphics);
                    break;
                default:
                    break;
            }
        }
        if (transitionState == 3) {  /* finished */
            transitionState = 1;
        }
    }
}
