/*
 * Runs a MIDP game's screen: a timed splash, the main and resume menus, a records table, a
 * two-page info screen, a controls help screen, and key input for play. The constructor sizes a
 * centred 128x128 viewport, loads the saved data from the record store and starts a thread whose
 * run loop shows the splash for 2.5 seconds. It then builds the GameEngine, opens a menu and hands
 * that thread to level.start(). Most state is static and shared: screenState selects the screen,
 * menuActive separates menus from play, running blocks key input during the splash, and keyState
 * carries the last pressed key.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class MedvedCanvas extends Canvas implements Runnable {
   public static Image splashImage = null;
   public static Image splashSmallImage = null;
   public static Image[] arrowImages = null;
   /**
    * Created in run once the splash ends, and null until then; drawCurrentScreen and setupViewport
    * check it before drawing game content.
    */
   public static GameEngine level = null;
   /**
    * Values used here: 0 splash, 1 main menu, 2 resume menu, 3 records, 4 info pages, 5 help
    * screen.
    */
   public static int screenState = 0;
   /**
    * Off-screen 128x128 image that every screen is drawn into; paint creates it lazily and then
    * copies it to the display.
    */
   public static Image backBuffer = null;
   private static String[] menuItems = null;
   private static int menuIndex = 0;
   public static boolean allSecretsFound = false;
   /**
    * True from the start of run until the splash has been replaced by a menu; keyPressed and
    * keyReleased ignore all input while it is set.
    */
   public static boolean running = false;
   public static int infoPage = 0;
   /**
    * Set by showResumeMenu and cleared by showMainMenu, so the records and help screens know which
    * menu to return to.
    */
   public static boolean resumeAvailable;
   private static Thread loopThread = null;
   /**
    * Top-left corner of the 128x128 viewport on the real screen, e.g. 176x208 gives offsetX 24 and
    * offsetY 40.
    */
   public static int offsetX = 0;
   public static int offsetY = 0;
   public static int screenWidth = 0;
   public static int screenHeight = 0;
   public static RecordStore recordStore = null;
   /**
    * Six ints stored first in the saved record; drawRecords shows entries 0 to 4.
    */
   public static int[] records = new int[]{0, 0, 0, 0, 0, 0};
   public static boolean musicOn = true;
   public static boolean helpEnabled = true;
   /**
    * Key codes of the left and right soft keys, filled by detectSoftKeys; 0 means none was found.
    */
   public static int softKeyLeft = 0;
   public static int softKeyRight = 0;
   public static boolean menuActive;
   /**
    * Holds one value for the last pressed key during play; keyPressed sets it and keyReleased sets
    * it back to 0.
    */
   public static int keyState = 0;
   public static int pendingKey = 0;
   /**
    * Menu layout: item i is drawn at y = menuY + i * menuSpacing, with arrows menuWidth / 2 + 10
    * pixels either side of x 64; item 2 lands at y 52, with arrows at x 14 and 114.
    */
   public static int normalColor = 16711935;
   public static int selectedColor = 16776960;
   public static short menuY = 24;
   public static short menuSpacing = 14;
   public static short menuWidth = 80;
   /**
    * When set, paint clears a 320x480 area to black before drawing, which removes pixels left
    * outside a shifted viewport.
    */
   public static boolean needsRedraw = false;
   /**
    * Set after the small splash image has been drawn once, so later paints leave the back buffer
    * as it is.
    */
   public static boolean splashDrawn;
   /**
    * Vertical offsets for each phase of the bounce used while GameEngine.keysScrambled is set; the
    * table has 27 entries.
    */
   public int[] bounceOffsets = new int[]{0, 2, 5, 7, 9, 9, 9, 8, 6, 4, 1, 0, -1, -3, -5, -7, -8, -9, -9, -9, -9, -9, -8, -6, -5, -3, -1};
   /**
    * Vertical base for the records list; the constructor sets 105 and drawRecords overwrites it
    * with 80 before use.
    */
   public int yOffset;
   public Image upImage;
   public Image downImage;
   public Image leftImage;
   public Image rightImage;
   public Image fireImage;

   /**
    * Level of the saved game, with -1 meaning none; hasRecords tests this value to choose between
    * the resume and main menus.
    */
   public static int savedLevel;

   public MedvedCanvas() {
      keyState = 0;
      this.yOffset = 105;
      // Full-screen mode is set before the size is read, so getWidth and getHeight report the
      // full-screen area used for centring.
      this.setFullScreenMode(true);
      screenState = 0;
      this.detectSoftKeys();
      screenWidth = super.getWidth();
      screenHeight = super.getHeight();
      offsetX = screenWidth / 2 - 64;
      offsetY = screenHeight / 2 - 64;
      // Offsets reset to 0 only when the screen is more than 4 pixels short of 128: width 120
      // gives -4, which becomes 0, while width 126 keeps -1.
      if (screenWidth + 4 < 128) {
         offsetX = 0;
      }

      if (screenHeight + 4 < 128) {
         offsetY = 0;
      }

      int recordCount = 0;
      arrowImages = new Image[4];
      // All four flags are set to true before they are passed to loadImageRes.
      boolean[] arrowFlags = new boolean[4];

      for(int index = 0; index < arrowFlags.length; ++index) {
         arrowFlags[index] = true;
      }

      // A failed load is swallowed and leaves the image fields null.
      try {
         splashImage = Image.createImage("/128Lite/l");
         splashSmallImage = Image.createImage("/128Lite/s");
         Medved.loadImageRes(arrowImages, arrowFlags, "/128Lite/arrow", false);
      } catch (Exception ex) {
      }

      // If opening the store fails, recordCount stays 0, so defaults are applied; saveRecords then
      // fails on the null store inside its own catch.
      try {
         recordStore = RecordStore.openRecordStore("Medved", true);
         recordCount = recordStore.getNumRecords();
      } catch (Exception ex) {
      }

      // saved data lives in a single record; any other count starts fresh
      if (recordCount != 1) {
         resetRecords();
      } else {
         loadRecords();
      }

      // Menus are active from the start; they are shown once screenState leaves 0 in run.
      menuActive = true;
      // Slot 2 of MenuMain and slot 3 of MenuMainResume hold the music toggle: text 17 while music
      // is on, text 27 while it is off; handleMenuKey matches on these labels.
      if (musicOn) {
         Medved.MenuMain[2] = Medved.Localization.getText(17);
         Medved.MenuMainResume[3] = Medved.Localization.getText(17);
      } else {
         Medved.MenuMainResume[3] = Medved.Localization.getText(27);
         Medved.MenuMain[2] = Medved.Localization.getText(27);
      }

      // The thread starts only after layout, images and saved data are ready, because run depends
      // on all of them.
      loopThread = new Thread(this);
      loopThread.start();
      Medved.PlayMusic();
   }

   /**
    * Draws a 64x10 frame with an inner bar up to 60 pixels wide; loadCounter 30 of loadTotal 60
    * gives a 30-pixel bar.
    */
   public final void drawLoadingBar(Graphics graphics) {
      graphics.setColor(6529133);
      graphics.fillRect(32, 108, 64, 10);
      graphics.setColor(16711680);
      // Bar width grows with loadCounter; a zero loadTotal would throw
      // ArithmeticException here.
      graphics.fillRect(34, 110, 60 * GameEngine.loadCounter / GameEngine.loadTotal, 6);
   }

   public final void paint(Graphics graphics) {
      // The clear runs before the viewport is translated, so it covers the whole display and not
      // just the 128x128 area.
      if (needsRedraw) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 320, 480);
         needsRedraw = false;
      }

      if (backBuffer == null) {
         backBuffer = Image.createImage(128, 128);
      }

      // The screen is drawn in buffer coordinates first; setupViewport then positions the whole
      // buffer, including any shake or bounce shift.
      this.drawCurrentScreen(backBuffer.getGraphics());
      setupViewport(graphics);
      // Anchor 20 is TOP|LEFT, so the buffer's corner sits at the translated origin.
      graphics.drawImage(backBuffer, 0, 0, 20);
   }

   public final void drawCurrentScreen(Graphics graphics) {
      // Checks in priority order: loading bar, splash, play when a level exists and no menu is
      // active, then the menu screens.
      if (Medved.loading) {
         this.drawLoadingBar(graphics);
      } else if (screenState == 0) {
         this.drawSplash(graphics);
      } else if (level != null && !menuActive) {
         level.drawFrame(graphics);
      } else if (menuActive) {
         // level is non-null here, because screenState first leaves 0 in run, after level has been
         // built.
         level.drawBackground(graphics);
         switch(screenState) {
            case 1:
            case 2:
               this.drawMenu(graphics);
               break;
            case 3:
               this.drawRecords(graphics);
               break;
            case 4:
               this.drawInfoScreen(graphics);
               break;
            case 5:
               this.drawHelpScreen(graphics);
         }
      }

   }

   private void setupViewport(Graphics graphics) {
      // Menus and the splash always use the plain centred viewport, with no shake or bounce.
      if (level == null || menuActive) {
         graphics.setClip(offsetX, offsetY, 128, 128);
         graphics.translate(offsetX, offsetY);
         return;
      }

      if (GameEngine.startTime > 0L) {
         // Shake lasts shakeDuration milliseconds; the elapsed fraction picks the shift entry, so
         // index stays below jitterX.length while elapsed is less than the duration.
         if (GameEngine.now - GameEngine.startTime < GameEngine.shakeDuration) {
            long now = GameEngine.now;
            long start = GameEngine.startTime;
            int elapsed = (int)(now - start);
            // Example: with shakeDuration 500, 10 jitter entries and 230 ms elapsed, the index is
            // 230 * 10 / 500 = 4.
            int shakeIndex = elapsed * GameEngine.jitterX.length / GameEngine.shakeDuration;
            graphics.setClip(offsetX, offsetY, 128, 128);
            graphics.translate(offsetX + GameEngine.jitterX[shakeIndex], offsetY + GameEngine.jitterY[shakeIndex]);
            return;
         }

         // When the shake ends, a full clear is requested and nearby NPCs are killed once.
         GameEngine.startTime = 0L;
         needsRedraw = true;
         // Runs once, because startTime is cleared just above.
         level.killNpcsInView();
      }

      if (GameEngine.keysScrambled) {
         long now = GameEngine.now;
         long scrambleTime = GameEngine.scrambleTime;
         int elapsed = (int)(now - scrambleTime);
         // Each bounce step lasts shakePeriod milliseconds; the phase cycles through twice the
         // table length, with the first half moving right and the second half moving left.
         int phase = elapsed / GameEngine.shakePeriod % (this.bounceOffsets.length * 2);
         int originalPhase = phase;
         if (phase >= this.bounceOffsets.length) {
            phase -= this.bounceOffsets.length;
            int shiftLeft = phase;
            // The horizontal shift rises with the phase up to 13 and then falls back toward 0;
            // phase 20 gives 27 - 20 = 7.
            if (phase > this.bounceOffsets.length / 2) {
               shiftLeft = this.bounceOffsets.length - phase;
            }

            graphics.setClip(offsetX, offsetY, 128, 128);
            graphics.translate(offsetX - shiftLeft, offsetY + this.bounceOffsets[phase]);
         } else {
            int shiftRight = phase;
            if (phase > this.bounceOffsets.length / 2) {
               shiftRight = this.bounceOffsets.length - phase;
            }

            graphics.setClip(offsetX, offsetY, 128, 128);
            // The first half reads y from originalPhase; it equals phase here because phase was
            // not reduced.
            graphics.translate(offsetX + shiftRight, offsetY + this.bounceOffsets[originalPhase]);
         }

         // Each bounced frame requests a full clear, so the edges the shifted buffer no longer
         // covers are wiped.
         needsRedraw = true;
      } else {
         graphics.setClip(offsetX, offsetY, 128, 128);
         graphics.translate(offsetX, offsetY);
      }
   }

   /**
    * Spins with yield until 2.5 seconds have passed on the splash, then switches to the small
    * splash, builds the engine and its images, opens the right menu and leaves the loop by
    * clearing running. After that it calls level.start() on this same thread.
    */
   public final void run() {
      this.requestRepaint();
      Thread.yield();
      long startTime = System.currentTimeMillis();
      running = true;
      needsRedraw = true;

      while(running) {
         if (screenState == 0) {
            long now = System.currentTimeMillis();
            if (now - startTime > 2500L) {
               needsRedraw = true;
               // splashImage is nulled first so drawSplash takes the small-image branch;
               // serviceRepaints forces that frame onto the screen before the long image load.
               splashImage = null;
               System.gc();
               splashDrawn = false;
               this.requestRepaint();
               this.serviceRepaints();
               Thread.yield();
               splashSmallImage = null;
               System.gc();
               level = new GameEngine();
               GameEngine.loadAllImages();
               // A saved level leads to the resume menu, and otherwise to the main menu.
               if (hasRecords()) {
                  this.showResumeMenu();
               } else {
                  this.showMainMenu();
               }

               this.requestRepaint();
               Thread.yield();
               // Ending the loop also re-enables key handling in keyPressed.
               running = false;
            }
         }

         Thread.yield();
      }

      level.start();
   }

   /**
    * Restores defaults (zero records, no saved level, music on) and writes them straight away; any
    * failure is swallowed.
    */
   public static final void resetRecords() {
      try {
         for(int index = 0; index < records.length; ++index) {
            records[index] = 0;
         }

         savedLevel = -1;
         musicOn = true;
         saveRecords();
      } catch (Exception ex) {
      }

   }

   /**
    * Reads record 1 in the order saveRecords writes it: six ints, a boolean and an int, 29 bytes
    * in all. An empty record leaves the current values, and any read error falls back to
    * resetRecords.
    */
   public static final void loadRecords() {
      try {
         int recordSize;
         if ((recordSize = recordStore.getRecordSize(1)) > 0) {
            ByteArrayInputStream byteStream;
            DataInputStream dataStream = new DataInputStream(byteStream = new ByteArrayInputStream(recordStore.getRecord(1)));

            for(int index = 0; index < records.length; ++index) {
               records[index] = dataStream.readInt();
            }

            musicOn = dataStream.readBoolean();
            savedLevel = dataStream.readInt();
            dataStream.close();
            byteStream.close();
         }

      } catch (Exception ex) {
         resetRecords();
      }
   }

   /**
    * Also clears resumeAvailable, so the records and help screens return here.
    */
   public final void showMainMenu() {
      resumeAvailable = false;
      screenState = 1;
      menuIndex = 0;
      this.setMenu(Medved.MenuMain);
   }

   public static final void saveRecords() {
      try {
         // The store is deleted and reopened rather than updated, so the new record is always the
         // only one and gets id 1, which the constructor's count check and loadRecords rely on.
         if (recordStore.getNumRecords() > 0) {
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore("Medved");
            recordStore = RecordStore.openRecordStore("Medved", true);
         }

         ByteArrayOutputStream byteStream;
         DataOutputStream dataStream = new DataOutputStream(byteStream = new ByteArrayOutputStream());

         for(int index = 0; index < records.length; ++index) {
            dataStream.writeInt(records[index]);
         }

         dataStream.writeBoolean(musicOn);
         dataStream.writeInt(savedLevel);
         dataStream.flush();
         byte[] data = byteStream.toByteArray();
         recordStore.addRecord(data, 0, data.length);
         dataStream.close();
         byteStream.close();
      } catch (Exception ex) {
      }

   }

   private void setMenu(String[] items) {
      // The array itself is kept, not a copy, so updateMenuLabel's edits to MenuMain or
      // MenuMainResume show on the next paint.
      menuItems = items;
      if (!items.equals(Medved.MenuMain)) {
         items.equals(Medved.MenuMainResume);
      }

      menuIndex = 0;
   }

   private void drawInfoScreen(Graphics graphics) {
      // A 7x7 grid of 24-pixel tiles covers 168x168, more than the 128x128 buffer, so the
      // background has no gaps.
      for(int col = 0; col < 7; ++col) {
         for(int row = 0; row < 7; ++row) {
            graphics.drawImage(GameEngine.images[7], col * 24, row * 24, 20);
         }
      }

      if (infoPage == 1) {
         for(int line = 0; line < Medved.Info.length; ++line) {
            Medved.drawStringImage(graphics, Medved.Info[line], 64, 10 + (64 - Medved.Info.length / 2 * 8) + (line - 2) * 11, 3);
         }

         graphics.drawImage(arrowImages[0], 64, 123, 3);
      } else {
         for(int line = 0; line < Medved.Info1.length; ++line) {
            Medved.drawStringImage(graphics, Medved.Info1[line], 64, 10 + (64 - Medved.Info1.length / 2 * 8) + (line - 2) * 11, 3);
         }

         // Page 2 adds an exit hint centred half a font height above y 126.
         Medved.drawStringImage(graphics, "Нажмите 5 для выхода", 64, 126 - FontRenderer.getHeightByMode(101) / 2, 3);
      }

   }

   private void drawMenu(Graphics graphics) {
      for(int item = 0; item < menuItems.length; ++item) {
         if (item == menuIndex) {
            graphics.setColor(selectedColor);
         } else {
            graphics.setColor(normalColor);
         }

         if (item == menuIndex) {
            // Only the selected item gets arrows on both sides, placed just beyond half of
            // menuWidth from the centre.
            graphics.drawImage(arrowImages[2], 64 - menuWidth / 2 - 10, menuY + item * menuSpacing, 3);
            graphics.drawImage(arrowImages[3], 64 + menuWidth / 2 + 10, menuY + item * menuSpacing, 3);
         }

         Medved.drawStringImage(graphics, menuItems[item], 64, menuY + item * menuSpacing, 3);
      }

      // Anchor 24 is TOP|RIGHT, so the exit label ends at x 125 near the bottom edge.
      Medved.drawStringImage(graphics, "ВЫХОД:#", 125, 126 - FontRenderer.getHeightByMode(101), 24);
   }

   private void drawSplash(Graphics graphics) {
      // The large splash is drawn on white on every paint until run nulls it; the small one is
      // drawn on black once and stays in the back buffer.
      if (splashImage == null) {
         if (!splashDrawn) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(splashSmallImage, 64, 64, 3);
         }

         splashDrawn = true;
      } else {
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, 240, 320);
         graphics.drawImage(splashImage, 64, 64, 3);
      }

   }

   private void drawRecords(Graphics graphics) {
      for(int col = 0; col < 7; ++col) {
         for(int row = 0; row < 7; ++row) {
            graphics.drawImage(GameEngine.images[7], col * 24, row * 24, 20);
         }
      }

      this.yOffset = 80;
      Medved.drawStringImage(graphics, "Рекорды", 64, 8, 3);

      // Rows go from entry 4 down to 0 at y = 64 - 120 + entry * 20 + 80, so entry 0 is at y 24
      // and entry 4 at y 104; records[5] is not shown.
      for(int entry = 4; entry >= 0; --entry) {
         graphics.drawImage(GameEngine.images[81], 5, 64 - records.length * 20 + entry * 20 + this.yOffset, 6);
         Medved.drawStringImage(graphics, new StringBuffer().append("x").append(Integer.toString(records[entry])).toString(), 40, 64 - records.length * 20 + entry * 20 + this.yOffset, 3);
         // Each level name wraps in a 64-pixel column that starts 10 pixels above its row's
         // centre.
         FontRenderer.drawTextWrapped(graphics, GameEngine.levelNames[entry], 49, 64 - records.length * 20 + entry * 20 + this.yOffset - 10, 64, 20, 101);
      }

   }

   public final void requestRepaint() {
      this.repaint();
   }

   public final void keyPressed(int keyCode) {
      // No key has any effect until the splash has finished.
      if (running) {
         return;
      }

      if (menuActive) {
         switch(screenState) {
            case 1:
            case 2:
            case 4:
               this.handleMenuKey(keyCode);
               return;
            // On the records and help screens, any key returns to the menu that led there.
            case 3:
            case 5:
               if (resumeAvailable) {
                  this.showResumeMenu();
               } else {
                  this.showMainMenu();
               }

               this.requestRepaint();
               return;
            default:
               return;
         }
      }

      System.currentTimeMillis();
      if (keyCode == softKeyLeft || keyCode == softKeyRight) {
         // During play, the right soft key pauses the app and the left one sets 4096.
         if (keyCode == softKeyRight) {
            Medved.Instance.pauseApp();
            return;
         }

         keyState = 4096;
         return;
      }

      // Canvas game actions UP, LEFT, RIGHT, DOWN and FIRE are checked first; digits 2, 4, 6, 8
      // and 5 produce the same values, so either kind of key works.
      switch(this.getGameAction(keyCode)) {
         case 1:
            keyState = 2;
            return;
         case 2:
            keyState = 128;
            return;
         case 5:
            keyState = 8;
            return;
         case 6:
            keyState = 32;
            return;
         case 8:
            keyState = 2048;
            return;
         default:
            // Key codes 35, 42 and 48 are '#', '*' and '0'; 49 to 57 are digits 1 to 9.
            switch(keyCode) {
               case 35:
                  keyState = 1024;
                  return;
               case 42:
                  keyState = 256;
                  return;
               case 48:
                  keyState = 512;
                  return;
               case 49:
                  keyState = 1;
                  return;
               case 50:
                  keyState = 2;
                  return;
               case 51:
                  keyState = 4;
                  return;
               case 52:
                  keyState = 128;
                  return;
               case 53:
                  keyState = 2048;
                  return;
               case 54:
                  keyState = 8;
                  return;
               case 55:
                  keyState = 64;
                  return;
               case 56:
                  keyState = 32;
                  return;
               case 57:
                  keyState = 16;
                  return;
               default:
                  return;
            }
      }
   }

   public final void keyReleased(int keyCode) {
      // The field holds a single key, so any release during play clears it, even if another key is
      // still held.
      if (!menuActive && !running) {
         keyState = 0;
      }

   }

   /**
    * Turns a key into a menu action: '5' and the left soft key act as FIRE (8), '8' as DOWN (6),
    * '2' as UP (1), and other keys use getGameAction. '#' or the right soft key stop the music and
    * close the app from any menu screen.
    */
   private void handleMenuKey(int keyCode) {
      int action;
      if (keyCode == 53) {
         action = 8;
         if (keyCode == softKeyLeft || keyCode == softKeyRight) {
            action = 8;
         }
      } else {
         action = this.getGameAction(keyCode);
      }

      if (keyCode == 56) {
         action = 6;
      }

      if (keyCode == 50) {
         action = 1;
      }

      if (keyCode == softKeyLeft) {
         action = 8;
      }

      if (keyCode != '#' && keyCode != softKeyRight) {
         switch(action) {
            case 1:
               // Adding the length before the modulo keeps the index from going negative: index 0
               // with 5 items becomes 4.
               menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
               this.requestRepaint();
               return;
            case 6:
               // On the info screen, DOWN moves to page 2 instead of moving through the menu.
               if (screenState == 4) {
                  infoPage = 2;
                  this.requestRepaint();
                  return;
               } else {
                  menuIndex = (menuIndex + 1) % menuItems.length;
                  this.requestRepaint();
                  return;
               }
            case 8:
               // FIRE on info page 1 turns to page 2; FIRE on page 2 returns to the menu chosen by
               // hasRecords.
               if (screenState == 4 && infoPage == 1) {
                  infoPage = 2;
                  this.requestRepaint();
                  return;
               } else {
                  if (screenState == 4) {
                     if (this.hasRecords()) {
                        this.showResumeMenu();
                     } else {
                        this.showMainMenu();
                     }

                     menuIndex = 0;
                     this.requestRepaint();
                     return;
                  }

                  // Labels are matched by reference with ==, so menu arrays must hold the same
                  // String objects that getText returns and the same literals used here.
                  if (menuItems[menuIndex] == Medved.MenuMain[0]) {
                     System.gc();
                     level.startNewGame();
                     Medved.StopMusic();
                     return;
                  } else if (menuItems[menuIndex] == Medved.Localization.getText(17)) {
                     // Label 17 is shown while music is on, so choosing it turns music off; label
                     // 27 turns it back on.
                     this.disableMusic();
                     this.updateMenuLabel();
                     this.requestRepaint();
                     return;
                  } else if (menuItems[menuIndex] == Medved.Localization.getText(27)) {
                     this.enableMusic();
                     this.updateMenuLabel();
                     this.requestRepaint();
                     return;
                  } else if (menuItems[menuIndex] == Medved.Localization.getText(14)) {
                     screenState = 4;
                     infoPage = 1;
                     this.requestRepaint();
                     return;
                  } else if (menuItems[menuIndex] == "РЕКОРДЫ") {
                     screenState = 3;
                     this.requestRepaint();
                     return;
                  } else if (menuItems[menuIndex] == "ПРОДОЛЖИТЬ") {
                     // A resume is requested only when the engine's current level differs from the
                     // saved level; the menu is then closed and play continues.
                     if (GameEngine.currentLevel != savedLevel) {
                        GameEngine.resumeRequested = true;
                     }

                     GameEngine.running = true;
                     menuActive = false;
                     System.gc();
                     Medved.StopMusic();
                     return;
                  } else {
                     return;
                  }
               }
            default:
               return;
         }
      } else {
         Medved.StopMusic();
         Medved.Instance.destroyApp(false);
         ((MIDlet)Medved.Instance).notifyDestroyed();
      }
   }

   public final void showResumeMenu() {
      resumeAvailable = true;
      screenState = 2;
      this.setMenu(Medved.MenuMainResume);
   }

   /**
    * Both music toggles save straight away, so the setting survives a restart, and then refresh
    * the toggle label.
    */
   public final void enableMusic() {
      musicOn = true;
      Medved.ReplayMusic();
      saveRecords();
      this.updateMenuLabel();
   }

   public final void disableMusic() {
      Medved.StopMusic();
      musicOn = false;
      saveRecords();
      this.updateMenuLabel();
   }

   public final void updateMenuLabel() {
      if (musicOn) {
         // Both arrays are updated together, so the label is correct in whichever menu is shown
         // next.
         Medved.MenuMain[2] = Medved.MenuMainResume[3] = Medved.Localization.getText(17);
      } else {
         Medved.MenuMain[2] = Medved.MenuMainResume[3] = Medved.Localization.getText(27);
      }

   }

   /**
    * Probes for vendor classes to choose soft key codes: Siemens gives -1 and -4, and Motorola
    * gives -21/-22 or 21/22 depending on the name of key -21. Otherwise key names are tested. If
    * no name matches and nothing throws, both codes stay 0.
    */
   public final void detectSoftKeys() {
      softKeyLeft = 0;
      softKeyRight = 0;

      try {
         Class.forName("com.siemens.mp.game.Light");
         softKeyLeft = -1;
         softKeyRight = -4;
         return;
      } catch (ClassNotFoundException notSiemens) {
         try {
            Class.forName("com.motorola.phonebook.PhoneBookRecord");
            if (this.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
               softKeyLeft = -21;
               softKeyRight = -22;
            } else {
               softKeyLeft = 21;
               softKeyRight = 22;
            }

            return;
         } catch (ClassNotFoundException notMotorola) {
            try {
               // A name match at 21 is overwritten when -6 also matches, since -6 is checked
               // second.
               if (this.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                  softKeyLeft = 21;
                  softKeyRight = 22;
               }

               if (this.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
                  softKeyLeft = -6;
                  softKeyRight = -7;
               }
            } catch (Exception ex) {
            }

            // As a fallback, key names from -127 to 126 are scanned for "SOFT" with "1" or "2";
            // a getKeyName failure sets -6/-7 for a key not found yet.
            for(int keyCode = -127; keyCode < 127; ++keyCode) {
               try {
                  if (this.getKeyName(keyCode).toUpperCase().indexOf("SOFT") >= 0) {
                     if (this.getKeyName(keyCode).indexOf("1") >= 0) {
                        softKeyLeft = keyCode;
                     }

                     if (this.getKeyName(keyCode).indexOf("2") >= 0) {
                        softKeyRight = keyCode;
                     }
                  }
               } catch (Exception ex) {
                  if (softKeyLeft == 0) softKeyLeft = -6;
                  if (softKeyRight == 0) softKeyRight = -7;
               }
            }

         }
      }
   }

   public final void drawHelpScreen(Graphics graphics) {
      graphics.setColor(13215584);
      graphics.fillRect(0, 0, 240, 320);
      // The five control images are loaded on the first paint of this screen; a failed load leaves
      // them null.
      if (this.upImage == null) {
         try {
            this.upImage = Image.createImage("/128Lite/up.png");
            this.leftImage = Image.createImage("/128Lite/left.png");
            this.rightImage = Image.createImage("/128Lite/right.png");
            this.downImage = Image.createImage("/128Lite/down.png");
            this.fireImage = Image.createImage("/128Lite/fire.png");
         } catch (Exception ex) {
         }
      }

      graphics.setColor(13215584);
      graphics.fillRect(0, 0, 240, 320);
      // Arrows form a cross around the fire image at (64, 40), each with a caption 10 pixels below
      // it, above a wrapped description from y 95.
      graphics.drawImage(this.rightImage, 24, 40, 3);
      Medved.drawStringImage(graphics, "вправо", 24, 50, 3);
      graphics.drawImage(this.leftImage, 104, 40, 3);
      Medved.drawStringImage(graphics, "влево", 104, 50, 3);
      graphics.drawImage(this.upImage, 64, 10, 3);
      Medved.drawStringImage(graphics, "дальше", 64, 20, 3);
      graphics.drawImage(this.downImage, 64, 70, 3);
      Medved.drawStringImage(graphics, "ближе", 64, 80, 3);
      graphics.drawImage(this.fireImage, 64, 40, 3);
      Medved.drawStringImage(graphics, "действие", 64, 50, 3);
      FontRenderer.drawTextWrapped(graphics, "Вы играете за Няню, ваша  задача, выполнять задания которые Вам поручают. ", 10, 95, 108, 20, 101);
   }

   /**
    * True whenever savedLevel holds a saved level; resetRecords stores -1 to mean none.
    */
   public final boolean hasRecords() {
      return savedLevel != -1;
   }
}
