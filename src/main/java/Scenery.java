/*
 * Scenery pieces are map-layer decorations whose draw() picks a renderer by kind, using images
 * from GameThread.images. Horizontal position comes from cameraX / 4, so scenery moves more slowly
 * than the camera. Kind 2 drifts left in scroll() and respawns to the right of the screen with a
 * new random speed, and move() shifts kinds 3, 4, 6 and 7 vertically. All of them read shared
 * GameThread state: camera position, gameMode, the image table and now.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Decorative / foreground element that belongs to the current map layer
 * (clouds, bushes, background, etc.).
 */
public final class Scenery {
    public static int baseSpeed = 50;

    public int kind;
    public int offsetX;
    public int offsetY;
    public int speed;

    /**
     * Only kind 2 gets a speed. For example, if nextInt returns 7 in mode 3, speed is 7 % 4 + 2 =
     * 5.
     */
    public Scenery(int nameMode) {
        kind = nameMode;

        if (kind == 2) {
            if (GameThread.gameMode == 3) {
                speed = (Medved.nextInt() % 4 + 2);
            } else {
                speed = (Medved.nextInt() % 2 + 1);
            }
        }
    }

    public final void scroll() {
        switch (kind) {
            case 2:
                offsetX -= speed;

                // The on-screen x is offsetX minus the parallax shift, so a piece is recycled once
                // it lies more than 120 pixels left of the screen edge.
                if (offsetX - GameThread.cameraX / 4 < -120) {
                    if (GameThread.gameMode == 3) {
                        // In mode 3, respawning also picks a new height relative to the camera.
                        offsetY = GameThread.cameraY - 20
                                + Medved.nextInt() % 160;
                        offsetX = (240 + Medved.nextInt() % 200 + 40);

                        speed = (Medved.nextInt() % 4 + 2);
                    } else {
                        offsetX = (240 + Medved.nextInt() % 300 + 100);

                        speed = (Medved.nextInt() % 2 + 1);
                    }
                }
                break;
        }
    }

    public final void draw(Graphics g, int x, int y) {
        switch (kind) {
            case 3:
            case 6:
                drawCloud(g, x, y);

                break;
            case 4:
            case 7:
                drawBush(g, x, y);

                break;
            case 2:
                drawFloating(g, y);

                break;
            case 5:
                drawIcon(g, y);

                break;
            case 1:
                drawGround(g, x, y);
        }
    }

    /**
     * The box extends 80 pixels left and right of a 240-wide screen and 106 pixels above and below
     * a 320-high screen. Edge values count as hidden, so x = -80 returns false.
     */
    public final boolean isVisible(int x, int y) {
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

    public final void drawGround(Graphics g, int x, int y) {
        int groundIndex = 0;
        if (MenuCanvas.world.isUnderground()) {
            groundIndex = 115;
        }

        if (GameThread.images[groundIndex] == null) {
            return;
        }

        offsetX = GameThread.cameraX / 4;
        int yNew = y;

        int w = GameThread.images[groundIndex].getWidth();

        // Wrapping offsetX to one tile width keeps the first tile's left edge within one width of
        // the screen's left edge.
        offsetX %= w;
        int repeats = 240 + w - 1;
        // For example, with w = 100 this gives 1 + 339 / 100 = 4 tiles, which covers 240 pixels
        // even when the row is shifted by up to 99 pixels.
        repeats = 1 + repeats / w;
        for (int i = 0; i < repeats; i++) {
            // Anchor 36 is BOTTOM | LEFT, so the tiles sit on top of the 40-pixel strip filled
            // below.
            g.drawImage(GameThread.images[groundIndex], -offsetX
                    + i * w, yNew + offsetY - 40, 36);
        }

        g.setColor(6990785);
        g.fillRect(0, yNew + offsetY - 40, 240, 40);
    }

    public final void drawIcon(Graphics g, int y) {
        int seconds;
        int iconId = 1;
        int stage;

        if (GameThread.images[89] != null) {
            seconds = ((int) (GameThread.now / 200L));
            // The icon cycles through four stages: stage 0 shows image 1, stage 1 shows 89, and
            // stages 2 and 3 show 90. If image 89 is missing, image 1 is shown.
            stage = seconds % 4;

            if (stage == 0) {
                iconId = 1;
            } else if (stage == 1) {
                iconId = 89;
            } else {
                iconId = 90;
            }
        }

        if (GameThread.gameMode == 3) {
            g.drawImage(GameThread.images[iconId], 10, 10, 20);
        } else {
            g.drawImage(GameThread.images[iconId], 10, y + offsetY, 20);
        }
    }

    public final void move() {
        if ((kind == 3) || (kind == 4)) {
            // Both branches shift offsetY by the same value, because Java's % truncates toward
            // zero.
            offsetY -= Medved.nextInt() % 16;
        } else if ((kind == 6) || (kind == 7)) {
            offsetY += -Medved.nextInt() % 16;
        }
    }

    public final void drawCloud(Graphics g, int x, int y) {
        if (GameThread.images[4] == null) {
            return;
        }

        if (isVisible(x + offsetX, y + offsetY)) {
            g.drawImage(GameThread.images[4], x + offsetX, y + offsetY, 36);
        }
    }

    public final void drawBush(Graphics g, int x, int y) {
        if (GameThread.images[3] == null) {
            return;
        }

        // Bushes add the camera shift, whereas floating pieces subtract it.
        x += GameThread.cameraX / 4;

        if (isVisible(x + offsetX, y + offsetY)) {
            g.drawImage(GameThread.images[3], x + offsetX, y + offsetY, 36);
        }
    }

    public final void drawFloating(Graphics g, int y) {
        int sx = GameThread.cameraX / 4;
        if (isVisible(offsetX - sx, offsetY + y)) {
            g.drawImage(GameThread.images[2], offsetX - sx, y + offsetY, 20);
        }
    }
}
