/*
 * Turns the GameBoard state into the playing screen and moves it on in time. drawBoard maps each
 * cell to a 6-pixel square and mirrors the rows vertically when direction is 2. paint also shows
 * score, level, lines, the next-piece preview, and the game-over or pause boxes. The run thread
 * repeats held moves, drops the piece on a timer, locks it, spawns the next piece, and raises the
 * level from the score. reset must run before play, and changeScene(DISPLAY_PLAY) calls it every
 * time the play scene is entered.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen. A background thread ticks about every 10 ms to repeat held moves and make the piece
 * fall. Key handlers take the same canvas lock; commands change the same state from the UI thread.
 */
class PlayCanvas extends Canvas implements Runnable, CommandListener {

	private final ElosBX midlet;
	private Thread gameThread;

	public boolean paused;

	// 游戏资源
	private Image backImage; // 背景图片
	private Image pointImage; // 圆点图片
	private Image blockImage; // 方块图片
	private Image pauseImage; // 暂停图片
	private Image menuImage; // 菜单图片
	private Image gameOverImage; // 游戏结束图片
	private Image maskImage; // 蒙板
	private Image mask1Image; // 蒙板1

	// 显示坐标
	private int offsetX;
	private int offsetY;
	private int width;
	private int height;

	// 游戏指令
	private Command backCommand; // 返回
	private Command pauseCommand; // 暂停
	private Command directionCommand; // 变向
	private Command restartCommand; // 重玩
	private Command saveCommand; // 保存

	// 游戏定时器
	private int fallTimer; // 自动下落
	private int keyTimer; // 键盘定时器

	// 键盘按键
	private boolean downHeld = false;
	private boolean leftHeld = false;
	private boolean rightHeld = false;

	// 游戏参数
	private GameBoard board = new GameBoard();
	/**
	 * Cleared by reset; drawing reads board.cells rather than this array.
	 */
	private boolean filled[][] = new boolean[20][10];
	private boolean nextPiece[][] = new boolean[4][2]; // 下一个方块
	/**
	 * Milliseconds between automatic drops. It must stay a multiple of 10, because fallTimer grows
	 * in steps of 10 and is tested with %; every value set here (300 - level*10, or 70) meets
	 * that.
	 */
	private int fallInterval; // 下落间隔
	private int level = 1; // 游戏等级
	private int lines; // 消去行数
	/**
	 * 1 draws the board the normal way up, 2 draws it mirrored vertically and earns a point for
	 * each automatic drop.
	 */
	private int direction = 1; // 旋转方向
	private Random random = new Random();
	private boolean started; // 游戏开始
	private boolean gameOver; // 游戏结束
	private boolean backgroundDrawn; // 背景已绘制
	private int blockType; // 方块类型
	private boolean softKeyDown; // 按下软键
	/**
	 * Counts down once per tick. While it is above zero, each tick clears backgroundDrawn so that
	 * the next paint redraws the full background.
	 */
	int messageTimer; // 显示消息
	
	/**
	 * Uses the same centring as the menu, so the play area lines up with the menu picture on any
	 * screen size.
	 */
	public void init() {
		// 获得屏幕大小
		width = getWidth();
		height = getHeight();

		// 计算坐标
		offsetX = (width - midlet.gameWidth) / 2;
		offsetY = (height - midlet.gameHeight) / 2;

		// 加载图片
		backImage = midlet.getImage("/PlayBack.png");
		pointImage = midlet.getImage("/Point.png");
		pauseImage = midlet.getImage("/Pause.png");
		menuImage = midlet.getImage("/PlayMenu.png");
		gameOverImage = midlet.getImage("/GameOver.png");
		maskImage = midlet.getImage("/Mask.png");
		mask1Image = midlet.getImage("/Mask1.png");
		direction = 1;

		// 设定下落间隔
		fallInterval = 300;

		// 建立线程
		gameThread = new Thread(this);
		gameThread.start();

		// 取消暂停
		paused = false;
	}

	/**
	 * blockType comes out from 1 to 4, because even when Math.abs returns a negative value the
	 * remainder is 0. Example: 3 loads /block3.png. That one image is used for every cell and for
	 * the preview.
	 */
	public void reset() {
		board.reset();// 清空板子
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 20; j++)
				filled[j][i] = false;
		// 设定下落间隔
		fallInterval = 300;
		// 初始化参数
		level = 1;
		direction = 1;
		started = true;
		gameOver = false;
		paused = false;
		// 随机产生方块
		blockType = Math.abs(random.nextInt()) % 4 + 1;
		blockImage = midlet
				.getImage("/block" + String.valueOf(blockType) + ".png");
		// lines is read from the board here and again each time a piece locks in run().
		lines = board.getLines();
		backgroundDrawn = false;
	}

	/**
	 * Order matters: reset clears the board first, and loadGame then fills it from the saved game.
	 */
	public void restart() {
		reset();
		board.loadGame();
	}

	/**
	 * 绘制方块
	 * 
	 * @param g
	 */
	public void drawBoard(Graphics g) {
		// 绘图
		for (int x = 1; x <= 10; x++) {
			for (int y = 1; y <= 20; y++) {
				if (board.cells[y][x]) {
					if (direction == 1)
						g.drawImage(blockImage, offsetX + x * 6 - 1, offsetY + y
								* 6 + 5, Graphics.TOP | Graphics.LEFT);
					else
						g.drawImage(blockImage, offsetX + x * 6 - 1, offsetY
								+ 132 - y * 6, Graphics.TOP | Graphics.LEFT);
				}
			}
		}

	}

	// 绘制背景.
	public void drawBackground(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, height);
		g.drawImage(backImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
		backgroundDrawn = true;
	}

	/**
	 * The background is drawn only when backgroundDrawn is false, but the 61 by 120 playfield is
	 * refilled with dark blue on every paint so old cells are erased.
	 */
	public void paint(Graphics g) {
		if (!backgroundDrawn) {
			drawBackground(g); // 绘制背景
		}
	    g.setColor(15, 15, 107);
	    g.fillRect(offsetX + 4, offsetY + 11, 61, 120);
		drawBoard(g);// 绘制方块
		g.drawImage(maskImage, offsetX + 93, offsetY + 16, Graphics.TOP | Graphics.LEFT);
		g.setColor(0, 0, 0);
		g.drawString(String.valueOf(board.getScore()), offsetX + 92, offsetY
				+ 17, Graphics.TOP | Graphics.LEFT);
		g.drawString(String.valueOf(lines), offsetX + 92, offsetY + 44,
				Graphics.TOP | Graphics.LEFT);
		g.drawString(String.valueOf(level), offsetX + 92, offsetY + 31,
				Graphics.TOP | Graphics.LEFT);
		g.drawImage(mask1Image, offsetX + 80, offsetY + 65, Graphics.TOP | Graphics.LEFT);
		// 绘出下一个形状
		nextPiece = board.nextPreview();
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				if (nextPiece[i][j]) {
					g.drawImage(blockImage, offsetX + i * 6 + 85, offsetY + j
							* 6 + 70, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// 绘制 游戏结束
		if (gameOver) {
			midlet.drawDialog(g, gameOverImage, offsetX, offsetY,
					gameOverImage.getWidth() + 6, gameOverImage.getHeight() + 6, 0,1);
		}
		// 暂停菜单
		if (paused) {
			midlet.drawDialog(g, pauseImage, offsetX, offsetY,
					pauseImage.getWidth() + 8, pauseImage.getHeight() + 8, 0,1);
		}
		

	}

	/**
	 * 按键操作事件
	 * 
	 * @param keyCode
	 */

	protected synchronized void keyPressed(int keyCode) {
		// Pressing any key restarts keyTimer, so the first repeat of a held direction comes 50 ms
		// after the press.
		keyTimer = 0;
		switch (getGameAction(keyCode)) {
		case Canvas.LEFT:
			if (board.canMove(-1, 0) && !paused) {
				board.move(-1, 0);
				// Repaints only the rows around the falling piece. Example: pieceY 5 gives
				// y = offsetY + 35 and height 48.
				repaint(offsetX + 4, offsetY + 11 + (board.pieceY - 1) * 6, 60, (board.pieceY + 3) * 6);
			}
			leftHeld = true;
			break;
		case Canvas.RIGHT:
			if (board.canMove(1, 0) && !paused) {
				board.move(1, 0);
				repaint(offsetX + 4, offsetY + 11 + (board.pieceY - 1) * 6, 60, (board.pieceY + 3) * 6);
			}
			rightHeld = true;
			break;
		case Canvas.DOWN:
			if (board.canMove(0, 1) && !paused) {
				board.move(0, 1);
				repaint(offsetX + 4, offsetY + 11 + (board.pieceY - 1) * 6, 60, (board.pieceY + 3) * 6);
			}
			downHeld = true;
			break;
		}
		// Key codes -20 and -21 force a full redraw and set softKeyDown, which run checks to hold
		// back automatic falling until the key is released.
		if ((keyCode == -20) || (keyCode == -21)) {
			backgroundDrawn = false;
			repaint();
			softKeyDown = true;
		}
	}

	/**
	 * 按键松开事件
	 * 
	 * @param keyCode
	 *            键值
	 */
	protected synchronized void keyReleased(int keyCode) {
		// UP turns the board over by toggling direction and also clears leftHeld. FIRE rotates
		// only when canRotate allows it and the game is not paused.
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			if (direction == 1) {
				direction = 2;
				leftHeld = false;
				break;
			}
			direction = 1;
			leftHeld = false;
			break;
		case Canvas.LEFT:
		case Canvas.KEY_NUM4:
			leftHeld = false;
			break;
		case Canvas.RIGHT:
		case Canvas.KEY_NUM6:
			rightHeld = false;
			break;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			downHeld = false;
			break;
		case Canvas.FIRE:
			if (board.canRotate() && !paused) {
				board.rotate();
			}
			repaint(offsetX + 4, offsetY + 11, 60, 120);
			break;
		}
		if ((keyCode == -20) || (keyCode == -21)) {
			backgroundDrawn = false;
			repaint();
			softKeyDown = false;
		}
	}

	/**
	 * 创建游戏画布
	 * 
	 * @param midlet
	 */
	public PlayCanvas(ElosBX midlet) {

		this.midlet = midlet;

		// 创建指令
		pauseCommand = new Command("暂停", Command.SCREEN, 1);
		directionCommand = new Command("变向", Command.SCREEN, 1);
		restartCommand = new Command("复位", Command.SCREEN, 1);
		saveCommand = new Command("保存", Command.SCREEN, 1);
		backCommand = new Command("返回", Command.SCREEN, 1);

		// 添加指令
		addCommand(pauseCommand);
		addCommand(directionCommand);
		addCommand(restartCommand);
		addCommand(saveCommand);
		addCommand(backCommand);
		setCommandListener(this);

		paused = true;
		init();
	}

	public void run() {
		Thread thisThread = Thread.currentThread();
		// The loop keeps running only while gameThread still refers to this thread.
		while (gameThread == thisThread) {
			try {
				synchronized (this) {
					// wait gives up the canvas lock for about 10 ms, so the synchronized key
					// handlers can run between ticks.
					wait(10);
					fallTimer += 10;
					keyTimer += 10;

					// 隐藏消息计时器
					if (messageTimer > 0) {
						messageTimer--;
						backgroundDrawn = false;
					}

					if (!gameOver) {

						// 检查下落
						if (keyTimer % 50 == 0 && downHeld
								&& board.canMove(0, 1) && !paused) {
							board.move(0, 1);
							repaint(offsetX + 4, offsetY + 11 + (board.pieceY - 1) * 6, 60,
									(board.pieceY + 3) * 6);
						}

						// 检查左移
						if (keyTimer % 50 == 0 && leftHeld
								&& board.canMove(-1, 0) && !paused) {
							board.move(-1, 0);
							repaint(offsetX + 4, offsetY + 11 + (board.pieceY - 1) * 6, 60,
									(board.pieceY + 3) * 6);
						}

						// 检查右移
						if (keyTimer % 50 == 0 && rightHeld
								&& board.canMove(1, 0) && !paused) {
							board.move(1, 0);
							repaint(offsetX + 4, offsetY + 11 + (board.pieceY - 1) * 6, 60,
									(board.pieceY + 3) * 6);
						}

						// 自动下落
						if (fallTimer % fallInterval == 0) {
							fallTimer = 0;
							if (!paused && !softKeyDown) {
								if (board.canMove(0, 1)) {
									board.move(0, 1);
									repaint();
									// 倒置方向时下落增加分数
									if (direction == 2) {
										board.setScore(board.getScore() + 1);
									}
								} else {
									// When the piece cannot move down and hasNoDrops() is false,
									// the piece locks: full lines are cleared, the line count is
									// read again, and a new piece spawns. Otherwise the game ends
									// and board.updateMax() runs.
									if (!board.hasNoDrops()) {
										board.clearLines(); // 方块锁定
										lines = board.getLines();
										board.spawnPiece(); // 生成新方块
										level = board.getScore() / 100 + 1; // 设定等级
										// 修改下落速度
										if (level < 20) {
											fallInterval = 300 - level * 10;
										} else {
											fallInterval = 70;
										}
									} else {
										gameOver = true; // 游戏结束
										repaint();
										board.updateMax();
									}
								}
							}
						}
					}
				}
			} catch (InterruptedException ie) {
			}
		}
	}

	/**
	 * Runs on the UI thread without taking the canvas lock that run and the key handlers hold.
	 * Restart and save set messageTimer to 10, which gives roughly 100 ms of full background
	 * redraws.
	 */
	public void commandAction(Command command, Displayable arg1) {
		if (pauseCommand == command) {
			if (paused == true) {
				paused = false;
			} else {
				paused = true;
			}
			repaint();
		} else if (backCommand == command) {
			midlet.changeScene(ElosBX.DISPLAY_MAIN);

		} else if (directionCommand == command) {
			if (direction == 1) {
				direction = 2;
			} else {
				direction = 1;
			}
		} else if (restartCommand == command) {
			reset();
			messageTimer = 10;
		} else if (saveCommand == command) {
			board.saveGame(); // 保存数据
			messageTimer = 10;
		}
	}

}
