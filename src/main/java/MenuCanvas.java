/*
 * Full-screen canvas for the front end. The constructor picks soft-key codes, centers a fixed work
 * area, loads images and the persisted scores, then starts a thread that shows the logo for 2.5
 * seconds, builds the GameThread world, opens a menu and calls world.start(). Each paint draws
 * into a back buffer and copies it through a clipped, translated screen Graphics, and that offset
 * produces the shake effects. menuActive decides whether key presses drive the menu states in
 * screenState or become a bit in keyState for the game. Scores, sound setting and saved level are
 * kept as one record in the "Medved" record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MenuCanvas extends Canvas implements Runnable {
	
    public static Image logoImage;
    public static Image splashImage;
    public static Image[] arrowImages;
    public static GameThread world;
    /**
     * 0 is the startup splash, 1 the main menu, 2 the menu with a resume item, 3 records, 4 the
     * two-page info screen and 5 help.
     */
    public static int screenState;
    public static Image backBuffer;
    private static String[] menuItems;
    private static int menuIndex;
    public static boolean allSecretsFound;
    /**
     * True only while run waits on the splash; keyPressed drops every key during that time.
     */
    public static boolean running;
    public static int infoPage;
    public static boolean resumeAvailable;
    private static Thread gameThread;
    public static int offsetX;
    public static int offsetY;
    public static int screenWidth;
    public static int screenHeight;
    
    /**
     * A Siemens class gives -1/-4 and a Motorola class gives ±21/±22, both returning at once;
     * otherwise the name probes and then the full scan decide, and the scan can override the
     * probes.
     */
    public final void detectSoftKeys() {
        softKey1 = 0; softKey2 = 0;
        try {
            Class.forName("com.siemens.mp.game.Light"); // Siemens
            softKey1 = -1;
            softKey2 = -4;
            return;
        } catch(ClassNotFoundException e){}

        try { // Motorola
            Class.forName("com.motorola.phonebook.PhoneBookRecord");
            // Negative codes are used only when the device names key -21 a soft key; otherwise the
            // positive pair is assumed.
            if (getKeyName(-21).toUpperCase().indexOf("SOFT")>=0){
                softKey1 = -21; softKey2 = -22;
            } else {
                softKey1 = 21; softKey2 = 22;
            }
            return;
        } catch(ClassNotFoundException e){}

        try { // проверка известных кодов мягких клавиш
            if (getKeyName(21).toUpperCase().indexOf("SOFT")>=0)
             { softKey1 = 21; softKey2 = 22; }
            if (getKeyName(-6).toUpperCase().indexOf("SOFT")>=0)
             { softKey1 = -6; softKey2 = -7; }
        } catch(Exception e){}
        
        // перебор всех кодов клавиш в поисках мягких клавиш
        for (int i = -127; i<127; i++)
        try{
        	if (getKeyName(i).toUpperCase().indexOf("SOFT")>=0){
        		if (getKeyName(i).indexOf("1")>=0) softKey1 = i;
        		if (getKeyName(i).indexOf("2")>=0) softKey2 = i;
        	}
        } catch (Exception e){ if (softKey1 == 0) softKey1 = -6; if (softKey2 == 0) softKey2 = -7; }
    }

    /**
     * If opening fails this stays null, and save and load end in their catch blocks.
     */
    public static RecordStore recordStore = null;

    /**
     * High Scores
     * 
     */
    // 0,1,2,3,4 - объекты, 5 - деньги
    public static int[] records = {0,0,0,0,0,0};
    /**
     * Music on/off state
     */
    public static boolean soundOn = true;
    public static boolean helpEnabled = true;
    
    /**
     * Soft key control codes
     */
    public static int softKey1 = 0;
    public static int softKey2 = 0;
    /**
     * True while the menu screens are shown instead of the game
     */
    public static boolean menuActive;
    
    /**
     * Held game key as one bit, from 1 for key 1 up to 4096 for the left soft key. A press
     * replaces the value instead of OR-ing into it, so only the latest key is reported.
     */
    public static int keyState;
    public static int pendingKey;

    
    
	/**
	 * Vertical offsets of one bounce cycle, 27 entries swinging between 9 and -9; applyViewport
	 * indexes them by the unfolded phase step.
	 */
	public int[] bounceOffsets = new int[]{0,
                        2,
                        5,
                        7,
                        9,
                        9,
                        9,
                        8,
                        6,
                        4,
                        1,
                        0,
                        -1,
                        -3,
                        -5,
                        -7,
                        -8,
                        -9,
                        -9,
                        -9,
                        -9,
                        -9,
                        -8,
                        -6,
                        -5,
                        -3,
                        -1};
	/**
	 * -1 means no saved game; resetRecords sets it and hasSavedGame tests it.
	 */
	public static int savedLevel ;
	
	
    public MenuCanvas()
    {                                              
        keyState = 0;
        setFullScreenMode(true);
        screenState = 0; // main cartoon splash screen = 0
        detectSoftKeys();

        
        screenWidth = super.getWidth();
        screenHeight = super.getHeight();
        
        // A 360-pixel-wide screen with a 240-pixel area gives 180 - 120 = 60.
        offsetX = (screenWidth / 2 - PlatformConst.RES_WIDTH / 2);
        offsetY = (screenHeight / 2 - PlatformConst.RES_HEIGHT / 2);
        
        // центрируем только если экран не меньше рабочей области
        if (screenWidth+4 < PlatformConst.RES_WIDTH)
        	offsetX = 0;
        if (screenHeight+4 < PlatformConst.RES_HEIGHT)
        	offsetY = 0;
        
        int _recordCount = 0;
        arrowImages = new Image[4];
        

        boolean[] moo = new boolean[4];
        for ( int i=0; i< moo.length; i++)
        	moo[i] = true;

       // Loads logo image from JAR
        try {
            logoImage = Image.createImage("/240/l");
            splashImage = Image.createImage("/240/s");
             //src - путь в jar к папке 240 с файлами стрелочек
     		Medved.loadImageRes(arrowImages,
     							moo,
     							"/240/arrow",false);	
        } catch(Exception e){

        }
        // Loads high scores from record store
        try {
            recordStore = RecordStore.openRecordStore("Medved", true);
            _recordCount = recordStore.getNumRecords();
        } catch(Exception e1){  }
        
        // save keeps exactly one record, so any other count, including an empty new store or a
        // failed open, counts as missing data.
        if(_recordCount != 1) // если сохраненной базы рекордов ещё нет
        {
        	resetRecords(); // сбросить рекорды и сделать запись "Медведь"
        } else { load(); } // загрузить рекорды
        
        menuActive = true;
        
        // Labels the sound item from the loaded soundOn before the first menu is drawn.
        if (soundOn) {Medved.MenuMain[2] = Medved.Localization.getText(17);
        			Medved.MenuMainResume[3] = Medved.Localization.getText(17);
  				} else {
  							Medved.MenuMainResume[3] = Medved.Localization.getText(27);
  							Medved.MenuMain[2] = Medved.Localization.getText(27); 
  				} 
  		// run continues the startup on its own thread while the constructor returns.
  		gameThread = new Thread(this);   		
  		gameThread.start();
  		Medved.PlayMusic();  			
    }
    

    public final void drawLoading(Graphics g)
    {
        g.setColor(0x63A06D);
        g.fillRect(60, 300, 120, 10);
        g.setColor(0xff0000);
        // 30 of 60 images loaded gives 116 * 30 / 60 = 58 pixels of bar.
        int l1 = 116 * GameThread.imageCounter/GameThread.loadTotal;
        g.fillRect(62,302, l1, 6);
    }
    
    

    public final void paint(Graphics g)
    {

        // Wipes the whole physical screen, beyond the work area, so pixels left at the edges by a
        // shifted frame disappear.
        if(needsRedraw)
        {
            g.setColor(0);
            g.fillRect(0, 0, 320, 480);
            needsRedraw = false;
        }
    	Graphics obuf = null;
    	int skipZerosX = 0;
        // The buffer is created once and reused; applyViewport must run before the final drawImage
        // so the copy lands at the centered or shaken origin.
        if(backBuffer == null) backBuffer = Image.createImage(240, 320);
        obuf = backBuffer.getGraphics();
        
        // Рисуем в оффскринбуфере по умолчанию
        drawScreen(obuf);
        
        // Обрезание и сдвиг (с тряской) на экране
        applyViewport(g);
        
        // Вывод буфера на экран
        g.drawImage(backBuffer, skipZerosX, 0, Graphics.TOP|Graphics.LEFT);

    }
    
    /**
     * Order matters: the loading bar while Medved.loading is set, then the splash in state 0, then
     * the game when menuActive is false, else a menu screen over world's background. The menu
     * branch needs world, which run creates before leaving state 0.
     */
    public final void drawScreen(Graphics g)
    {
    	if (Medved.loading) {
    		drawLoading(g);
    		return;
    	}
    	
        if(screenState == 0) {
        	drawSplash(g);
        	return;
        }
        
        if (world != null && !menuActive) {
        	world.paintGame(g);
        } else if(menuActive) {
            // вывод меню и др скринов
            world.drawBackground(g);
            switch(screenState)
            {            
            case 1:
            case 2:
                drawMenu(g);
                break;
            case 3:
                drawRecordsScreen(g);
                break;
            case 4:
                drawInfo(g);
                break;
            case 5:
                drawHelp(g);
                break;                
            }
        }
    }
    
    /**
     * Each of the three game-mode shakes sets its own clip and offset and returns; otherwise the
     * plain centering offset is used.
     */
    private void applyViewport(Graphics g){
		
        int _various = 0;
        
        
        if (world != null && !menuActive){
        
            // Timed screen shake before the monsters in view die
            if(GameThread.wakeTime > 0L)
            {
                if(GameThread.now - GameThread.wakeTime < GameThread.duration)
                {
                    // Maps elapsed time onto the shake tables: duration 500 with 10 entries at 250
                    // ms gives 250 * 10 / 500 = 5, and since elapsed stays below duration the
                    // index stays in range.
                    _various = (int)(GameThread.now - GameThread.wakeTime);
                    _various = (_various * GameThread.dxTable.length) / GameThread.duration;
                    g.setClip(offsetX, offsetY, PlatformConst.RES_WIDTH, PlatformConst.RES_HEIGHT);
                    g.translate(offsetX + GameThread.dxTable[_various], offsetY + GameThread.dyTable[_various]);
                    return;
                }
                
                // Clearing the timer stops this block from repeating, and the next paint clears
                // the screen.
                GameThread.wakeTime = 0L;
                needsRedraw = true;
                world.killVisibleMonsters();
            }
    
            // Screen shake on the quake level
            if((world.isQuakeLevel()) && GameThread.transitionState == 1 && GameThread.screenState == 1)
                if(GameThread.now - GameThread.lastTriggerTime < GameThread.duration)
                {
                    _various = (int)(GameThread.now - GameThread.lastTriggerTime);
                    _various = (_various * GameThread.dxTable.length) / GameThread.duration;
                    g.setClip(offsetX, offsetY, PlatformConst.RES_WIDTH, PlatformConst.RES_HEIGHT);
                    g.translate(offsetX + GameThread.dxTable[_various], offsetY + GameThread.dyTable[_various]);
                    return;
                } else
                {
                    // A finished quake cycle restarts from now and control falls through, so this
                    // frame gets no quake offset.
                    GameThread.lastTriggerTime = GameThread.now;
                    needsRedraw = true;
                }
    
            // Bounce shake
            if(GameThread.keysScrambled)
            {
                // The phase moves one step per shakePeriod ms and repeats every 54 steps. Steps
                // 0-26 shift right and 27-53 shift left, rising to 13 pixels and folding back,
                // while the vertical offset uses the unfolded step.
                _various = (int)(GameThread.now - GameThread.scrambleTime) / GameThread.shakePeriod;
                _various %= bounceOffsets.length * 2;
                int _cose = _various;
                if(_cose >= bounceOffsets.length)
                {
                    _cose -= bounceOffsets.length;
                    // Step 30 gives _cose 3, so the frame moves 3 left and bounceOffsets[3] = 7
                    // down.
                    int _dx = _cose;
                    if(_cose > bounceOffsets.length / 2)
                        _dx = bounceOffsets.length - _cose;
                    g.setClip(offsetX, offsetY,  PlatformConst.RES_WIDTH,  PlatformConst.RES_HEIGHT);
                    g.translate(offsetX - _dx, offsetY + bounceOffsets[_cose]);
                } else
                {
                    // Step 20 folds to 27 - 20 = 7 pixels right, while _cose stays 20 and
                    // bounceOffsets[20] = -9 lifts the frame.
                    if(_various > bounceOffsets.length / 2)
                        _various = bounceOffsets.length - _various;
                    g.setClip(offsetX, offsetY,  PlatformConst.RES_WIDTH,  PlatformConst.RES_HEIGHT);
                    g.translate(offsetX + _various, offsetY + bounceOffsets[_cose]);
                }
                needsRedraw = true;
                return;
            }            
        }    	
    	// Обрезание устанавливаем всегда
        g.setClip(offsetX,
                 offsetY,
                 PlatformConst.RES_WIDTH,
                 PlatformConst.RES_HEIGHT);
        
        // и удерживаем на месте позиции
        g.translate(offsetX, offsetY);
    }
    
    
    /**
     * The first refresh shows the logo. The loop then yields until 2.5 seconds pass, switches to
     * the splash, creates the world and loads its images, opens the resume or main menu, and
     * clears running so the loop ends before world.start().
     */
    public final void run()
    {
        refresh();
        Thread.yield();
        long tmr = System.currentTimeMillis();
         
        running = true;
        needsRedraw = true;
        while(running) 
        {
            // после показа заставки загружаем игру и выводим меню
            if(screenState == 0 && System.currentTimeMillis() - tmr > 2500L)
            {
                needsRedraw = true;
                // With logoImage gone, drawSplash paints splashImage once during this refresh;
                // splashImage is released only after serviceRepaints has finished that paint.
                logoImage = null;
                System.gc();
                splashDrawn = false;
                refresh();
                Thread.yield();
                splashImage = null;
                System.gc();
                
                world = new GameThread();
                GameThread.loadImages();
                                
                // если есть сохранение - меню с продолжением, иначе главное меню
                 if (hasSavedGame())
                 	showResumeMenu();
                 else
                    showMainMenu();
      		
                refresh();
                Thread.yield();
                running = false;                
            }
            Thread.yield();
        }
        world.start();
    }
    
    
    /**
     *  Сбрасывает рекорды и сохраняет их
     */
    public static final void resetRecords()
    {
        try
        {

        	for (int i=0; i<records.length; i++)
        	 records[i] = 0;
        	 
        	// Restores defaults, with sound on and no saved game, and writes them at once.
        	savedLevel = -1;        	
        	soundOn = true;
        	save();
        }
        catch(Exception stupid)
        {
            return;
        }
    }
    public static final void load()
    {
        int _len;

        try
        {
            // загружает сохраненку
            if((_len = recordStore.getRecordSize(1)) > 0)
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                for (int i=0; i<records.length; i++)
                    records[i] = dis.readInt();
                soundOn        = dis.readBoolean();
                savedLevel = dis.readInt();              
                dis.close();
                bais.close();
            }                
        }
        catch(Exception _stampStupid)
        {
            resetRecords();
            return;
        }
    }

    
    public final void showMainMenu() {
        resumeAvailable = false;
        screenState = 1;
        menuIndex = 0;
        setMenu(Medved.MenuMain);
    }    
    
    /**
     * Saves high scores, music setting and saved level to record store
     */
    public static final void save()
    {
        try
        {
            // Recreating the store keeps exactly one record, and the first record of a fresh store
            // gets id 1, which load reads; it is 29 bytes: six 4-byte ints, one boolean byte and
            // one int.
            if(recordStore.getNumRecords() > 0)
            {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("Medved");
                recordStore = RecordStore.openRecordStore("Medved", true);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos       = new DataOutputStream(baos);
            for (int i=0; i<records.length; i++)
                dos.writeInt(records[i]);   
            dos.writeBoolean(soundOn);
            dos.writeInt(savedLevel);
            dos.flush();
            byte[] _rawRecord = baos.toByteArray();
            recordStore.addRecord(_rawRecord, 0, _rawRecord.length);
            dos.close();
            baos.close();
        }
        catch(Exception halt)
        {
            return;
        }
    }
    
    /**
     * Whatever array is passed, the selection returns to its first item.
     */
    private void setMenu(String[] mItems) {
        menuItems = mItems;
        if(mItems.equals(Medved.MenuMain))
        {
        } else if(mItems.equals(Medved.MenuMainResume))
        {
        } 
        menuIndex = 0;
    }
    
    private void drawInfo(Graphics g) {
    	// 9 columns by 12 rows of 32-pixel image 7 cover 288x384 pixels.
    	for (int i = 0; i < 9; i++ )
        	for (int j = 0; j < 12; j++ )
        		g.drawImage(GameThread.images[7], 32 * i, 32 * j, Graphics.TOP | Graphics.LEFT);
    	
        if(infoPage == 1)
        {
            int _ci = 0;
            for(; _ci < Medved.Info.length; _ci++) {
            	// Rows are 23 apart, starting two rows above RES_HEIGHT/2 minus 20 per pair of
            	// lines plus 10; with 5 lines row 0 is at RES_HEIGHT/2 - 40 + 10 - 46.
            	Medved.drawStringImage(g, Medved.Info[_ci], PlatformConst.RES_WIDTH / 2, (PlatformConst.RES_HEIGHT / 2 - (Medved.Info.length / 2) * 20) + 10 + (_ci - 2) * 23, Graphics.HCENTER | Graphics.VCENTER);
            }

            // DOWN or FIRE in handleMenuKey moves on to page 2.
            g.drawImage(arrowImages[0], PlatformConst.RES_WIDTH / 2, PlatformConst.RES_HEIGHT-5, Graphics.HCENTER|Graphics.VCENTER);
            
            
        } else
        {
            int _ci = 0;
            for(; _ci < Medved.Info1.length; _ci++)
            	Medved.drawStringImage(g, Medved.Info1[_ci], PlatformConst.RES_WIDTH / 2, (PlatformConst.RES_HEIGHT / 2 - (Medved.Info1.length / 2) * 20) + 10 + (_ci - 2) * 23,  Graphics.HCENTER|Graphics.VCENTER);
        	Medved.drawStringImage(g,
        			"Нажмите 5 для выхода",
            		PlatformConst.RES_WIDTH / 2,
            		PlatformConst.RES_HEIGHT-2-FontRenderer.getHeightByMode(101)/2, 
        			Graphics.HCENTER|Graphics.VCENTER);
            
        }        
    }       
    
    private void drawMenu(Graphics g)
    {
        // With menuY 120 and spacing 30, rows sit at 120, 150, 180; the selected row gets arrows
        // menuWidth/2 + 10 = 70 pixels either side of center.
        for(int _ci = 0; _ci < menuItems.length; _ci++)
        {

            if(_ci == menuIndex)
            {
                g.setColor(highlightColor);
            } else
            {
                g.setColor(normalColor);
            }

            if(_ci == menuIndex)
            {
                g.drawImage(arrowImages[2],(PlatformConst.RES_WIDTH/2 - menuWidth/2) - 10, menuY + _ci * menuSpacing, Graphics.HCENTER|Graphics.VCENTER);
                g.drawImage(arrowImages[3],(PlatformConst.RES_WIDTH/2 + menuWidth/2) + 10, menuY + _ci * menuSpacing, Graphics.HCENTER|Graphics.VCENTER);
            }
    		
        	Medved.drawStringImage(g, menuItems[_ci], PlatformConst.RES_WIDTH / 2, menuY + _ci * menuSpacing, Graphics.HCENTER|Graphics.VCENTER);

        
        }
        
        	Medved.drawStringImage(g, "ВЫХОД:#", PlatformConst.RES_WIDTH-3, PlatformConst.RES_HEIGHT-2-FontRenderer.getHeightByMode(101), Graphics.RIGHT | Graphics.TOP);
    
    }
    

    public static short menuY = 120;
    public static short menuSpacing = 30;
    public static short menuWidth  = 120;

    
    public static int normalColor    = 0xFF00FF;
    public static int highlightColor = 0xFFFF00;

    
    public static boolean needsRedraw;
    

    
    /**
     * run resets it so the splash is painted exactly once; later state-0 paints leave the buffer
     * unchanged.
     */
    public static boolean splashDrawn;
    private void drawSplash(Graphics g)
    {
        // While logoImage is loaded the logo is drawn on white; once run clears it, the splash is
        // drawn once on black.
        if(logoImage == null) {
            if(!splashDrawn)
            {
                g.setColor(0);
                g.fillRect(0,
                         0,
                         PlatformConst.RES_WIDTH,
                         PlatformConst.RES_HEIGHT);
                g.drawImage(splashImage,
                		(PlatformConst.RES_WIDTH/2),
                		(PlatformConst.RES_HEIGHT/2), 
                		Graphics.HCENTER | Graphics.VCENTER);
            }
            splashDrawn = true;
            return;
        }
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, PlatformConst.RES_WIDTH,PlatformConst.RES_HEIGHT);
        g.drawImage(logoImage, (PlatformConst.RES_WIDTH/2), (PlatformConst.RES_HEIGHT/2), Graphics.HCENTER | Graphics.VCENTER);
    }

    private void drawRecordsScreen(Graphics g)
    {

        for(int i = 0; i < 9; i++)
            for(int j = 0; j < 12; j++)
                g.drawImage(GameThread.images[7], i * 32, j * 32, Graphics.TOP | Graphics.LEFT);        
    	Medved.drawStringImage(g, "Рекорды",
			PlatformConst.RES_WIDTH / 2,
			12,
			Graphics.HCENTER|Graphics.VCENTER);

        // records has 6 entries, so the base is RES_HEIGHT/2 - 240 + bounceBaseY. Icons step 45
        // pixels but counts and names step 40: for i = 2 the icon sits at base + 120, the count at
        // base + 100, the name at base + 80.
        for(int i = 4; i >= 0; i--){
            g.drawImage(GameThread.images[81+i], 10,
            		PlatformConst.RES_HEIGHT / 2 - 40 * records.length + 45 * i + bounceBaseY + 30,
            		6); // LEFT|VCENTER

            Medved.drawStringImage(g, "x"+Integer.toString(records[i]),
            		60, 
            		PlatformConst.RES_HEIGHT / 2 - 40 * records.length + 40 *i + bounceBaseY + 20,
            			Graphics.HCENTER|Graphics.VCENTER);

            FontRenderer.drawTextWrapped(g,
      		  		GameThread.medalNames[i],
      		  		PlatformConst.RES_WIDTH/2-20,
                      PlatformConst.RES_HEIGHT/2 - 40 * records.length + 40 *i + bounceBaseY,
                      120,
                      20,
                      101);         	        	            
        }

    	Medved.drawStringImage(g, "Деняг собрано  "+Integer.toString(records[5]),
			PlatformConst.RES_WIDTH / 2,
			285,
			Graphics.HCENTER|Graphics.VCENTER);        
    	Medved.drawStringImage(g, "Нажмите 5 для выхода",
			PlatformConst.RES_WIDTH / 2,
			305,
			Graphics.HCENTER|Graphics.VCENTER);

    }
    public int bounceBaseY = 105;
    
    /**
     * serviceRepaints blocks until the queued paint has run, so callers continue after the new
     * frame is drawn.
     */
    public final void refresh()
    {
        repaint();
        serviceRepaints();
    }
    
    public final void keyPressed(int key){
    	if (running) return;
        if(menuActive) {
            switch(screenState)
            {
            default:
                break;

            case 1: // main menu
            case 2: // resume menu
                handleMenuKey(key);
                break;

            case 3: // records
                if (resumeAvailable) {
                    showResumeMenu();
                } else
                    showMainMenu();             
                refresh();
                break;
            case 4: // info
            	handleMenuKey(key);
                break;
            case 5: // help
                if (resumeAvailable) {
                    showResumeMenu();
                } else
                    showMainMenu();             
                refresh();
                break;
            }
        	return;
        }
        
        long now = System.currentTimeMillis();
        int action = 0;
        // коды клавиш для игрового потока задаются битами
        if(key == softKey1 || key == softKey2) {
        	if (key == softKey2) {
        		Medved.Instance.pauseApp();
        		return;
        	} else {
          	  	keyState = 4096;
        	  	return;
        	}
        } else {
            // Game actions are tried first, so a digit mapped to a direction or FIRE reports that
            // action's bit; the digit switch sees only keys with none of these five actions.
            action = getGameAction(key);
        }
        
    	switch (action) {
    		case UP:
        		keyState = 2;
    			return;
    		case LEFT:
        		keyState = 128;
    			return;
    		case RIGHT:
        		keyState = 8;
    			return;
    		case DOWN:
        		keyState = 32;
    			return;
    		case FIRE:
        		keyState = 2048;
    			return;
    	}
        
    	switch (key) {		
    		case KEY_POUND:
        		keyState = 1024;
    			break;
    		case KEY_STAR:
        		keyState = 256;
    			break;
    		case KEY_NUM0:
        		keyState = 512;
    			break;
    		case KEY_NUM1:
    			keyState = 1;
        		break;
    		case KEY_NUM2:
        		keyState = 2;
    			break;
    		case KEY_NUM3:
        		keyState = 4;
    			break;
    		case KEY_NUM4:
        		keyState = 128;
        		break;
    		case KEY_NUM5:
    			keyState = 2048;
        		break;
    		case KEY_NUM6:
    			keyState = 8;
        		break;
    		case KEY_NUM7:
    			keyState = 64;
    			break;
    		case KEY_NUM8:
    			keyState = 32;
        		break;
    		case KEY_NUM9:
    			keyState = 16;
    			break;
    	}
    }

    public final void keyReleased(int key){
    	if (!menuActive && !running)
    		keyState = 0;
    }
    
    
    private void handleMenuKey(int key)
    {
    	// 5, 2, 8 and the left soft key are forced to FIRE, UP, DOWN and FIRE whatever the device
    	// maps; # or the right soft key stops music and exits.
    	int gameAction = 0;
    	if (key == KEY_NUM5) {
    		gameAction = FIRE;
    		if (key == softKey1 || key == softKey2) gameAction = FIRE;
    	} else {
    		gameAction = getGameAction(key);
    	}
    	if (key == KEY_NUM8) gameAction = DOWN;
    	if (key == KEY_NUM2) gameAction = UP;
    	if (key == softKey1) gameAction = FIRE;
        if(key == KEY_POUND || key == softKey2) 
        {
            Medved.StopMusic();
        	Medved.Instance.destroyApp(false);
        	Medved.Instance.notifyDestroyed();
        	
        	
        } else switch(gameAction)
        {
        default:
            break;

        case FIRE:
            // FIRE turns info page 1 into page 2, and from page 2 returns to the resume menu if a
            // saved game exists, else the main menu.
            if (screenState == 4) {
            	if (infoPage == 1) {
                	infoPage = 2;
                	refresh();
            	} else {
                	if (hasSavedGame()) {
            			showResumeMenu();
                	} else
            			showMainMenu();
                	menuIndex = 0;
                	refresh();
            	}
            } else        
            if(menuItems[menuIndex] == Medved.MenuMain[0]){
                System.gc();
                world.startNewGame();
            	Medved.StopMusic();            	
            }
            else
            if(menuItems[menuIndex] == Medved.Localization.getText(17))
            {
                disableMusic();
                updateMusicLabel();
                refresh();
            }
            else 
            if(menuItems[menuIndex] == Medved.Localization.getText(27)) {
                enableMusic();
                updateMusicLabel();
                refresh();
            }
            else
            if(menuItems[menuIndex] == Medved.Localization.getText(14))
            {
                screenState = 4;
                infoPage = 1;
                refresh();
            }
            else 
            if(menuItems[menuIndex] == "РЕКОРДЫ")
            {
                screenState = 3;
                refresh();                
            }
            else 
            if(menuItems[menuIndex] == "ПРОДОЛЖИТЬ")
            {
            	// loadRequested is raised only when the current level differs from the saved one;
            	// either way the game resumes with the menu hidden.
            	if (GameThread.level != savedLevel) {
            		GameThread.loadRequested = true;
            		
            	} 
                GameThread.running = true;
                menuActive = false;
                System.gc();
                Medved.StopMusic();
                
            }

            break;
            
        case UP:
            // Adding length - 1 before the modulo avoids a negative index: with 4 items, 0 wraps
            // to 3.
            menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
            refresh();
            break;

        case DOWN:
            if(screenState == 4)
            {
                infoPage = 2;
                refresh();
            } else
            {
            	menuIndex = (menuIndex + 1) % menuItems.length;                
                refresh();
            }
            break;
        }
    }

    
    public final void showResumeMenu()
    {
        resumeAvailable = true;
        screenState = 2;
        setMenu(Medved.MenuMainResume);
    }    

    
    /**
     * Both sound toggles persist the setting at once and relabel the sound item.
     */
    public final void enableMusic() {
    	soundOn = true;
    	Medved.ReplayMusic();
        save();
        updateMusicLabel();
    	
    }
    public final void disableMusic() {
    	Medved.StopMusic();
        soundOn = false;
        save();
        updateMusicLabel();
    	
    }
    
    public final void updateMusicLabel()
    {
        // both menus hold the item: main at 2, resume at 3
        if(soundOn)
            Medved.MenuMain[2] = Medved.MenuMainResume[3] = Medved.Localization.getText(17);
        else
            Medved.MenuMain[2] = Medved.MenuMainResume[3] = Medved.Localization.getText(27);
    }
    
    
    public Image helpImage;
    public final void drawHelp(Graphics g)
    {
        g.setColor(0xC9A760);
        g.fillRect(0, 0, PlatformConst.RES_WIDTH, PlatformConst.RES_HEIGHT);
        
    	if (helpImage == null)
    		try {
    			helpImage = Image.createImage("/240/up.png");
        		Image.createImage("/240/left.png");
        		Image.createImage("/240/right.png");
        		Image.createImage("/240/down.png");
        		Image.createImage("/240/fire.png");

    		} catch (Exception e) {}
        g.setColor(0xC9A760);
        g.fillRect(0, 0, PlatformConst.RES_WIDTH, PlatformConst.RES_HEIGHT);
        FontRenderer.drawTextWrapped(g, "Вы играете за Няню, ваша  задача, выполнять задания которые Вам поручают.",
	                                    10,
	                                    25,
	                                    PlatformConst.RES_WIDTH-20,
	                                    20,
	                                    101         	
        );
        FontRenderer.drawTextWrapped(g, "Управление",
                PlatformConst.RES_WIDTH/2,
                120,
                PlatformConst.RES_WIDTH-20,
                3,
                101         	
        );
        
    	FontRenderer.drawTextWrapped(g, "4,6 ходить вправо, влево",
    								10,
    								150,
    								PlatformConst.RES_WIDTH-20,
    								20,
    								101         	
    	);
    	        
    	FontRenderer.drawTextWrapped(g, "2,8 двигаться дальше, ближе на лестничных площадках",
								10,
								185,
								PlatformConst.RES_WIDTH-20,
								20,
								101         	
    	);
    	        
    	FontRenderer.drawTextWrapped(g, "5 взаимодействие с предметом",
    								10,
    								220,
    								PlatformConst.RES_WIDTH-20,
    								20,
    								101         	
    	);
    }	
    public final boolean hasSavedGame()
    {
        if (savedLevel != -1)   	    
        	return true;
        else                		    	
        	return false;
    }    

}
