/*
 * Runs every enemy and hazard in a level, with one numeric type selecting the behaviour of each
 * instance. spawn sets health, mode, timers and image flags for the type. reset takes width and
 * height from the matching image, and setVariant adjusts placement and patrol data. Each tick,
 * update drives a per-type state machine in which mode is the state and nextActionTime, compared
 * with GameEngine.now, ends timed states. draw picks a per-type renderer, and renderWalker also
 * changes state. Shooter settings, shot timing and maxHealth are static, so every instance shares
 * them.
 */
import javax.microedition.lcdui.Graphics;

public final class Npc {

	/**
	 * Static and shared by every Npc; renderBody shows the shot effect until lastShotTime + 2 *
	 * shotInterval.
	 */
	public static long lastShotTime;

	/**
	 * Indexed by a value that flips every 420 ms in renderFlyer, so the flyer bobs one pixel up,
	 * then one pixel down.
	 */
	public static final int[] wobbleX = {0, 0};
	public static final int[] wobbleY = {-1, 1};
	/**
	 * Indexed by mode - 1 in renderFlyer, so the three entries cover modes 1 to 3.
	 */
	public static final byte[] bodyOffsetX = {0, 0, 0};
	public static final byte[] bodyOffsetY = {5, 5, 5};

	/**
	 * Shared by all shooters: set after a shot and cleared once nextActionTime passes, so at most
	 * one shot is fired per cycle.
	 */
	public static boolean shotFired;
	public static int shotInterval = 200;

	public int type;

	public int posX;
	public int posY;
	public int width;
	public int height;

	public int mode;
	/**
	 * Meaning depends on type: patrol axis for type 2 (1 horizontal, 2 vertical), horizontal speed
	 * for type 5, landing height for type 13, and step index 0 to 2 for shooters.
	 */
	public int facing;
	public int velocity;

	/**
	 * Absolute time, on the GameEngine.now scale, at which the current timed state ends.
	 */
	public long nextActionTime;
	/**
	 * Set once the NPC has fallen below the map, or once a slider has broken into debris.
	 */
	public boolean removable;
	public boolean dying;

	/**
	 * Meaning depends on type: distance travelled along the patrol for type 2, restart height for
	 * type 13, ticks spent in a jump or drop for shooters, and a step countdown for type 3.
	 */
	public int counter;

	public int health;

	/**
	 * Static, so the shooter spawned last sets the denominator used by drawHealthBar.
	 */
	public static int maxHealth;
	public static int spriteOffsetX;
	public static int spriteOffsetY;
	public static int effectDx;
	public static int effectDy;
	public static int shotOffsetY;
	/**
	 * spawn backdates this by a random amount so animations of different NPCs run out of step.
	 */
	public long animStart;
	public boolean distanceCached;

	/**
	 * The argument is not stored; spawn assigns the type.
	 */
	public Npc(int t) {
	}

	/**
	 * The type tests are independent ifs but match distinct values, so at most one block runs;
	 * animStart is set for every type.
	 */
	public final void spawn(int t) {
		type = t;

		// counter keeps the spawn height so updateBouncing can return to it.
		if (type == 13) {
			health = 10000;
			GameEngine.imageLoaded[107] = true;
			counter = posY;
		}

		if (type == 1) {
			mode = 1;
			// Example: with now = 10000 and a random term of 1500, the first action comes at
			// 15500.
			nextActionTime = GameEngine.now + 4000 + Medved.nextInt()
					% 4000;
			velocity = 0;
			health = 2;
			GameEngine.flagImagesRange54();
		}

		if (type == 2) {
			mode = 1;
			nextActionTime = GameEngine.now + 3000
					+ Medved.nextInt() % 5000;
			health = 1;
			GameEngine.flagImagesRange64();
		}

		if (type == 4) {
			mode = 1;
			health = 1000000;
			GameEngine.flagImage53();
		}

		if (type == 3) {
			health = 1000000;
			mode = 2;
			nextActionTime = GameEngine.now + 1000
					+ Medved.nextInt() % 2000;
			GameEngine.flagImagesRange61();
		}

		if (type == 5) {
			// Random initial fall speed and sideways step, which updateMoving then applies each
			// tick.
			velocity = -4 + Medved.nextInt() % 5;
			facing = -4 + Medved.nextInt() % 8;
			health = 1;
		}

		if ((type == 7) || (type == 6) || (type == 8)) {
			// These shooter settings are static, so a newly spawned shooter overwrites them for
			// all shooters.
			spriteOffsetX = -2;
			spriteOffsetY = -15;

			if (type == 7) {
				health = 12;
				effectDx = 2;
				effectDy = 0;
				// With spriteOffsetY = -15 this gives -25, the shot height relative to posY.
				shotOffsetY = spriteOffsetY - 10;
				GameEngine.flagImagesRange75();
			}

			if (type == 6) {
				health = 10;
				effectDx = 2;
				effectDy = 0;
				shotOffsetY = spriteOffsetY - 10;
				GameEngine.flagImagesRange72();
			}

			if (type == 8) {
				health = 15;
				effectDx = 2;
				effectDy = 0;
				shotOffsetY = spriteOffsetY - 10;
				GameEngine.flagImagesRange78();
			}

			width = 30;
			height = 50;

			// maxHealth is taken after the per-type health, e.g. 12 for type 7; mode 3 is the
			// standing state in updateShooter.
			maxHealth = health;
			mode = 3;
		}

		animStart = GameEngine.now - Medved.nextInt() % 2000;
	}

	/**
	 * Types not listed here keep their current width and height.
	 */
	public final void reset() {
		if (type == 1) {
			width = GameEngine.images[57].getWidth();
			height = GameEngine.images[57].getHeight();
		}

		if (type == 2) {
			width = GameEngine.images[64].getWidth();
			height = GameEngine.images[64].getHeight();
		}

		if (type == 4) {
			width = GameEngine.images[53].getWidth();
			height = GameEngine.images[53].getHeight();
		}

		if (type == 3) {
			width = GameEngine.images[61].getWidth();
			height = GameEngine.images[61].getHeight();
		}
		if (type == 13) {
			width = GameEngine.images[107].getWidth();
			height = GameEngine.images[107].getHeight();
		}

		if ((type == 7) || (type == 6) || (type == 8)) {
			width = 30;
			height = 50;
		}
	}

	/**
	 * Draws a 46x10 black frame at fixed screen position (80, 2) with a red fill of 42 * health /
	 * maxHealth pixels; e.g. health 6 of 12 gives 21. Multiplying before dividing keeps integer
	 * precision.
	 */
	public final void drawHealthBar(Graphics g) {
		g.setColor(0);
		int cX = 0, cY = 0;

		g.fillRect(80, 2, 46, 10);
		g.setColor(16711680);
		g.fillRect(82, 4, (42 * health / maxHealth), 6);
	}

	/**
	 * Stores f in facing, then the type applies its own placement changes; shooters then overwrite
	 * facing with 2.
	 */
	public final void setVariant(int f) {
		facing = f;

		if (type == 2) {
			// For type 2, counter is also seeded with a random start point along the patrol so
			// flyers are not in step.
			velocity = 2 + Medved.nextInt() % 2;
			counter = 0;

			if (facing == 2) {
				// 100 / |velocity| is the number of steps in the 100-pixel vertical patrol; e.g.
				// velocity 2 and tn 30 move posY by 60 and set counter to 60.
				int tn = Medved.nextInt() % (100 / Medved.abs(velocity));
				posY += tn * velocity;
				counter = Medved.abs(velocity * tn);
			}

			if (facing == 1) {
				int tn = Medved.nextInt() % (200 / Medved.abs(velocity));
				posX += tn * velocity;
				counter = Medved.abs(velocity * tn);
			}
		}

		// Shooters start on step 2; updateShooter keeps facing between 0 and 2.
		if ((type == 6) || (type == 7) || (type == 8)) {
			posX -= 10;
			posY -= 2;
			facing = 2;
		}

		if (type == 1) {
			posY += 15;
		}

		// Scans down from posY in 12-pixel steps until a solid cell or the map bottom is reached,
		// then backs off 24 pixels; the result, stored in facing, is the height at which the
		// object restarts.
		if (type == 13) {
			counter = posY;
			facing = posY;

			while ((GameEngine.getCollisionType(posX + width / 2, facing) == 0)
					&& (facing < GameEngine.mapHeight * 24)) facing += 12;

			facing -= 24;

			// Randomises the first position between the spawn height and the landing height.
			posY += Medved.nextInt() % (facing / 2);
		}
	}

	/**
	 * If Medved.len of the offset between the player's body centre and this object's centre is
	 * under 400, the player's energy is zeroed and motion is skipped for this tick.
	 */
	public final void updateBouncing() {
		if (Medved.len((Camera.centerOffsetX + GameEngine.player.posX)
				- posX - width / 2, (GameEngine.player.posY + (Camera.bodyHeight / 2))
				- posY - height / 2) < 400) {
			GameEngine.player.energy = 0;

			return;
		}

		// Falls with speed rising by 1 every 5 ticks, capped at 10; on reaching the landing height
		// it jumps back to counter with a new random speed.
		if (posY >= facing) {
			posY = counter;
			velocity = 2 + Medved.nextInt() % 5;
		} else {
			posY += velocity;

			if (GameEngine.tickCount % 5 == 0) velocity++;

			if (velocity > 10) velocity = 10;
		}
	}

	/**
	 * At zero health the first call sets dying; later calls move the NPC 7 pixels right and drop
	 * it with speed 1, 3, 5 and so on, so after k ticks it has fallen k*k pixels.
	 */
	public final void update() {
		if (health <= 0) {
			if (dying == false) {
				// Defeating a shooter sets gameMode to 1 and places map object 5 near the
				// bottom-right of the map.
				if ((type == 7) || (type == 8) || (type == 6)) {
					GameEngine.gameMode = 1;
					MedvedCanvas.level.addMapObject(5,
							GameEngine.mapWidth - 2,
							GameEngine.mapHeight - 2, true);
				}

				GameEngine.killedOne = true;
				dying = true;
				velocity = 1;
			} else {
				posX += 7;
				posY += velocity;
				velocity += 2;

				if (posY > GameEngine.mapHeight * 24) removable = true;
			}

			return;
		}

		// Types without a case here get no per-tick behaviour.
		switch (type) {
			case 1 :
				updateChaser();
				break;

			case 4 :
				updateSlider();
				break;

			case 5 :
				updateMoving();
				break;

			case 2 :
				updateFlyer();

				break;

			case 3 :
				updateTurret();

				break;

			case 6 :
			case 7 :
			case 8 :
				updateShooter();

				break;

			case 13 :
				updateBouncing();

				break;

			default :
				break;
		}
	}

	/**
	 * Runs only while transitionPhase is 1. It fires, then waits for nextActionTime to re-arm, and
	 * between those it moves through jump and drop steps.
	 */
	public final void updateShooter() {
		if (GameEngine.transitionPhase != 1) return;

		if ((!shotFired) && (GameEngine.now > (lastShotTime + shotInterval))) {
			// Creates map object 35 at the upper sprite's x, minus GameObject.groundWidth, and at
			// height posY + shotOffsetY.
			MedvedCanvas.level
					.addMapObject(
							35,
							posX + spriteOffsetX - GameObject.groundWidth,
							posY + shotOffsetY, false);

			shotFired = true;

			// Only from standing mode 3: a roll of 1 jumps up a step unless on step 0, and a roll
			// of 2 drops down a step unless on step 2.
			int tn = Medved.nextInt() % 3;

			if ((tn == 1) && (facing != 0) && (mode == 3)) {
				mode = 2;
				velocity = -14;
				facing -= 1;
				counter = 0;
			}

			if ((tn == 2) && (facing != 2) && (mode == 3)) {
				mode = 1;
				velocity = 1;
				facing += 1;
				counter = 0;
			}

			return;
		}

		if (GameEngine.now > nextActionTime) {
			shotFired = false;
			nextActionTime = GameEngine.now + 1000
					+ Medved.nextInt() % 2000;
			// Stamping lastShotTime here delays the next shot by at least shotInterval ms after
			// re-arming.
			lastShotTime = GameEngine.now;

			return;
		}

		// Drop: gravity adds 1 per tick. Collisions are ignored for the first 10 ticks so the drop
		// clears its current ledge. On landing the last step is undone, then posY moves down one
		// pixel at a time to the surface.
		if (mode == 1) {
			posY += velocity;
			counter += 1;

			if ((GameEngine.getCollisionType(posX, posY) != 0)
					&& (counter > 10)) {
				posY -= velocity;

				while (GameEngine.getCollisionType(posX, posY) == 0)
					posY += 1;

				mode = 3;
				nextActionTime = GameEngine.now + 1000
						+ Medved.nextInt() % 2000;
				velocity = 0;
			} else {
				velocity += 1;
			}

			return;
		}

		// Jump: speed goes from -14 up by 1 per tick and turns into a drop once positive; by then
		// counter is about 15, so landing checks apply at once.
		if (mode == 2) {
			posY += velocity;
			counter += 1;

			if (velocity > 0) mode = 1;

			velocity += 1;

			return;
		}
	}

	/**
	 * An NPC counts as visible when its screen position is inside -128..256 on both axes; shooters
	 * are drawn even when not.
	 */
	public final void draw(Graphics g) {
		int cx = -GameEngine.cameraX;
		int cy = -GameEngine.cameraY;
		boolean cameraFlag = false;

		if (((cx + posX) > (-128)) && ((cx + posX) < (256))
				&& ((cy + posY) > (-128)) && ((cy + posY) < (256)))
			cameraFlag = true;

		if ((type == 7) || (type == 6) || (type == 8)) {
			renderBody(g, -GameEngine.cameraX, -GameEngine.cameraY);
			return;
		}

		if (cameraFlag == false) return;

		switch (type) {
			case 1 :
			case 14 :
			case 16 :
			case 17 :
				renderWalker(g, -GameEngine.cameraX, -GameEngine.cameraY);

				break;

			case 2 :
				renderFlyer(g, -GameEngine.cameraX, -GameEngine.cameraY);

				break;

			case 3 :
				renderTurret(g, -GameEngine.cameraX, -GameEngine.cameraY);

				break;

			case 4 :
				renderBlock(g, -GameEngine.cameraX, -GameEngine.cameraY);

				break;

			case 5 :
				g.drawImage(GameEngine.images[53], posX - GameEngine.cameraX, posY - GameEngine.cameraY, 20);

				break;

			case 13 :
				g.drawImage(GameEngine.images[107], posX - GameEngine.cameraX, posY - GameEngine.cameraY, 20);

				break;
		}
	}

	/**
	 * Image indices start at 72, 75 or 78 for types 6, 7 and 8: ind + 1 is the lower sprite, ind
	 * the upper sprite and ind + 2 the shot effect. Anchor 36 is BOTTOM | LEFT.
	 */
	public final void renderBody(Graphics g, int cx, int cy) {
		int ind = 72;
		if (type == 7) ind += 3;

		if (type == 8) ind += 6;

		g.drawImage(GameEngine.images[ind + 1], posX + cx, posY + cy, 36);

		// bob the upper sprite by one pixel every half second
		if (((GameEngine.now - animStart) / 500) % 2 == 0) cy -= 1;

		g.drawImage(GameEngine.images[ind], posX + cx
				+ spriteOffsetX, posY + cy + spriteOffsetY, 36);

		if (GameEngine.now < (lastShotTime + shotInterval * 2))
			g.drawImage(GameEngine.images[ind + 2], posX
					+ cx + spriteOffsetX + effectDx, posY + cy
					+ spriteOffsetY + effectDy, 36);

		drawHealthBar(g);
	}

	/**
	 * Vertical offset to the centre: down half the height for type 2, up half for type 1, 0
	 * otherwise.
	 */
	public final int centerOffset() {
		if (type == 2) return height / 2;

		if (type == 1) return -height / 2;

		return 0;
	}

	/**
	 * Drawing also advances the attack state started by updateChaser, so a walker in mode 3 only
	 * progresses while it is drawn.
	 */
	public final void renderWalker(Graphics g, int cx, int cy) {
		if (type == 15) return;

		if (distanceCached == false) {
			Medved.len(
					posX - GameEngine.player.posX, posY
							- GameEngine.player.posY);
		}

		if ((mode == 1) || (mode == 4) || (dying == true)) {
			g.drawImage(GameEngine.images[54], posX + cx, posY + cy + 8, 36);
			return;
		}

		if (mode == 3) {
			// Mode 3 timeline: image 55 for the first 500 ms, then image 56, then after 700 ms the
			// walker enters mode 4 with a new timer.
			if ((GameEngine.now - nextActionTime) < 500) {
				g.drawImage(GameEngine.images[55], posX + cx - 20, posY + cy + 8, 36);

				return;
			}

			g.drawImage(GameEngine.images[56], posX + cx - 20, posY + cy + 8, 36);

			// velocity serves as a once-only flag, so object 60 is created at most once per
			// attack.
			if ((velocity == 0) && ((GameEngine.now - GameEngine.lastTimeValue) > 3000)) {
				velocity = 1;
				MedvedCanvas.level.addMapObject(60, posX - 6, posY - 32 + 8, false);
			}

			if ((GameEngine.now - nextActionTime) > 700) {
				mode = 4;
				velocity = 0;
				nextActionTime = GameEngine.now + 1000
						+ Medved.nextInt() % 2000;
			}

			return;
		}

		if (mode == 2) {
			// frame alternates between 52 and 53 every 200 ms, which selects image 58 or 59.
			int frame = (52 + (int) ((GameEngine.now - animStart) / 200) % 2);

			g.drawImage(GameEngine.images[58 + frame - 52], posX + cx
					+ width - 4, posY + cy + 8, 36);
			g.drawImage(GameEngine.images[57], posX + cx, posY + cy + 8, 36);

			return;
		}
	}

	/**
	 * Tiles image 53 in a 7 by 6 grid, spaced by width and height. Lines in colour 6772011 run up
	 * and to the right from each top tile and from the right column, plus a top and right border
	 * one tile away.
	 */
	public final void renderGrid(Graphics g, int cx, int cy) {
		if (distanceCached == false) {
			Medved.len(
					posX - GameEngine.player.posX, posY
							- GameEngine.player.posY);
		}

		g.setColor(6772011);

		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				g.drawImage(GameEngine.images[53], posX + cx + i * width, posY + cy + j * height, 20);

				if (i == 0) {
					g.drawLine((posX + cx) + 7 * width, (posY + cy) + j
							* height - 1, (posX + cx) + (8) * width, (posY + cy)
							+ (j - 1) * height - 1);
				}
			}

			if (i == 0) {
				g.drawLine((posX + cx) + 7 * width, (posY + cy) + (6) * height
						- 1, (posX + cx) + (8) * width, (posY + cy)
						+ (5) * height - 1);
			}

			g.drawLine((posX + cx) + i * width, posY + cy, (posX + cx)
					+ (i + 1) * width, posY + cy - height);
		}

		g.drawLine((posX + cx) + width, posY + cy - height, (posX + cx)
				+ 8 * width, posY + cy - height);

		g.drawLine((posX + cx) + 8 * width, posY + cy - height,
				(posX + cx) + 8 * width, posY + cy + 5 * height);
	}

	/**
	 * When this block cages the player, only a top row of 7 tiles and a right column of 6 are
	 * drawn, shifted one tile right and up.
	 */
	public final void renderBlock(Graphics g, int cx, int cy) {
		if (this == GameEngine.player.cage) {
			cx += width;
			cy -= height;

			for (int i = 0; i < 7; i++)
				g.drawImage(GameEngine.images[53], posX + cx + i * width, posY + cy, 20);

			for (int j = 0; j < 6; j++)
				g.drawImage(GameEngine.images[53], posX + cx + (6) * width, posY + cy
						+ j * height, 20);

			return;
		}

		renderGrid(g, cx, cy);

		// In mode 1 the block has not dropped yet; a 2x12 black bar is drawn above its centre.
		if (mode == 1) {
			g.setColor(0);
			g
					.fillRect((posX + (7) * width / 2) + cx, posY + cy - 24, 2, 12);
		}
	}

	/**
	 * The body alternates between images 64 and 65 every 250 ms. Overlay 67 + mode - 1 sits at
	 * offset 0 or 12: horizontal patrollers pick by direction of travel, vertical ones by the
	 * player's side.
	 */
	public final void renderFlyer(Graphics g, int cx, int cy) {
		if (distanceCached == false) {
			Medved.len(
					posX - GameEngine.player.posX, posY
							- GameEngine.player.posY);
		}

		int f = (int) ((GameEngine.now - animStart) / 250) % 2;
		int n = (int) ((GameEngine.now - animStart) / 420) % 2;
		g.drawImage(GameEngine.images[64 + f], (posX + cx) + wobbleX[n],(posY + cy) + wobbleY[n], 20);

		int ind = mode - 1;

		if (facing == 1) {
			if (velocity < 0) g.drawImage(GameEngine.images[67 + ind], (posX + cx)
					+ bodyOffsetX[ind] + wobbleX[n] + 0, (posY + cy)
					+ bodyOffsetY[ind] + wobbleY[n], 20);
			else g.drawImage(GameEngine.images[67 + ind], (posX + cx)
					+ bodyOffsetX[ind] + wobbleX[n] + 12, (posY + cy)
					+ bodyOffsetY[ind] + wobbleY[n], 20);

			return;
		}

		if ((facing == 2) || (facing == 4)) {
			if (GameEngine.player.posX < (posX + width / 2)) g.drawImage(GameEngine.images[67 + ind], (posX + cx)
					+ bodyOffsetX[ind] + wobbleX[n] + 0, (posY + cy)
					+ bodyOffsetY[ind] + wobbleY[n], 20);
			else g.drawImage(GameEngine.images[67 + ind], (posX + cx)
					+ bodyOffsetX[ind] + wobbleX[n] + 12, (posY + cy)
					+ bodyOffsetY[ind] + wobbleY[n], 20);

			return;
		}
	}

	/**
	 * Mode 2 draws the body 5 pixels lower with no overlay; otherwise image 66 sits 13 pixels in,
	 * shifted 5 right when moving right and 8 left when moving left.
	 */
	public final void renderTurret(Graphics g, int cx, int cy) {
		if (distanceCached == false) {
			Medved.len(
					posX - GameEngine.player.posX, posY
							- GameEngine.player.posY);
		}

		if (mode == 2) {
			g.drawImage(GameEngine.images[61], posX + cx, (posY + cy) + 5, 20);

			return;
		}

		if (mode == 2) return;

		int f = 0;
		g.drawImage(GameEngine.images[61], posX + cx, posY + cy, 20);

		if (velocity == 0) {
			g.drawImage(GameEngine.images[66], posX + cx + 13, posY + cy + 6, 20);

			return;
		}

		if (velocity > 0) {
			g.drawImage(GameEngine.images[66], posX + cx + 13 + 5, posY + cy + 6, 20);
		}

		if (velocity < 0) {
			g.drawImage(GameEngine.images[66], posX + cx + 13 - 8, posY + cy + 6, 20);
		}
	}

	/**
	 * Does nothing unless the player is within 256 pixels horizontally and 128 vertically.
	 */
	public final void updateChaser() {
		if ((posX) > (GameEngine.player.posX + 256)) return;

		if ((posX) < (GameEngine.player.posX - 256)) return;

		if ((posY) > (GameEngine.player.posY + 128)) return;

		if ((posY) < (GameEngine.player.posY - 128)) return;


		// Contact: when the player is within 48 pixels vertically and x + bodyWidth falls in the
		// 20 pixels right of posX, the player is pushed back 20 pixels and bumped.
		if (Medved.abs(GameEngine.player.posY - posY) < 48) {
			if ((GameEngine.player.posX + Camera.bodyWidth) > posX
					&& (GameEngine.player.posX + Camera.bodyWidth) < (posX + 20)) {
				GameEngine.player.posX -= 20;
				GameEngine.player.bump(1);
			}
		}

		// Cycle: mode 1 waits, mode 2 lasts a random time, and mode 4 waits before returning to
		// mode 1. Mode 3 is entered when the player is within 96 pixels, and renderWalker ends it.
		if ((mode == 4) && (GameEngine.now > nextActionTime)) mode = 1;

		if (mode == 1) {
			if (Medved.abs(GameEngine.player.posX - posX) < 96) {
				if ((GameEngine.now - GameEngine.lastTimeValue) > 2000) {
					mode = 3;
					nextActionTime = GameEngine.now;
				}

				return;
			} else {
				if (GameEngine.now > nextActionTime) {
					mode = 2;
					nextActionTime = GameEngine.now + 1500 + Medved.nextInt()
							% 1500;
				}

				return;
			}
		}

		if (mode == 2) {
			if (GameEngine.now > nextActionTime) {
				mode = 4;
				nextActionTime = GameEngine.now + 1000
						+ Medved.nextInt() % 2000;
			}

			return;
		}
	}

	/**
	 * Debris motion: speed grows by 1 every second tick; the piece is flagged for removal below
	 * the map.
	 */
	public final void updateMoving() {
		posY += velocity;
		posX += facing;

		if (GameEngine.tickCount % 2 == 0) velocity += 1;

		if (posY > GameEngine.mapHeight * 24) removable = true;
	}

	public final void updateSlider() {
		if (dying == true) {
			// Steps of 2 over a 7 by 6 grid give 4 * 3 = 12 debris objects.
			for (int i = 0; i < 7; i += 2) {
				for (int j = 0; j < 6; j += 2) {
					MedvedCanvas.level.addNpcFull(5, 0, posX + i * width, posY
							+ j * height);
				}
			}

			removable = true;
			return;
		}

		// Mode 1 waits until the player is lower than posY - 24 and horizontally within the
		// block's 7-tile span, then starts the fall.
		if (mode == 1) {
			if ((GameEngine.player.posY) > (posY - 24)
					&& (GameEngine.player.posX + Camera.centerOffsetX) > posX
					&& (GameEngine.player.posX + Camera.centerOffsetX) < (posX + 7 * width)) {
				mode = 2;
				velocity = 1;
			}

			return;
		}

		if (mode == 2) {
			posY += velocity;

			if (GameEngine.tickCount % 4 == 0) velocity++;

			// Tests the cell under the bottom centre of the block, at 7 * width / 2 across and 6 *
			// height down.
			if (GameEngine.getCollisionType(posX + 7 * width / 2, posY
					+ 6 * height) != 0) mode = 3;
		}

		// Runs once per landing because velocity is zeroed. A player inside the span is caged and
		// bumped; a player to the left lifts the block 8 pixels.
		if ((mode == 3) && (velocity != 0)) {
			if ((GameEngine.player.posX + Camera.centerOffsetX) > posX) {
				if ((GameEngine.player.posX + Camera.centerOffsetX) < (posX + 7 * width)) {
					GameEngine.player.cage = this;
					GameEngine.player.bump(2);
					nextActionTime = GameEngine.now;
				}
			   } else {
				posY -= 8;
			}

			velocity = 0;
		}
	}

	/**
	 * Touching the point at the top centre calls the player's cycleItems.
	 */
	public final void updateFlyer() {
		if (GameEngine.player.isHitAt(posX + width / 2, posY + 5))
			GameEngine.player.cycleItems();

		// Patrols by accumulating |velocity| in counter until 200 horizontally or 100 vertically,
		// then reverses and resets counter.
		if (facing == 1) {
			if (counter < 200) {
				counter += Medved.abs(velocity);
				posX += velocity;
			} else {
				velocity = -velocity;
				counter = 0;
			}
		}

		if (facing == 2) {
			if (counter < 100) {
				counter += Medved.abs(velocity);
				posY += velocity;
			} else {
				velocity = -velocity;
				counter = 0;
			}
		}

		// Mode 2 lasts about 300 ms, then mode 1 lasts 3000 + Medved.nextInt() % 5000 ms; mode
		// selects the overlay image in renderFlyer.
		if (mode == 2) {
			if (GameEngine.now > nextActionTime) {
				mode = 1;
				nextActionTime = GameEngine.now + 3000
						+ Medved.nextInt() % 5000;
			}

			return;
		}

		if (GameEngine.now > nextActionTime) {
			mode = 2;
			nextActionTime = GameEngine.now + 300;
		}

		return;
	}

	/**
	 * Calls the player's tickDecay whenever Medved.len of the offset to the player is under 2000.
	 */
	public final void updateTurret() {
		if (Medved.len(
				((posX - GameEngine.player.posX) - Camera.centerOffsetX),
				posY - GameEngine.player.posY) < 2000) GameEngine.player.tickDecay();

		if (mode == 2) {
			if (GameEngine.now > nextActionTime) {
				mode = 3;
				nextActionTime = GameEngine.now
						+ Medved.nextInt() % 1000;
			}

			return;
		}

		// Picks a random direction and speed, and a step count of 20 + Medved.nextInt() % 50, then
		// starts walking.
		if (mode == 3) {
			if (GameEngine.now > nextActionTime) {
				if (Medved.nextInt() % 2 == 0) {
					velocity = 1 + Medved.nextInt() % 3;
				} else {
					velocity = -1 - Medved.nextInt() % 3;
				}

				counter = 20 + Medved.nextInt() % 50;
				mode = 4;
			}

			return;
		}

		if (mode == 4) {
			counter--;
			posX += velocity;

			// turn around at walls and ledges
			if (velocity > 0) {
				// Reverses when the cell ahead is solid or the cell ahead and below, at 1.5
				// heights down, is empty, so it stays on its platform.
				if ((GameEngine.getCollisionType(posX + width, posY) != 0)
					|| (GameEngine.getCollisionType((posX + width) + width / 2,
							posY + 3 * height / 2) == 0)) velocity = -velocity;
			} else {
				if ((GameEngine.getCollisionType(posX - width / 2, posY) != 0)
						|| (GameEngine.getCollisionType(posX - width / 2, posY
								+ 3 * height / 2) == 0)) velocity = -velocity;
			}

			if (counter < 0) {
				counter = 5 + Medved.nextInt() % 5;
				nextActionTime = GameEngine.now + 500
						+ Medved.nextInt() % 1000;
				mode = 5;
				velocity = 0;
			}

			return;
		}

		// nextActionTime is not renewed here, so once it passes counter drops by one each tick
		// until the turret returns to mode 2.
		if (mode == 5) {
			if (GameEngine.now > nextActionTime) {
				counter--;

				if (counter < 0) {
					mode = 2;
					nextActionTime = GameEngine.now + 1000
							+ Medved.nextInt() % 2000;
				}
			}

			return;
		}
	}

	/**
	 * Walkers are also pushed 15 pixels right; every type loses one health.
	 */
	public final void onHit() {
		if (type == 1) {
			posX += 15;
			velocity = 4;
		}

		health--;
	}

	public final void hit() {
		health--;
	}
}
