/*
 * Models the player character: its position, energy, hiding state and, in one game mode, four
 * tethered items that drift around it. Each frame update() dispatches on GameEngine.gameMode to
 * gravity (adjustForCollision), horizontal stepping or item motion, all tested against
 * GameEngine.getCollisionType. Timed actions run through the shared statics actionState,
 * actionStartTime and canSpeak: tryAction starts one, update spawns its object once and ends it,
 * and drawPlayer picks sprite frames from it. Energy and items are drained on a one-second
 * schedule kept in nextDecayTime, and setPosition keeps GameEngine.cameraX/cameraY centred on the
 * body.
 */
import javax.microedition.lcdui.Graphics;

public final class Camera {
	public static int kickSpeedLight;
	public static int kickSpeedHeavy;
	/**
	 * Action currently running: 0 is idle, 1 and 2 spawn an object after a delay, 3 is the timed
	 * sequence whose variant is held in subState. Static, so it is shared by every instance.
	 */
	public static int actionState;
	/**
	 * One-shot flag armed whenever tryAction starts an action. update clears it when the action
	 * spawns its object, so that happens only once per action.
	 */
	public static boolean canSpeak;
	public static long actionStartTime;
	public static int liftOffset;

	/**
	 * Vertical bob per 80 ms frame of the eight-frame sequence in drawWalkFrame, indexed 0..7.
	 */
	public static final int[] bobOffsets;

	static {
		int[] offsets = { 0, -3, -6, -14, -20, -10, -5, 0};
		bobOffsets = offsets;
	}

	public static String[] labels;

	static {
		String[] strings = {
			"\u041c\u0415\u0414\u0412\u0415\u0414",
			"\u041F\u0410\u0414\u041E\u041D\u0410\u0413",
			"\u041a\u0420\u0410\u0421\u0410\u0424\u0427\u0415\u0413",
			"\u0410\u0424\u0424\u0422\u0410\u0420 \u0416\u0416\u041E\u0428"};
		Camera.labels = strings;
	}

	/**
	 * Leash, relative to an item's base point plus posX, beyond which updateItems turns an item
	 * back.
	 */
	public static int bounceMin = -20;
	public static int bounceMax = 20;
	public int posX;
	public int posY;
	public int drawOffsetX;
	/**
	 * Signed horizontal speed. Its sign picks stepRight or stepLeft while airborne and picks the
	 * facing frame set in drawPlayer.
	 */
	public int sideSpeed;
	/**
	 * Per-tick vertical displacement applied by adjustForCollision: negative rises, positive
	 * falls, and gravity adds 1 every second tick.
	 */
	public int verticalStep;
	public static int bodyWidth;
	public static int bodyHeight;
	public static int centerOffsetX;
	/**
	 * Kept at most 5 by addEnergy. The bar in drawEnergyBar scales it against 5.
	 */
	public int energy;
	public int reserved;
	/**
	 * Values seen here: 1 standing, 2 rising, 3 falling, 4 set by startClimb in mode 1 (which also
	 * halves the hit box in containsPoint).
	 */
	public int animState;
	public boolean invisible;
	/**
	 * While set, horizontal moves are refused and the held direction flag is cleared, so the key
	 * must be pressed again.
	 */
	public boolean stuck;
	public int facing;
	/**
	 * Set only in the constructor, so every time-based frame phase counts from construction.
	 */
	private long lastFrameTime;
	public boolean attackPending;
	/**
	 * Shared by decayFast, decaySlow, cycleItems and tickDecay, so whichever runs first sets the
	 * next one-second deadline for all of them.
	 */
	public long nextDecayTime;
	public int subState;
	/**
	 * When non-null: attackNearby marks it dying, knockBack is ignored, and update clamps posX to
	 * its span of 7 * width.
	 */
	public Npc cage;
	/**
	 * Live items among the four array slots. Only slots below this count are moved or drawn.
	 */
	public int itemCount;
	public int[] itemX;
	public int[] itemY;
	public int[] itemBaseX;
	public int[] itemBaseY;
	public int[] itemFrame;
	public int[] itemVelocityX;
	public int[] itemTimer;
	public int[] itemImageIndex;
	/**
	 * Extents of the live items' itemX, recomputed by updateItems. They bound movement through
	 * isOffLeft and isOffRight.
	 */
	public int minItemX;
	public int maxItemX;

	static {
		Camera.kickSpeedLight = 7;
		Camera.kickSpeedHeavy = 9;
		Camera.actionState = 0;
		Camera.canSpeak = false;
		Camera.ready = false;
	}

	public Camera() {
		this.lastFrameTime = System.currentTimeMillis();
		this.facing = 2;
		this.posX = 20;
		this.posY = 70;
		GameEngine.cameraY = this.posY;
		// Must run before centerOffsetX is derived on the next lines, otherwise bodyWidth would
		// still be 0.
		this.initSize();
		this.drawOffsetX = -5;
		this.energy = 5;
		Camera.centerOffsetX = Camera.bodyWidth / 2;
		// Four slots, matching the fixed count that spawnItems fills.
		int n3 = 4;
		this.itemX = new int[n3];
		this.itemY = new int[n3];
		this.itemBaseX = new int[n3];
		this.itemBaseY = new int[n3];
		this.itemFrame = new int[n3];
		this.itemVelocityX = new int[n3];
		this.itemTimer = new int[n3];
		this.itemImageIndex = new int[n3];
	}

	public final void initSize() {
		Camera.bodyHeight = 40;
		Camera.bodyWidth = 24;
	}

	/**
	 * Drawn only while GameEngine.transitionPhase is 1 and the level is not 15. A black 46x10
	 * frame at (2,2) holds a red fill inset to (4,4), whose width is 42 * energy / 5, e.g. energy
	 * 3 gives 126 / 5 = 25 px.
	 */
	public final void drawEnergyBar(final Graphics g) {
		if (GameEngine.transitionPhase == 1) {
			if (GameEngine.currentLevel != 15) {
				g.setColor(0);
				int n = 0;
				int n2 = 0;
				final int n3 = 2;
				g.fillRect(n3, n3, 46, 10);
				g.setColor(0xFF0000);
				final int n4 = 4;
				g.fillRect(n4, n4, 42 * this.energy / 5, 6);
			}
		}
	}

	/**
	 * Places two items over x 5 and two over bodyWidth - 10 (14 with the width of 24), all at y =
	 * -bodyHeight - 3 (-43). itemX is absolute (posX is added), while itemY stays relative to the
	 * feet line that drawItems adds back. Each item then gets a random scatter, drift direction,
	 * move timer and starting phase in Medved.Menu.bounceOffsets.
	 */
	public final void spawnItems() {
		this.itemBaseX[0] = 5;
		this.itemBaseX[1] = 5;
		this.itemBaseX[2] = Camera.bodyWidth - 10;
		this.itemBaseX[3] = Camera.bodyWidth - 10;
		for (int i = 0; i < 4; ++i) {
			this.itemBaseY[i] = -Camera.bodyHeight - 3;
		}
		for (int i = 0; i < 4; ++i) {
			int[] src = this.itemX;
			src[i] = this.itemBaseX[i] + Medved.nextInt() % 24 - 12 + this.posX;
			src = this.itemY;
			src[i] = this.itemBaseY[i] + Medved.nextInt() % 24 - 48;
			src = this.itemVelocityX;
			src[i] = 1 - Medved.nextInt() % 2;
			src = this.itemTimer;
			src[i] = Medved.nextInt() % 10 + 1;
			src = this.itemFrame;
			src[i] = 0;
			src = this.itemImageIndex;
			src[i] = Medved.nextInt() % Medved.Menu.bounceOffsets.length;
		}
		this.itemCount = 4;
	}

	/**
	 * The first pass recomputes the extents and gives a fresh velocity and timer to any item whose
	 * timer has gone negative and that has drifted past its leash. The second pass moves each
	 * item, counts its timer down and stops it at zero, so a stopped item stays still until it is
	 * outside the leash.
	 */
	public final void updateItems() {
		this.maxItemX = 0;
		this.minItemX = 100000;
		for (int i = 0; i < this.itemCount; ++i) {
			if (this.itemX[i] > this.maxItemX) {
				this.maxItemX = this.itemX[i];
			}
			if (this.itemX[i] < this.minItemX) {
				this.minItemX = this.itemX[i];
			}
			// Example: base 5, posX 20 and bounceMin -20 give a limit of 5, so an item at x 4 gets
			// a positive velocity.
			if (this.itemTimer[i] < 0 && this.itemX[i] < this.itemBaseX[i] + Camera.bounceMin + this.posX) {
				this.itemVelocityX[i] = Medved.nextInt() % 2 + 1;
				this.itemTimer[i] = Medved.nextInt() % 4 + 3;
			}
			if (this.itemTimer[i] < 0 && this.itemX[i] > this.itemBaseX[i] + Camera.bounceMax + this.posX) {
				this.itemVelocityX[i] = -Medved.nextInt() % 2 - 1;
				this.itemTimer[i] = Medved.nextInt() % 4 + 3;
			}
		}
		for (int i = 0; i < this.itemCount; ++i) {
			final int[] src = this.itemX;
			final int n = i;
			src[n] += this.itemVelocityX[i];
			final int[] src2 = this.itemTimer;
			final int n2 = i;
			final int n3 = 1;
			src2[n2] -= n3;
			if (Medved.nextInt() % 5 == 0) {
				// The phase runs through twice the table length. drawItems folds it back into the
				// table.
				this.itemImageIndex[i] = (this.itemImageIndex[i] + n3) % (Medved.Menu.bounceOffsets.length << n3);
			}
			if (this.itemTimer[i] <= 0) {
				this.itemVelocityX[i] = 0;
			}
		}
	}

	/**
	 * The cage takes the hit instead of any NPC. attackPending is set first, so drawWalkFrame
	 * calls this at most once per action. Only the first NPC in the array that passes the test is
	 * hit.
	 */
	public final void attackNearby() {
		if (this.cage != null) {
			this.cage.dying = true;
			return;
		}
		this.attackPending = true;
		int i = 0;
		while (i < GameEngine.npcCount) {
			if (GameEngine.npcs[i].posX > this.posX + (Camera.bodyWidth >> 1)
					&& Medved.abs(GameEngine.npcs[i].posX + (GameEngine.npcs[i].width >> 1)) - (this.posX + (Camera.bodyWidth >> 1)) < 60
					&& Medved.abs(GameEngine.npcs[i].posY - (GameEngine.npcs[i].height >> 1) - (this.posY + (Camera.bodyHeight >> 1))) < 60) {
				GameEngine.npcs[i].onHit();
				return;
			}
			++i;
		}
	}

	/**
	 * Energy above 5 is turned into score at 20 per point, e.g. 4 + 3 = 7 adds 40 to levelScore.
	 * Energy is then capped at 5.
	 */
	public final void addEnergy(final int n) {
		this.energy += n;
		if (this.energy > 5) {
			GameEngine.levelScore += (this.energy - 5) * 20;
			this.energy = 5;
		}
	}

	public final void bump(final int n) {
		this.energy -= n;
	}

	/**
	 * The camera is placed 64 px left of the body's centre and 64 px above posY, e.g. posX 100
	 * with centerOffsetX 12 gives cameraX 48.
	 */
	public final void setPosition(final int x, final int y) {
		this.posX = x;
		this.posY = y;
		GameEngine.cameraX = this.posX + this.centerOffsetX - 64;
		GameEngine.cameraY = this.posY - 64;
	}

	/**
	 * Any map object of kind 92 within 24 px (its y taken 10 px higher) makes the player invisible
	 * and is consumed. tryAction later puts one back at posX - 12 when visibility is restored.
	 */
	public final void tryHide() {
		this.animState = 1;
		int i = 0;
		while (i < GameEngine.mapObjectCount) {
			if (GameEngine.mapObjects[i].kind == 92) {
				final GameObject obj = GameEngine.mapObjects[i];
				if (Medved.abs(this.posY - (obj.y - 10)) < 24 && Medved.abs(this.posX - obj.x) < 24) {
					this.invisible = true;
					obj.done = true;
					MedvedCanvas.level.spawnSpeechBubble("\u0425\u043C.. \u0422\u0435\u043F\u0435\u0440\u044C \u044F \u043D\u0435\u0432\u0438\u0434\u0438\u043C");
				}
			}
			++i;
		}
	}

	public final void drawHiddenIcon(final Graphics g, final int n, final int n2) {
		// Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the icon sits 4 px above the feet line
		// and 12 px left of x.
		g.drawImage(GameEngine.images[92], n - 12, n2 - 4 + Camera.bodyHeight, 36);
	}

	public final void drawWalkFrame(final Graphics g, final int n, final int n2) {
		int n3 = 0;
		final long n4 = GameEngine.now - Camera.actionStartTime;
		final int n5 = 8;
		// Frame index is elapsed time over 80 ms, modulo 8. Example: 500 ms gives frame 6, which
		// uses a bob of bobOffsets[6] = -5 and image 50 - 5 = 45.
		final int n6 = (int) (n4 / 80L) % n5;
		final int n7 = Camera.bobOffsets[n6];
		// Frames 6 and 7 use the strike image and fire attackNearby once. Frames 0..5 step through
		// images 50..52 in pairs.
		if (n6 >= 6) {
			final int n8 = -5;
			if (!this.attackPending) {
				this.attackNearby();
			}
			n3 = n8;
		} else {
			final int n9 = 2;
			n3 = n6 / n9;
		}
		g.drawImage(GameEngine.images[50 + n3], n + this.drawOffsetX, n2 + Camera.bodyHeight + n7, 36);
	}

	/**
	 * Actions 1 and 2 use image 39 - facing, while the other states use 39 + facing. Action 3
	 * draws the body only in subState 1, so its other sub-states show just the energy bar.
	 * Otherwise the branches follow animState, then the sign of sideSpeed when not stuck, and
	 * fall back to the standing image 36.
	 */
	public final void drawPlayer(final Graphics g, final int n, final int n2) {
		this.drawEnergyBar(g);
		if (Camera.actionState != 1 && Camera.actionState != 2) {
			if (Camera.actionState == 3) {
				if (this.subState == 1) {
					this.drawWalkFrame(g, n, n2);
				}
			} else if (this.animState == 4) {
				g.drawImage(GameEngine.images[39], n + this.drawOffsetX, n2 + Camera.bodyHeight, 36);
				if (this.invisible) {
					this.drawHiddenIcon(g, n, n2 + 5);
				}
			} else if (this.animState == 2) {
				g.drawImage(GameEngine.images[39 + this.facing], n + this.drawOffsetX, n2 + Camera.bodyHeight, 36);
			} else if (this.animState == 3) {
				g.drawImage(GameEngine.images[39 + this.facing], n + this.drawOffsetX, n2 + Camera.bodyHeight, 36);
				if (this.invisible) {
					this.drawHiddenIcon(g, n, n2);
				}
			} else if (this.sideSpeed > 0 && !this.stuck) {
				// The phase steps 0,1,2 every 300 ms, and 2 is folded to 0, giving the sequence
				// 0,1,0.
				int n3 = (int) ((System.currentTimeMillis() - this.lastFrameTime) / 300L) % 3;
				if (n3 == 2) {
					n3 = 0;
				}
				g.drawImage(GameEngine.images[44 + n3], n + this.drawOffsetX, n2 + Camera.bodyHeight, 36);
				if (this.invisible) {
					this.drawHiddenIcon(g, n, n2);
				}
			} else if (this.sideSpeed < 0 && !this.stuck) {
				int n4 = (int) ((System.currentTimeMillis() - this.lastFrameTime) / 300L) % 3;
				if (n4 == 2) {
					n4 = 0;
				}
				g.drawImage(GameEngine.images[47 + n4], n + this.drawOffsetX, n2 + Camera.bodyHeight, 36);
				if (this.invisible) {
					this.drawHiddenIcon(g, n, n2);
				}
			} else {
				g.drawImage(GameEngine.images[36], n + this.drawOffsetX, n2 + Camera.bodyHeight, 36);
				if (this.invisible) {
					this.drawHiddenIcon(g, n, n2);
				}
			}
		} else {
			g.drawImage(GameEngine.images[39 - this.facing], n + this.drawOffsetX, n2 + Camera.bodyHeight, 36);
		}
	}

	/**
	 * Moves in 3 px steps until liftOffset passes -40. From 0 it ends at -42, and posY moves with
	 * it.
	 */
	public final void liftUp() {
		if (Camera.liftOffset > -40) {
			Camera.liftOffset -= 3;
			this.posY -= 3;
		}
	}

	/**
	 * Moves in 3 px steps until liftOffset reaches 16 or more. From 0 it ends at 18.
	 */
	public final void dropDown() {
		if (Camera.liftOffset < 16) {
			Camera.liftOffset += 3;
			this.posY += 3;
		}
	}

	/**
	 * Coordinates are absolute plus the (n, n2) offset, unlike drawPlayer, which is given the
	 * screen position. Each item gets a string from its base point to the item, then its image
	 * anchored at 33 (Graphics.BOTTOM | Graphics.HCENTER). The player sprite is drawn over them
	 * last.
	 */
	public final void drawItems(final Graphics g, final int n, final int n2) {
		final int n3 = 0;
		g.setColor(n3);
		final int usedLen = 3;
		for (int i = 0; i < this.itemCount; ++i) {
			int itemVal = this.itemImageIndex[i];
			final int len2 = Medved.Menu.bounceOffsets.length;
			int n4 = 0;
			// Phases in the second half of the doubled range are shifted back into the table
			// before use as an index.
			if (itemVal >= len2) {
				n4 = (itemVal -= Medved.Menu.bounceOffsets.length);
				if (itemVal > Medved.Menu.bounceOffsets.length >> 1) {
					n4 = Medved.Menu.bounceOffsets.length - itemVal;
				}
			} else if (itemVal > Medved.Menu.bounceOffsets.length >> 1) {
				n4 = Medved.Menu.bounceOffsets.length - itemVal;
			}
			// Horizontal sway and vertical bounce are both a third of the folded phase values.
			final int n5 = n4 / usedLen;
			g.drawLine(n + this.posX + this.drawOffsetX + this.itemBaseX[i], n2 + this.posY + Camera.bodyHeight + this.itemBaseY[i], n + this.drawOffsetX + this.itemX[i] + n5, n2 + this.posY + Camera.bodyHeight + this.itemY[i] + Medved.Menu.bounceOffsets[itemVal] / usedLen);
			g.drawImage(GameEngine.images[69 + this.itemFrame[i]], n + this.drawOffsetX + this.itemX[i] + n5, n2 + this.posY + Camera.bodyHeight + this.itemY[i] + Medved.Menu.bounceOffsets[itemVal] / usedLen, 33);
		}
		g.drawImage(GameEngine.images[39 - this.facing], n + this.drawOffsetX + this.posX, n2 + this.posY + Camera.bodyHeight, 36);
	}

	public final void drawIdleIcon(final Graphics g) {
		int n = 0;
		int n2 = (int) ((System.currentTimeMillis() - this.lastFrameTime) / 300L) % 3;
		if (n2 == 2) {
			n2 = 0;
		}
		if (GameEngine.images[0] != null) {
			// The baseline is 90 + 40 + 10 = 140 when images[0] is loaded, and 100 otherwise.
			g.drawImage(GameEngine.images[44 + n2], 5, 90 + Camera.bodyHeight + 10, 36);
		} else {
			g.drawImage(GameEngine.images[44 + n2], 5, 100, 36);
		}
	}

	public final void updateInput() {
		// Mode 3 rises 2 px every third tick. The four held buttons steer left and right and work
		// the lift, and items are updated here instead of gravity running.
		if (GameEngine.gameMode == 3) {
			if (GameEngine.tickCount % 3 == 0) {
				GameEngine.player.posY -= 2;
			}
			if (GameEngine.leftHeld) {
				this.tryMoveLeft();
			}
			if (GameEngine.rightHeld) {
				this.tryMoveRight();
			}
			if (GameEngine.upHeld) {
				this.liftUp();
			}
			if (GameEngine.downHeld) {
				this.dropDown();
			}
			this.updateItems();
			return;
		}
		if (GameEngine.gameMode == 1 && Camera.actionState == 3) {
			// In subState 1, 640 ms equals the 8 frames of 80 ms in drawWalkFrame. These timeouts
			// only end the action while canSpeak is still set.
			if (this.subState == 1 && GameEngine.now - Camera.actionStartTime > 640L && Camera.canSpeak) {
				Camera.actionState = 0;
			}
			if (this.subState == 4 && GameEngine.now - Camera.actionStartTime > 1800L && Camera.canSpeak) {
				Camera.actionState = 0;
			}
			if (this.subState == 3 && GameEngine.now - Camera.actionStartTime > Camera.longPauseMs && Camera.canSpeak) {
				Camera.actionState = 0;
			}
			if (this.subState == 2 && GameEngine.now - Camera.actionStartTime > Camera.shortPauseMs && Camera.canSpeak) {
				Camera.actionState = 0;
			}
		}
		if (Camera.actionState == 1) {
			// After 200 ms object 33 is spawned once, half its image width to the facing side
			// (facing 1 is left). The action ends at 600 ms.
			if (GameEngine.now - Camera.actionStartTime > 200L && Camera.canSpeak) {
				Camera.canSpeak = false;
				if (this.facing == 1) {
					MedvedCanvas.level.addMapObject(33, this.posX - GameEngine.images[33].getWidth() / 2, this.posY + 10, false);
				} else {
					MedvedCanvas.level.addMapObject(33, this.posX + GameEngine.images[33].getWidth() / 2, this.posY + 10, false);
				}
			}
			if (GameEngine.now - Camera.actionStartTime > 600L) {
				Camera.actionState = 0;
			}
		}
		// Object 34 is spawned after 100 ms, and the action ends in the same tick.
		if (GameEngine.gameMode == 1 && Camera.actionState == 2 && GameEngine.now - Camera.actionStartTime > 100L && Camera.canSpeak) {
			Camera.canSpeak = false;
			if (this.facing == 1) {
				MedvedCanvas.level.addMapObject(34, this.posX - GameEngine.images[34].getWidth() / 2, this.posY + 5, false);
			} else {
				MedvedCanvas.level.addMapObject(34, this.posX + GameEngine.images[34].getWidth() / 2, this.posY + 5, false);
			}
			Camera.actionState = 0;
		}
		if (GameEngine.gameMode == 1 && this.cage != null) {
			if (this.posX < this.cage.posX) {
				this.posX = this.cage.posX;
			}
			// Example: cage at 100 with width 10 spans 100..170, so with bodyWidth 24 posX is
			// held within 100..146.
			if (this.posX + Camera.bodyWidth > this.cage.posX + 7 * this.cage.width) {
				this.posX = this.cage.posX + 7 * this.cage.width - Camera.bodyWidth;
			}
		}
		if (GameEngine.gameMode == 2) {
			// In mode 2 only gravity runs. A rise that collision stopped at 0 is turned into a
			// fall of 1, so the player does not hang.
			final int n = this.verticalStep;
			this.adjustForCollision();
			if (n < 0 && this.verticalStep == 0) {
				this.verticalStep = 1;
			}
			if (this.verticalStep > 0) {
				this.animState = 3;
			}
			if (this.verticalStep < 0) {
				this.animState = 2;
			}
			return;
		}
		if (GameEngine.gameMode == 3) {
			return;
		}
		final int n2 = this.verticalStep;
		this.adjustForCollision();
		if (n2 < 0 && this.verticalStep == 0) {
			this.verticalStep = 1;
		}
		if (this.verticalStep > 0) {
			this.animState = 3;
		}
		if (this.verticalStep < 0) {
			this.animState = 2;
		}
		// While airborne, momentum from sideSpeed carries the player. On the ground the speed
		// is cleared, and held buttons move it instead.
		if (this.verticalStep != 0) {
			if (this.sideSpeed > 0) {
				this.stepRight(this.sideSpeed);
			}
			if (this.sideSpeed < 0) {
				this.stepLeft(-this.sideSpeed);
			}
		} else {
			this.sideSpeed = 0;
			if (GameEngine.leftHeld) {
				this.tryMoveLeft();
			}
			if (GameEngine.rightHeld) {
				this.tryMoveRight();
			}
		}
	}

	/**
	 * subState 5 skips all physics. Collision type 1 is tested at the two foot corners 3 px in
	 * from the edges, and types above 1 at the centre. Each recursive call lowers verticalStep by
	 * one, so recursion depth is bounded by the fall speed.
	 */
	private void adjustForCollision() {
		if (this.subState == 5) {
			return;
		}
		if (this.posY < 0) {
			this.posY = 1;
			this.verticalStep = 1;
		}
		// A fall that would enter a type above 1 is shortened a pixel at a time until the landing
		// point is free, or until it stops.
		if (GameEngine.getCollisionType(this.posX + this.centerOffsetX, this.posY + Camera.bodyHeight + this.verticalStep) > 1 && this.verticalStep > 0) {
			--this.verticalStep;
			if (this.verticalStep == 0) {
				this.sideSpeed = 0;
				return;
			}
			this.adjustForCollision();
		} else if ((GameEngine.getCollisionType(this.posX + 3, this.posY + Camera.bodyHeight) == 1 || GameEngine.getCollisionType(this.posX + Camera.bodyWidth - 3, this.posY + Camera.bodyHeight) == 1) && this.verticalStep >= 0 && GameEngine.getCollisionType(this.posX + this.centerOffsetX, this.posY + Camera.bodyHeight + 12) <= 1) {
			this.verticalStep = 0;
			if (this.animState != 4) {
				this.animState = 1;
			}
			this.sideSpeed = 0;
		} else if (GameEngine.getCollisionType(this.posX + this.centerOffsetX, this.posY + Camera.bodyHeight) > 1 && this.verticalStep >= 0) {
			this.verticalStep = 0;
			if (this.animState != 4) {
				this.animState = 1;
			}
			this.sideSpeed = 0;
		} else if ((GameEngine.getCollisionType(this.posX + 3, this.posY + Camera.bodyHeight + this.verticalStep) == 1 || GameEngine.getCollisionType(this.posX + Camera.bodyWidth - 3, this.posY + Camera.bodyHeight + this.verticalStep) == 1) && this.verticalStep > 0 && GameEngine.getCollisionType(this.posX + this.centerOffsetX, this.posY + Camera.bodyHeight + 12) <= 1) {
			--this.verticalStep;
			this.adjustForCollision();
		} else {
			// Gravity adds 1 only on even ticks.
			if (GameEngine.tickCount % 2 == 0) {
				++this.verticalStep;
			}
			// In mode 1, while rising slowly (step -5..0), anything found 20 px below the top
			// stops the rise and halves horizontal speed.
			if (GameEngine.gameMode == 1 && GameEngine.getCollisionType(this.posX + this.centerOffsetX, this.posY + this.verticalStep - -20) != 0 && this.verticalStep >= -5 && this.verticalStep <= 0) {
				this.verticalStep = 0;
				this.sideSpeed /= 2;
				return;
			}
			this.posY += this.verticalStep;
		}
	}

	/**
	 * True while posX is no more than 40 px left of the leftmost item. Mode 3 refuses left moves
	 * beyond that.
	 */
	public final boolean isOffLeft() {
		return this.posX >= this.minItemX - 40;
	}

	public final boolean isOffRight() {
		// True while the right edge is no more than 40 px right of the rightmost item.
		return this.posX + Camera.bodyWidth <= this.maxItemX + 40;
	}

	/**
	 * A press from the climbing state returns to standing, and a press against the current facing
	 * only turns. Later presses within 100 ms of lastInputTime are ignored. The move is 3 px.
	 */
	public final void tryMoveLeft() {
		if (this.animState == 4) {
			this.animState = 1;
			return;
		}
		if (this.facing == 2) {
			this.facing = 1;
			return;
		}
		if (GameEngine.now - GameEngine.lastLeftPress < 100L) {
			return;
		}
		this.sideSpeed = -1;
		if (GameEngine.gameMode == 3 && !this.isOffLeft()) {
			return;
		}
		if (this.stuck) {
			GameEngine.leftHeld = false;
			return;
		}
		final int n = 3;
		this.moveLeftWithRise(n);
	}

	public final void tryMoveRight() {
		if (this.animState == 4) {
			this.animState = 1;
			return;
		}
		if (this.facing == 1) {
			this.facing = 2;
			return;
		}
		if (GameEngine.now - GameEngine.lastRightPress < 100L) {
			return;
		}
		this.sideSpeed = 1;
		if (GameEngine.gameMode == 3 && !this.isOffRight()) {
			return;
		}
		if (this.stuck) {
			GameEngine.rightHeld = false;
			return;
		}
		final int n = 3;
		this.moveRightWithRise(n);
	}

	private void stepLeft(final int amount) {
		if (amount == 0) {
			return;
		}
		// The new left edge is probed 3 px below the top and 12 px above the feet. If blocked, the
		// shorter step is left to moveLeftWithRise.
		if (GameEngine.getCollisionType(this.posX - amount, this.posY + 3) == 0 && GameEngine.getCollisionType(this.posX - amount, this.posY + Camera.bodyHeight - 12) == 0) {
			this.posX -= amount;
		} else {
			this.moveLeftWithRise(amount - 1);
		}
	}

	private void stepRight(final int amount) {
		if (amount == 0) {
			return;
		}
		if (GameEngine.getCollisionType(this.posX + amount + Camera.bodyWidth, this.posY + 3) == 0 && GameEngine.getCollisionType(this.posX + amount + Camera.bodyWidth, this.posY + Camera.bodyHeight - 12) == 0) {
			this.posX += amount;
		} else {
			this.moveRightWithRise(amount - 1);
		}
	}

	/**
	 * The step shrinks by one pixel until the new left edge is clear at 3 px below the top and 18
	 * px above the feet, so it moves the largest clear distance up to amount. If ground then lies
	 * 4 px under the feet, the body is lifted 5 px and lowered until the feet touch it, which
	 * climbs small steps.
	 */
	private void moveLeftWithRise(final int amount) {
		if (amount == 0) {
			return;
		}
		if (GameEngine.getCollisionType(this.posX - amount, this.posY + 3) != 0 || GameEngine.getCollisionType(this.posX - amount, this.posY + Camera.bodyHeight - 18) != 0) {
			this.moveLeftWithRise(amount - 1);
			return;
		}
		this.posX -= amount;
		if (GameEngine.getCollisionType(this.posX + this.centerOffsetX - Camera.edgeOffset, this.posY + Camera.bodyHeight + 4) != 0) {
			this.posY -= 5;
			while (GameEngine.getCollisionType(this.posX + this.centerOffsetX - Camera.edgeOffset, this.posY + Camera.bodyHeight) == 0) {
				++this.posY;
			}
		}
	}

	private void moveRightWithRise(final int amount) {
		if (amount == 0) {
			return;
		}
		// The right-hand check probes 28 px above the feet rather than 18.
		if (GameEngine.getCollisionType(this.posX + amount + Camera.bodyWidth, this.posY + 3) != 0 || GameEngine.getCollisionType(this.posX + amount + Camera.bodyWidth, this.posY + Camera.bodyHeight - 28) != 0) {
			this.moveRightWithRise(amount - 1);
			return;
		}
		this.posX += amount;
		if (GameEngine.getCollisionType(this.posX + this.centerOffsetX + Camera.edgeOffset, this.posY + Camera.bodyHeight + 4) != 0) {
			this.posY -= 5;
			while (GameEngine.getCollisionType(this.posX + this.centerOffsetX + Camera.edgeOffset, this.posY + Camera.bodyHeight) == 0) {
				++this.posY;
			}
		}
	}

	/**
	 * Clears held input, motion, cage and stuck state, and restores full energy before the
	 * level reset.
	 */
	public final void resetState() {
		this.energy = 5;
		MedvedCanvas.keyState = 0;
		MedvedCanvas.pendingKey = 0;
		GameEngine.leftHeld = false;
		GameEngine.rightHeld = false;
		GameEngine.upHeld = false;
		GameEngine.downHeld = false;
		this.sideSpeed = 0;
		this.verticalStep = 0;
		this.cage = null;
		this.stuck = false;
		MedvedCanvas.level.restoreKeys();
	}

	/**
	 * Has no effect in a cage or while invisible. Otherwise it launches upward by 7 in mode 1
	 * and 9 elsewhere, and sideSpeed sets the sideways push.
	 */
	public final void walk(final int sideSpeed) {
		if (this.cage != null) {
			return;
		}
		if (this.invisible) {
			return;
		}
		if (GameEngine.gameMode == 1) {
			this.verticalStep -= Camera.kickSpeedLight;
		} else {
			this.verticalStep -= Camera.kickSpeedHeavy;
		}
		this.sideSpeed = sideSpeed;
		this.animState = 2;
	}

	/**
	 * A rising player is switched to falling at step 1. Mode 2 ignores the call.
	 */
	public final void setSpeed(final int n) {
		if (GameEngine.gameMode == 2) {
			return;
		}
		if (this.animState == 2) {
			this.verticalStep = 1;
		}
		this.animState = 3;
	}

	public final boolean isStrong() {
		return GameEngine.currentLevel > 10;
	}

	public final boolean isReady() {
		// Requires level 3 or higher and more than 2 s since the last action began.
		return GameEngine.currentLevel >= 3 && System.currentTimeMillis() - Camera.actionStartTime > 2000L;
	}

	public final boolean isEnough() {
		return GameEngine.currentLevel > 2;
	}

	public final int getStartSubState() {
		return 1;
	}

	/**
	 * Checks in priority order: cage, invisibility (which restores visibility), climbing, then
	 * standing. Each path sets actionStartTime, attackPending and canSpeak together, and update
	 * relies on all three.
	 */
	public final void tryAction() {
		if (this.cage != null) {
			if (this.animState == 4 && Camera.actionState == 0) {
				this.subState = 1;
				this.facing = 2;
				Camera.actionState = 3;
				Camera.actionStartTime = GameEngine.now;
				this.attackPending = false;
				Camera.canSpeak = true;
			}
			return;
		}
		if (this.invisible) {
			MedvedCanvas.level.addMapObject(92, this.posX - 12, this.posY + 4, false);
			this.invisible = false;
			return;
		}
		if (this.animState == 4 && Camera.actionState == 0) {
			if (!this.isEnough()) {
				return;
			}
			this.subState = 1;
			this.facing = 2;
			Camera.actionState = 3;
			Camera.actionStartTime = GameEngine.now;
			this.attackPending = false;
			Camera.canSpeak = true;
		} else if (this.animState == 1 && Camera.actionState == 0) {
			// In mode 1, more than 2 s after the menu, only action 2 is tried. If the level gate
			// fails, nothing else is attempted.
			if (GameEngine.now - GameEngine.lastPressTime > 2000L && GameEngine.gameMode == 1) {
				if (!this.isStrong()) {
					return;
				}
				Camera.actionState = 2;
				Camera.actionStartTime = GameEngine.now;
				Camera.canSpeak = true;
				GameEngine.usedPreved = true;
				return;
			}
			int enemyClose = 0;
			int i = 0;
			while (i < GameEngine.npcCount) {
				// Counts NPCs with health under 10 whose centre is ahead to the right, within 72
				// px vertically and 60 px horizontally.
				if (GameEngine.npcs[i].health < 10 && Medved.abs(GameEngine.npcs[i].posY - this.posY) < 72 && GameEngine.npcs[i].posX + (GameEngine.npcs[i].width >> 1) > this.posX + (Camera.bodyWidth >> 1) && Medved.abs(GameEngine.npcs[i].posX - (this.posX + (Camera.bodyWidth >> 1))) < 60) {
					enemyClose = 1;
				}
				++i;
			}
			if (enemyClose == 1) {
				if (!this.isEnough()) {
					return;
				}
				Camera.actionState = 3;
				this.subState = this.getStartSubState();
			} else {
				if (!this.isReady()) {
					return;
				}
				Camera.actionState = 1;
			}
			Camera.actionStartTime = GameEngine.now;
			this.attackPending = false;
			Camera.canSpeak = true;
		}
	}

	public final boolean isHitAt(final int n, final int n2) {
		// While climbing, only the lower half of the body counts, e.g. posY 70 gives y from 90 to
		// 110.
		final int n3 = this.animState == 4 ? (Camera.bodyHeight >> 1) : 0;
		if (n2 < this.posY + n3) {
			return false;
		}
		if (n2 > this.posY + Camera.bodyHeight) {
			return false;
		}
		int n4 = 0;
		// Horizontal hits are inset 3 px from each side.
		if (n < this.posX + 3) {
			return false;
		}
		if (n > this.posX + Camera.bodyWidth - 3) {
			return false;
		}
		return true;
	}

	/**
	 * Costs 2 energy at most once per second.
	 */
	public final void decayFast() {
		if (GameEngine.now > this.nextDecayTime) {
			this.nextDecayTime = GameEngine.now + 1000L;
			this.energy -= 2;
		}
	}

	public final void decaySlow() {
		if (GameEngine.now > this.nextDecayTime) {
			this.nextDecayTime = GameEngine.now + 1000L;
			--this.energy;
		}
	}

	/**
	 * Paused while invisible. In mode 3 one item is lost per second instead of energy, and the
	 * game ends when none remain. At a count of 3, slot 2 is copied into slot 1 so slots 0 and 1
	 * keep the survivors.
	 */
	public final void cycleItems() {
		if (this.invisible) {
			return;
		}
		if (GameEngine.now > this.nextDecayTime) {
			if (GameEngine.gameMode == 3) {
				if (this.itemCount > 0) {
					if (this.itemCount == 3) {
						this.itemFrame[1] = this.itemFrame[2];
						this.itemBaseX[1] = this.itemBaseX[2];
						this.itemBaseY[1] = this.itemBaseY[2];
						this.itemImageIndex[1] = this.itemImageIndex[2];
						this.itemVelocityX[1] = this.itemVelocityX[2];
						this.itemTimer[1] = this.itemTimer[2];
						this.itemX[1] = this.itemX[2];
						this.itemY[1] = this.itemY[2];
					}
					--this.itemCount;
				}
				this.nextDecayTime = GameEngine.now + 1000L;
				if (this.itemCount == 0) {
					GameEngine.gameOver = true;
				}
				return;
			}
			this.nextDecayTime = GameEngine.now + 1000L;
			--this.energy;
		}
	}

	public final void tickDecay() {
		if (this.invisible) {
			return;
		}
		if (GameEngine.now > this.nextDecayTime) {
			this.nextDecayTime = GameEngine.now + 1000L;
			--this.energy;
		}
	}

	/**
	 * In mode 2 the player drops 10 px and starts falling, unless posY is within three 24 px rows
	 * of the map bottom.
	 */
	public final void startClimb() {
		if (GameEngine.gameMode == 1) {
			this.animState = 4;
			return;
		}
		if (GameEngine.gameMode == 2 && this.posY < (GameEngine.mapHeight - 3) * 24) {
			this.posY += 10;
			this.verticalStep = 1;
			this.animState = 3;
		}
	}

	/**
	 * Timeouts for action 3 with subStates 2 and 3 respectively.
	 */
	public static int shortPauseMs;
	public static int longPauseMs;
	public static boolean paused;
	public static boolean ready;

	static {
		Camera.shortPauseMs = 600;
		Camera.longPauseMs = 600;
		Camera.paused = false;
		Camera.ready = false;
		// Assigned before its declaration, which is legal because that declaration has no
		// initializer. The value 0 puts the step-up probes at the body's centre.
		Camera.edgeOffset = 0;
	}

	private static int edgeOffset;
}
