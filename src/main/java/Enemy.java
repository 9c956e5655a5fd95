/*
 * Models one tile-placed object that moves the player to a target tile once the player has stayed
 * near it longer than fireDelay milliseconds, and draws its looping animation. Tile coordinates
 * are scaled by 32 to get pixels.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy {
	// увидел
	public long firstSeenTime;
	public int fireDelay;
	public int tileX;
	public int tileY;
	public int targetTileX;
	public int targetTileY;
	public boolean inRange;
	public boolean hasFired;
	
	public boolean active;
	
	public long spawnTime = System.currentTimeMillis();

	
	public Enemy(final boolean active) {
		if (active) {
			GameThread.markTeleporterImages();
		}
		this.active = active;
	}
	
    public final void updateTarget()
    {
        // Entering range only starts the timer; the jump happens on a later call, once more than
        // fireDelay ms have passed while still in range.
        if(Medved.len((GameThread.player.posX + Player2.halfWidth) - tileX * 32, GameThread.player.posY - tileY * 32) < 1200)
        {
            if(!inRange)
            {
                inRange = true;
                firstSeenTime = GameThread.now;
                return;
            }
            if(GameThread.now - firstSeenTime > fireDelay)
            {
                GameThread.player.setPosition(targetTileX * 32, targetTileY * 32);
                hasFired = true;
                return;
            }
        } else
        {
            inRange = false;
            return;
        }
    }
	
    // анимация туда-обратно по кадрам 0..3, кадр 6 не рисуется
    public final void drawSprite(final Graphics g, final int x, final int y)
    {
        // Frames run in 100 ms steps over a 7-step cycle; at 450 ms, step 4 becomes image 128 + 3.
        int _frame = (int)((GameThread.now - spawnTime) / 100L) % 7;
        if(_frame == 6)
            return;
        if(_frame > 3)
            _frame = 7 - _frame;
        g.drawImage(GameThread.images[128 + _frame], tileX * 32 + x, tileY * 32 + y, Graphics.HCENTER|Graphics.VCENTER);
    }
	
	
}
