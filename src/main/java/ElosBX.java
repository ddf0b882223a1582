import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Owns the three canvases and switches between them. gameWidth by gameHeight (120 by 142) is the
 * logical play area that each canvas centres on the real screen.
 */
public class ElosBX extends MIDlet implements CommandListener {

	private Display display = Display.getDisplay(this);

	public static final int DISPLAY_LOGO = 1;
	public static final int DISPLAY_MAIN = 2;
	public static final int DISPLAY_PLAY = 3;
	public static final int DISPLAY_HELP = 4;
	public static final int DISPLAY_ABOUT = 5;

	public static LogoCanvas logoCanvas;
	public static MenuCanvas mainCanvas;
	public static PlayCanvas playCanvas;

	public int gameWidth;
	public int gameHeight;
	private static ElosBX instance;

	public ElosBX() {
		// alert() is static and reads instance, so it can only be used after this constructor has
		// run.
		instance = this;
		gameWidth = 120;
		gameHeight = 142;
	}

	public void startApp() {
		changeScene(DISPLAY_LOGO);
	}

	public void commandAction(Command command, Displayable displayable) {

	}

	public void destroyApp(boolean unconditional) {

	}

	/**
	 * On resume startApp() runs again, which shows the logo scene.
	 */
	public void pauseApp() {
		display.setCurrent(null);
	}

	/**
	 * 退出
	 */
	public void exit() {
		destroyApp(false);
		notifyDestroyed();
	}

	/**
	 * Only DISPLAY_LOGO, DISPLAY_MAIN and DISPLAY_PLAY are handled; any other value, including
	 * DISPLAY_HELP and DISPLAY_ABOUT, changes nothing. The logo canvas is made anew on each start,
	 * so its splash leads to the menu again; the other canvases are created once and reused.
	 */
	public void changeScene(int scene) {
		switch (scene) {
		case DISPLAY_LOGO:
			if (logoCanvas != null)
				logoCanvas.stopped = true;
			logoCanvas = new LogoCanvas(this);
			Display.getDisplay(this).setCurrent(logoCanvas);
			break;
		case DISPLAY_MAIN:
			if (mainCanvas == null)
				mainCanvas = new MenuCanvas(this);
			Display.getDisplay(this).setCurrent(mainCanvas);

			// Expects the logo scene to have been shown first, since logoCanvas is only created in
			// case DISPLAY_LOGO.
			logoCanvas.stopped = true;
			break;
		case DISPLAY_PLAY:
			if (playCanvas == null)
				playCanvas = new PlayCanvas(this);
			Display.getDisplay(this).setCurrent(playCanvas);
			playCanvas.paused = false;
			// Entering play always starts a fresh board through reset().
			playCanvas.reset();
			break;
		}
	}

	/**
	 * Returns null if the resource cannot be loaded; the error is only printed.
	 */
	public Image getImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
		}
		return image;
	}

	public void drawDialog(Graphics g, Image dialogImage, int x, int y,
			int width, int height, int rowOffset,int shadow) {
		// Centres the box in the logical area, then shifts it by x, y and rowOffset. Example:
		// width 40 gives (120 - 40) / 2 = 40, plus x.
		int dialogX = (gameWidth - width) / 2+x;
		int dialogY = (gameHeight - height) / 2+y+rowOffset;
		g.setColor(0, 0, 0);
		
		// 绘制阴影
		switch (shadow) {
		// Shadow 1 adds one pixel to the right and bottom, 2 adds one pixel on every side, 3 adds
		// one to the left and top and two to the right and bottom. Any other value draws no
		// shadow.
		case 1:
			g.fillRect(dialogX, dialogY, width+1, height+1);
			break;
		case 2:
			g.fillRect(dialogX-1, dialogY-1, width+2, height+2);
			break;
		case 3:
			g.fillRect(dialogX-1, dialogY-1, width+3, height+3);
			break;
		default:
			break;
		}
		
		g.setColor(255, 255, 255);
		g.fillRect(dialogX, dialogY, width, height);
		
		// 绘图
		dialogX += (width - dialogImage.getWidth()) / 2;
		// The image drops 3 px only when the box is more than 4 px taller than the image.
		if (dialogImage.getHeight()+4<height)
		dialogY+=3;
		g.drawImage(dialogImage, dialogX, dialogY, Graphics.TOP | Graphics.LEFT);
		
	}
	/**
	 * alert message
	 * @param title
	 * @param text
	 */
	
	public static void alert(String title, String text) {
		
		// create an Alert
		Alert alertInfo = new Alert(title, text, null, null);

		// Let the alert stay active until the user leaves.
		alertInfo.setTimeout(Alert.FOREVER);

		Display.getDisplay(instance).setCurrent(alertInfo);
	}
}
