/*
 * Runs end-to-end checks on the MIDlet through headless MicroEmulator. A single startup is shared
 * by every test. Each test reaches its screen through menu() and choose(), acts with press() and
 * command(), and reads private state by reflection. Timing comes from waitFor(), which polls the
 * current Displayable, and from sleeps long enough for the game's fall timer to tick. Each test
 * starts from menu(), because an earlier test may have left any screen showing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in headless MicroEmulator and drives its canvases as a player does.
 * Methods run by name, so that the exit test, after which nothing can run, comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ElosBXTest {

	/**
	 * Shared by all tests, set once in start() and never replaced, so the exit test has to run
	 * last.
	 */
	private static ElosBX midlet;
	private static Display display;

	@BeforeClass
	public static void start() throws Exception {
		// Set before the emulator starts so that AWT runs without a display.
		System.setProperty("java.awt.headless", "true");
		// A memory-backed record store keeps saves from outliving the run. Loading the MIDlet
		// through the system class loader lets the cast below and the static ElosBX screen fields
		// use the same classes the test is compiled against.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "ElosBX" });
		midlet = (ElosBX) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		// Startup shows the splash first, so this allows up to 6 s for the menu to replace it.
		waitFor(() -> display.getCurrent() instanceof MenuCanvas, 6000);
	}

	@Test
	public void afterPauseTheSplashLeadsToTheMenuAgain() throws Exception {
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		// Pausing and then starting again replays the splash. The menu must not appear until more
		// than 1.5 s after the splash was seen.
		access.pauseApp();
		access.startApp();
		waitFor(() -> display.getCurrent() instanceof LogoCanvas, 2000);
		long shown = System.currentTimeMillis();
		waitFor(() -> display.getCurrent() instanceof MenuCanvas, 5000);
		assertTrue(System.currentTimeMillis() - shown > 1500);
	}

	@Test
	public void menuHighlightStopsAtBothEndsAndAlertsReturnToTheMenu() throws Exception {
		MenuCanvas menu = menu();
		// Five DOWN presses go past the last entry, which must stay highlighted and open the "关于"
		// alert. One UP from there is the help entry.
		for (int i = 0; i < 5; i++)
			press(menu, Canvas.DOWN);
		command(menu, "确定");
		waitFor(() -> display.getCurrent() instanceof Alert, 2000);
		assertEquals("关于", ((Alert) display.getCurrent()).getTitle());
		dismissAlert();
		press(menu, Canvas.UP);
		command(menu, "确定");
		waitFor(() -> display.getCurrent() instanceof Alert, 2000);
		assertEquals("游戏帮助", ((Alert) display.getCurrent()).getTitle());
		dismissAlert();
		// Five UP presses from the help entry stop at the first entry, which starts a game.
		for (int i = 0; i < 5; i++)
			press(menu, Canvas.UP);
		command(menu, "确定");
		showing(ElosBX.playCanvas);
	}

	@Test
	public void arrowKeysMoveAndRepeatWhileHeldAndFireRotates() throws Exception {
		PlayCanvas play = newGame();
		GameBoard board = board(play);
		// The canvas lock is held so that the game's own fall cannot shift pieceY between the read
		// and the checks.
		synchronized (play) {
			int x = get(board, "pieceX"), y = board.pieceY, turn = get(board, "rotation");
			press(play, Canvas.LEFT);
			assertEquals(x - 1, get(board, "pieceX"));
			press(play, Canvas.RIGHT);
			assertEquals(x, get(board, "pieceX"));
			press(play, Canvas.DOWN);
			assertEquals(y + 1, board.pieceY);
			press(play, Canvas.FIRE);
			// Rotation cycles through four states, so FIRE from 3 gives 0.
			assertEquals((turn + 1) % 4, get(board, "rotation"));
		}
		int x = get(board, "pieceX");
		// This press is made outside the lock and held for 400 ms. The canvas must repeat the
		// move, so the piece ends more than one column to the left.
		play.keyPressed(play.getKeyCode(Canvas.LEFT));
		Thread.sleep(400);
		play.keyReleased(play.getKeyCode(Canvas.LEFT));
		assertTrue(get(board, "pieceX") < x - 1);
	}

	@Test
	public void pieceFallsLandsAndTheNextOneComesInAtTheNewLevel() throws Exception {
		PlayCanvas play = newGame();
		GameBoard board = board(play);
		int y = board.pieceY;
		// Left alone for 700 ms, the piece must drop at least one row on the timer.
		Thread.sleep(700);
		assertTrue(board.pieceY > y);
		int next;
		synchronized (play) {
			// A score of 250 plus one cleared line is expected to give level 3 and a 270 ms fall
			// interval. The filled row 20 is cleared when the piece lands on it.
			board.setScore(250);
			next = get(board, "nextType");
			for (int j = 1; j <= 10; j++)
				board.cells[20][j] = true;
			while (board.canMove(0, 1))
				board.move(0, 1);
		}
		// A new piece spawns near the top, so pieceY under 4 shows that the landed piece was
		// locked.
		waitFor(() -> board.pieceY < 4, 1000);
		synchronized (play) {
			// The previewed type becomes the current piece, and the landed piece's cells stay on
			// the board after row 20 is cleared.
			assertEquals(next, get(board, "pieceType"));
			assertTrue(board.encodeBoard().indexOf('1') >= 0);
			assertEquals(3, get(play, "level"));
			assertEquals(1, get(play, "lines"));
			assertEquals(270, get(play, "fallInterval"));
		}
	}

	@Test
	public void flippedViewScoresEachFallAndPauseStopsIt() throws Exception {
		PlayCanvas play = newGame();
		GameBoard board = board(play);
		// UP flips the view, and in that mode each fall step must add to the score.
		press(play, Canvas.UP);
		Thread.sleep(700);
		assertTrue(board.getScore() > 0);
		command(play, "暂停");
		int score, y;
		synchronized (play) {
			score = board.getScore();
			y = board.pieceY;
		}
		Thread.sleep(700);
		assertEquals(y, board.pieceY);
		assertEquals(score, board.getScore());
		// "变向" while paused turns the flip off, so after resuming the piece falls again but the
		// score stays the same.
		command(play, "变向");
		command(play, "暂停");
		Thread.sleep(700);
		assertTrue(board.pieceY > y);
		assertEquals(score, board.getScore());
	}

	@Test
	public void resetGivesAFreshBoard() throws Exception {
		PlayCanvas play = newGame();
		GameBoard board = board(play);
		synchronized (play) {
			board.setScore(40);
			board.cells[20][1] = true;
		}
		command(play, "复位");
		assertEquals(0, board.getScore());
		assertFalse(board.cells[20][1]);
	}

	@Test
	public void loadBringsBackTheLatestSaveAndBackReturnsToTheMenu() throws Exception {
		// Deleting the store first makes the first load start from an empty board with score 0.
		SaveStore.deleteStore("ElosBX_Save");
		GameBoard board = board(choose(2));
		assertEquals(0, board.getScore());
		String saved;
		// There are two rounds, with scores 11 and 22, and each marks a different cell of row 20
		// (column 1, then column 2). The second load must therefore return the newer save, not the
		// first.
		for (int score = 11; score <= 22; score += 11) {
			synchronized (ElosBX.playCanvas) {
				board.setScore(score);
				board.cells[20][score / 11] = true;
				saved = board.encodeBoard();
			}
			command(ElosBX.playCanvas, "保存");
			command(ElosBX.playCanvas, "返回");
			showing(ElosBX.mainCanvas);
			newGame();
			board = board(choose(2));
			assertEquals(score, board.getScore());
			assertEquals(saved, board.encodeBoard());
		}
	}

	@Test
	public void gameOverStoresOnlyABeatenHighScore() throws Exception {
		PlayCanvas play = newGame();
		String rows = "";
		// Each of the 20 rows is filled except its last column, and the test expects this board to
		// end the game within 2 s.
		for (int i = 0; i < 20; i++)
			rows += "1111111110";
		// Rounds run with 9000 and then 1000, and the next step would be negative. The stored best
		// must still be 9000 after the 1000 round, so a lower score must not overwrite it.
		for (int score = 9000; score > 0; score -= 8000) {
			synchronized (play) {
				board(play).setScore(score);
				board(play).loadBoard(rows);
			}
			waitFor(() -> get(play, "gameOver") == 1, 2000);
			synchronized (play) {
				assertEquals(9000, board(play).loadMax());
			}
			// "复位" restarts the game so that the next round can end a game again.
			command(play, "复位");
		}
	}

	@Test
	public void playScreenIsCentredOnTheScreen() throws Exception {
		PlayCanvas play = newGame();
		Image image = Image.createImage(play.getWidth(), play.getHeight());
		int[] rgb = new int[1];
		synchronized (play) {
			play.paint(image.getGraphics());
		}
		// The pixel at (offsetX + 6, offsetY + 130) must have the colour below, with the alpha
		// byte masked off. This passes only when drawing is shifted by the offsets the canvas
		// computed.
		image.getRGB(rgb, 0, 1, get(play, "offsetX") + 6, get(play, "offsetY") + 130, 1, 1);
		assertEquals(0x0f0f6b, rgb[0] & 0xffffff);
	}

	@Test
	public void zExitEndsTheMidlet() throws Exception {
		// The leading z makes NAME_ASCENDING run this after every other test. After exit, the
		// bridge no longer reports this MIDlet.
		command(menu(), "退出");
		assertNotEquals(midlet, MIDletBridge.getCurrentMIDlet());
	}

	private static MenuCanvas menu() {
		// Any other screen is taken to be the play canvas, whose "返回" leads back to the menu.
		if (display.getCurrent() != ElosBX.mainCanvas)
			command(ElosBX.playCanvas, "返回");
		showing(ElosBX.mainCanvas);
		return ElosBX.mainCanvas;
	}

	private static PlayCanvas newGame() throws InterruptedException {
		return choose(1);
	}

	private static PlayCanvas choose(int entry) throws InterruptedException {
		MenuCanvas menu = menu();
		// Four UP presses are relied on to reach the first entry, since the highlight stops at the
		// top. Entry 1 is used for a new game and entry 2 to load the save.
		for (int i = 0; i < 4; i++)
			press(menu, Canvas.UP);
		for (int i = 1; i < entry; i++)
			press(menu, Canvas.DOWN);
		command(menu, "确定");
		showing(ElosBX.playCanvas);
		return ElosBX.playCanvas;
	}

	private static void press(Canvas canvas, int action) throws InterruptedException {
		int key = canvas.getKeyCode(action);
		if (canvas instanceof MenuCanvas) {
			// Queued on the event thread as the phone's keys are, since the host's repaint queue
			// is not safe to call from a second thread; the latch waits until it has run.
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
			CountDownLatch done = new CountDownLatch(1);
			display.callSerially(done::countDown);
			assertTrue(done.await(2, TimeUnit.SECONDS));
			return;
		}
		((PlayCanvas) canvas).keyPressed(key);
		((PlayCanvas) canvas).keyReleased(key);
	}

	/** Chooses the soft-key command with this label among those the screen added. */
	private static void command(Displayable screen, String label) {
		try {
			// getCommands is a non-public Displayable method that returns the Vector of commands
			// added to the screen.
			Method commands = Displayable.class.getDeclaredMethod("getCommands");
			commands.setAccessible(true);
			// Every command with a matching label fires, and with no match nothing happens, so a
			// wrong label only shows up later as a failed check or wait. The screen must be its
			// own CommandListener, or the cast throws.
			for (Object command : (Vector<?>) commands.invoke(screen))
				if (((Command) command).getLabel().equals(label))
					((javax.microedition.lcdui.CommandListener) screen).commandAction((Command) command, screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void dismissAlert() throws Exception {
		DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// Going through DisplayAccess lets the emulator handle the dismiss, which must lead back
		// to the menu.
		access.commandAction(Alert.DISMISS_COMMAND, display.getCurrent());
		showing(ElosBX.mainCanvas);
	}

	private static void showing(Displayable screen) {
		try {
			waitFor(() -> display.getCurrent() == screen, 2000);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static GameBoard board(PlayCanvas play) {
		return (GameBoard) field(play, "board");
	}

	private static int get(Object owner, String name) {
		Object value = field(owner, name);
		// Booleans come back as 1 or 0, so flags such as gameOver compare like ints. Any other
		// non-Integer type throws ClassCastException.
		return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : (Integer) value;
	}

	private static Object field(Object owner, String name) {
		try {
			// Only fields declared on the runtime class itself are found, not inherited ones.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	private static void waitFor(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is tried before the deadline is checked, so it always gets one try even
		// with zero millis. After that it is polled every 20 ms until it holds or the time runs
		// out.
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
