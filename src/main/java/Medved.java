/*
 * MIDlet entry point holding shared game state: the constructor loads localized text, fills a
 * fixed table of 100 random numbers that nextInt cycles through, and builds the menu string arrays
 * before startApp shows the single MenuCanvas. pauseApp and ExitToMenu stop a running GameThread,
 * pick which menu to show and restart music. loadImageRes reads a packed image resource into a
 * caller's array, updating GameThread progress counters and repainting the menu as it goes. Sound
 * effects each keep one lazily created MIDI Player, while music gets a new Player on every start.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class Medved extends MIDlet {
	// текущий канвас
	public static MenuCanvas Menu;
	// ссылка на текущий мидлет
	public static Medved Instance;
	// генератор случайных чисел
	public static Random Rnd;
	// счетчик рандомов
	public static int CurRnd;
	// массив рандомных чисел
	public static int[] MasRnd;

	public static final long SHOW_LOGO_TIME = 2500L;
	public static Image ImgFont;

	public static String[] MenuMain;
	public static String[] MenuMainResume;
	public static String[] MenuOption;
	public static String[] MenuHelp;
	public static String[] MenuRecords;
	public static String[] Info;
	public static String[] Info1;
	public static String[] Help;

	public static final int LEFTTOP = Graphics.LEFT
			| Graphics.TOP;
	public static final int HCENTERVCENTER = Graphics.HCENTER
			| Graphics.VCENTER;
	public static final int RIGHTTOP = Graphics.RIGHT
	| Graphics.TOP;

	public static TextResources Localization;
	
	public static final String StrImageFolder = "/240/";
	public static final int SCREEN_W = 240;
	public static final int SCREEN_H = 320;
	public static final int PICT_W = 240;
	public static final int PICT_H = 320;
	public static final int D = 10;
	
	/**
	 * True while loadImageRes runs; reset to false on both the normal and the failure path.
	 */
	public static boolean loading;
	
	public Medved() {
		Localization = new TextResources();
		// Texts must be loaded before the menu arrays below read them by key.
		Localization.load();

		
Rnd = new Random();
		MasRnd = new int[100];
		for (int i = 0; i < MasRnd.length; i++) // заполняем массив рандомных
												// чисел
			MasRnd[i] = abs(Rnd.nextInt());
		Rnd = null; // сборка мусора уничтожит поток рандомных чисел
		MenuMain = new String[4];
		// Keys refer to TextResources entries 10 to 43; a key that was not loaded gives null.
		MenuMain[0] = Localization.getText(10);
		MenuMain[1] = Localization.getText(12);
		MenuMain[2] = Localization.getText(17);
		MenuMain[3] = Localization.getText(14);

		MenuMainResume = new String[5];
		MenuMainResume[0] = "ПРОДОЛЖИТЬ";
		MenuMainResume[1] = Localization.getText(10);
		MenuMainResume[2] = Localization.getText(12);
		MenuMainResume[3] = Localization.getText(17);
		MenuMainResume[4] = Localization.getText(14);

		MenuRecords = new String[1];
		MenuRecords[0] = Localization.getText(20);

		Info = new String[4];
		Info[0] = "Разработка:";
		Info[1] = "DEVTEAM";
		Info[2] = "WWW.DEVTEAM.EXAMPLE";
		Info[3] = "(C) 2006";

		
		Info1 = new String[6];
		Info1[0] = "Главный разработчик:";
		Info1[1] = "Иванов Иван";
		Info1[2] = "Геймдизайн:";
		Info1[3] = "Петров Пётр";
		Info1[4] = "Графика:";
		Info1[5] = "Сидоров Сидор";

		Info1 = new String[8];
		Info1[0] = "Главный разработчик:";
		Info1[1] = "Иванов Иван";
		Info1[2] = "";
		Info1[3] = "Геймдизайн:";
		Info1[4] = "Петров Пётр";
		Info1[5] = "";
		Info1[6] = "Графика:";
		Info1[7] = "Сидоров Сидор";
	}

	/**
	 * Wraps at the full screen width in the bitmap font, whatever x is.
	 */
	public static void drawStringImage(Graphics g, String str, int x, int y,int anchor)
	{
		FontRenderer.drawTextWrapped(g, str, x, y, SCREEN_W, anchor, FontRenderer.MODE_BIG);
	}
	
	// вызывается при каждом запуске приложения
	public void startApp() {
		// startApp runs again after a pause; this guard keeps the existing canvas and state
		// instead of building new ones.
		if (Menu != null)
			return;

		Instance = this;
		
		// самый первый канвас
		Menu = new MenuCanvas(); 
		Display.getDisplay(this).setCurrent(Menu); 
		return;

	}

	// выход из игры в главное меню
	public void ExitToMenu() {
		// Only acts while a game is running, so a repeated call does nothing.
		if (GameThread.running) {
			GameThread.running = false;
			System.gc();
			Menu.showMainMenu();
			MenuCanvas.needsRedraw = true;
			MenuCanvas.menuActive = true;
			ReplayMusic();
			Menu.refresh();
		}
	}

	// вызывается при приостановке приложения
	public void pauseApp() {
		if (GameThread.running) {
			System.gc();
			// Level 15 with levelEnded set shows the main menu; any other running state offers the
			// resume menu.
			if (GameThread.level == 15 && GameThread.levelEnded)
				Menu.showMainMenu();
			else
				Menu.showResumeMenu();

			GameThread.running = false;
			MenuCanvas.needsRedraw = true;
			MenuCanvas.menuActive = true;
			ReplayMusic();
			Menu.refresh();
		}
	}
//завершение работы...
	public void destroyApp(boolean unconditional) {
	}

	public static int abs(int n) // получение модуля
	{
		if (n < 0)
			return -n;
		return n;
	}

	public static int len(int x, int y) // получение растояния
	{
		// Squared distance with no square root, e.g. len(3, 4) is 25, so compare it against a
		// squared radius.
		return x * x + y * y;
	}

	public static int nextInt() // получение очередного числа
	{
		// Wraps after 100 values, so the sequence repeats every 100 calls; MasRnd must already be
		// filled by the constructor.
		if (CurRnd == MasRnd.length)
			CurRnd = 0;
		return MasRnd[CurRnd++];
	}

	/**
	 * The resource starts with an int count, then count int sizes, then the image bytes back to
	 * back in the same order; dst and useIt need at least count entries. Unwanted entries are
	 * skipped and cleared, wanted entries already loaded are skipped and kept, the rest are
	 * decoded.
	 */
	public static void loadImageRes(Image[] dst, boolean[] useIt, String src, //если l true,показываем прогресс загрузки
			boolean l) {
		loading = true;
		DataInputStream i = new DataInputStream(Medved.Instance.getClass()
				.getResourceAsStream(src));
		try
			{
			int imagesCount = i.readInt();
			if (l) {
				// Progress runs from 0 to count - 1, matching imageCounter = j below.
				GameThread.loadTotal = imagesCount - 1;
			}
			int[] cashedImageSizes = new int[imagesCount];
			for (int j = 0; j < imagesCount; j++) {
				cashedImageSizes[j] = i.readInt(); // чтение размера
													// изображения
			}
			for (int j = 0; j < cashedImageSizes.length; j++) {
				if (useIt[j]) {
					if (dst[j] != null) {
						i.skipBytes(cashedImageSizes[j]);
					} else {
						dst[j] = readImage(i, cashedImageSizes[j]);
					}
				} else {
					i.skipBytes(cashedImageSizes[j]);
					dst[j] = null;
				}
				if (l) {
					GameThread.imageCounter = j;
					// Repaints the menu after each image while progress is being shown.
					Menu.refresh();
				}
			}
			i.close();
		} catch (Exception e) {
			loading = false;
			e.printStackTrace();
		}
		System.gc();
		loading = false;
	}

	private static Image readImage(DataInputStream dis, int imageSize) {

		byte[] b = new byte[imageSize];
		try {

			dis.readFully(b);
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Entries of 10 bytes or fewer give null instead of an image.
		if (imageSize > 10)
			return Image.createImage(b, 0, imageSize);
		else
			return null;
	}

	private static Player musicPlayer = null;
	private static Player sound0Player = null;
	private static Player sound1Player = null;
	private static Player sound2Player = null;
	private static Player sound3Player = null;
	private static Player stepPlayer = null;
	private static Player spareSoundPlayer = null;
	public static final int SOUND_BEE_YKYS = 4;
	public static final int SOUND_NEW_TEXT = 5;
	public static final int SOUND_DIE = 6;
	public static final int SOUND_EZH_YKYS = 10;
	public static final int SOUND_CELL_CATCH = 7;
	public static final int SOUND_CELL_BREAK = 8;
	public static final int SOUND_BULLET = 9;
	public static final int SOUND_KAPKAN = 11;
	public static final int SOUND_KILL1 = 12;
	public static final int SOUND_KILL2 = 13;
	public static final int SOUND_STRIKE1 = 14;
	public static final int SOUND_STRIKE2 = 15;
	public static final int SOUND_COMBO1 = 16;
	public static final int SOUND_COMBO2 = 17;

	public static void PlayMusic() // включаем фоновую музыку
	{
		// Creates a new Player on every call and overwrites musicPlayer, so only ReplayMusic's
		// StopMusic call releases the previous one.
		if (!MenuCanvas.soundOn)
			return;
		try {
			musicPlayer = Manager.createPlayer(Medved.Instance.getClass()
					.getResourceAsStream("/midi/x.mid"), "audio/midi"); // фоновая
																		// музыка
			if (musicPlayer.getState() != Player.STARTED)
				musicPlayer.start();
		} catch (Exception ex) {
		}
	}

	public static void PlayStep() // включаем звук шагов
	{
		if (!MenuCanvas.soundOn)
			return;
		try {
			if (stepPlayer == null) {
				stepPlayer = Manager.createPlayer(Medved.Instance.getClass()
						.getResourceAsStream("/midi/x4.mid"), "audio/midi"); // шаги
			}
			// All four effect players are stopped before the step sound starts; music keeps
			// playing.
			if (sound0Player != null)
				sound0Player.stop();
			if (sound1Player != null)
				sound1Player.stop();
			if (sound2Player != null)
				sound2Player.stop();
			if (sound3Player != null)
				sound3Player.stop();
			
			if (stepPlayer.getState() != Player.STARTED)
				stepPlayer.start();
		} catch (Exception ex) {
		}
	}

	public static void PlaySound(int soundId) // включаем звук
	{
		// Returns only when sound and help are both off, so help mode plays effects even with
		// sound disabled.
		if (!MenuCanvas.soundOn&&!MenuCanvas.helpEnabled)
			return;
		try {
			// Music is released before any effect, and an id other than 0 to 3 does nothing beyond
			// that.
			StopMusic();
			
			if (soundId == 0)
			{
				if (sound0Player == null)
					{
					sound0Player = Manager.createPlayer(Medved.Instance.getClass()
							.getResourceAsStream("/midi/x0.mid"), "audio/midi");
					}
				if (sound1Player != null)	sound1Player.stop();
				if (sound2Player != null)	sound2Player.stop();
				if (sound3Player != null)	sound3Player.stop();
				if (stepPlayer != null)	stepPlayer.stop();
				// The start is skipped while the player is already STARTED, so repeated calls do
				// not restart it.
				if (sound0Player.getState() != Player.STARTED)	sound0Player.start();

			}
			if (soundId == 1) {
				if (sound1Player == null)
				{
					sound1Player = Manager.createPlayer(Medved.Instance.getClass()
							.getResourceAsStream("/midi/x1.mid"), "audio/midi");
				}
				if (sound0Player != null)	sound0Player.stop();
				if (sound2Player != null)	sound2Player.stop();
				if (sound3Player != null)	sound3Player.stop();
				if (stepPlayer != null)	stepPlayer.stop();
				if (sound1Player.getState() != Player.STARTED)	sound1Player.start();
			}
			if (soundId == 2) {
				if (sound2Player == null)
					sound2Player = Manager.createPlayer(Medved.Instance.getClass()
							.getResourceAsStream("/midi/x2.mid"), "audio/midi");
				if (sound0Player != null)	sound0Player.stop();
				if (sound1Player != null)	sound1Player.stop();
				
				if (sound3Player != null)	sound3Player.stop();
				if (stepPlayer != null)	stepPlayer.stop();
				if (sound2Player.getState() != Player.STARTED)
					sound2Player.start();
			}
			if (soundId == 3) {
				if (sound3Player == null)
					sound3Player = Manager.createPlayer(Medved.Instance.getClass()
							.getResourceAsStream("/midi/x3.mid"), "audio/midi");
				if (sound0Player != null)	sound0Player.stop();
				if (sound1Player != null)	sound1Player.stop();
				if (sound2Player != null)	sound2Player.stop();
				
				if (stepPlayer != null)	stepPlayer.stop();
				if (sound3Player.getState() != Player.STARTED)
					sound3Player.start();
			}
		} catch (Exception ex) {
		}
	}

	public static void StopMusic() // отключаем музыку
	{
		try {
			// stop, deallocate and close in that order release the player; the field is nulled so
			// the next PlayMusic builds a fresh one.
			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.deallocate();
				musicPlayer.close();
				musicPlayer = null;
			}
		} catch (Exception ex) {
		}
	}

	public static void ReplayMusic() // Перезапускаем музыку
	{
		StopMusic();
		PlayMusic();
	}

}
