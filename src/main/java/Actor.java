/*
 * Holds one level object whose behaviour is chosen by a numeric type, including pickups,
 * projectiles, floating text, triggers and the type drawn by drawBrother. setType sets the
 * per-type mode, timer and shared static sizes, and flags in GameThread.imageLoaded the images
 * that type draws. setPosition then nudges the spawn point. Each tick, move dispatches on type to
 * a movement or trigger routine that sets remove when the object should go. drawLayer draws
 * back-layer types when drawFront is false and front-layer types when it is true.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor
{

	public int posX;
	public int posY;
	public int type;
	public boolean remove;
	/**
	 * Per-type value: for types 33, 34, 35 and 60 it is a signed x step per tick, where negative
	 * moves left; for type 13 it is the animation state 1 to 4 that drawBrother maps to an
	 * overlay.
	 */
	public int mode;
	/**
	 * Set once the player first comes within range, so shoutForActor runs only once per object.
	 */
	public boolean triggered;


	/**
	 * Width of image 35, set by a type 35 setType; moveBossShot removes the shot once posX drops
	 * below minus this width.
	 */
	public static int objectWidth;
	/**
	 * Size of image 33, stored by a type 33 setType; both flyAndHit and moveShoutWave use it to
	 * find the object's centre, so type 34 uses whatever a type 33 setup last stored.
	 */
	public static int pickupWidth;
	public static int pickupHeight;
	public String text;
	/**
	 * Time base: drawAnimated and drawFlashing count frames from it, floatUp removes text 3000 ms
	 * after it, and updateBrother uses it as the deadline of the current mode.
	 */
	public long timer;
	/**
	 * Added below posY when measuring type 13's trigger distance and when placing its greeting
	 * text.
	 */
	public static int heightOffset = 70;

	public Actor(int type) {

	}

	/**
	 * Each check is a separate if, so only the block for the given type runs; other types only get
	 * remove cleared, type set and a random timer.
	 */
	public final void setType(int type)
	{
		this.remove = false;
		this.type = type;
		// a random animation phase, unless the type sets its own timer below
		this.timer = (System.currentTimeMillis() - Medved.nextInt() % 2000);
		if (this.type == 33)
		{
			// The object moves toward the side the player faces: facing 1 gives mode -5, so
			// flyAndHit moves it 5 pixels left each tick.
			if (GameThread.player.facing == 1) {
				this.mode = -5;
			}
			else {
				this.mode = 5;
			}		
			
			pickupWidth = GameThread.images[33].getWidth();
			pickupHeight = GameThread.images[33].getHeight();
			Medved.PlaySound(1);
		}
		if (this.type == 60) {
			this.mode = 5;
		}
		if (this.type == 13)
		{
			this.mode = 3;
			GameThread.markBrotherImages();
			this.timer = System.currentTimeMillis();
		}
		if (this.type == 34)
		{
			GameThread.wakeTime = GameThread.now;
			if (GameThread.player.facing == 1) {
				this.mode = -10;
			}
			else {
				this.mode = 10;		
			
			}
			Medved.PlaySound(1);
			MenuCanvas.world.startTransition(100);
		}

		if (this.type == 35) {
			
			
			this.mode = -3;
			objectWidth = GameThread.images[35].getWidth();
		}

		if (this.type == 15) {
			GameThread.imageLoaded[15] = true;
		}
		if (this.type == 7) {
			GameThread.imageLoaded[7] = true;
		}
		if (this.type == 91) {
			GameThread.imageLoaded[91] = true;
		}
		// Animated types flag both their own image and the next one, because drawAnimated
		// alternates between type and type + 1.
		if (this.type == 87)
		{
			GameThread.imageLoaded[87] = true;
			GameThread.imageLoaded[88] = true;
			this.timer = (GameThread.now - Medved.nextInt() % 2000);
		}

		if (this.type == 98)
		{
			GameThread.imageLoaded[98] = true;
			GameThread.imageLoaded[99] = true;
			this.timer = (GameThread.now - Medved.nextInt() % 2000);
		}

		if (this.type == 100)
		{
			GameThread.imageLoaded[100] = true;
			GameThread.imageLoaded[101] = true;
			this.timer = (GameThread.now - Medved.nextInt() % 2000);
		}

		if (this.type == 50) {
			this.timer = GameThread.now;
		}
		if (this.type == 92) {
			GameThread.imageLoaded[92] = true;
		}
		if (this.type == 31) {
			GameThread.imageLoaded[31] = true;
			GameThread.imageLoaded[136] = true;
			GameThread.imageLoaded[137] = true;
		}

		// Each type 120 setup adds one to the total, and findSecret counts it as found once before
		// removing it.
		if (this.type == 120) {
			GameThread.secretsTotal += 1;
		}
	}

	/**
	 * The offsets depend on type, so setType must run first; for example, type 31 placed at (100,
	 * 200) ends at (105, 210).
	 */
	public final void setPosition(int x, int y)
	{
		this.posX = x;
		this.posY = y;
		if (this.type == 5) {
			this.posY -= 2;
		}
		if ((this.type == 31) || (this.type == 32)) {
			this.posY += 10;
			if (this.type == 31) {
				GameThread.imageLoaded[31] = true;
				this.posX += 5;
			}
			if (this.type == 32) {
				GameThread.imageLoaded[32] = true;
				this.posX += 7;
			}
		}
		if (this.type == 92) {
			this.posY += 10;
		}

		if ((this.type == 87) || (this.type == 98) || (this.type == 100)) {
			this.posY -= 2;
		}
	}

	public final void drawAnimated(Graphics g, int x, int y, int type)
	{
		int i = 0;
		if (!isOnScreen(x + this.posX, y + this.posY)) {
			return;
		}

		if (!this.triggered)
		{
			int dist = Medved.len(this.posX - GameThread.player.posX, this.posY 
					- GameThread.player.posY);
			if (dist < 500)
			{
				this.triggered = true;

				MenuCanvas.world.shoutForActor(this);
			}
		}

		// two-frame animation based on this object's own type
		i = (int)((GameThread.now - this.timer) / 500L) % 2;
		// The frame is skipped while its image is absent; for example, 700 ms after timer gives
		// frame 1 and image type + 1.
		if (GameThread.images[(this.type + i)] == null) {
			return;
		}
		g.drawImage(GameThread.images[(this.type + i)], x + this.posX, y + this.posY, 20);
	}

	public final void drawBrother(Graphics g, int x, int y)
	{
		if ((x + this.posX < -240) || (x + this.posX > 480)) {
			return;
		}
		if ((y + this.posY < -106) || (y + this.posY > 640)) {
			return;
		}

		if (!this.triggered)
		{

			// This range is 1000 and is measured from heightOffset below posY, a different test
			// from updateBrother's 500.
			int i = Medved.len(this.posX - GameThread.player.posX, this.posY 
					+ heightOffset - GameThread.player.posY);
			if (i < 1000)
			{
				this.triggered = true;
				MenuCanvas.world.shoutForActor(this);
			}
		}
		g.drawImage(GameThread.images[132], x + this.posX, 
				y + this.posY, 20);

		// The overlay follows updateBrother's mode: 3 uses image 133, 1 uses 135, and 2 and 4 fall
		// through to 134.
		if (this.mode == 3) {
			g.drawImage(GameThread.images[133], x + this.posX + 48, 
					y + this.posY + 30, 20);
		} else if (this.mode == 1) {
			g.drawImage(GameThread.images[135], x + this.posX + 48, 
					y + this.posY + 30, 20);
		} else {
			g.drawImage(GameThread.images[134], x + this.posX + 48, 
					y + this.posY + 30, 20);
		}
	}

	public final void
			drawMushroom(Graphics g, int x, int y)
	{
		if (!this.triggered)
		{
			int i = Medved.len(this.posX - GameThread.player.posX, this.posY 
					- GameThread.player.posY);
			if (i < 500)
			{
				this.triggered = true;
				MenuCanvas.world.shoutForActor(this);
			}
		}
		g.drawImage(GameThread.images[91], x + this.posX,
				y + this.posY, 20);
	}

	public final void drawBox(Graphics g, int x, int y)
	{
		g.drawImage(GameThread.images[92], x + this.posX, 
				y + this.posY, 20);
	}

	public final void drawFlashing(Graphics g, int x, int y)
	{
		g.drawImage(GameThread.images[this.type], x + this.posX, 
				y + this.posY, 20);
		int i;
		if ((i = (int)((GameThread.now - this.timer) / 400L) % 2) != 2) {
			if (GameThread.images[(136 + i)] != null) {
				g.drawImage(GameThread.images[(136 + i)], x 
						+ this.posX, y + this.posY, 20);
			}
		}
	}

	/**
	 * A type missing from a pass's switch draws nothing in that pass.
	 */
	public final void drawLayer(Graphics g, int x, int y, boolean drawFront)
	{
		if (!drawFront) {
			switch (this.type)
			{
			case 13: 
				drawBrother(g, x, y);
				break;
			case 5:
			case 32:
			case 33:
			case 34:
			case 35:
			case 60:
				// Plain types are drawn only while their screen position lies inside -240 to 480
				// by -106 to 640.
				if (x + this.posX > -240) {
					if (x + this.posX < 480) {
						if (y + this.posY > -106) {
							if (y + this.posY < 640) {
								g.drawImage(GameThread.images[this.type], x + this.posX, y + this.posY, 20);
							}
						}
					}
				}
				break;
			case 31: 
				drawFlashing(g, x, y);
				break;
			case 87: 
				drawAnimated(g, x, y, 87);
				break;
			case 98: 
				drawAnimated(g, x, y, 98);
				break;
			case 100: 
				drawAnimated(g, x, y, 100);
				break;
			case 91: 
				drawMushroom(g, x, y);
			}


		} else {
			switch (this.type)
			{
			case 50: 
				FontRenderer.drawTextWrapped(g, this.text, x + this.posX, y + this.posY, 120, 3, 101);
				break;
			case 92: 
				drawBox(g, x, y);
				break;
			case 7: 
			case 15: 
			case 108: 
				g.drawImage(GameThread.images[this.type], x + this.posX, y + this.posY, 20);
			}
		}
	}

	public final void updateBrother()
	{
		if (!this.triggered)
		{
			int dist = Medved.len(this.posX - GameThread.player.posX, this.posY 
					- GameThread.player.posY);
			// On first approach it spawns a type 50 text 70 pixels below itself; the text is set
			// through actors[actorCount - 1], so addActor must put the new actor in that last
			// slot.
			if (dist < 500)
			{
				this.triggered = true;
				MenuCanvas.world.shoutForActor(this);
				MenuCanvas.world
				.addActor(50, this.posX, this.posY + heightOffset, false);
				GameThread.actors[(GameThread.actorCount - 1)].text = "Привет братик.";
			}
		}

		// Modes cycle 1 to 2 after 100 ms, 2 to 3 after 3000 ms plus a random remainder by 5000, 3
		// to 4 after 300 ms, and 4 back to 1 after 100 ms.
		if (this.mode == 1) {
			if (GameThread.now > this.timer)
			{
				this.mode = 2;
				this.timer = (GameThread.now + 100L);
			}
		} else if (this.mode == 2) {
			if (GameThread.now > this.timer)
			{
				this.mode = 3;
				this.timer = (GameThread.now + 3000L + Medved.nextInt() % 5000);
			}
		} else if (this.mode == 3) {
			if (GameThread.now > this.timer)
			{
				this.mode = 4;
				this.timer = (GameThread.now + 300L);
			}
		} else if (this.mode == 4) {
			if (GameThread.now > this.timer)
			{
				this.mode = 1;
				this.timer = (GameThread.now + 100L);
			}
		}
	}

	public final void move()
	{

		switch (this.type) {	
		case 120:
			findSecret();
			break;
		case 87: 
			break;
		case 60: 
			driveLeft();	
			break;
		case 34:
			moveShoutWave();
			break;
		case 33: 
			flyAndHit();

			break;
		case 13: 
			updateBrother();
			break;

		// Type 51 falls into the empty case 5 branch after speak, so nothing else runs.
		case 51: 
			speak();
		case 5: default: 
			break;
		case 35: 

			moveBossShot();	

			break;
		case 50: 
			floatUp();
		}


	}

	public final void speak()
	{
		int dist = Medved.len(this.posX - GameThread.player.posX, this.posY 
				- GameThread.player.posY);
		// The object is removed as the message is shown, so the message appears once.
		if (dist < 1500)
		{

			MenuCanvas.world.showTextMessage(this.text);

			this.remove = true;
		}
	}

	public final void findSecret()
	{
		int dist = Medved.len(this.posX - GameThread.player.posX, this.posY 
				- GameThread.player.posY);
		if (dist < 1500) 
		{

			// Setting remove together with the count keeps a secret from being counted twice.
			GameThread.secretsFound += 1;
			this.remove = true;
			MenuCanvas.world.showShout("Сикрет нах! Зачот!");
		}
	}

	public final void floatUp()
	{
		// The text rises 1 pixel per tick and drifts with the player's sideways speed, 1 pixel
		// left or 2 pixels right.
		this.posY -= 1;
		if (GameThread.player.sideSpeed != 0) {
			if (GameThread.player.sideSpeed < 0) {
				this.posX -= 1;
			} else {
				this.posX += 2;
			}
		}
		if (GameThread.now - this.timer > 3000L) {
			this.remove = true;
		}
		if (this.posY - GameThread.cameraY < 0) {
			this.remove = true;
		}
		if (this.posX - GameThread.cameraX < 0) {
			this.remove = true;
		}
	}

	public final void flyAndHit() {
		this.posX += this.mode;
		if (GameThread.tileKind(this.posX + pickupWidth / 2, this.posY + pickupHeight / 2) != 0) {
			this.remove = true;
		}
		// In gameMode 2 only monsters[0] is tested; it is hit when this object's right edge passes
		// its x and the vertical centres are within 32 pixels, with the monster's centre taken as
		// enemyHeight / 2 above its posY.
		if (GameThread.gameMode == 2)
		{
			if ((this.posX + pickupWidth > GameThread.monsters[0].posX)
					&& (Medved.abs(this.posY + pickupHeight / 2 - (GameThread.monsters[0].posY - GameThread.monsters[0].enemyHeight / 2)) < 32)) {
				GameThread.monsters[0].takeHit();
				this.remove = true;
			}
		}
		else
		{
			// Otherwise the first monster in range with health below 14 takes the hit, so monsters
			// set up with 1000 or more health are skipped; the return keeps one object from
			// hitting two monsters.
			for (int i = 0; i < GameThread.monsterCount; i++) {

				if (Medved.len(this.posX + pickupWidth / 2 - GameThread.monsters[i].posX, this.posY + pickupHeight / 2 - (GameThread.monsters[i].posY + GameThread.monsters[i].headOffset())) < 800
						&& GameThread.monsters[i].healthPoints < 14)
				{
					GameThread.monsters[i].takeHit();
					this.remove = true;
					return;
				}
			}
		}
	}

	public final boolean isOnScreen(int x, int y) {
		if (x <= -80) {
			return false;
		}
		if (x >= 320) {
			return false;
		}
		if (x <= -80) {
			return false;
		}
		if (x >= 320) {
			return false;
		}
		if (y <= -106) {
			return false;
		}
		if (y >= 426) {
			return false;
		}
		if (y <= -106) {
			return false;
		}
		if (y >= 426) {
			return false;
		}
		return true;
	}

	public final void moveShoutWave() {
		this.posX += this.mode;
		if (GameThread.tileKind(this.posX + pickupWidth / 2, this.posY + pickupHeight / 2) != 0) {
			this.remove = true;
		}

		// Monsters are tested only on every third tick.
		if (GameThread.tickCount % 3 != 0) {
			return;
		}
		for (int i = 0; i < GameThread.monsterCount; i++) {

			if (Medved.len(this.posX + pickupWidth / 2 - GameThread.monsters[i].posX, this.posY + pickupHeight / 2 - (GameThread.monsters[i].posY + GameThread.monsters[i].headOffset())) < 800)
			{

				// This sets isDead without lowering health, so Monster.update's death branch does
				// not start, while updateCage breaks on isDead; the wave stays and can stop
				// another monster on a later check.
				GameThread.monsters[i].moveSpeed = 0;
				GameThread.monsters[i].isDead = true;

				return;
			}
		}
	}

	public final void driveLeft() {
		if (this.posX + 480 < GameThread.player.posX)
		{
			this.remove = true;
		}
		else if ((GameThread.player.actionType == 5) && (Player2.dodgeHeld))
		{
			// While the player is in action 5 and holding dodge, the object moves twice as far and
			// skips the tile and hit checks; for example, mode 5 moves it 10 pixels.
			this.posX -= 2 * this.mode;
		} else {
			this.posX -= this.mode;
			if (GameThread.tileKind(this.posX, this.posY) != 0) {
				this.remove = true;
			} else if (GameThread.player.isInside(this.posX, this.posY)) {
				GameThread.player.hitByBullet();
				this.remove = true;
			}
		}
	}

	public final void moveBossShot()
	{
		this.posX += this.mode;
		if (GameThread.player.isInside(this.posX, this.posY)) {
			GameThread.player.hitByShot();
			this.remove = true;
		}

		// The test uses world x, so the shot goes once it is wholly left of x 0.
		if (this.posX < -objectWidth) {
			this.remove = true;
		}
	}

	public final void onPickedUp()
	{
		// Type 31 becomes a type 50 +100 text instead of being removed, and floatUp removes it
		// 3000 ms later.
		if (this.type == 31)
		{
			GameThread.player.score += 100;
			GameThread.coins += 100;
			this.timer = GameThread.now;
			this.type = 50;
			this.text = "+100";
			Medved.PlaySound(0);
		}
		else if (this.type == 32)
		{
			if (GameThread.keysScrambled) {
				MenuCanvas.world.showShout("Фу.. Кажись отпустило!");
			}
			MenuCanvas.world.restoreKeys();
			GameThread.player.addEnergy(2);
			this.remove = true;
			Medved.PlaySound(0);
		}
		else {
			// Type 5 ends the level but is not removed here.
			if (this.type == 5)
			{
				GameThread.levelEnded = true;
				MenuCanvas.world.restoreKeys();
				Medved.PlaySound(3);
			}
			// The remove check keeps the scramble and shout from running twice for one type 91
			// object.
			if ((this.type == 91) && (!this.remove))
			{
				MenuCanvas.world.scrambleKeys();

				MenuCanvas.world.showShout("Ааааа.. Я съел МУХАМОР.. Я себя не контролирую!");
				this.remove = true;
			}
		}
	}
}
