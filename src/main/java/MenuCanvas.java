/*
 * Runs the main menu screen: a full-screen black fill, the menu picture centred in the 120 by 142
 * game area, and the chosen entry drawn on top as a white box through midlet.drawDialog. Releasing
 * up or down moves the selection, which is kept from 1 to 4. The OK command then acts on that
 * selection, either by switching scene or by showing an alert. The exit command ends the MIDlet.
 * The constructor registers both commands and then calls init, which loads every image before the
 * first paint can use them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuCanvas extends Canvas implements Runnable, CommandListener {

	private final ElosBX midlet;

	private Thread thread;

	// 游戏资源
	private Image mainImage; // 主界面图片
	private Image loadingImage; // loading
	private Image newGameImage; // 新游戏
	private Image loadImage;
	private Image helpImage;
	private Image aboutImage;
	private Image moveImage; // 标题

	// 显示参数
	private int selected; // 选择菜单
	private int offsetX;
	private int offsetY;
	private int width;
	private int height;
	private boolean initialized;// 初始已化完成
	private boolean dialogOpen; // 信息框打开
	private boolean infoOpen;

	// 游戏指令
	private Command exitCommand; // 退出菜单

	private Command okCommand; // 确定菜单

	/**
	 * Centres the fixed game area on the screen. Example: a 176 by 208 screen gives offsetX
	 * (176-120)/2 = 28 and offsetY (208-142)/2 = 33. paint calls getWidth on the entry images, so
	 * each image must load here.
	 */
	public void init() {
		// 获得屏幕大小
		width = getWidth();
		height = getHeight();

		// 计算坐标
		offsetX = (width - midlet.gameWidth) / 2;
		offsetY = (height - midlet.gameHeight) / 2;
		// 加载图片资源
		mainImage = midlet.getImage("/Main.png");
		loadingImage = midlet.getImage("/Loading.png");
		newGameImage = midlet.getImage("/NewGame.png");
		loadImage = midlet.getImage("/Load.png");
		helpImage = midlet.getImage("/Help.png");
		aboutImage = midlet.getImage("/About.png");
		moveImage = midlet.getImage("/Move2008.png");

		// 初始化坐标
		selected = 1;
		// 显示参数
		initialized = false;
		dialogOpen = false;
		infoOpen = false;

		thread = new Thread(this);
		thread.start();
	}

	/**
	 * 绘制界面
	 * 
	 * @param g
	 */
	public void paint(Graphics g) {

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, height);
		g.drawImage(mainImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);

		// Each entry shifts the box down by rowOffset (-12, 4, 20, 36), which places the entries
		// 16 pixels apart. Example: for entry 2 with an image h pixels high, drawDialog puts the
		// box top at offsetY + (142-h)/2 + 4.
		switch (selected) {
		case 1:
			midlet.drawDialog(g, newGameImage, offsetX, offsetY,
					newGameImage.getWidth() + 6, newGameImage.getHeight(), -12,1);
			break;
		case 2:
			midlet.drawDialog(g, loadImage, offsetX, offsetY,
					loadImage.getWidth() + 6, loadImage.getHeight(), 4,1);
			break;
		case 3:
			midlet.drawDialog(g, helpImage, offsetX, offsetY,
					helpImage.getWidth() + 6, helpImage.getHeight(), 20,1);
			break;
		case 4:
			midlet.drawDialog(g, aboutImage, offsetX, offsetY,
					aboutImage.getWidth() + 6, aboutImage.getHeight(), 36,1);
			break;
		}

	}

	protected void keyReleased(int keyCode) {
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			if (selected > 1)
				selected--;
			// Repaints only the 90 by 70 rectangle that holds the entry boxes, not the whole menu
			// picture.
			repaint(offsetX + 20, offsetY + 48, 90, 70);
			break;
		case Canvas.DOWN:
			if (selected < 4)
				selected++;
			repaint(offsetX + 20, offsetY + 48, 90, 70);
			break;
		}
	}

	/**
	 * 创建菜单画布
	 * 
	 * @param midlet
	 */
	public MenuCanvas(ElosBX midlet) {
		// The commands and the listener are set up before init, so OK and exit work as soon as the
		// canvas is shown.
		this.midlet = midlet;

		// 创建指令
		exitCommand = new Command("退出", Command.CANCEL, 1);
		okCommand = new Command("确定", Command.OK, 1);

		// 添加指令
		addCommand(okCommand);
		addCommand(exitCommand);
		setCommandListener(this);
		init();
	}

	public void run() {

	}

	public void commandAction(Command command, Displayable arg1) {
			
			// OK acts on the current entry: 1 starts play, 2 starts play and then loads the
			// saved game, 3 shows help, 4 shows the about text.
			if (okCommand == command) {
				switch (selected){
				case 1:
					midlet.changeScene(ElosBX.DISPLAY_PLAY);
					break;
				case 2:
					// changeScene resets the canvas; restart() then loads the saved game through
					// board.loadGame().
					midlet.changeScene(ElosBX.DISPLAY_PLAY);
					midlet.playCanvas.restart();
					break;
				case 3:
					ElosBX.alert("游戏帮助",
							"----游戏玩法----"
									+ "变向方块和普通俄罗斯方块玩法相同，"
									+ "只是加入了变向功能，按一下UP键，"
									+ "方块就可以倒着玩。" + "\n\n" + " --游戏按键--"
									+ "\n up:方块变形" + "\n down:方块快速下落"
									+ "\n left:方块向左移动 right:方块向右移动 fire:方块变形"
									+ "\n");

					break;
				case 4:
					ElosBX
							.alert(
									"关于",
									"版权所有:\n  Example Studio\n版 本 号:\n  1.0.0\n网站地址:\n"
											+ "www.studio.example\n技术支持:\nsupport@studio.example"
											+ "\n\n开发小组人员\n策划:devuser\n程序:devuser\n美工:devuser\n"
											+ "\n");
					break;
	
				}
			} else if (exitCommand == command) {
				// Exit ends the MIDlet only while both dialogOpen and infoOpen are false;
				// otherwise it clears both flags and redraws.
				if (dialogOpen == false && infoOpen == false) {
					midlet.exit();
				} else {
					dialogOpen = false;
					infoOpen = false;
				}
				repaint();
			}
		
	}

}
