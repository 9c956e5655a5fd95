// The work area of the 240x320 build (the figures of Medved.SCREEN_W / SCREEN_H).
public final class PlatformConst {
	public static final int RES_WIDTH = Medved.SCREEN_W;
	public static final int RES_HEIGHT = Medved.SCREEN_H;
}
