/*
 * Runs a tile-based platform game as a thread. run() ticks every 50 ms: handleInput turns
 * MedvedCanvas key bits into player actions, updateWorld advances the player, map objects, NPCs,
 * scenery and teleporters, and the end of a level goes through finishLevel or showDeathMessage.
 * startLevel fills the static tile arrays and entity pools from a level resource and flags which
 * images to reload. drawFrame composes the 128-pixel view from the camera position in layers, then
 * overlays the wipe chosen by transitionType and transitionPhase. Nearly all state is static, so
 * the loop, the drawing code and other classes read and write the same fields.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine extends Thread
{
	/**
	 * The player object; its posX and posY drive the camera, pickup tests and spawn positions.
	 */
	public static Camera player;

	/**
	 * World pixel coordinates of the view's top left corner; draw methods pass their negation as
	 * offsets, so something at world x appears on screen at x - cameraX.
	 */
	public static int cameraX;
	public static int cameraY;
	public static int holdCounter;

	/**
	 * Scroll offsets for drawBackground's parallax strips; each call draws at these, then moves
	 * them left and wraps them by image width or re-randomises them.
	 */
	public int backdropX;
	public int groundX;
	public int cloudOffsetX;
	/**
	 * Per-cloud position and speed, three entries each, set randomly in the constructor and
	 * respawned to the right once a cloud passes x = -100.
	 */
	public int[] cloudX;
	public int[] cloudY;
	public int[] cloudSpeed;
	public int cloudStripX;
	/**
	 * Up to six Enemy objects created per level by addTeleporter; only slots below teleporterCount
	 * are live.
	 */
	public static Enemy[] teleporters;
	public static int teleporterCount;
	/**
	 * Pool of 40 Npc objects made once in the constructor and reused: addNpc respawns the slot at
	 * npcCount instead of allocating, and removal swaps a dead one past npcCount.
	 */
	public static Npc[] npcs;
	public static int npcCount;
	/**
	 * Direction flags copied from MedvedCanvas.keyState on each tick by handleInput; showIntroText
	 * clears them before a message box.
	 */
	public static boolean rightHeld;
	public static boolean leftHeld;
	public static boolean upHeld;
	public static boolean downHeld;
	public static long lastLeftPress;
	public static long lastRightPress;
	/**
	 * lastMoveTime blocks walk(0) for 100 ms after tryHide; lastPressTime records now on the tick
	 * the fire key goes down.
	 */
	public static long lastMoveTime;
	public static long lastPressTime;

	/**
	 * Scenery layers in load order; the ground-line tests in drawTiles and drawForeground read
	 * scenery[0].offsetY, and drawFrame draws no world while scenery[0] is null.
	 */
	public static Scenery[] scenery;
	/**
	 * Pool of 60 GameObject slots used like npcs: addMapObject respawns the slot at
	 * mapObjectCount, and updateWorld swaps finished ones past the count.
	 */
	public static GameObject[] mapObjects;
	/**
	 * Switch for run()'s inner tick loop; while it is false the thread only polls the menu, and
	 * only when MedvedCanvas.menuActive is set.
	 */
	public static boolean running;
	/**
	 * When either request is set, run() breaks out of its loop and calls itself again, which
	 * starts level 1 or the saved level.
	 */
	public static boolean restartRequested = false;
	public static boolean resumeRequested = false;
	/**
	 * Time of the current tick in milliseconds, read by the mode 3 deadline check and the timer
	 * display.
	 */
	public static long now;
	public static int lastFrameCount = 0;
	/**
	 * Ticks since start; its remainders pace teleporter updates (every third tick), falling spawns
	 * (64th and 100th) and the flash wipe's colour.
	 */
	public static int tickCount = 0;
	/**
	 * Cleared by startLevel, so run() shows the level's intro message once, on the first tick with
	 * no wipe running.
	 */
	public static boolean introShown = false;
	public static int loadTotal;
	public static int loadCounter;

	/**
	 * Empties the level before a load. Counts drop to zero and scenery and teleporter references
	 * are nulled, while the pooled map objects and NPCs stay allocated for reuse; the player's
	 * state is reset and a garbage collection is requested.
	 */
	public final void clearObjects()
	{
		int i;
		mapObjectCount = 0;
		for (i = 0; i < sceneryCount; i++)
		{
			scenery[i] = null;
		}
		sceneryCount = 0;
		npcCount = 0;
		for (i = 0; i < teleporterCount; i++)
		{
			teleporters[i] = null;
		}
		teleporterCount = 0;
		player.resetState();
		System.gc();
	}

	public final void addScenery(int type, int x, int y)
	{
		// A full array silently drops the new layer; callers must not assume the new one is at
		// sceneryCount - 1.
		if (sceneryCount == scenery.length)
		{
			return;
		}

		scenery[sceneryCount] = new Scenery(type);
		scenery[sceneryCount].offsetX = x;
		scenery[sceneryCount].offsetY = y;
		// move() runs once here before the layer is counted, and again on every tick in
		// updateWorld.
		scenery[sceneryCount].move();
		sceneryCount++;
	}

	/**
	 * Respawns the next pooled GameObject as kind type at a tile or pixel position. Kind 13 is
	 * never added, and a full pool prints a notice and drops the object. Kind 34 costs one point
	 * of player.energy and is refused while energy is 1 or less.
	 */
	public final void addMapObject(int type, int x, int y, boolean flag)
	{
		if (type == 13)
		{
			return;
		}

		if (mapObjectCount == mapObjects.length)
		{
			System.out.println("StatObj too small!");
			return;
		}

		if (type == 34)
		{
			if (player.energy <= 1)
			{
				return;
			}
			player.energy--;
		}

		mapObjects[mapObjectCount].spawn(type);

		// flag set: coordinates are given in tiles
		if (flag)
		{
			// Tile to pixel: tile (3, 2) becomes pixel (72, 48), the cell's top left corner.
			mapObjects[mapObjectCount].setPosition(x * 24, y * 24);
		}
		else
		{
			mapObjects[mapObjectCount].setPosition(x, y);
		}
		mapObjectCount++;
	}

	/**
	 * Places an NPC at the centre of a tile: tile (2, 5) gives pixel (60, 132). A full pool drops
	 * it silently.
	 */
	public final void addNpc(int type, int x, int y)
	{
		if (npcCount == npcs.length)
		{
			return;
		}

		npcs[npcCount].spawn(type);
		npcs[npcCount].posX = x * 24 + 12;
		npcs[npcCount].posY = y * 24 + 12;
		npcCount++;
	}

	/**
	 * Places an NPC at pixel coordinates and passes hp to setVariant. Only an NPC that lands in
	 * slot 0 gets reset() here; the NPCs added while loading are reset later by resetNpcs in
	 * startLevel.
	 */
	public final void addNpcFull(int type, int hp, int x, int y)
	{
		if (npcCount == npcs.length)
		{
			return;
		}

		npcs[npcCount].spawn(type);
		npcs[npcCount].posX = x;
		npcs[npcCount].posY = y;
		npcs[npcCount].setVariant(hp);

		if (npcCount == 0)
		{
			npcs[npcCount].reset();
		}

		npcCount++;
	}

	/**
	 * Paints a 240x320 sky, then tiles images 0, 6, 7, 19 and 29 across the width from their
	 * scroll offsets, with the clouds and the sprites 1, 4 and 5 between them. After drawing it
	 * moves every offset left, so successive calls scroll the scene.
	 */
	public final void drawBackground(Graphics g)
	{
		int i;
		int k;
		int i1;
		int j1;
		g.setColor(0x6CC4E1);
		g.fillRect(0, 0, 240, 320);
		i1 = 0;
		j1 = 0;

		if (images[0] != null)
		{
			i1 = images[0].getWidth();
			// Enough copies to cover 128 pixels plus one image: with width 64, k = 1 + 192 / 64 =
			// 4.
			k = 1 + (128 + i1) / i1;
			for (i = 0; i < k; i++)
			{
				// Anchor 20 is Graphics.TOP | Graphics.LEFT.
				g.drawImage(images[0], backdropX + i * i1, 80, 20);
			}
		}

		g.drawImage(images[1], 10, 0, 20);

		if (images[4] != null)
		{
			g.drawImage(images[4], cloudStripX, 60, 20);
		}

		if (images[2] != null)
		{
			for (k = 0; k < cloudX.length; k++)
			{
				g.drawImage(images[2], cloudX[k], cloudY[k], 20);
			}

		}

		k = 2 + 128 / images[6].getWidth();
		j1 = 0;
		if (images[0] != null)
		{
			j1 = images[0].getHeight();
		}
		for (i = 0; i < k; i++)
		{
			g.drawImage(images[6], groundX + i * images[6].getWidth(), 90 + j1, 20);
		}


		// Rows of fill image 7 needed below the ground strip: with j1 = 0 and an image 24 tall, i
		// = 1 + 38 / 24 = 2.
		i = 1 + (128 - (90 + j1)) / images[7].getHeight();
		for (int dx = 0; dx < k; dx++)
		{
			for (int dy = 0; dy < i; dy++)
			{
				g.drawImage(images[7], groundX + dx * images[7].getWidth(), 90 + j1 + images[6].getHeight() + dy * images[7].getHeight(), 20);
			}

		}

		i = 2 + 128 / images[19].getWidth();
		for (int l = 0; l < i; l++)
		{
			g.drawImage(images[19], groundX + l * images[19].getWidth(), 90 + j1 + images[6].getHeight() - 10, 20);
		}

		for (int n = 0; n < i; n++)
		{
			// Anchor 36 is BOTTOM | LEFT, so this strip stands on the line y = 90 + j1.
			g.drawImage(images[29], groundX + n * images[29].getWidth(), 90 + j1, 36);
		}


		g.drawImage(images[5], cloudOffsetX, 67, 20);
		groundX -= 3;
		// Wrapping by one image width keeps the strip seamless: at width 24, an offset of -25
		// becomes -1.
		if (groundX < -images[6].getWidth())
		{
			groundX += images[6].getWidth();
		}

		cloudStripX -= 2;
		if (cloudStripX < -70)
		{
			// Sends the strip back off the right edge, at 228 plus a remainder from
			// Medved.nextInt.
			cloudStripX += Medved.nextInt() % 100 + 128 + 100;
		}

		backdropX--;
		// When images[0] is missing, i1 is 0, so this wraps around 0 and adds nothing.
		if (backdropX < -i1)
		{
			backdropX += i1;
		}

		cloudOffsetX -= 3;
		if (cloudOffsetX < -100)
		{
			cloudOffsetX = Medved.nextInt() % 300 + 256;
		}

		for (int j = 0; j < cloudX.length; j++)
		{
			cloudX[j] -= cloudSpeed[j];
			if (cloudX[j] < -100)
			{
				cloudX[j] = 128 + Medved.nextInt() % 200;
				cloudSpeed[j] = 1 + Medved.nextInt() % 2;
			}
		}

		player.drawIdleIcon(g);
	}

	/**
	 * Flags each NPC whose position falls in a box around the 128x128 view as dying with zero
	 * health; vertically the box reaches 50 pixels past the top and bottom of the view.
	 */
	public final void killNpcsInView()
	{
		for (int i = 0; i < npcCount; i++)
		{
			// The test box is wider on the left (100 pixels) than on the right (5 pixels), so NPCs
			// die somewhat before entering the view from the right.
			if (npcs[i].posX + 5 > cameraX && npcs[i].posX - 100 < cameraX + 128 && npcs[i].posY + 50 > cameraY && npcs[i].posY - 50 < cameraY + 128)
			{
				npcs[i].dying = true;
				npcs[i].health = 0;
			}
		}

	}

	/**
	 * Clears the 128x128 view to the sky colour used throughout.
	 */
	public final void drawBackdrop(Graphics g)
	{
		g.setColor(0x6CC4E1);
		g.fillRect(0, 0, 128, 128);
	}

	/**
	 * Walks the 7x6 block of cells covering the view, starting at the cell that holds the camera's
	 * top left, and paints sky or ground behind the tile images drawn later by drawForeground.
	 */
	public final void drawTiles(Graphics g)
	{
		int x = cameraX / 24;
		int y = cameraY / 24;
		// Pixel offset of that first cell, zero or negative: cameraX 50 gives x = 2 and drawX = 48
		// - 50 = -2.
		int drawX = x * 24 - cameraX;
		int drawY = y * 24 - cameraY;

		// Six rows and seven columns still cover the view when the first cell is partly off
		// screen: 7 * 24 = 168 pixels.
		for (int row = y; row < y + 6; row++)
		{
			for (int col = x; col < x + 7; col++)
			{
				int tile = getTile(col, row);
				// the cell's lower right pixel, where a slope cell reports its class
				byte colType = getCollisionType(col * 24 + 23, row * 24 + 23 + 14);
				// Cells above the ground line get sky colour; cells below it get ground images,
				// compared against the layer held in scenery[0].
				if ((tile == 0 || tile == 18 || (colType != 0 && colType != 1) || tile == 8 || tile == 9) && (row - 2) * 24 <= scenery[0].offsetY - 40 - Scenery.baseSpeed)
				{
					g.setColor(0x6CC4E1);
					g.fillRect(drawX + (col - x) * 24, drawY + (row - y) * 24, 24, 24);
				}
				if ((tile == 0 || tile == 8 || tile == 9 || tile == 12 || tile == 11 || tile == 18) && (row - 2) * 24 > scenery[0].offsetY - 40 - Scenery.baseSpeed)
				{
					// The bottom-left anchor on the next row's top edge puts both images against
					// this cell's lower edge.
					g.drawImage(images[7], drawX + (col - x) * 24, drawY + (row - y + 1) * 24, 36);
					g.drawImage(images[30], drawX + (col - x) * 24, drawY + (row - y + 1) * 24, 36);
				}
			}
		}

	}

	/**
	 * Always false, so the branches in drawWorld, drawForeground and spawnBlock3x3 that test it
	 * are not taken.
	 */
	public final boolean isWorldHidden()
	{
		return false;
	}

	public final void drawWorld(Graphics g)
	{
		if (isWorldHidden())
		{
			return;
		}
		drawTiles(g);
	}

	/**
	 * Draws the front or the back group of layers. drawFrame calls it once with false and once
	 * with true, so other layers fall between the two groups. Outside mode 3, kinds 6 and 7 form
	 * the front group.
	 */
	public final void drawScenery(Graphics g, boolean flag)
	{
		int i;
		if (gameMode == 3)
		{
			for (i = 0; i < sceneryCount; i++)
			{
				// In mode 3 the scenery layers alternate by index: even ones are drawn in the front
				// pass, odd ones in the back pass.
				if (((i % 2) == 0) == flag)
				{
					scenery[i].draw(g, -cameraX, -cameraY);
				}
			}
			return;
		}
		if (flag)
		{
			for (i = 0; i < sceneryCount; i++)
			{
				if (scenery[i].kind == 7 || scenery[i].kind == 6)
				{
					scenery[i].draw(g, -cameraX, -cameraY);
				}
			}
		}
		else
		{
			for (i = 0; i < sceneryCount; i++)
			{
				if (scenery[i].kind != 7 && scenery[i].kind != 6)
				{
					scenery[i].draw(g, -cameraX, -cameraY);
				}
			}
		}
	}

	// maps a stored tile type to its image index, -1 outside the map
	public static final int getTile(int x, int y)
	{
		if (x < 0 || x >= mapWidth)
		{
			return -1;
		}

		if (y < 0 || y >= mapHeight)
		{
			return -1;
		}
		// Any stored type not listed, including 0, maps to 0, which callers treat as empty; for
		// example type 3 gives image 9 and type 11 gives 18.
		switch (tileTypes[y * mapWidth + x])
		{
			default:
				return 0;
			case 3:
				return 9;
			case 2:
				return 7;
			case 1:
				return 6;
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
		}
	}

	/**
	 * Draws the tile images of the view's cells from the bottom row up to one row above the view,
	 * so a higher row's image covers one below where they overlap. A second pass adds image 19 on
	 * cells that sit above a tile mapped to 7. It also stores the view's first cell in viewTileX
	 * and viewTileY.
	 */
	public final void drawForeground(Graphics g)
	{
		viewTileX = cameraX / 24;
		viewTileY = cameraY / 24;
		int drawX = viewTileX * 24 - cameraX;
		int drawY = viewTileY * 24 - cameraY;
		int row;
		for (row = viewTileY + 6 - 1; row >= viewTileY - 1; row--)
		{
			for (int col = viewTileX; col < viewTileX + 7; col++)
			{
				// The ground edge image is drawn across the whole row where the row's bottom
				// equals the scenery[0] layer line.
				if (scenery[0].offsetY == (row + 1) * 24)
				{
					if (isWorldHidden())
					{
						if (images[119] != null)
						{
							g.drawImage(images[119], drawX + (col - viewTileX) * 24, drawY + (row - viewTileY + 1) * 24 + tileOffsetsY[29], 36);
						}
					}
					else
						if (images[29] != null)
						{
							g.drawImage(images[29], drawX + (col - viewTileX) * 24, drawY + (row - viewTileY + 1) * 24 + tileOffsetsY[29], 36);
						}
				}
				int tile = getTile(col, row);
				if (tile > 0)
				{
					if (images[tile] != null)
					{
						// tileOffsetsY shifts an image down inside its cell; the constructor sets
						// 10 for indices 18 and 116 and leaves 0 elsewhere.
						g.drawImage(images[tile], drawX + (col - viewTileX) * 24, drawY + (row - viewTileY) * 24 + tileOffsetsY[tile], 20);
					}
				}
			}

		}

		if (!isWorldHidden())
		{
			for (int x1 = viewTileX; x1 < viewTileX + 7; x1++)
			{
				for (int y1 = viewTileY; y1 < viewTileY + 6; y1++)
				{
					int tile = getTile(x1, y1);
					// Image 19 goes 10 pixels above the lower cell's top when that cell shows tile
					// 7 and this one shows 6, 10 or 14; tile 14 passes two of the tests and is
					// drawn twice.
					if (getTile(x1, y1 + 1) == 7)
					{
						if (tile == 6 || tile == 14)
						{
							g.drawImage(images[19], drawX + (x1 - viewTileX) * 24, drawY + (y1 - viewTileY + 1) * 24 - 10, 20);
						}

						if (tile == 10)
						{
							g.drawImage(images[19], drawX + (x1 - viewTileX) * 24, drawY + (y1 - viewTileY + 1) * 24 - 10, 20);
						}

						if (tile == 14)
						{
							g.drawImage(images[19], drawX + (x1 - viewTileX) * 24, drawY + (y1 - viewTileY + 1) * 24 - 10, 20);
						}
					}
				}

			}

		}
	}

	public final void drawNpcs(Graphics g)
	{
		for (int i = 0; i < npcCount; i++)
			npcs[i].draw(g);

	}

	/**
	 * Both passes draw every map object and pass the flag on to drawObject; active teleporters are
	 * drawn in the front pass only.
	 */
	public final void drawMapObjects(Graphics g, boolean flag)
	{
		for (int i = 0; i < mapObjectCount; i++)
		{
			mapObjects[i].drawObject(g, -cameraX, -cameraY, flag);
		}


		if (flag)
		{
			for (int i = 0; i < teleporterCount; i++)
			{
				if (teleporters[i].active)
				{
					teleporters[i].drawSprite(g, -cameraX, -cameraY);
				}
			}

		}
	}

	public final void drawPlayer(Graphics g)
	{
		player.drawPlayer(g, player.posX - cameraX, player.posY - cameraY);
	}

	public final void drawPlayerOverlay(Graphics g)
	{
		player.drawItems(g, -cameraX, -cameraY);
	}

	/**
	 * Draws the level results: a tiled image 7 background, score lines, a divider and one image 81
	 * per earned bonus. While MedvedCanvas.menuActive is set, only the background is drawn.
	 */
	public final void drawMenuScreen(Graphics g)
	{
		int i;
		int k;
		int l;
		for (i = 0; i <= 7; i++)
		{
			for (k = 0; k < 6; k++)
			{
				g.drawImage(images[7], i * 24, k * 24, 20);
			}
		}

		if (MedvedCanvas.menuActive)
		{
			return;
		}
		Medved.drawStringImage(g, "ДЕНЯК САБРАЛ: " + levelScore, 10, 10, 20);
		Medved.drawStringImage(g, "ВСИВО  ДЕНЯК: " + (totalScore + levelScore), 10, 20, 20);
		Medved.drawStringImage(g, "ЗАЧОТОВ: " + secretsFoundResult + "/" + secretsTotalResult, 10, 30, 20);
		// secretsFoundResult indexes Camera.labels directly, so that array needs an entry for
		// every count a level can yield.
		Medved.drawStringImage(g, "СТАТУС: " + Camera.labels[secretsFoundResult], 10, 40, 20);
		g.setColor(0);
		g.fillRect(0, 50, 128, 4);
		k = 10;
		l = 75;
		i = 0;
		Medved.drawStringImage(g, "НАГРАДЫ:", 64, 62, 3);
		// First pass only measures: k advances across 20-pixel slots and wraps to a new row 30
		// pixels lower once x + 30 would pass 128, so k and l end on the last slot.
		for (int j1 = 0; j1 < bonusCounts.length; j1++)
		{
			for (i = bonusCounts[j1]; i > 0; i--)
			{
				k += 20;
				if (k + 20 + 10 > 128)
				{
					k = 10;
					l += 30;
				}
			}

		}

		// Second pass draws from that last slot backwards. With two bonuses the first pass ends at
		// k = 50, so icons land at x = 50 and then 30, both on y = 75.
		for (int k1 = 0; k1 < bonusCounts.length; k1++)
		{
			for (i = bonusCounts[k1]; i > 0; i--)
			{
				g.drawImage(images[81], k, l, 20);
				k -= 20;
				if (k <= 10)
				{
					k = 98;
					l -= 30;
				}
			}

		}

		// finishLevel sets gameState 3 once the next level is loaded, and only then does the
		// continue prompt appear.
		if (gameState == 3)
		{
			Medved.drawStringImage(g, "Жмите 5 для продолжения", 64, 116, 3);
		}
	}

	/**
	 * Picks the screen from gameState and gameMode. States 2 and 3 show the results. Mode 3 draws
	 * the vertical stage with a countdown and uses drawPlayerOverlay instead of drawPlayer. Other
	 * modes draw the tile world in layer order: tiles, back scenery, tile images, front scenery,
	 * objects, NPCs, player and front objects. Every path ends with drawTransition, so a wipe
	 * paints over the frame.
	 */
	public final void drawFrame(Graphics g)
	{
		if (gameState == 2 || gameState == 3)
		{
			drawMenuScreen(g);
			drawTransition(g);
			return;
		}
		if (gameMode == 3)
		{
			updateCameraSnap();
			drawBackdrop(g);
			drawScenery(g, false);
			drawMapObjects(g, false);
			drawNpcs(g);
			drawPlayerOverlay(g);
			drawScenery(g, true);
			drawMapObjects(g, true);
			// Whole seconds left, truncated toward zero: 59,999 ms shows 59. Past the deadline it
			// shows 0 or less until updateWorld ends the stage 100 ms later.
			long timeLeft = (levelDeadline - now) / 1000L;
			Medved.drawStringImage(g, "ВРЕМЯ:" + timeLeft, 80, 10, 20);
			drawTransition(g);
			return;
		}
		updateCameraFollow();
		if (scenery[0] == null)
		{
			return;
		}

		drawWorld(g);
		drawScenery(g, false);
		drawForeground(g);
		drawScenery(g, true);
		drawMapObjects(g, false);
		drawNpcs(g);
		drawPlayer(g);
		drawMapObjects(g, true);
		// A set player.cage is drawn on top; otherwise type 4 NPCs in a nonzero mode are drawn a
		// second time, after the player.
		if (player.cage != null)
		{
			player.cage.renderBlock(g, -cameraX, -cameraY);
		}
		else
		{
			for (int i = 0; i < npcCount; i++)
			{
				if (npcs[i].type == 4 && npcs[i].mode != 0)
				{
					npcs[i].draw(g);
				}
			}

		}

		// Key on the left - RESTART
		Medved.drawStringImage(g, "*:РЕСТАРТ", 2, 128 - FontRenderer.getHeightByMode(101) - 4, 20);
		// Anchor 24 is TOP | RIGHT, so this label ends at x = 126.
		Medved.drawStringImage(g, "#:МЕНЮ", 126, 128 - FontRenderer.getHeightByMode(101) - 4, 24);

		drawTransition(g);
	}

	/**
	 * One Image per index used across the drawing code; imageLoaded holds one flag per entry, set
	 * by the flag methods and passed with images to Medved.loadImageRes.
	 */
	public static Image[] images;
	public static boolean[] imageLoaded;
	public static int shakeDuration = 1500;
	public static int shakePeriod = 200;

	/**
	 * Medal titles, indexed by currentMessageIndex - 81 in drawWipeDialog, so entry k belongs to
	 * bonus k.
	 */
	public static final String[] levelNames =
			{
					"Мидаль терминатора",
					"Мидаль касталома",
					"Мидаль ниндзя",
					"Мидаль пацана",
					"Мидаль риального пацана"
			};

	/**
	 * Bonus k's text must stay at the same index as its reward in bonusRewards; finishLevel loops
	 * over exactly five bonuses.
	 */
	public static final String[] bonusTexts =
			{
					"За убийство всех врагов на уровне. +1000 монет",
					"За не использование ПРЕВЕД. +3000 монет",
					"За прохождение уровня без единого убийства. +5000 монет",
					"За прохождение всей игры. +10000 монет",
					"За получение всех зачотов на всех уровнях. +20000 монет"
			};

	public static final int bonusRewards[] =
			{
					1000, 3000, 5000, 10000, 20000
			};

	public static long startTime;
	/**
	 * Cleared on the move to the next level; if it is still false at finishLevel, bonus 1 is
	 * granted.
	 */
	public static boolean usedPreved;
	/**
	 * levelScore collects the current level's coins and bonuses, and handleAwaitInput adds it to
	 * totalScore.
	 */
	public static int levelScore;
	public static int totalScore;
	/**
	 * 1 for ordinary levels, 2 for levels 4, 9 and 14, and 3 for the timed vertical stages 5 and
	 * 10.
	 */
	public static int gameMode;
	/**
	 * 1 while playing, 2 while finishLevel runs, 3 on the results screen until handleAwaitInput
	 * sees the fire key released.
	 */
	public static int gameState;
	public static int viewTileX;
	public static int viewTileY;
	/**
	 * finishLevel copies secretsFound and secretsTotal here for the results screen, since
	 * startLevel zeroes the live counters.
	 */
	public static byte secretsFoundResult;
	public static byte secretsTotalResult;
	/**
	 * Cleared by restoreKeys together with the key bit values.
	 */
	public static boolean keysScrambled;
	public static long scrambleTime;
	public static int sceneryCount;
	public static int mapObjectCount;
	/**
	 * 81 plus the bonus number while a bonus dialog runs.
	 */
	public static int currentMessageIndex;
	public static byte secretsFound;
	public static byte secretsTotal;
	public static boolean killedOne;
	/**
	 * Set once the win message has run, so updateWorld does not show it again on level 15.
	 */
	public static boolean finalWin;
	public static long lastTimeValue;

	public static int[] jitterX =
			{
					0, 3, -1, 2, -1, -2, 1, 0, 3, -4,
					3, -2, 0, 2, 4, 2, 6, -1, 0
			};
	public static int[] jitterY = {2, -1, 2, -2, 4, 1, -1, 3, -2, 1, -3, -1, 4, -1, 0, -4, -1, 4, -3};
	/**
	 * Absolute time at which a mode 3 stage ends, set from now in startLevel.
	 */
	public static long levelDeadline;
	/**
	 * Text of the open message box. While it is non-null, handleInput only waits for a key that
	 * sets it to null, which ends the wait loops in showIntroText, showBonusMessage and
	 * showDeathMessage.
	 */
	public static String message;

	/**
	 * Count of each of the five bonuses for the current level, zeroed when the next level begins.
	 */
	public static int[] bonusCounts;

	public static byte[] tileOffsetsY;

	/**
	 * Indices 0 to 4 mark bonuses whose dialog has been shown, so later awards add the reward
	 * without one; index 5 marks the no-secrets hint.
	 */
	public static boolean[] bonusAwarded;

	// map definition
	public static int currentLevel;
	public static int mapHeight;
	public static int mapWidth;
	/**
	 * tileFlags and tileTypes hold mapWidth * mapHeight bytes, row by row, up to 1800 cells;
	 * tileFlags caches classifyTile of each type.
	 */
	public static byte tileFlags[];
	public static byte tileTypes[];
	/**
	 * Read as a row from the level file and turned into pixels after loading; cloud layers are
	 * placed near it.
	 */
	public static int groundLevel;

	/**
	 * Bit masks tested against MedvedCanvas.keyState; they are static but not final, and
	 * restoreKeys writes their defaults back.
	 */
	public static int KEY_NONE = 0;
	public static int KEY_JUMP_LEFT = 1;
	public static int KEY_UP = 2;
	public static int KEY_JUMP_RIGHT = 4;
	public static int KEY_RIGHT = 8;
	public static int KEY_DOWN = 32;
	public static int KEY_DODGE = 64;
	public static int KEY_LEFT = 128;
	public static int KEY_RESTART = 256;
	public static int KEY_PAUSE = 1024;
	public static int KEY_FIRE = 2048;

	/**
	 * When set, updateCameraFollow drops the horizontal look-ahead.
	 */
	public static boolean playerHidden;
	/**
	 * Stamped on the first frame a message box is fully open; handleInput ignores keys until 400
	 * ms after that.
	 */
	public static long messageShownTime;
	/**
	 * Wrapped line count of message, which sets the final height of the message box.
	 */
	public static int textLines;
	/**
	 * Number of 20-pixel bar columns in the bar wipes, set by initDefaults.
	 */
	public static int textColumns;
	public static int panelWidth;
	public static int panelHeight;
	/**
	 * transitionPhase is 2 while a wipe runs, 3 on the frame it finishes and 1 when idle;
	 * transitionProgress is the wipe's step counter.
	 */
	public static int transitionType;
	public static int transitionPhase;
	public static int transitionProgress;
	public static int transitionColor;

	/**
	 * Allocates every pool and table once. The NPC and map object pools are filled with
	 * placeholders that later spawn calls reuse, and the three clouds get random starts to the
	 * right of the view.
	 */
	public GameEngine()
	{
		player = new Camera();
		scenery = new Scenery[40];
		mapObjects = new GameObject[60];
		npcs = new Npc[40];
		for (int npc = 0; npc < npcs.length; npc++) npcs[npc] = new Npc(0);

		for (int obj = 0; obj < mapObjects.length; obj++) mapObjects[obj] = new GameObject(0);

		bonusCounts = new int[5];
		cloudX = new int[3];
		cloudY = new int[3];
		cloudSpeed = new int[3];
		for (int cc = 0; cc < cloudY.length; cc++)
		{
			cloudX[cc] = 128 + Medved.nextInt() % 400;
			cloudY[cc] = Medved.nextInt() % 20 + 10;
			cloudSpeed[cc] = Medved.nextInt() % 2 + 1;
		}

		teleporters = new Enemy[6];
		tileOffsetsY = new byte[170];
		tileOffsetsY[18] = 10;
		tileOffsetsY[116] = 10;
		images = new Image[170];
		imageLoaded = new boolean[170];
		bonusAwarded = new boolean[6];
		tileTypes = new byte[1800];
		tileFlags = new byte[1800];
		initDefaults();
	}

	public final void addTeleporter(byte mapX, byte mapY, byte targetX, byte targetY, int delay, boolean visible)
	{
		// No bounds check: more than six teleporters in a level file overflows the array.
		teleporters[teleporterCount] = new Enemy(visible);
		teleporters[teleporterCount].tileX = mapX;
		// The stored tile y is one row above the mapY given.
		teleporters[teleporterCount].tileY = mapY - 1;
		teleporters[teleporterCount].targetTileX = targetX;
		teleporters[teleporterCount].targetTileY = targetY;
		teleporters[teleporterCount].fireDelay = delay;
		teleporterCount++;
	}

	/**
	 * Adds nine kind 7 objects on a 3x3 grid of 24-pixel cells starting at pixel (x, y); a tile of
	 * type 9 in a level file triggers it.
	 */
	public final void spawnBlock3x3(int x, int y)
	{
		if (isWorldHidden())
		{
			return;
		}
		else
		{
			addMapObject(7, x, y, false);
			addMapObject(7, x, y + 24, false);
			addMapObject(7, x, y + 48, false);
			addMapObject(7, x + 24, y, false);
			addMapObject(7, x + 24, y + 24, false);
			addMapObject(7, x + 24, y + 48, false);
			addMapObject(7, x + 48, y, false);
			addMapObject(7, x + 48, y + 24, false);
			addMapObject(7, x + 48, y + 48, false);
			return;
		}
	}

	/**
	 * Resets every live NPC; startLevel calls it after all NPCs are placed.
	 */
	public final void resetNpcs()
	{
		for (int i = 0; i < npcCount; i++)
		{
			npcs[i].reset();
		}

	}

	/**
	 * Adds a kind 50 object at the player's horizontal centre and writes the text into the last
	 * occupied slot.
	 */
	public final void spawnSpeechBubble(String s)
	{
		addMapObject(50, player.posX + Camera.centerOffsetX, player.posY, false);
		mapObjects[mapObjectCount - 1].text = s;
	}

	/**
	 * One tick of simulation in a fixed order: player input, pickups, scenery, map objects, NPCs,
	 * then teleporters. On level 15 it shows the win message once. In mode 3 it ends the stage
	 * once now is more than 100 ms past the deadline, and otherwise spawns falling objects.
	 */
	public final void updateWorld()
	{
		if (currentLevel == 15 && !finalWin)
		{
			showWinMessage();
		}
		player.updateInput();
		for (int i = 0; i < mapObjectCount; i++)
		{
			// The y difference is halved before it goes to Medved.len, and the result must be at
			// most 625 for the object to be collected.
			if (Medved.len(player.posX + Camera.centerOffsetX - mapObjects[i].x - 10, (player.posY + Camera.bodyHeight / 2 - mapObjects[i].y) / 2) <= 625)
			{
				mapObjects[i].onCollected();
			}
		}
		for (int i = 0; i < sceneryCount; i++)
		{
			scenery[i].move();
		}
		for (int i = 0; i < mapObjectCount; i++)
		{
			if (mapObjects[i].done)
			{
				GameObject obj = mapObjects[i];
				// A finished object swaps with the last live one and the count drops. i--
				// re-checks the object swapped in, and the finished one stays in the pool for
				// reuse.
				mapObjects[i] = mapObjects[mapObjectCount - 1];
				mapObjects[mapObjectCount - 1] = obj;
				mapObjectCount--;
				i--;
			}
			else
			{
				mapObjects[i].update();
			}
		}
		for (int i = 0; i < npcCount; i++)
		{
			if (npcs[i].removable)
			{
				// A removed NPC that is the player's cage must be cleared here, or player.cage
				// would keep pointing at a pool slot the next addNpc respawns.
				if (npcs[i] == player.cage)
				{
					player.cage = null;
				}
				Npc obj = npcs[i];
				npcs[i] = npcs[npcCount - 1];
				npcs[npcCount - 1] = obj;
				npcCount--;
				i--;
			}
			else
			{
				npcs[i].update();
			}
		}
		if (tickCount % 3 == 0)
		{
			for (int i = 0; i < teleporterCount; i++)
			{
				if (teleporters[i].hasFired)
				{
					// A fired teleporter is replaced by the last one; these updates run only on
					// every third tick.
					teleporters[i] = teleporters[teleporterCount - 1];
					teleporterCount--;
					i--;
				}
				else
				{
					teleporters[i].updateTarget();
				}
			}
		}
		if (gameMode == 3)
		{
			if (now > levelDeadline + 100L)
			{
				gameOver = true;
				return;
			}
			spawnRandomObjects();
		}
	}

	public final void spawnRandomObjects()
	{
		// Every 64 ticks a kind 31 object appears somewhere across the map width, about a screen
		// above the player; every 100 ticks a type 2 NPC appears at x = 24.
		if (tickCount % 64 == 0)
		{
			addMapObject(31, Medved.nextInt() % (mapWidth * 24), player.posY - 128 + Medved.nextInt() % 24, false);
		}
		if (tickCount % 100 == 0)
		{
			addNpcFull(2, 1, 24, player.posY - 128 + Medved.nextInt() % 24);
		}
	}

	/**
	 * Returns 1 if any live NPC has type 1 or 2, else 0; finishLevel grants bonus 0 only when it
	 * returns 0.
	 */
	public final int hasAlertNpc()
	{
		for (int i = 0; i < npcCount; i++)
		{
			if (npcs[i].type == 2 || npcs[i].type == 1)
			{
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Loads the next level and saves its number as the resume point.
	 */
	public final void advanceLevel()
	{
		currentLevel++;
		startLevel(currentLevel);
		MedvedCanvas.savedLevel = currentLevel;
		MedvedCanvas.saveRecords();
	}

	/**
	 * Tile type sets read by classifyTile.
	 */
	public static int wallTileIds[] =
			{
					1, 2, 5, 8, 11, 12, 13, 19
			};
	public static int spikeTileIds[] =
			{
					4, 6, 15
			};
	public static int rampTileIds[] =
			{
					3, 7, 18
			};

	/**
	 * Turns a stored tile type into the collision class cached in tileFlags: types in wallTileIds
	 * give 1, spikeTileIds give 3, rampTileIds give 2, and anything else gives 0. The second loop
	 * walks both three-entry arrays with one index, so they must stay the same length.
	 */
	public final byte classifyTile(byte id)
	{
		for (int i = 0; i < wallTileIds.length; i++)
		{
			if (id == wallTileIds[i])
			{
				return COLLISION_WALL;
			}
		}
		for (int i = 0; i < spikeTileIds.length; i++)
		{
			if (id == spikeTileIds[i])
			{
				return COLLISION_UP_RIGHT;
			}
			if (id == rampTileIds[i])
			{
				return COLLISION_UP_LEFT;
			}
		}
		return COLLISION_NONE; // "is free movement"
	}


	/**
	 * Resets the level state and loads the given level. Levels 5 and 10 are built in code as a
	 * 7x200 timed stage. The others come from a resource whose fields must be read in exactly the
	 * order below. A read failure is printed and loading goes on with whatever was read. Image
	 * flags are cleared first, then set from the tiles and fixed lists before reloadImages.
	 */
	public final void startLevel(int level)
	{
		DataInputStream stream;
		int i;
		int cloudTotal = 0;

		clearObjects();
		resetImageFlags();
		introShown = false;
		secretsFound = 0;
		secretsTotal = 0;
		gameMode = 1;
		player.facing = 2;
		player.invisible = false;
		player.energy = 5;

		if (level == 4 || level == 9 || level == 14)
		{
			gameMode = 2;
		}
		if (level == 5 || level == 10)
		{
			gameMode = 3;
			mapWidth = 7;
			mapHeight = 200;
			player.posX = 64;
			// Starts three rows above the bottom: (200 - 3) * 24 = 4728.
			player.posY = (mapHeight - 3) * 24;
			Camera.liftOffset = 0;
			cameraX = player.posX;
			cameraY = player.posY + 128;
			player.spawnItems();
			addScenery(1, 0, 168);
			addScenery(5, 0, 24);
			if (level == 5)
			{
				// 60 s for level 5 and 80 s for level 10, counted from this tick's now.
				levelDeadline = now + 60000L;
			}
			if (level == 10)
			{
				levelDeadline = now + 80000L;
			}
			flagBaseImages();
			flagCommonImages();
			flagImagesRange64();
			imageLoaded[31] = true;
			imageLoaded[69] = true;
			imageLoaded[70] = true;
			imageLoaded[71] = true;
			reloadImages();
			resetNpcs();
			message = "Фига Кооза палители!";
			gameOver = false;
			return;
		}

		try
		{
			// Level file layout, read strictly in this order: height and width bytes, one tile
			// byte per cell row by row, counted static objects (x,y in tiles; kind 51 also carries
			// a UTF text), counted NPCs with a variant byte each, exit object tile position, two
			// layer rows, counted extra scenery, counted teleporters (four bytes, an int delay, a
			// boolean), ground row, fall-monster count, start tile as two ints, intro message.
			stream = new DataInputStream(Medved.Instance.getClass().getResourceAsStream("/128Lite/" + Integer.toString(level)));
			mapHeight = stream.readByte();
			mapWidth = stream.readByte();
			for (i = 0; i < mapWidth * mapHeight; i++)
			{
				tileTypes[i] = stream.readByte();
				// The class is worked out once here, so getCollisionType only looks it up.
				tileFlags[i] = classifyTile(tileTypes[i]);

				if (tileTypes[i] == 9)
				{
					// Cell index i is column i % mapWidth and row i / mapWidth: with width 30, i =
					// 65 is cell (5, 2), pixel (120, 48).
					spawnBlock3x3(i % mapWidth * 24, i / mapWidth * 24);
				}
				int j;
				if ((j = getTile(i % mapWidth, i / mapWidth)) > 0)
				{
					// Only the tile images that appear in the map get flagged for loading.
					imageLoaded[j] = true;
				}
			}

			int k = stream.readByte();
			for (i = 0; i < k; i++)
			{
				int b1 = stream.readByte();
				addMapObject(b1, stream.readByte(), stream.readByte(), true);
				// A kind 51 entry carries its text, read by the kind from the file, so a skipped
				// object keeps the stream in step.
				if (b1 == 51)
				{
					mapObjects[mapObjectCount - 1].text = stream.readUTF();
				}
			}

			k = stream.readByte();
			for (i = 0; i < k; i++)
			{
				int b1 = stream.readByte();
				addNpc(b1, stream.readByte(), stream.readByte());
				npcs[npcCount - 1].setVariant(stream.readByte());
			}


			// The exit object, kind 5, at a tile position.
			addMapObject(5, stream.readByte(), stream.readByte(), true);

			// Monsters 0 and 1 are always these two layers; drawTiles and drawForeground read
			// scenery[0].y as the ground line.
			addScenery(1, 0, stream.readByte() * 24);

			addScenery(5, 0, stream.readByte() * 24);
			k = stream.readByte();

			for (i = 0; i < k; i++)
				addScenery(stream.readByte(), stream.readByte() * 24, stream.readByte() * 24);

			k = stream.readByte();

			for (i = 0; i < k; i++)
			{
				addTeleporter(stream.readByte(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readInt(), stream.readBoolean());
			}

			groundLevel = stream.readByte();
			cloudTotal = stream.readByte();
			// The start tile is stored as two ints and converted to pixels; cameraY starts 128
			// below the player's y.
			player.posX = stream.readInt() * 24;
			player.posY = stream.readInt() * 24;
			cameraX = player.posX;
			cameraY = player.posY + 128;
			message = stream.readUTF();
			stream.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// This also runs after a failed read, using whatever ground row and cloud count were read.
		groundLevel *= 24;
		for (i = 0; i < cloudTotal; i++) addScenery(2, Medved.nextInt() % 128, groundLevel + Medved.nextInt() % 24 - 12);
		flagCommonImages();
		flagBaseImages();
		imageLoaded[33] = true;
		imageLoaded[34] = true;
		reloadImages();
		resetNpcs();
		gameOver = false;
	}

	public final void initDefaults()
	{
		panelWidth = 128;
		panelHeight = 128;
		// (128 + 20) / 20 = 7 columns, bars 20 pixels apart across the panel.
		textColumns = (panelWidth + 20) / 20;
		transitionColor = 0;
	}

	/**
	 * Outlines a box with 14-pixel tiles: image 125 down both sides and image 124 along the top
	 * and bottom, starting 7 pixels outside the edge (4 on the sides).
	 */
	public final void drawBorderFrame(Graphics g, int x, int y, int width, int height)
	{
		for (int i = 0; i <= height / 14; i++)
		{
			g.drawImage(images[125], x - 4, y - 7 + i * 14, 20);
			g.drawImage(images[125], x - 4 + width, y - 7 + i * 14, 20);
		}

		for (int i = 0; i <= width / 14 + 1; i++)
		{
			g.drawImage(images[124], x - 7 + i * 14, y - 7, 20);
			g.drawImage(images[124], x - 7 + i * 14, height + y - 7, 20);
		}

	}

	/**
	 * Grows a box over several frames. While progress is under 128, a 10-pixel bar widens to at
	 * most 116 pixels; after that the height grows toward (textLines + 2) * 11. Once progress
	 * passes 256 it is held there, and each frame draws the text and border, stamping
	 * messageShownTime on the first such frame.
	 */
	public final void drawWipeMessage(Graphics g)
	{
		int x = panelWidth / 2;
		int y = panelHeight / 2;
		int width;
		int height;
		g.setColor(transitionColor);
		if (transitionProgress < panelWidth)
		{
			height = 10;
			width = transitionProgress;
			if (width > panelWidth - 12)
			{
				width = panelWidth - 12;
			}
			g.fillRect(x - width / 2, y - 5, width, height);
		}
		else
		{
			// Example: 3 lines at progress 192 give 64 * 5 * 11 / 128 = 27 pixels, and at 256 the
			// height reaches 55.
			height = (transitionProgress - panelWidth) * (textLines + 2) * 11 / panelWidth;
			if (height < 10)
			{
				height = 10;
			}
			width = panelWidth - 12;
			g.fillRect(x - width / 2, y - height / 2, width, height);
		}
		// At 15 a frame, progress passes 256 on the 18th frame, when the text first appears.
		transitionProgress += 15;
		if (transitionProgress > panelWidth * 2)
		{
			transitionProgress = panelWidth * 2;
			if (message != null)
			{
				FontRenderer.drawTextWrapped(g, message, 15, 64 - height / 2 + 5, 86, 20, 101);
				if (messageShownTime == 0L)
				{
					messageShownTime = System.currentTimeMillis();
				}
				drawBorderFrame(g, x - width / 2, y - height / 2, width, height);
			}
		}
	}

	/**
	 * Opens the same way as drawWipeMessage, but the open box shows the medal title for
	 * currentMessageIndex, image 81 in its top left corner, and the message to its right.
	 */
	public final void drawWipeDialog(Graphics g)
	{
		int x = panelWidth / 2;
		int y = panelHeight / 2;
		int width;
		int height;
		g.setColor(transitionColor);
		if (transitionProgress < panelWidth)
		{
			height = 10;
			width = transitionProgress;
			if (width > panelWidth - 12)
			{
				width = panelWidth - 12;
			}
			g.fillRect(x - width / 2, y - 5, width, height);
		}
		else
		{
			height = (transitionProgress - panelWidth) * (textLines + 2) * 11 / panelWidth;
			if (height < 10)
			{
				height = 10;
			}
			width = panelWidth - 12;
			g.fillRect(x - width / 2, y - height / 2, width, height);
		}
		transitionProgress += 15;
		if (transitionProgress > panelWidth * 2)
		{
			transitionProgress = panelWidth * 2;
			if (message != null)
			{
				FontRenderer.drawTextWrapped(g, message, 64 - width / 2 + 20 + 12, 64 - height / 2 + 12, 68, 20, 101);
				// currentMessageIndex must be 81 to 85 here; showBonusMessage sets it.
				FontRenderer.drawTextWrapped(g, levelNames[currentMessageIndex - 81], 74, 64 - height / 2 + 5, 88, 3, 101);
				g.drawImage(images[81], x - width / 2 + 5, y - height / 2 + 5, 20);
				if (messageShownTime == 0L)
				{
					messageShownTime = System.currentTimeMillis();
				}
				drawBorderFrame(g, x - width / 2, y - height / 2, width, height);
			}
		}
	}

	/**
	 * Like drawWipeMessage, but it clears the whole panel first, grows the box in red and adds a
	 * centred continue prompt at y = 98.
	 */
	public final void drawWipeCongrats(Graphics g)
	{
		int x = panelWidth / 2;
		int y = panelHeight / 2;
		int width;
		int height;
		g.setColor(transitionColor);
		g.fillRect(0, 0, panelWidth, panelHeight);
		g.setColor(0xff0000);
		if (transitionProgress < panelWidth)
		{
			height = 10;
			width = transitionProgress;
			if (width > panelWidth - 12)
			{
				width = panelWidth - 12;
			}
			g.fillRect(x - width / 2, y - 5, width, height);
		}
		else
		{
			height = (transitionProgress - panelWidth) * (textLines + 2) * 11 / panelWidth;
			if (height < 10)
			{
				height = 10;
			}
			width = panelWidth - 12;
			g.fillRect(x - width / 2, y - height / 2, width, height);
		}
		transitionProgress += 15;
		if (transitionProgress > panelWidth * 2)
		{
			transitionProgress = panelWidth * 2;
			if (message != null)
			{
				FontRenderer.drawTextWrapped(g, message, 64, 64 - FontRenderer.getHeightByMode(101) / 2, 108, 3, 101);
				FontRenderer.drawTextWrapped(g, "Нажмите 5 для продолжения", 64, 98, 108, 3, 101);
				if (messageShownTime == 0L)
				{
					messageShownTime = System.currentTimeMillis();
				}
				drawBorderFrame(g, x - width / 2, y - height / 2, width, height);
			}
		}
	}

	/**
	 * Closes bars from the top and bottom by 7.5 pixels a frame, leaving out the bottom bar near
	 * the map's lower end. Once progress passes 68 it is held at 64, so each later frame redraws
	 * 32-pixel bars, and with finalWin set the closing titles show.
	 */
	public final void drawWipeCurtain(Graphics g)
	{
		g.setColor(transitionColor);
		g.fillRect(0, 0, panelWidth, transitionProgress / 2);
		if (cameraY < mapHeight * 24 - 128 - 10)
		{
			g.fillRect(0, panelHeight - transitionProgress / 2, panelWidth, transitionProgress / 2);
		}
		transitionProgress += 15;
		if (transitionProgress > panelHeight / 2 + 4)
		{
			transitionProgress = panelHeight / 2;
			if (finalWin)
			{
				Medved.drawStringImage(g, "КРАСАВЧЕГ", 64, 20, 3);
				Medved.drawStringImage(g, "ИГРА ПРОЙДЕНА!", 64, 108, 3);
			}
		}
	}

	/**
	 * Shrinks the top and bottom bars by 5 progress units a frame and sets phase 3 once progress
	 * falls below zero; started from 0 by beginTransition, it ends on its first frame.
	 */
	public final void drawWipeFadeOut(Graphics g)
	{
		g.setColor(transitionColor);
		if (transitionProgress > 0)
		{
			g.fillRect(0, 0, panelWidth, transitionProgress / 2);
			g.fillRect(0, panelHeight - transitionProgress / 2, panelWidth, transitionProgress / 2);
		}
		transitionProgress -= 5;
		if (transitionProgress < 0)
		{
			transitionPhase = 3;
		}
	}

	/**
	 * Side bars switch between transitionColor and red every two ticks. Each bar grows to 16
	 * pixels by progress 32, holds until 96, then shrinks and draws nothing past 128, because
	 * fillRect draws nothing for a width of zero or less. The wipe ends once progress passes 256.
	 */
	public final void drawWipeFlash(Graphics g)
	{
		if ((tickCount / 2) % 2 == 0)
		{
			g.setColor(transitionColor);
		}
		else
		{
			g.setColor(0xff0000);
		}
		int x;
		if ((x = transitionProgress) > 3 * panelWidth / 4)
		{
			x = panelWidth - x;
		}
		else
		{
			if (x > panelWidth / 4)
			{
				x = panelWidth / 4;
			}
		}
		x /= 2;
		g.fillRect(0, 0, x, panelHeight);
		g.fillRect(panelWidth - x, 0, x, panelHeight);
		transitionProgress += 15;
		if (transitionProgress > panelWidth * 2)
		{
			transitionPhase = 3;
		}
	}

	/**
	 * Draws textColumns vertical bars on 20-pixel centres. Each is progress / 2 wide minus a lag
	 * per column, clamped to 0 to 20; edge columns lag least, so the bars fill from the edges
	 * inward. Progress rises by one a frame, and the wipe ends after 45 frames.
	 */
	public final void drawWipeBarsLeft(Graphics g)
	{
		g.setColor(transitionColor);
		for (int col = 0; col < textColumns; col++)
		{
			int extent;
			int barWidth = (extent = transitionProgress) / 2;
			if (col < textColumns / 2)
			{
				barWidth -= col;
			}
			else
			{
				barWidth -= textColumns - col;
			}
			if (barWidth < 0)
			{
				barWidth = 0;
			}
			if (barWidth > 20)
			{
				barWidth = 20;
			}
			g.fillRect(col * 20 + 10 - barWidth / 2, 0, barWidth, panelHeight);
		}

		transitionProgress++;
		if (transitionProgress > 44)
		{
			transitionPhase = 3;
		}
	}

	/**
	 * Mirror of drawWipeBarsLeft: the width starts from (40 - progress) / 2, so the bars shrink
	 * away, centre columns first.
	 */
	public final void drawWipeBarsRight(Graphics g)
	{
		g.setColor(transitionColor);
		for (int col = 0; col < textColumns; col++)
		{
			int extent;
			int barWidth = (extent = 40 - transitionProgress) / 2;
			if (col < textColumns / 2)
			{
				barWidth -= col;
			}
			else
			{
				barWidth -= textColumns - col;
			}
			if (barWidth < 0)
			{
				barWidth = 0;
			}
			if (barWidth > 20)
			{
				barWidth = 20;
			}
			g.fillRect(col * 20 + 10 - barWidth / 2, 0, barWidth, panelHeight);
		}

		transitionProgress++;
		if (transitionProgress > 44)
		{
			transitionPhase = 3;
		}
	}

	/**
	 * Starts a wipe: type picks the draw method in drawTransition, progress restarts, and phase 2
	 * marks it running.
	 */
	public final void beginTransition(int type)
	{
		transitionType = type;
		transitionProgress = 0;
		transitionPhase = 2;
	}

	/**
	 * Type 0 gives wipe 14, the shrinking bars; type 1 gives wipe 13.
	 */
	public final void beginSubTransition(int type)
	{
		transitionType = 14 - type;
		transitionProgress = 0;
		transitionPhase = 2;
	}

	public final void beginShortTransition()
	{
		transitionProgress = 0;
		transitionType = 50;
		transitionPhase = 2;
		// Counts the wrapped lines of message at the box's inner width of 116 pixels.
		textLines = FontRenderer.wrapTextUnlimited(message, panelWidth - 12, 101).length;
	}

	public final void beginBonusTransition()
	{
		transitionProgress = 0;
		transitionType = 52;
		transitionPhase = 2;
		textLines = FontRenderer.wrapTextUnlimited(message, panelWidth - 12, 101).length + 1;
	}

	public final void beginDeathTransition()
	{
		transitionProgress = 0;
		transitionType = 51;
		transitionPhase = 2;
		textLines = FontRenderer.wrapTextUnlimited(message, panelWidth - 12, 101).length;
	}

	/**
	 * Draws one frame of the running wipe. A wipe that sets phase 3 is switched to idle phase 1
	 * before this returns, and run() waits for phase 1 before it shows a level's intro. An
	 * unlisted type draws nothing and stays in phase 2.
	 */
	public final void drawTransition(Graphics g)
	{
		if (transitionPhase == 2)
		{
			switch (transitionType)
			{
				case 13:
					drawWipeBarsLeft(g);
					break;

				case 14:
					drawWipeBarsRight(g);
					break;

				case 50:
					drawWipeMessage(g);
					break;

				case 51:
					drawWipeCongrats(g);
					break;

				case 52:
					drawWipeDialog(g);
					break;

				case 100:
					drawWipeFlash(g);
					break;

				case 200:
					drawWipeCurtain(g);
					break;

				case 201:
					drawWipeFadeOut(g);
					break;
			}
		}
		if (transitionPhase == 3)
		{
			transitionPhase = 1;
		}
	}

	/**
	 * Each flag method marks a fixed set of image indices for the next load; flags only build up
	 * until resetImageFlags clears them.
	 */
	public static final void flagImagesRange81()
	{
		for (int cm = 81; cm < 86; cm++) imageLoaded[cm] = true;
	}

	public static final void flagImagesRange72()
	{
		for (int i = 72; i <= 75; i++) imageLoaded[i] = true;
		imageLoaded[35] = true;
	}

	public static final void flagImagesRange64()
	{
		for (int i = 64; i <= 68; i++) imageLoaded[i] = true;
	}

	public static boolean gameOver;

	public static final void flagImage53()
	{
		imageLoaded[53] = true;
	}

	public static final void flagImagesRange78()
	{
		for (int i = 78; i <= 81; i++) imageLoaded[i] = true;
		imageLoaded[35] = true;
	}

	public static final void flagImagesRange75()
	{
		for (int i = 75; i <= 78; i++) imageLoaded[i] = true;
		imageLoaded[35] = true;
	}

	public static final void flagImagesRange54()
	{
		for (int j = 54; j <= 61; j++) imageLoaded[j] = true;
	}

	public static final void flagImagesRange61()
	{
		for (int i = 61; i <= 69; i++) imageLoaded[i] = true;
	}

	public static final void flagBaseImages()
	{
		for (int i = 36; i < 53; i++) imageLoaded[i] = true;
		imageLoaded[102] = true;
		imageLoaded[103] = true;
		imageLoaded[104] = true;
		imageLoaded[105] = true;
		imageLoaded[106] = true;
	}

	/**
	 * Background, ground, border tile (124 to 127) and medal (81 to 85) images shared by every
	 * level.
	 */
	public static final void flagCommonImages()
	{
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
		for (int i = 0; i < 4; i++) imageLoaded[124 + i] = true;
		flagImagesRange81();
		imageLoaded[31] = true;
	}

	public static final void flagImagesRange128()
	{
		for (int i = 0; i < 4; i++) imageLoaded[128 + i] = true;
	}

	/**
	 * Clears every load flag and loadCounter, and allocates the flag array if it does not exist
	 * yet.
	 */
	public static final void resetImageFlags()
	{
		loadCounter = 0;
		if (imageLoaded == null)
		{
			imageLoaded = new boolean[170];
		}
		for (int i = 0; i < imageLoaded.length; i++)
		{
			imageLoaded[i] = false;
		}
	}

	/**
	 * Flags the base and common sets and loads them from the /128Lite/pics resource; exceptions
	 * are printed, not thrown.
	 */
	public static final void loadAllImages()
	{
		resetImageFlags();
		flagBaseImages();
		flagCommonImages();
		try
		{
			Medved.loadImageRes(images, imageLoaded, "/128Lite/pics", true);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Loads with the current flags without clearing them, so callers set the flags they need
	 * first.
	 */
	public static final void reloadImages()
	{
		loadCounter = 0;
		try
		{
			Medved.loadImageRes(images, imageLoaded, "/128Lite/pics", true);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Only sets requests: run() starts level 1 the next time it checks restartRequested.
	 * allSecretsFound starts true, and finishLevel clears it on any level where secrets were
	 * missed.
	 */
	public final void startNewGame()
	{
		restartRequested = true;
		MedvedCanvas.allSecretsFound = true;
		MedvedCanvas.savedLevel = 1;
	}

	/**
	 * Writes the default bit values back into the KEY fields.
	 */
	public final void restoreKeys()
	{
		GameEngine.KEY_JUMP_LEFT = 1;
		GameEngine.KEY_UP = 2;
		GameEngine.KEY_JUMP_RIGHT = 4;
		GameEngine.KEY_RIGHT = 8;
		GameEngine.KEY_DOWN = 32;
		GameEngine.KEY_DODGE = 64;
		GameEngine.KEY_LEFT = 128;
		GameEngine.KEY_RESTART = 256;
		GameEngine.KEY_PAUSE = 1024;
		GameEngine.KEY_FIRE = 2048;

		keysScrambled = false;
		scrambleTime = 0;
	}

	/**
	 * Returns the collision class at world pixel (x, y - 14): -1 outside the map, 0 free, 1 solid,
	 * and for slope cells 2 or 3 only on the solid side of the diagonal. Mode 3 treats the whole
	 * map as free.
	 */
	public static final byte getCollisionType(int x, int y)
	{
		// The point tested is 14 pixels above the one passed in; drawTiles adds 14 to cancel this.
		y -= 14;
		if (x < 0 || x >= mapWidth * 24)
		{
			return -1;
		}
		if (y < 0 || y >= mapHeight * 24)
		{
			return -1;
		}
		if (gameMode == 3)
		{
			return 0; // free move
		}
		int col = x / 24;
		int row = y / 24;
		byte ct;
		// Solid types 11 and 19 block only their top 13 pixels, where y % 24 is 0 to 12.
		if ((ct = tileFlags[row * mapWidth + col]) == 0
				|| ct == 1 && (tileTypes[row * mapWidth + col] == 11 || tileTypes[row * mapWidth + col] == 19) && y % 24 > 12)
		{
			return 0;
		}
		if (ct == 1)
		{
			return 1;
		}
		else
		{
			if (ct == 3)
			{
				// Class 3 is free above the anti-diagonal: at (10, 10) within the cell the sum 20
				// is free, and at (15, 15) the sum 30 is solid.
				if (x % 24 + y % 24 <= 24)
				{
					return 0;
				}
				else
				{
					return 3;
				}
			}
			if (ct == 2)
			{
				// Class 2 is free where x % 24 is greater than y % 24: (20, 5) within the cell is
				// free and (5, 20) is solid.
				if (x % 24 > y % 24)
				{
					return 0;
				}
				else
				{
					return 2;
				}
			}
			else
			{
				return 0;
			}
		}
	}

	private static final byte COLLISION_NONE = 0;
	private static final byte COLLISION_WALL = 1;
	private static final byte COLLISION_UP_LEFT = 2;
	private static final byte COLLISION_UP_RIGHT = 3;

	/**
	 * Aims the camera so the player sits off centre with a 34-pixel look-ahead in the facing
	 * direction, then clamps it to the map and limits each tick's move to 4 pixels across and 8
	 * down or up. The look-ahead is dropped during wipe 100, while playerHidden is set, or in
	 * animStates 5 and 6. holdCounter is added to the previous y before the vertical limit is
	 * applied.
	 */
	private void updateCameraFollow()
	{
		int prevX = cameraX;
		int prevY = cameraY;
		byte offX = 0;
		prevY += holdCounter;
		if (transitionType != 100 && !playerHidden && player.animState != 5 && player.animState != 6)
		{
			if (player.facing == 2)
			{
				offX = 34;
			}
			if (player.facing == 1)
			{
				offX = -34;
			}
		}
		byte offY = 0;
		if (player.facing == 4)
		{
			offY = 24;
		}
		cameraX = player.posX - 64 + Camera.bodyWidth / 2 + offX;
		if (cameraX < 0)
		{
			cameraX = 0;
		}
		if (cameraX + 128 >= mapWidth * 24)
		{
			cameraX = mapWidth * 24 - 128;
		}
		if (gameMode == 3)
		{
			cameraY = player.posY - 21 + 24 + offY;
		}
		else
		{
			cameraY = player.posY - 64 + 24 + offY;
		}
		if (cameraY < 0)
		{
			cameraY = 0;
		}
		if (cameraY + 24 >= mapHeight * 24)
		{
			cameraY = mapHeight * 24 + 24;
		}
		if (Medved.abs(prevX - cameraX) > 4)
		{
			if (prevX - cameraX < 0)
			{
				cameraX = prevX + 4;
			}
			else
			{
				cameraX = prevX - 4;
			}
		}
		if (Medved.abs(prevY - cameraY) > 8)
		{
			if (prevY - cameraY < 0)
			{
				cameraY = prevY + 8;
			}
			else
			{
				cameraY = prevY - 8;
			}
		}
		// The final clamps keep the view's top no lower than the player's y and its bottom on the
		// map: with mapHeight 20, cameraY is at most 480 - 128 = 352.
		if (cameraY > player.posY)
		{
			cameraY = player.posY;
		}
		if (cameraY + 128 >= 24 * mapHeight)
		{
			cameraY = -128 + 24 * mapHeight;
		}
	}

	/**
	 * Camera for mode 3: the same horizontal rule as updateCameraFollow, but y aims 64 above the
	 * player minus Camera.liftOffset, and a vertical gap over 8 pixels closes in 4-pixel steps.
	 */
	private void updateCameraSnap()
	{
		int i = cameraX;
		int j = cameraY;
		byte byte1 = 0;
		if (player.facing == 2)
		{
			byte1 = 34;
		}
		if (player.facing == 1)
		{
			byte1 = -34;
		}
		cameraX = player.posX - 64 + Camera.bodyWidth / 2 + byte1;
		byte1 = 0;
		if (cameraX < 0)
		{
			cameraX = 0;
		}
		if (cameraX + 128 >= mapWidth * 24)
		{
			cameraX = mapWidth * 24 - 128;
		}
		cameraY = player.posY - Camera.liftOffset - 64;
		if (Medved.abs(i - cameraX) > 4)
		{
			if (i - cameraX < 0)
			{
				cameraX = i + 4;
			}
			else
			{
				cameraX = i - 4;
			}
		}
		if (Medved.abs(j - cameraY) > 8)
		{
			if (j - cameraY < 0)
			{
				cameraY = j + 4;
			}
			else
			{
				cameraY = j - 4;
			}
		}
		if (cameraY > player.posY)
		{
			cameraY = player.posY;
		}
		if (cameraY + 128 >= 24 * mapHeight)
		{
			cameraY = -128 + 24 * mapHeight;
		}
	}

	/**
	 * Blocks the game thread on a message box. It clears held directions, opens wipe 50, and keeps
	 * polling the menu and input until handleInput clears message or 15 seconds pass. An empty
	 * message is dropped without a box.
	 */
	public final void showIntroText()
	{
		leftHeld = false;
		rightHeld = false;
		upHeld = false;
		downHeld = false;
		player.updateInput();
		if (message.equals(""))
		{
			message = null;
			return;
		}
		beginShortTransition();
		long read_time = System.currentTimeMillis();
		do
		{
			if (message == null || System.currentTimeMillis() - read_time >= 15000L)
			{
				break;
			}
			pollMenu();
			Thread.yield();
			handleInput();
			Thread.yield();
		}
		while (true);
		messageShownTime = 0L;
		// Sets the wipe idle whether the box closed by key or by timeout.
		transitionPhase = 1;
		return;
	}

	/**
	 * Shows bonus bonusId's dialog in the same blocking way, then adds its reward to levelScore,
	 * whether the dialog closed by key or by timeout.
	 */
	public final void showBonusMessage(int bonusId)
	{
		currentMessageIndex = 81 + bonusId;
		message = bonusTexts[bonusId];
		beginBonusTransition();
		messageShownTime = 0L;
		long display_start = System.currentTimeMillis();
		do
		{
			if (message == null || System.currentTimeMillis() - display_start >= 15000L)
			{
				break;
			}
			pollMenu();
			Thread.yield();
			handleInput();
			Thread.yield();
		}
		while (true);
		levelScore += bonusRewards[bonusId];
		transitionPhase = 1;
		return;
	}

	/**
	 * After the box closes, the player and the current level are reset and the shrinking bars wipe
	 * starts.
	 */
	public final void showDeathMessage()
	{
		message = "Помер медвед! Пробуй исчо рас!";
		beginDeathTransition();
		long read_time = System.currentTimeMillis();
		do
		{
			if (message == null || System.currentTimeMillis() - read_time >= 15000L)
			{
				break;
			}
			pollMenu();
			Thread.yield();
			handleInput();
			Thread.yield();
		}
		while (true);
		messageShownTime = 0L;
		player.resetState();
		startLevel(currentLevel);
		beginSubTransition(0);
		return;
	}

	/**
	 * Ends the game. It shows the win text, counts the completion in records[3] and, with every
	 * secret found, in records[4]; finalWin keeps updateWorld from calling this again, and
	 * savedLevel becomes -1.
	 */
	public final void showWinMessage()
	{
		message = "Поздравляем вы прошли игру. Вы заработали мидаль пацана за прохождение игры.";
		if (MedvedCanvas.allSecretsFound)
		{
			message += " Вы получаете мидаль риального пацана за нохождение всех секретов на всех уровнях.";
		}
		else
		{
			message += " Вы не получаете мидаль риального пацана,так как не нашли все секреты на всех уровнях.";
		}
		showIntroText();
		gameOver = true;
		MedvedCanvas.records[3]++;
		if (MedvedCanvas.allSecretsFound)
		{
			MedvedCanvas.records[4]++;
		}
		finalWin = true;
		MedvedCanvas.savedLevel = -1;
		Medved.Instance.pauseApp();
		Camera.ready = false;
		return;
	}

	/**
	 * Runs on the tick gameOver first becomes true on a level other than 15. It keeps the secret
	 * counts for the results screen and grants bonuses 0 to 2 from the level's flags. Each bonus
	 * shows its dialog the first time; later it just adds the reward. A one-time hint appears when
	 * secrets existed but none were found. Then scores are saved and the next level is loaded, and
	 * gameState 3 leaves the results screen waiting in handleAwaitInput.
	 */
	public final void finishLevel()
	{
		secretsTotalResult = secretsTotal;
		secretsFoundResult = secretsFound;
		if (secretsFound < secretsTotal)
		{
			MedvedCanvas.allSecretsFound = false;
		}
		gameState = 2;
		pollMenu();
		Thread.yield();
		if (hasAlertNpc() == 0)
		{
			bonusCounts[0]++;
		}
		if (!usedPreved)
		{
			bonusCounts[1]++;
		}
		if (!killedOne)
		{
			bonusCounts[2]++;
		}
		gameState = 2;
		for (int k = 0; k < 5; k++)
		{
			if (!bonusAwarded[k] && bonusCounts[k] > 0)
			{
				showBonusMessage(k);
				bonusAwarded[k] = true;
			}
			else if (bonusCounts[k] > 0)
			{
				levelScore += bonusRewards[k];
			}
		}

		if (!bonusAwarded[5] && secretsFound == 0 && secretsTotal > 0)
		{
			message = "На уравнях спрятаны сикреты. Вниматильна сматрити пад ноги, в этам уровне вы не нашли ни одного!";
			showIntroText();
			bonusAwarded[5] = true;
		}
		pollMenu();
		Thread.yield();
		applyScores();
		advanceLevel();
		gameState = 3;
		return;
	}

	/**
	 * records 0 to 4 collect bonus counts across play and records[5] the coins; both are saved
	 * together.
	 */
	public final void applyScores()
	{
		for (int k = 0; k < 5; k++)
			MedvedCanvas.records[k] += bonusCounts[k];

		MedvedCanvas.records[5] += levelScore;
		MedvedCanvas.saveRecords();
	}

	public final void showTextMessage(String text)
	{
		message = text;
		showIntroText();
	}

	/**
	 * Restart path: drops this level's coins and reloads it, keeping totalScore.
	 */
	public final void resetRun()
	{
		levelScore = 0;
		secretsFound = 0;
		startLevel(currentLevel);
		MedvedCanvas.savedLevel = currentLevel;
		MedvedCanvas.saveRecords();
	}

	/**
	 * Turns the key bits in MedvedCanvas.keyState into player actions. Tests like keyState ==
	 * KEY_UP && pendingKey == 0 fire only on the tick that key alone goes down. The last line
	 * copies keyState into pendingKey for the next tick; the early returns skip that copy.
	 */
	public final void handleInput()
	{
		if (message != null)
		{
			// A key closes the box only after it has been fully open for 400 ms, so a key still
			// held from play does not close it at once.
			if (MedvedCanvas.keyState != KEY_NONE && messageShownTime != 0L && System.currentTimeMillis() - messageShownTime > 400L)
			{
				message = null;
				MedvedCanvas.keyState = KEY_NONE;
				MedvedCanvas.pendingKey = KEY_NONE;
			}
			return;
		}
		// pendingKey holds last tick's keys; these tests fire only on the tick a key goes down.
		if ((MedvedCanvas.pendingKey & KEY_PAUSE) == 0 && (MedvedCanvas.keyState & KEY_PAUSE) != 0)
		{
			MedvedCanvas.keyState = KEY_NONE;
			MedvedCanvas.pendingKey = KEY_NONE;
			Medved.Instance.pauseApp();
			return;
		}
		if ((MedvedCanvas.pendingKey & KEY_RESTART) == 0 && (MedvedCanvas.keyState & KEY_RESTART) != 0)
		{
			MedvedCanvas.keyState = KEY_NONE;
			MedvedCanvas.pendingKey = KEY_NONE;
			resetRun();
			return;
		}
		// Bit 0x1000 restarts the level just as KEY_RESTART does.
		if ((MedvedCanvas.pendingKey & 0x1000) == 0 && (MedvedCanvas.keyState & 0x1000) != 0)
		{
			MedvedCanvas.keyState = KEY_NONE;
			MedvedCanvas.pendingKey = KEY_NONE;
			resetRun();
			return;
		}
		if ((MedvedCanvas.keyState & KEY_LEFT) != 0)
		{
			leftHeld = true;
		}
		else
		{
			leftHeld = false;
		}
		if ((MedvedCanvas.keyState & KEY_RIGHT) != 0)
		{
			rightHeld = true;
		}
		else
		{
			rightHeld = false;
		}
		if ((MedvedCanvas.keyState & KEY_UP) != 0)
		{
			upHeld = true;
		}
		else
		{
			upHeld = false;
		}
		if ((MedvedCanvas.keyState & KEY_DOWN) != 0)
		{
			downHeld = true;
		}
		else
		{
			downHeld = false;
		}
		if (MedvedCanvas.keyState == KEY_DOWN && MedvedCanvas.pendingKey == 0 && player.actionState == 1)
		{
			player.startClimb();
			return;
		}
		if (MedvedCanvas.keyState == KEY_DODGE && MedvedCanvas.pendingKey == 0 && player.actionState == 1)
		{
			return;
		}
		if (MedvedCanvas.keyState == KEY_UP && MedvedCanvas.pendingKey == 0)
		{
			if (player.actionState == 4)
			{
				player.tryHide();
				lastMoveTime = System.currentTimeMillis();
				return;
			}
			if (player.actionState == 1 && System.currentTimeMillis() - lastMoveTime > 100L)
			{
				player.walk(0);
			}
		}
		// Letting go of the only held key stops the player with setSpeed(0).
		if (MedvedCanvas.pendingKey == KEY_UP && MedvedCanvas.keyState == 0)
		{
			player.setSpeed(0);
		}
		if (MedvedCanvas.keyState == KEY_JUMP_LEFT && MedvedCanvas.pendingKey == 0 && player.actionState == 1)
		{
			player.facing = 1;
			player.walk(-4);
		}
		if (MedvedCanvas.keyState == KEY_JUMP_RIGHT && MedvedCanvas.pendingKey == 0 && player.actionState == 1)
		{
			player.facing = 2;
			player.walk(4);
		}
		if (MedvedCanvas.pendingKey == KEY_JUMP_LEFT && MedvedCanvas.keyState == 0)
		{
			player.setSpeed(0);
		}
		if (MedvedCanvas.pendingKey == KEY_JUMP_RIGHT && MedvedCanvas.keyState == 0)
		{
			player.setSpeed(0);
		}
		// The action key acts on release; the press only records the time.
		if (MedvedCanvas.pendingKey == KEY_FIRE && MedvedCanvas.keyState != KEY_FIRE)
		{
			player.tryAction();
		}
		if (MedvedCanvas.keyState == KEY_FIRE && MedvedCanvas.pendingKey != KEY_FIRE)
		{
			lastPressTime = now;
		}
		if (MedvedCanvas.keyState == KEY_DOWN)
		{
			// Holding down raises holdCounter up to 64, which updateCameraFollow adds to the
			// previous camera y.
			if (holdCounter < 64)
			{
				holdCounter++;
			}
		}
		else
		{
			holdCounter = 0;
		}
		MedvedCanvas.pendingKey = MedvedCanvas.keyState;
	}

	public final void handleAwaitInput()
	{
		// continue to the next level once the key 2048 is released
		if (MedvedCanvas.pendingKey == 2048 && MedvedCanvas.keyState != 2048)
		{
			// Before play resumes with gameState 1, this level's bonuses and flags are cleared and
			// levelScore is added to totalScore.
			for (int i = 0; i < bonusCounts.length; i++) bonusCounts[i] = 0;

			totalScore += levelScore;
			levelScore = 0;
			killedOne = false;
			usedPreved = false;
			gameOver = false;
			gameState = 1;
		}
		MedvedCanvas.pendingKey = MedvedCanvas.keyState;
	}

	public final void pollMenu()
	{
		Medved.Menu.refresh();
	}

	/**
	 * Starts from level 1 on a restart request or from MedvedCanvas.savedLevel on a resume, then
	 * loops. While running it ticks every 50 ms; otherwise it polls the menu when
	 * MedvedCanvas.menuActive is set. A new request breaks the loop, and run calls itself again to
	 * load the level. Any exception is printed and ends the thread.
	 */
	public final void run()
	{
		try
		{
			int frameCounter = 0;
			long lastFrameTime = System.currentTimeMillis();
			if (restartRequested)
			{
				currentLevel = 1;
				startLevel(currentLevel);
				running = true;
				restartRequested = false;
				MedvedCanvas.menuActive = false;
				beginSubTransition(0);
				MedvedCanvas.savedLevel = currentLevel;
			}
			if (resumeRequested)
			{
				currentLevel = MedvedCanvas.savedLevel;
				startLevel(currentLevel);
				running = true;
				resumeRequested = false;
				MedvedCanvas.menuActive = false;
				beginSubTransition(0);
			}
			gameState = 1;
			while (true)
			{
				Thread.yield();
				if (restartRequested || resumeRequested)
				{
					break;
				}
				while (running)
				{
					now = System.currentTimeMillis();
					// lastFrameCount is the number of ticks in the last second; fewer than 6 while
					// no message is up clears MedvedCanvas.helpEnabled.
					if (now - lastFrameTime > 1000L)
					{
						lastFrameCount = frameCounter;
						if (lastFrameCount < 6 && message == null)
						{
							MedvedCanvas.helpEnabled = false;
						}
						frameCounter = 0;
						lastFrameTime = now;
					}
					yield();
					// one game tick every 50 ms
					if (frameCounter * 50 < now - lastFrameTime)
					{
						frameCounter++;
						tickCount++;
						now = System.currentTimeMillis();

						// On the results screens only the continue key and the menu are handled;
						// break leaves the inner loop, and the outer loop enters it again.
						if (gameState == 2 || gameState == 3)
						{
							handleAwaitInput();
							pollMenu();
							break;
						}

						if (!introShown && transitionPhase == 1)
						{
							showIntroText();
							introShown = true;
						}
						boolean prevGameOver = gameOver;
						handleInput();
						updateWorld();
						// Compared with the value from before updateWorld, so finishLevel runs
						// once, on the tick the level ends; the end of level 15 goes through
						// showWinMessage instead.
						if (!prevGameOver && gameOver && currentLevel != 15)
						{
							finishLevel();
						}
						else
						{
							if (player.energy <= 0)
							{
								showDeathMessage();
							}
							pollMenu();
						}
					}

					if (!Medved.Menu.isShown())
					{
						Medved.Instance.pauseApp();
					}
				}

				if (MedvedCanvas.menuActive)
				{
					now = System.currentTimeMillis();
					if (now - lastFrameTime > 1000L)
					{
						lastFrameCount = frameCounter;
						frameCounter = 0;
						lastFrameTime = now;
					}
					yield();
					if (frameCounter * 50 < now - lastFrameTime)
					{
						frameCounter++;
						now = System.currentTimeMillis();
						pollMenu();
					}
				}

			}
			Thread.yield();
			// Called again after a restart or resume request, so the start-up checks at the top
			// run again.
			run();
			return;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
	}
}
