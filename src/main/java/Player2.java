/*
 * Keeps one body's position, energy, facing and animation state, and runs its movement, tile
 * collision and drawing each frame, reading and writing shared fields in GameThread and
 * MenuCanvas.world. update is meant to run every tick. In mode 3 it moves the body with held keys
 * and animates up to four obstacles tied to it. In other modes it ends timed actions, applies
 * gravity through adjustVertical and moves the body sideways through the slide and step helpers.
 * updateAction starts timed actions by setting state, actionType and stateStart, and draw picks
 * images from those fields; some draw helpers call attackNearby or interactNearby partway through
 * a sequence. Many fields are static, so every instance shares them.
 */
import javax.microedition.lcdui.Graphics;

public final class Player2
{
	/**
	 * jump subtracts this from velocityY in game mode 1 and jumpSpeedSlow in every other
	 * mode.
	 */
	public static int jumpSpeedFast=9;
	public static int jumpSpeedSlow=11;
	/**
	 * Action state read by update and draw: 0 is idle, 1 and 2 spawn actor 33 or 34 after a delay,
	 * and 3 runs the timed action selected by actionType.
	 */
	public static int state;
	/**
	 * Set whenever an action starts. It is cleared when the one-shot spawn of states 1 and 2
	 * fires, and it must still be true for state 3 actions to return to 0.
	 */
	public static boolean actionArmed;
	/**
	 * Start time of the current action. Some helpers compare it with GameThread.now and others
	 * with System.currentTimeMillis to pick frames and timeouts.
	 */
	public static long stateStart;
	/**
	 * Starts at 0 and moves in steps of 3, so liftUp and dropDown keep it between -129 and 96.
	 */
	public static int liftOffset;
	/**
	 * Vertical image offsets for the eight drawAttack1 frames.
	 */
	public static final int[] bobOffsets={0,-3,-6,-14,-20,-10,-5,0};
	public int posX;
	public int posY;
	/**
	 * Added to the x of every sprite drawn, so all images sit 5 px to the left.
	 */
	public int drawOffsetX;
	/**
	 * Sideways momentum, whose sign gives the direction. update slides by it only while airborne,
	 * landing zeroes it, and draw uses its sign to choose the airborne frames.
	 */
	public int sideSpeed;
	/**
	 * Vertical velocity in pixels per tick, where negative means upward. adjustVertical adds 1
	 * every other tick as gravity.
	 */
	public int velocityY;
	public static int width;
	public static int height;
	public static int halfWidth;
	/**
	 * Health shown by drawHealthBar; addEnergy caps it at 5.
	 */
	public int energy;
	public int score;
	/**
	 * Pose: 1 grounded (set on landing), 2 rising (set by jump), 3 falling, and 4 set by
	 * crouch in mode 1 and cleared by the next move key.
	 */
	public int animState;
	/**
	 * Set when becomeInvisible takes a type-92 actor. While it is set, jumps, stung and
	 * pricked do nothing, and draw adds the marker image.
	 */
	public boolean invisible;
	public boolean isStuck;
	/**
	 * Facing: 1 is left and 2 is right. A key pressed against the facing only turns the body, and
	 * this value also decides which side spawned actors appear on.
	 */
	public int facing;
	/**
	 * Fixed at construction, so the idle and airborne loops follow wall-clock time rather than
	 * state changes.
	 */
	private long animStartTime=System.currentTimeMillis();
	/**
	 * Cleared when an action starts and set by attackNearby or interactNearby, so the draw helpers
	 * trigger those calls once per action.
	 */
	public boolean actionDone;
	/**
	 * Shared cooldown: hitByBullet, hitByShot, stung and pricked each act at most once per 1000 ms,
	 * and any one of them delays the others.
	 */
	public long nextActionTime;
	public int actionType;
	/**
	 * While this is non-null, jumps are refused, update keeps posX inside its 10*width pixel span,
	 * and the action calls mark it dying instead of hitting monsters.
	 */
	public Monster cage;
	/**
	 * Number of live obstacle slots, 0 to 4. Only the first activeCount entries are moved,
	 * measured or drawn.
	 */
	public int activeCount;
	/**
	 * Per-obstacle arrays of length 4. obstacleX is in the same x space as posX, obstacleY is
	 * relative to the body's feet (posY+height), and baseOffsetX/Y give the point on the body each
	 * line is drawn from.
	 */
	public int[] obstacleX;
	public int[] obstacleY;
	public int[] baseOffsetX;
	public int[] baseOffsetY;
	/**
	 * Image index offset from 69 for each obstacle.
	 */
	public int[] obstacleFrame;
	/**
	 * Sideways speed per update; it is set to 0 once its timer reaches zero.
	 */
	public int[] obstacleVx;
	public int[] obstacleTimer;
	/**
	 * Bounce phase running from 0 to 2*bounceOffsets.length-1; drawObstacles folds it back into a
	 * table index.
	 */
	public int[] obstaclePhase;
	/**
	 * Extent of the live obstacles' x values, recomputed by updateObstacles. isOffLeft and
	 * isOffRight test posX against it.
	 */
	public int minX;
	public int maxX;
	/**
	 * Frame index last drawn. drawAttack2 and drawAttack3 compare against it so posX advances
	 * once per frame change rather than once per repaint.
	 */
	public static int lastFrameIndex;
	/**
	 * Durations in ms after which update ends actionType 2 (timeoutA) and actionType 3 (timeoutB).
	 */
	public static int timeoutA=600;
	public static int timeoutB=600;
	public static final int[] frameSeqA={0,2,3,1,3,2,0,0};
	/**
	 * Frame lengths for drawHeavyAttack, 2800 ms in total. update ends action 4 at 1800 ms, which is
	 * where the last 1000 ms entry begins.
	 */
	public static final int[] frameDurationsA={100,200,300,300,300,300,300,1000};
	public static boolean dodgeHeld;
	public static final int[] frameSeqB={0,1,2,3,0};
	/**
	 * Frame lengths for drawDodge, 900 ms in total, with the per-frame image offsets listed
	 * below.
	 */
	public static final int[] frameDurationsB={400,150,150,100,100};
	public static final int[] frameOffsetXB={-10,-20,-25,-30,0};
	public static final int[] frameOffsetYB={-10,-10,-10,0,0};
	public static boolean hitFromAboveActive;
	/**
	 * Ten 200 ms frames, then 100 ms, for drawHitFromAbove; the trailing 0 lies beyond the index
	 * cap of 10.
	 */
	public static final int[] frameDurationsC=new int[]{200,200,200,200,200,200,200,200,200,200,100,0};
	/**
	 * Target that drawHitFromAbove and drawHitFromBelow set to type 15; the constructor clears it.
	 */
	public static Monster grabbed;
	public static boolean hitFromBelowActive;
	public static final int[] frameDurationsD=new int[]{150,150,150,150,200,200,100,0};
	public static final int[] frameOffsetXD=new int[]{-10,-20,-30,-40,-45,-45,0};
	public static final int[] frameOffsetYD=new int[]{0,0,0,0,5,5,0};
	public static String[] statusNames={"МЕДВЕД","ПАДОНАГ","КРАСАФЧЕГ","АФФТАР ЖЖОШ"};
	/**
	 * When set, draw shows only a two-frame 300 ms loop and skips every other pose.
	 */
	public static boolean dancing;
	/**
	 * Sideways window around each obstacle's anchor. updateObstacles steers an idle obstacle back
	 * once it strays outside this window.
	 */
	public static int obstacleMinDx=-20;
	public static int obstacleMaxDx=+20;
	/**
	 * Sideways offset of the foot probe in stepLeft and stepRight. It is never assigned, so it
	 * stays 0.
	 */
	private static int xShift;
	/**
	 * Places the body at (20,70) with the camera y following it, faces it right with full energy,
	 * and allocates four obstacle slots; activeCount stays 0 until initObstacles runs.
	 */
	public Player2()
	{
		GameThread.cameraY=posY=70;
		posX=20;
		initSize();
		drawOffsetX=-5;
		energy=5;
		// halfWidth is derived from width, so initSize must run before this line.
		halfWidth=width/2;
		facing=2;
		obstacleX=new int[4];
		obstacleY=new int[4];
		baseOffsetX=new int[4];
		baseOffsetY=new int[4];
		obstacleFrame=new int[4];
		obstacleVx=new int[4];
		obstacleTimer=new int[4];
		obstaclePhase=new int[4];
		grabbed=null;
	}
	public final void initSize()
	{
		height=60;
		width=32;
	}
	/**
	 * Only in HUD mode 1 and not on level 15, draws a black 84x10 frame and a red bar 80*energy/5
	 * px wide; for example, energy 3 gives a 48 px bar.
	 */
	public final void drawHealthBar(Graphics g)
	{
		if (GameThread.transitionState==1)
			if (GameThread.level!=15)
			{
				g.setColor(0,0,0);
				g.fillRect(2,2,84,10);
				g.setColor(255,0,0);
				int x=80*energy/5;
				g.fillRect(4,4,x,6);
			}
	}
	/**
	 * Seeds all four obstacles: two anchors 5 px in from the left side and two 10 px in from the
	 * right, each placed with a random jitter around its anchor and given a random speed, timer,
	 * image and bounce phase.
	 */
	public final void initObstacles()
	{
		baseOffsetX[0]=5;
		baseOffsetX[1]=5;
		baseOffsetX[2]=width-10;
		baseOffsetX[3]=width-10;
		for (int i=0; i<4; i++)
			baseOffsetY[i]=-height-3;
		for (int i=0; i<4; i++)
		{
			obstacleX[i]=baseOffsetX[i]+Medved.nextInt()%32-16+posX;
			obstacleY[i]=baseOffsetY[i]+Medved.nextInt()%32-32-32;
			obstacleVx[i]=1-Medved.nextInt()%2;
			obstacleTimer[i]=Medved.nextInt()%10+1;
			obstacleFrame[i]=0;
			obstacleFrame[i]=Medved.nextInt()%3;
			obstaclePhase[i]=Medved.nextInt()%Medved.Menu.bounceOffsets.length;
		}
		// updateObstacles and drawObstacles only handle slots below activeCount, so this call must
		// come first.
		activeCount=4;
	}
	/**
	 * Works in three passes: find the x extent, re-steer obstacles that have strayed, then move
	 * each obstacle, count its timer down and now and then advance its bounce phase.
	 */
	public final void updateObstacles()
	{
		maxX=0;
		// The first obstacle overwrites both start values; with no obstacles they stay at 0 and
		// 100000, so isOffLeft and isOffRight both return false.
		minX=100000;
		for (int i=0; i<activeCount; i++)
		{
			if (obstacleX[i]>maxX)
				maxX=obstacleX[i];
			if (obstacleX[i]<minX)
				minX=obstacleX[i];
		}
		for (int i=0; i<activeCount; i++)
		{
			// An obstacle is re-steered only after its timer has gone negative. With posX 20 and
			// anchor 5, one left of x 5 gets speed 1 or 2 to the right and a new timer of 3 to 6.
			if (obstacleTimer[i]<0)
				if (obstacleX[i]<obstacleMinDx+baseOffsetX[i]+posX)
				{
					obstacleVx[i]=Medved.nextInt()%2+1;
					obstacleTimer[i]=Medved.nextInt()%4+3;
				}
			if (obstacleTimer[i]<0)
				if (obstacleX[i]>obstacleMaxDx+baseOffsetX[i]+posX)
				{
					obstacleVx[i]=-Medved.nextInt()%2-1;
					obstacleTimer[i]=Medved.nextInt()%4+3;
				}
		}
		for (int i=0; i<activeCount; i++)
		{
			obstacleX[i]=obstacleX[i]+obstacleVx[i];
			obstacleTimer[i]=obstacleTimer[i]-1;
			if (Medved.nextInt()%5==0)
				obstaclePhase[i]=(obstaclePhase[i]+1)%(2*Medved.Menu.bounceOffsets.length);
			// Speed drops to 0 as the timer runs out, so obstacles move in bursts with a tick of
			// rest before they are re-steered.
			if (obstacleTimer[i]<=0)
				obstacleVx[i]=0;
		}
	}
	/**
	 * In a cage this only marks the cage dying. Otherwise actionDone is set before the
	 * search, so a draw helper calls this once even when nothing is hit, and the first monster to
	 * the right of the body's centre that passes both 80 px tests takes damage.
	 */
	public final void attackNearby()
	{
		if (cage!=null)
		{
			cage.isDead=true;
			return;
		}
		actionDone=true;
		for (int i=0; i<GameThread.monsterCount; i++)
		{
			if (GameThread.monsters[i].posX>posX+width/2)
			{
				if (Medved.abs(GameThread.monsters[i].posX+GameThread.monsters[i].enemyWidth/2)-(posX+width/2)<80)
				{
					if (Medved.abs(GameThread.monsters[i].posY-GameThread.monsters[i].enemyHeight/2-(posY+height/2))<80)
					{
						GameThread.monsters[i].takeDamage();
						return;
					}
				}
			}
		}
	}
	/**
	 * Uses the same search as attackNearby, but the first monster in range ends the search, and
	 * only a type 1 monster is affected, through takeHeavyDamage.
	 */
	public final void interactNearby()
	{
		if (cage!=null)
		{
			cage.isDead=true;
			return;
		}
		actionDone=true;
		for (int i=0; i<GameThread.monsterCount; i++)
		{
			if (GameThread.monsters[i].posX>posX+width/2)
			{
				if (Medved.abs(GameThread.monsters[i].posX+GameThread.monsters[i].enemyWidth/2)-(posX+width/2)<80)
				{
					if (Medved.abs(GameThread.monsters[i].posY-GameThread.monsters[i].enemyHeight/2-(posY+height/2))<80)
					{
						if (GameThread.monsters[i].enemyType==1)
							GameThread.monsters[i].takeHeavyDamage();
						return;
					}
				}
			}
		}
	}
	/**
	 * Energy ends at 5, and any excess is turned into coins at 20 each; for example, energy 4 plus
	 * 3 is 2 over the cap and adds 40 coins.
	 */
	public final void addEnergy(int amount)
	{
		energy+=amount;
		if (energy>5)
			GameThread.coins+=(energy-5)*20;
		energy=5;
	}
	public final void subtractEnergy(int amount)
	{
		energy-=amount;
	}
	public final void takeDamage()
	{
		energy--;
		MenuCanvas.world.showShout("Ooo SHIT!");
	}
	/**
	 * Moves the body and centres a 240x320 camera on it; for example, x 100 with halfWidth 16
	 * gives cameraX -4, and y 200 gives cameraY 40.
	 */
	public final void setPosition(int x, int y)
	{
		posX=x;
		posY=y;
		GameThread.cameraX=posX+halfWidth-240/2;
		GameThread.cameraY=posY-320/2;
	}
	/**
	 * Switches to the grounded pose and takes every type-92 actor within 32 px on both axes,
	 * setting invisible. updateAction later puts an actor of that type back at the body.
	 */
	public final void becomeInvisible()
	{
		animState=1;
		for (int i=0; i<GameThread.actorCount; i++)
		{
			Actor a=GameThread.actors[i];
			if (a.type!=92)
				continue;
			if (Medved.abs(posY-(a.posY-10))<32 && Medved.abs(posX-a.posX)<32)
			{
				invisible=true;
				a.remove=true;
				MenuCanvas.world.showShout("Хм.. Теперь я невидим");
			}
		}
	}
	/**
	 * posY moves with liftOffset, so each tilt step also moves the body 3 px.
	 */
	public final void liftUp()
	{
		if (liftOffset>-128)
		{
			liftOffset-=3;
			posY-=3;
		}
	}
	public final void dropDown()
	{
		if (liftOffset<96)
		{
			liftOffset+=3;
			posY+=3;
		}
	}
	/**
	 * Draws image 92 near the feet; anchor 36 is BOTTOM|LEFT in MIDP Graphics.
	 */
	public final void drawMarker(Graphics g, int x, int y)
	{
		g.drawImage(GameThread.images[92],x-12,y-5+height,36);
	}
	/**
	 * Eight 80 ms frames make 640 ms, the time update allows actionType 1. Frame pairs share
	 * images 50 to 52; frames 6 and 7 use image 45 (50-5) and fire attackNearby once.
	 */
	public final void drawAttack1(Graphics g, int x, int y)
	{
		int animIndex=(int)((GameThread.now-stateStart)/80)%8;
		int animIndex2=animIndex/2;
		int bobOffset=bobOffsets[animIndex];
		if (animIndex>=6)
		{
			animIndex2=-5;
			if (!actionDone)
			{
				attackNearby();
			}
		}
		g.drawImage(GameThread.images[50+animIndex2],x+drawOffsetX,y+height+bobOffset,36);
	}
	/**
	 * Two 300 ms frames: each frame change moves posX 5 px to the right, and the second frame
	 * fires attackNearby once.
	 */
	public final void drawAttack2(Graphics g, int x, int y)
	{
		int animIndex=(int)((GameThread.now-stateStart)/300)%2;
		if (lastFrameIndex!=animIndex)
		{
			posX+=5;
		}
		if (animIndex==1 && !actionDone)
		{
			attackNearby();
		}
		g.drawImage(GameThread.images[103+animIndex],x+drawOffsetX,y+height,36);
		lastFrameIndex=animIndex;
	}
	/**
	 * Same as drawAttack2, but with images 105 and 106 and a 2 px step per frame change.
	 */
	public final void drawAttack3(Graphics g, int x, int y)
	{
		int animTime=(int)((GameThread.now-stateStart)/300)%2;
		if (lastFrameIndex!=animTime)
		{
			posX+=2;
		}
		if (animTime==1)
			if (!actionDone)
			{
				attackNearby();
			}
		g.drawImage(GameThread.images[105+animTime],x+drawOffsetX,y+height,36);
		lastFrameIndex=animTime;
	}
	/**
	 * Finds the frame by subtracting each duration until the rest fits. For example, 450 ms leaves
	 * 150 after removing 100 and 200, so the index is 2 and the image is 138+frameSeqA[2]=141.
	 * interactNearby fires once when frame 4 is reached at 900 ms.
	 */
	public final void drawHeavyAttack(Graphics g, int x, int y)
	{
		int animTime=(int)(GameThread.now-stateStart);
		int animIndex=0;
		while (animTime>frameDurationsA[animIndex])
		{
			animTime-=frameDurationsA[animIndex];
			animIndex++;
		}
		if (animIndex==4)
			if (!actionDone)
			{
				interactNearby();
			}
		g.drawImage(GameThread.images[138+frameSeqA[animIndex]],x+drawOffsetX,y+height,36);
		lastFrameIndex=animIndex;
	}
	/**
	 * While dodgeHeld is set, the first frame is held. Otherwise frames advance with elapsed
	 * time, each shifted by its own offset, and nothing is drawn after 800 ms.
	 */
	public final void drawDodge(Graphics g, int x, int y)
	{
		int animTime=(int)(System.currentTimeMillis()-stateStart);
		if (dodgeHeld)
		{
			animTime=0;
		}
		else if (animTime>800)
			return;
		int animIndex=0;
		while (animTime>frameDurationsB[animIndex] && animIndex<5)
		{
			animTime-=frameDurationsB[animIndex];
			animIndex++;
		}
		if (animIndex==5)
			return;
		g.drawImage(GameThread.images[143+frameSeqB[animIndex]],x+drawOffsetX+frameOffsetXB[animIndex],y+height+frameOffsetYB[animIndex],36);
		lastFrameIndex=animIndex;
	}
	/**
	 * Shows images 149 to 159, advancing every 200 ms and capped at index 10. Reaching frame 1
	 * sets grabbed.type, so grabbed must be set before action 7 starts. hitFromAboveActive is
	 * cleared after 1800 ms.
	 */
	public final void drawHitFromAbove(Graphics g, int x, int y)
	{
		int animTime=(int)(System.currentTimeMillis()-stateStart);
		if (animTime>1800)
		{
			hitFromAboveActive=false;
		}
		int animIndex=0;
		while (animTime>frameDurationsC[animIndex] && animIndex<10)
		{
			animTime-=frameDurationsC[animIndex];
			animIndex++;
		}
		if (animIndex==1)
			grabbed.enemyType=15;
		g.drawImage(GameThread.images[animIndex+149],x+drawOffsetX,y+height,36);
		lastFrameIndex=animIndex;
	}
	/**
	 * Shows images 160 to 166 with per-frame offsets, capped at index 6. Throughout the first 150
	 * ms it sets grabbed.type to 15, so grabbed must be set first. hitFromBelowActive is
	 * cleared after 1000 ms.
	 */
	public final void drawHitFromBelow(Graphics g, int x, int y)
	{
		int timeInFrame=(int)(System.currentTimeMillis()-stateStart);
		if (timeInFrame>((1000)))
		{
			hitFromBelowActive=false;
		}
		int frameIndex=0;
		while (timeInFrame>frameDurationsD[frameIndex] && frameIndex<6)
		{
			timeInFrame-=frameDurationsD[frameIndex];
			frameIndex++;
		}
		if (frameIndex==0)
			grabbed.enemyType=15;
		g.drawImage(GameThread.images[frameIndex+160],x+drawOffsetX+frameOffsetXD[frameIndex],y+height+frameOffsetYD[frameIndex],36);
		lastFrameIndex=frameIndex;
	}
	/**
	 * Draws the first pose that applies: the dizzy loop, states 1 and 2, the timed action for
	 * state 3, animState 4, 2 and 3, airborne frames chosen by the sign of sideSpeed, and
	 * finally the idle loop. Sprites are anchored at y+height, so y is the top of the body.
	 */
	public final void draw(Graphics g, int x, int y)
	{
		drawHealthBar(g);
		if (dancing)
		{
			int virtualElapsed=(int)((System.currentTimeMillis()-animStartTime)/300);
			int frameIndex=virtualElapsed%2;
			g.drawImage(GameThread.images[frameIndex+147],x+drawOffsetX,y+height,36);
			return;
		}
		if (state==1 || state==2)
		{
			// Facing left gives image 38, and facing right gives image 37.
			g.drawImage(GameThread.images[39-facing],x+drawOffsetX,y+height,36);
			return;
		}
		if (state==3)
		{
			if (actionType==1)
				drawAttack1(g,x,y);
			if (actionType==2)
				drawAttack2(g,x,y);
			if (actionType==3)
				drawAttack3(g,x,y);
			if (actionType==4)
				drawHeavyAttack(g,x,y);
			if (actionType==5)
				drawDodge(g,x,y);
			if (actionType==7)
				drawHitFromAbove(g,x,y);
			if (actionType==6)
				drawHitFromBelow(g,x,y);
			return;
		}
		if (animState==4)
		{
			g.drawImage(GameThread.images[39],x+drawOffsetX,y+height,36);
			if (invisible)
			{
				drawMarker(g,x,y+5);
			}
			return;
		}
		if (animState==2)
		{
			g.drawImage(GameThread.images[39+facing],x+drawOffsetX,y+height,36);
			return;
		}
		if (animState==3)
		{
			g.drawImage(GameThread.images[41+facing],x+drawOffsetX,y+height,36);
			if (invisible)
			{
				drawMarker(g,x,y);
			}
			return;
		}
		if (sideSpeed>0 && !isStuck)
		{
			// An index of 3 is folded to 1, giving a 0,1,2,1 ping-pong at 300 ms per frame.
			int index=(int)((System.currentTimeMillis()-animStartTime)/300)%4;
			if (index==3) index=1;
			g.drawImage(GameThread.images[44+index],x+drawOffsetX,y+height,36);
			if (invisible)
			{
				drawMarker(g,x,y);
			}
			return;
		}
		if (sideSpeed< 0 && !isStuck)
		{
			int index=(int)((System.currentTimeMillis()-animStartTime)/300)%4;
			if (index==3) index=1;
			g.drawImage(GameThread.images[47+index],x+drawOffsetX,y+height,36);
			if (invisible)
			{
				drawMarker(g,x,y);
			}
			return;
		}
		// Five 300 ms steps: image 102 for the first two and image 36 for the rest. Underground,
		// steps 2 to 4 add images 121 to 123, and the first of these is placed 16 px right with
		// its bottom 16 px below the top.
		int index=(int)((System.currentTimeMillis()-animStartTime)/300)%5;
		if (index<2)
		{
			g.drawImage(GameThread.images[102],x+drawOffsetX,y+height,36);
		}
		else
		{
			g.drawImage(GameThread.images[36]    ,x+drawOffsetX,y+height,36);
		}
		if (MenuCanvas.world.isUnderground())
			if (index>1)
			{
				int j=121+index-2;
				if (index==2)
					g.drawImage(GameThread.images[j] ,x+drawOffsetX+16,y+16,36);
				else
					g.drawImage(GameThread.images[j] ,x+drawOffsetX,y+height,36);
			}
		if (invisible)
		{
			drawMarker(g,x,y);
		}
	}
	/**
	 * Costs one energy, stops sideways momentum, releases both direction keys and plays sound 11.
	 */
	public final void caughtInTrap()
	{
		energy--;
		sideSpeed=0;
		GameThread.leftHeld=false;
		GameThread.rightHeld=false;
		Medved.PlaySound(Medved.SOUND_KAPKAN);
	}
	/**
	 * For each live obstacle, draws a black line from its anchor on the body to the obstacle and
	 * then its image (anchor 33, BOTTOM|HCENTER); the body is drawn last. The phase is folded into
	 * the table length, and phases past the midpoint also shift sideways.
	 */
	public final void drawObstacles(Graphics g, int x, int y)
	{
		g.setColor(0,0,0);
		for (int i=0; i<activeCount; i++)
		{
			int bounce=0;
			int animIndex=obstaclePhase[i];
			if (animIndex>=Medved.Menu.bounceOffsets.length)
			{
				animIndex-=Medved.Menu.bounceOffsets.length;
				bounce=animIndex;
				if (bounce>Medved.Menu.bounceOffsets.length/2)
					bounce=Medved.Menu.bounceOffsets.length-bounce;
			}
			else
			{
				if (animIndex>Medved.Menu.bounceOffsets.length/2)
					bounce=Medved.Menu.bounceOffsets.length-animIndex;
			}
			// For example, with a 12-entry table, phase 20 folds to index 8; 8 is past the
			// midpoint of 6, so the shift is (12-8)/3 = 1 px.
			bounce/=3;
			g.drawLine(x+posX+drawOffsetX+baseOffsetX[i],y+posY+height+baseOffsetY[i],x+drawOffsetX+obstacleX[i]+bounce,y+posY+height+obstacleY[i]+Medved.Menu.bounceOffsets[animIndex]/3);
			g.drawImage(GameThread.images[obstacleFrame[i]+69],x+drawOffsetX+obstacleX[i]+bounce,y+posY+height+obstacleY[i]+Medved.Menu.bounceOffsets[animIndex]/3,33);
		}
		g.drawImage(GameThread.images[39-facing],x+drawOffsetX+posX,y+posY+height,36);
	}
	/**
	 * Draws the 0,1,2,1 loop at a fixed screen spot: y is 200+height+10 (270 with height 60) when
	 * images[0] is loaded, and 210 otherwise.
	 */
	public final void drawIdle(Graphics g)
	{
		int virtualElapsed=(int)((System.currentTimeMillis()-animStartTime)/300);
		int frameIndex=virtualElapsed%4;
		if (frameIndex==3) frameIndex=1;
		if (GameThread.images[0]!=null)
		{
			g.drawImage(GameThread.images[44+frameIndex],10,+200+height+10,36);
		}
		else
		{
			g.drawImage(GameThread.images[44+frameIndex],10,210,36);
		}
	}
	/**
	 * In mode 3 this raises the body by 2 px every third tick, applies held keys and moves the
	 * obstacles, with no gravity. In other modes it ends elapsed timed actions, fires the delayed
	 * spawns of states 1 and 2, keeps the body inside its cage, and applies gravity.
	 * Momentum moves the body only in the air; held keys move it only on the ground.
	 */
	public final void update()
	{
		if (GameThread.gameMode==3)
		{
			if (GameThread.tickCount%3==0)
			{
				GameThread.player.posY-=2;
			}
			if (GameThread.leftHeld)
			{
				moveLeft();
			}
			if (GameThread.rightHeld)
			{
				moveRight();
			}
			if (GameThread.upHeld)
			{
				liftUp();
			}
			if (GameThread.downHeld)
			{
				dropDown();
			}
			updateObstacles();
			return;
		}
		// Each timed action returns to state 0 once its duration has passed, but only while
		// actionArmed is still true.
		if (GameThread.gameMode==1 && state==3)
		{
			if (actionType==1)
				if (GameThread.now-stateStart>640)
					if (actionArmed)
						state=0;
			if (actionType==4)
				if (GameThread.now-stateStart>1800)
					if (actionArmed)
						state=0;
			if (actionType==3)
				if (GameThread.now-stateStart>timeoutB)
					if (actionArmed)
						state=0;
			if (actionType==2)
				if (GameThread.now-stateStart>timeoutA)
					if (actionArmed)
						state=0;
			if (actionType==5)
				if (GameThread.now-stateStart>(400+400))
					if (actionArmed)
					{
						state=0;
						actionType=-1;
						posX-=50;
						dodgeHeld=false;
					}
			if (actionType==7)
				if (GameThread.now-stateStart>1800)
					if (actionArmed)
					{
						state=0;
						actionType=-1;
						hitFromAboveActive=false;
					}
			if (actionType==6)
				if (GameThread.now-stateStart>((1000)))
					if (actionArmed)
					{
						state=0;
						actionType=-1;
						hitFromBelowActive=false;
					}
		}
		// State 1 runs in every mode: it spawns actor 33 once after 200 ms on the facing side and
		// ends after 600 ms.
		if (state==1)
		{
			if (GameThread.now-stateStart>200 && actionArmed)
			{
				actionArmed=false;
				if (facing==1)
					MenuCanvas.world.addActor(33,posX-GameThread.images[33].getWidth()/2,posY+10,false);
				else
					MenuCanvas.world.addActor(33,posX+GameThread.images[33].getWidth()/2,posY+10,false);
			}
			if (GameThread.now-stateStart>600)
				state=0;
		}
		// In mode 1, state 2 spawns actor 34 once after 100 ms and returns to idle straight away.
		if (GameThread.gameMode==1)
			if (state==2)
				if (GameThread.now-stateStart>100 && actionArmed)
				{
					actionArmed=false;
					if (facing==1)
						MenuCanvas.world.addActor(34,posX-GameThread.images[34].getWidth()/2,posY+5,false);
					else
						MenuCanvas.world.addActor(34,posX+GameThread.images[34].getWidth()/2,posY+5,false);
					state=0;
				}
		if (GameThread.gameMode==1)
			if (cage!=null)
			{
				// Keeps the body inside the cage's span, which is taken as 10*width pixels
				// from its x.
				if (posX<cage.posX)
					posX=cage.posX;
				if (posX+width>cage.posX+10*cage.enemyWidth)
					posX=cage.posX+10*cage.enemyWidth-width;
			}
		if (GameThread.gameMode==2)
		{
			// When a rise ends at velocity 0 it becomes a fall of 1, and animState then follows
			// the sign of velocityY.
			int prevVelY=velocityY;
			adjustVertical();
			if (prevVelY<0 && velocityY==0)
				velocityY=1;
			if (velocityY>0)
			{
				animState=3;
			}
			if (velocityY<0)
			{
				animState=2;
			}
			return;
		}
		if (GameThread.gameMode==3)
		{
			return;
		}
		int prevVelY=velocityY;
		adjustVertical();
		if (prevVelY<0 && velocityY==0)
			velocityY=1;
		if (velocityY>0)
		{
			animState=3;
		}
		if (velocityY<0)
		{
			animState=2;
		}
		// In the air the body keeps sliding by its momentum. On the ground momentum is dropped and
		// only held keys move it.
		if (velocityY!=0)
		{
			if (sideSpeed>0)
			{
				slideRight(sideSpeed);
			}
			if (sideSpeed<0)
			{
				slideLeft(-sideSpeed);
			}
		}
		else
		{
			sideSpeed=0;
			if (GameThread.leftHeld)
			{
				moveLeft();
			}
			if (GameThread.rightHeld)
			{
				moveRight();
			}
		}
	}
	// Applies gravity and resolves vertical collisions with the tile map.
	private void adjustVertical()
	{
		// During actionType 5 the body neither falls nor lands.
		if (actionType==5)
			return;
		// A body above the map top is put back at y 1 and set falling.
		if (posY<0)
		{
			posY=1;
			velocityY=1;
		}
		// If a tile of kind above 1 lies one step below the feet, a falling velocity is lowered by
		// 1 and the check repeats. This continues until the probe is clear or velocity reaches 0,
		// which stops the fall.
		if (GameThread.tileKind(posX+halfWidth,posY+height+velocityY)>1)
		{
			if (velocityY>0)
			{
				velocityY--;
				if (velocityY==0)
				{
					sideSpeed=0;
					return;
				}
				adjustVertical();
				return;
			}
		}
		// The body stands when a kind 1 tile lies under either foot corner, 3 px in from each
		// side. Rising, or a tile of kind above 1 within 12 px below the centre, overrides this.
		if (!(GameThread.tileKind(posX+3,posY+height)==1 || GameThread.tileKind(posX+width-3,posY+height)==1) || velocityY<0 || GameThread.tileKind(posX+halfWidth,posY+height+12)>1)
		{
			// Feet resting on a tile of kind above 1 end the fall.
			if (GameThread.tileKind(posX+halfWidth,posY+height)>1 && velocityY>=0)
			{
				velocityY=0;
				if (animState!=4)
					animState=1;
				sideSpeed=0;
				return;
			}
			// If the next step is clear, gravity adds 1 every other tick and posY moves; if it is
			// not, velocity is lowered by 1 and the check repeats.
			if (!(GameThread.tileKind(posX+3,posY+height+velocityY)==1 || GameThread.tileKind(posX+width-3,posY+height+velocityY)==1) || velocityY<=0 || GameThread.tileKind(posX+halfWidth,posY+height+12)>1)
			{
				if (GameThread.tickCount%2==0)
					velocityY++;
				// In mode 1, a non-empty tile 20 px below the top during a rise of at most 5, or
				// at zero velocity, stops vertical motion and halves momentum.
				if (GameThread.gameMode==1)
					if (GameThread.tileKind(posX+halfWidth,posY+velocityY+20)!=0)
						if (velocityY>= -5 && velocityY<=0)
						{
							velocityY=0;
							sideSpeed/=2;
							return;
						}
				posY+=velocityY;
				return;
			}
			velocityY--;
			adjustVertical();
			return;
		}
		// Landed on kind 1 ground: both velocities stop, and the pose becomes grounded unless
		// animState is 4.
		velocityY=0;
		if (animState!=4)
			animState=1;
		sideSpeed=0;
	}
	/**
	 * False once posX is more than 40 px left of the leftmost obstacle; moveLeft in mode 3 then
	 * refuses to step.
	 */
	public final boolean isOffLeft()
	{
		return posX>=minX-40;
	}
	/**
	 * False once the right edge is more than 40 px past the rightmost obstacle; moveRight in mode
	 * 3 then refuses to step.
	 */
	public final boolean isOffRight()
	{
		return posX+width<=maxX+40;
	}
	/**
	 * Called for a held key. Clearing animState 4 or turning to face left uses up the press, and
	 * nothing happens within 100 ms of lastLeftPress. Otherwise momentum becomes -1 and stepLeft
	 * tries a 3 px step; when the body is stuck, the key is released instead.
	 */
	public final void moveLeft()
	{
		if (animState==4)
		{
			animState=1;
			return;
		}
		if (facing==2)
		{
			facing=1;
			return;
		}
		if (GameThread.now-GameThread.lastLeftPress<100)
			return;
		sideSpeed=-1;
		if (GameThread.gameMode==3)
			if (!isOffLeft())
				return;
		if (isStuck)
		{
			GameThread.leftHeld=false;
			return;
		}
		stepLeft(3);
	}
	/**
	 * Mirror of moveLeft, turning to face right and using lastRightPress.
	 */
	public final void moveRight()
	{
		if (animState==4)
		{
			animState=1;
			return;
		}
		if (facing==1)
		{
			facing=2;
			return;
		}
		if (GameThread.now-GameThread.lastRightPress<100)
			return;
		sideSpeed=1;
		if (GameThread.gameMode==3)
			if (!isOffRight())
				return;
		if (isStuck)
		{
			GameThread.rightHeld=false;
			return;
		}
		stepRight(3);
	}
	/**
	 * Moves the full distance when the new left edge is clear both 3 px below the top and 12 px
	 * above the feet; otherwise it hands distance-1 to stepLeft.
	 */
	private void slideLeft(int distance)
	{
		if (distance==0)
			return;
		if (GameThread.tileKind(posX-distance,posY+3)==0)
			if (GameThread.tileKind(posX-distance,posY+height-12)==0)
			{
				posX-=distance;
				return;
			}
		stepLeft(distance-1);
		return;
	}
	/**
	 * Moves the full distance when the new right edge is clear at the same two heights as in
	 * slideLeft.
	 */
	private void slideRight(int distance)
	{
		if (distance==0)
			return;
		if (GameThread.tileKind(posX+distance+width,posY+3)==0)
			if (GameThread.tileKind(posX+distance+width,posY+height-12)==0)
			{
				posX+=distance;
				return;
			}
		stepRight(distance-1);
		return;
	}
	/**
	 * Tries the given distance, then one less each time, until the new left edge is clear at two
	 * heights; for example, 3 blocked but 2 clear moves 2, so a wall stops the body flush.
	 */
	private void stepLeft(int distance)
	{
		if (distance==0)
			return;
		if (GameThread.tileKind(posX-distance,posY+3)==0)
			if (GameThread.tileKind(posX-distance,posY+height-18)==0)
			{
				posX-=distance;
				// When ground lies within 4 px below the feet, the body is raised 5 px and lowered
				// until its feet touch a tile, so it climbs or drops small steps.
				if (GameThread.tileKind(posX+halfWidth-xShift,posY+height+4)!=0)
				{
					posY-=5;
					while (GameThread.tileKind(posX+halfWidth-xShift,posY+height)==0)
					{
						posY++;
					}
				}
				return;
			}
		stepLeft(distance-1);
		return;
	}
	/**
	 * Mirror of stepLeft, probing the right edge; its upper probe is 28 px above the feet.
	 */
	private void stepRight(int distance)
	{
		if (distance==0)
			return;
		if (GameThread.tileKind(posX+distance+width,posY+3)==0)
			if (GameThread.tileKind(posX+distance+width,posY+height-28)==0)
			{
				posX+=distance;
				if (GameThread.tileKind(posX+halfWidth+xShift,posY+height+4)!=0)
				{
					posY-=5;
					while (GameThread.tileKind(posX+halfWidth+xShift,posY+height)==0)
					{
						posY++;
					}
				}
				return;
			}
		stepRight(distance-1);
		return;
	}
	/**
	 * Restores full energy, clears held keys and pending input, stops all motion, frees the body
	 * from any cage and restores the scrambled keys; the body's position is kept.
	 */
	public final void reset()
	{
		energy=5;
		MenuCanvas.keyState=0;
		MenuCanvas.pendingKey=0;
		GameThread.leftHeld=false;
		GameThread.rightHeld=false;
		GameThread.upHeld=false;
		GameThread.downHeld=false;
		sideSpeed=0;
		velocityY=0;
		cage=null;
		isStuck=false;
		MenuCanvas.world.restoreKeys();
	}
	/**
	 * Refused in a cage or while invisible is set. When a type-60 actor lies ahead within 240 px
	 * to the right and 64 px vertically, there is no jump; a grounded body facing right calls
	 * dodgeBullet instead. Otherwise velocityY gains the jump speed for the mode, and direction
	 * becomes the sideways momentum.
	 */
	public final void jump(int direction)
	{
		if (cage!=null)
			return;
		if (invisible)
			return;
		Actor bullet=null;
		for (int i=0; i<GameThread.actorCount; i++)
		{
			if (GameThread.actors[i].type!=60)
				continue;
			if (GameThread.actors[i].posX<posX+8*30)
				if (GameThread.actors[i].posX>posX)
					if (Medved.abs(GameThread.actors[i].posY-posY)<64)
					{
						bullet=GameThread.actors[i];
						break;
					}
		}
		if (bullet!=null)
		{
			if (animState==1 && facing==2)
			{
				MenuCanvas.world.dodgeBullet();
			}
			return;
		}
		if (GameThread.gameMode==1)
			velocityY-=jumpSpeedFast;
		else
			velocityY-=jumpSpeedSlow;
		sideSpeed=direction;
		animState=2;
	}
	/**
	 * Outside mode 2, switches to the falling pose; a rising body is given velocity 1 so it starts
	 * down at once.
	 */
	public final void releaseJump(int speed)
	{
		if (GameThread.gameMode==2)
			return;
		if (animState==2)
			velocityY=1;
		animState=3;
	}
	/**
	 * True from level 11; gates state 2 in updateAction.
	 */
	public final boolean hasStrength()
	{
		if (GameThread.level>10)
			return true;
		return false;
	}
	/**
	 * True from level 3, once more than 2000 ms have passed since stateStart.
	 */
	public final boolean canStartCutscene()
	{
		if (GameThread.level>=3)
		{
			if (System.currentTimeMillis()-stateStart>2000)
				return true;
		}
		return false;
	}
	/**
	 * canAct and canHide both open from level 3.
	 */
	public final boolean canAct()
	{
		if (GameThread.level>2)
			return true;
		return false;
	}
	public final boolean canHide()
	{
		if (GameThread.level>2)
			return true;
		return false;
	}
	/**
	 * Takes Medved.nextInt()%level: 0, 1 and 2 map to actions 1, 2 and 3, and 3 gives 4 when a
	 * monster is nearby. Any other value gives 6 or 7 when a monster is nearby, based on a second
	 * random draw, and 1 when none is.
	 */
	public final int pickRandomAction()
	{
		int randomValue=Medved.nextInt()%GameThread.level;
		switch (randomValue)
		{
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				if (MenuCanvas.world.findNearbyMonster()==null)
					return 1;
				return 4;
		}
		if (MenuCanvas.world.findNearbyMonster()==null)
			return 1;
		if (Medved.nextInt()%50>15)
			return 6;
		return 7;
	}
	/**
	 * From level 3, starts timed action 5 with dodgeHeld set, which holds drawDodge's first
	 * frame and suspends gravity. update ends it after 800 ms and moves the body 50 px left.
	 */
	public final void startDodge()
	{
		if (!canHide())
			return;
		dodgeHeld=true;
		state=3;
		actionType=5;
		stateStart=GameThread.now;
		actionDone=false;
		actionArmed=true;
	}
	/**
	 * Starts an action for the action key. In a cage, an idle body in animState 4 starts
	 * action 1, facing right. With invisible set, a type-92 actor is put back at the body and invisible
	 * is cleared. Otherwise animState 4 starts action 1 from level 3, and an idle grounded body
	 * goes through the branches below.
	 */
	public final void updateAction()
	{
		if (cage!=null)
		{
			if (animState==4 && state==0)
			{
				actionType=1;
				facing=2;
				state=3;
				stateStart=GameThread.now;
				actionDone=false;
				actionArmed=true;
			}
			return;
		}
		if (invisible)
		{
			MenuCanvas.world.addActor(92,posX-12,posY+17,false);
			invisible=false;
			return;
		}
		if (animState==4 && state==0)
		{
			if (!canAct())
				return;
			actionType=1;
			facing=2;
			state=3;
			stateStart=GameThread.now;
			actionDone=false;
			actionArmed=true;
			return;
		}
		if (animState==1 && state==0)
		{
			// Once 2000 ms have passed since lastPressTime in mode 1, starts state 2 from level
			// 11, or does nothing on lower levels.
			if (GameThread.now-GameThread.lastPressTime>2000)
				if (GameThread.gameMode==1)
				{
					if (!hasStrength())
						return;
					state=2;
					stateStart=GameThread.now;
					actionArmed=true;
					GameThread.usedPreved=true;
					return;
				}
			boolean monsterNear=false;
			for (int i=0; i<GameThread.monsterCount; i++)
			{
				// Only a monster with life under 10 counts, and it must be within 96 px
				// vertically, right of the body's centre and within 80 px. Such a monster starts a
				// random action; with none, state 1 starts instead.
				if (GameThread.monsters[i].healthPoints>=10)
					continue;
				if (Medved.abs(GameThread.monsters[i].posY-posY)<96)
					if (GameThread.monsters[i].posX+GameThread.monsters[i].enemyWidth/2>posX+width/2)
						if (Medved.abs(GameThread.monsters[i].posX-(posX+width/2))<80)
							monsterNear=true;
			}
			if (monsterNear)
			{
				if (!canAct())
					return;
				state=3;
				actionType=pickRandomAction();
			}
			else
			{
				if (!canStartCutscene())
					return;
				state=1;
			}
			stateStart=GameThread.now;
			actionDone=false;
			actionArmed=true;
		}
	}
	/**
	 * Hit test against the body rectangle inset 3 px at each side, with the top half left out in
	 * animState 4. For example, with posX 20, x 22 falls outside.
	 */
	public final boolean isInside(int x, int y)
	{
		int top=0;
		if (animState==4)
			top=height/2;
		if (y<posY+top)
			return false;
		if (y>posY+height)
			return false;
		if (x<posX+3)
			return false;
		if (x>posX+width-3)
			return false;
		return true;
	}
	/**
	 * At most once per second: costs 2 energy, shows a shout and plays sound 9.
	 */
	public final void hitByBullet()
	{
		if (GameThread.now>nextActionTime)
		{
			nextActionTime=GameThread.now+1000;
			energy-=2;
			MenuCanvas.world.showShout("СЦУКААА. ПАРАЗИТ ШКУРКУ МНЕ ПОДПОРТИЛ!");
			Medved.PlaySound(Medved.SOUND_BULLET);
		}
	}
	/**
	 * Costs 1 energy at most once per second.
	 */
	public final void hitByShot()
	{
		if (GameThread.now>nextActionTime)
		{
			nextActionTime=GameThread.now+1000;
			energy-=1;
		}
	}
	/**
	 * At most once per second, and not while invisible is set. In mode 3 it drops one obstacle and
	 * sets allRescued when the last one goes; in other modes it costs 1 energy and plays sound 4.
	 */
	public final void stung()
	{
		if (invisible)
			return;
		if (GameThread.now>nextActionTime)
		{
			if (GameThread.gameMode==3)
			{
				if (activeCount>0)
				{
					// When three remain, slot 2 is copied into slot 1 before the count drops, so
					// the middle obstacle goes; at other counts the last slot is dropped.
					if (activeCount==3)
					{
						obstacleFrame[1]=obstacleFrame[2];
						baseOffsetX[1]=baseOffsetX[2];
						baseOffsetY[1]=baseOffsetY[2];
						obstaclePhase[1]=obstaclePhase[2];
						obstacleVx[1]=obstacleVx[2];
						obstacleTimer[1]=obstacleTimer[2];
						obstacleX[1]=obstacleX[2];
						obstacleY[1]=obstacleY[2];
					}
					activeCount--;
				}
				nextActionTime=GameThread.now+1000;
				if (activeCount==0)
				{
					GameThread.levelEnded=true;
				}
				return;
			}
			nextActionTime=GameThread.now+1000;
			energy=energy-1;
			Medved.PlaySound(Medved.SOUND_BEE_YKYS);
		}
	}
	/**
	 * At most once per second, and not while invisible is set: costs 1 energy and plays sound 10.
	 */
	public final void pricked()
	{
		if (invisible)
			return;
		if (GameThread.now>nextActionTime)
		{
			nextActionTime=GameThread.now+1000;
			energy=energy-1;
			Medved.PlaySound(Medved.SOUND_EZH_YKYS);
		}
	}
	/**
	 * In mode 1 the body enters in animState 4. In mode 2 it moves down 10 px and starts falling,
	 * unless posY is already at or below (mapHeight-3)*32.
	 */
	public final void crouch()
	{
		if (GameThread.gameMode==1)
		{
			animState=4;
		}
		else if (GameThread.gameMode==2)
			if (posY<(GameThread.mapHeight-3)*32)
			{
				posY+=300/30;
				velocityY=1;
				animState=3;
			}
	}
}
