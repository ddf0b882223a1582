/*
 * Checks GameBoard without the emulator. Each test resets the board, sets cells directly in
 * cells[row][column] (rows 1 to 20, columns 1 to 10), and moves the piece with canMove and move to
 * check scoring, collisions, rotation and the 200-character save format.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class GameBoardTest {

	private final GameBoard board = new GameBoard();

	@Test
	public void clearingTwoRowsScoresThreeAndShiftsTheRestDown() {
		board.reset();
		for (int j = 1; j <= 10; j++)
			board.cells[19][j] = board.cells[20][j] = true;
		// Two full rows score 3, and this cell above them drops two rows to row 20.
		board.cells[18][1] = true;
		board.clearLines();
		assertEquals(3, board.getScore());
		assertTrue(board.cells[20][1]);
		assertFalse(board.cells[20][2]);
		assertFalse(board.cells[19][1]);
	}

	@Test
	public void pieceStopsAtBothWallsAndOnBlocks() {
		board.reset();
		// Saved boards are read row by row, ten cells per row, so 90 zeros then 10 ones fill only
		// row 10.
		board.loadBoard(repeat("0", 90) + repeat("1", 10) + repeat("0", 100));
		while (board.canMove(0, 1))
			board.move(0, 1);
		assertEquals(9, edge(true, true));
		while (board.canMove(-1, 0))
			board.move(-1, 0);
		assertEquals(1, edge(false, false));
		while (board.canMove(1, 0))
			board.move(1, 0);
		assertEquals(10, edge(false, true));
	}

	@Test
	public void rotationIsRefusedAtTheWallsAndAgainstBlocks() throws Exception {
		// reset picks the piece at random, so it repeats until type 0 with rotation 0 comes up.
		do
			board.reset();
		while (get("pieceType") != 0 || get("rotation") != 0);
		for (int i = 0; i < 3; i++)
			board.move(0, 1);
		assertTrue(board.canRotate());
		// After three steps down, the turned piece would need this cell, so rotation is refused.
		board.cells[5][7] = true;
		assertFalse(board.canRotate());
		board.cells[5][7] = false;
		while (board.canMove(1, 0))
			board.move(1, 0);
		assertFalse(board.canRotate());
		while (board.canMove(-1, 0))
			board.move(-1, 0);
		assertFalse(board.canRotate());
	}

	@Test
	public void encodedBoardLeavesOutThePieceAndLoadsBack() {
		board.reset();
		board.cells[20][1] = board.cells[12][10] = true;
		String saved = board.encodeBoard();
		// Index 190 is row 20, column 1: (20 - 1) * 10 + (1 - 1). Only the two set cells are 1, so
		// the falling piece is left out.
		assertEquals('1', saved.charAt(190));
		assertEquals(2, saved.replace("0", "").length());
		GameBoard other = new GameBoard();
		other.reset();
		other.loadBoard(saved);
		assertEquals(saved, other.encodeBoard());
	}

	/** The furthest row (rows) or column of a filled cell above the row-10 floor. */
	private int edge(boolean rows, boolean max) {
		// 99 starts the minimum above any column number.
		int edge = max ? 0 : 99;
		for (int i = 1; i <= 9; i++)
			for (int j = 1; j <= 10; j++)
				if (board.cells[i][j])
					edge = max ? Math.max(edge, rows ? i : j) : Math.min(edge, rows ? i : j);
		return edge;
	}

	private int get(String name) throws Exception {
		Field field = GameBoard.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(board);
	}

	private static String repeat(String s, int times) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < times; i++)
			out.append(s);
		return out.toString();
	}
}
