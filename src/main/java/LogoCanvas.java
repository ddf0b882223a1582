/*
 * Shows a centered logo on a white screen. A background thread started in init switches the
 * application to its main display after about three seconds.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LogoCanvas extends Canvas implements Runnable {
    private final ElosBX midlet;
    private Thread thread;
    private int ticks;
    private Image logoImage;
    private Image spareImage;
    public boolean stopped;
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;

    public void init() {
        width = getWidth();
        height = getHeight();
        offsetX = (width - midlet.gameWidth) / 2;
        offsetY = (height - midlet.gameHeight) / 2;
        logoImage = midlet.getImage("/Logo.png");
        thread = new Thread(this);
        thread.start();
        stopped = false;
    }

    /**
     * Fills the size read in init, then centers the image on the canvas by its own dimensions.
     */
    public void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        g.drawImage(logoImage, (getWidth() - logoImage.getWidth()) / 2, (getHeight() - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    public LogoCanvas(ElosBX midlet) {
        this.midlet = midlet;
        init();
    }

    /**
     * Ticks once per second. From the third tick on, it calls changeScene each second until
     * stopped is set to true elsewhere.
     */
    public void run() {
        while (!stopped) {
            try {
                ticks++;
                if (ticks >= 3) {
                    midlet.changeScene(ElosBX.DISPLAY_MAIN);
                }
                synchronized (this) {
                    Thread.sleep(1000L);
                }
            } catch (InterruptedException ex) {
            }
        }
    }
}
