/*
 * Keeps the state of a falling-block game in a 22 by 12 boolean grid indexed [row][column], where
 * the outer ring stays filled as walls and rows 1-20, columns 1-10 form the playfield. The active
 * piece is written into cells itself, so canMove and canRotate lift it out, test the target
 * squares and put it back. Callers check with them before calling move or rotate, which do no
 * tests. reset fills the grid and spawns the first piece, and clearLines removes and scores full
 * rows. The board and score persist through SaveStore as 200 characters plus score digits, and a
 * best score is kept in a second store.
 */
import java.util.Random;

public class GameBoard {
    private int pieceX;
    public int pieceY;
    private int nextType;
    private int nextRotation;
    private int pieceType;
    private int rotation;
    public boolean[][] cells = new boolean[22][12];
    private String[][] pieceTable = new String[11][4];
    /**
     * Column and row offset of each of the four blocks of the active piece for its current
     * rotation, relative to pieceX and pieceY. move, rotate and both checks rely on these matching
     * what is drawn in cells.
     */
    private int[][] blockOffsets = new int[4][2];
    private int score;
    private int lines;
    /**
     * Counts one-row downward moves since the last spawn; spawnPiece sets it to 0 and hasNoDrops
     * reads it.
     */
    public int dropCount;
    private Random random = new Random();

    // Each entry lists four x,y digit pairs, one per block of the piece in that rotation.
    public void initTable()
    {
       pieceTable[0][0]="21222324";
       pieceTable[0][1]="12223242";
       pieceTable[0][2]="21222324";
       pieceTable[0][3]="12223242";
       pieceTable[1][0]="12132223";
       pieceTable[1][1]="12132223";
       pieceTable[1][2]="12132223";
       pieceTable[1][3]="12132223";
       pieceTable[2][0]="21222332";
       pieceTable[2][1]="11213122";
       pieceTable[2][2]="21222312";
       pieceTable[2][3]="21122232";
       pieceTable[3][0]="21313233";
       pieceTable[3][1]="31122232";
       pieceTable[3][2]="21222333";
       pieceTable[3][3]="11213112";
       pieceTable[4][0]="21222333";
       pieceTable[4][1]="11213112";
       pieceTable[4][2]="21313233";
       pieceTable[4][3]="31122232";
       pieceTable[5][0]="11122223";
       pieceTable[5][1]="12212231";
       pieceTable[5][2]="11122223";
       pieceTable[5][3]="12212231";
       pieceTable[6][0]="12132122";
       pieceTable[6][1]="11212232";
       pieceTable[6][2]="12132122";
       pieceTable[6][3]="11212232";
    }
    
    /**
     * Scans rows from the bottom (20) upward. A row with all ten playfield cells set is removed by
     * copying every row above it down one and emptying row 1. The active piece's blocks are in
     * cells too, so they count toward a full row.
     */
    public void clearLines() {
        int lineCount = 0;
        int i = 20;
        while (i >= 1) {
            int count = 0;
            int j;
            for (j = 1; j <= 10; j++) {
                if (cells[i][j]) {
                    count++;
                }
            }
            if (count == 10) {
                for (j = 1; j <= 10; j++) {
                    cells[i][j] = false;
                }
                for (j = i; j > 1; j--) {
                    for (int k = 1; k <= 10; k++) {
                        cells[j][k] = cells[j - 1][k];
                    }
                }
                for (j = 1; j <= 10; j++) {
                    cells[1][j] = false;
                }
                // Cancels the decrement below so the same row index is tested again, because it
                // now holds the row that was above it; with full rows 20 and 19, row 20 is checked
                // twice and both are cleared.
                i++;
                lineCount++;
            }
            i--;
        }
        lines += lineCount;
        // Points grow as 2^n - 1 for n rows cleared at once: 1, 3, 7, 15. Zero rows, or more than
        // four, add nothing.
        switch (lineCount) {
            case 1:
                score += 1;
                break;
            case 2:
                score += 3;
                break;
            case 3:
                score += 7;
                break;
            case 4:
                score += 15;
                break;
        }
    }
    
    public void reset() {
        initTable();
        int i;
        int j;
        // Fill everything, then empty the interior, leaving a one-cell wall frame around rows 1-20
        // and columns 1-10.
        for (i = 0; i <= 21; i++) {
            for (j = 0; j <= 11; j++) {
                cells[i][j] = true;
            }
        }
        for (i = 1; i <= 20; i++) {
            for (j = 1; j <= 10; j++) {
                cells[i][j] = false;
            }
        }
        score = 0;
        lines = 0;
        // The first queued piece is chosen here so spawnPiece can promote it to the active piece
        // and pick a new queued one.
        nextType = Math.abs(random.nextInt()) % 7;
        nextRotation = Math.abs(random.nextInt()) % 4;
        spawnPiece();
    }

    /**
     * Makes the queued type and rotation active at column 3, row 0, and writes its blocks straight
     * into cells.
     */
    public void spawnPiece() {
        pieceX = 3;
        pieceY = 0;
        dropCount = 0;
        pieceType = nextType;
        rotation = nextRotation;
        nextType = Math.abs(random.nextInt()) % 7;
        nextRotation = Math.abs(random.nextInt()) % 4;
        for (int i = 0; i < 4; i++) {
            // Subtracting 48 ('0') turns each digit character into its value. A pair "23" gives x
            // offset 2 and y offset 3, so with pieceX 3 and pieceY 0 that block lands at
            // cells[3][5].
            blockOffsets[i][0] = pieceTable[pieceType][rotation].charAt(i * 2) - 48;
            blockOffsets[i][1] = pieceTable[pieceType][rotation].charAt((i + 1) * 2 - 1) - 48;
            cells[blockOffsets[i][1] + pieceY][blockOffsets[i][0] + pieceX] = true;
        }
    }

    /**
     * Tests the next rotation in place. The piece is lifted out of cells so it cannot collide with
     * itself, then restored before returning, so the board is left unchanged.
     */
    public boolean canRotate() {
        boolean blocked = false;
        int[][] offsets = new int[4][2];
        int next = rotation;
        next++;
        if (next >= 4) {
            next = 0;
        }
        String ch = pieceTable[pieceType][next];
        for (int i = 0; i < 4; i++) {
            cells[blockOffsets[i][1] + pieceY][blockOffsets[i][0] + pieceX] = false;
        }
        for (int i = 0; i < 4; i++) {
            offsets[i][0] = ch.charAt(i * 2) - 48;
            offsets[i][1] = ch.charAt((i + 1) * 2 - 1) - 48;
            // Columns 0 and 11 and rows 0 and 21 are walls, so any offset reaching them blocks.
            // Once blocked is set, the cell lookup is skipped.
            if (pieceX + offsets[i][0] <= 0 || pieceX + offsets[i][0] >= 11) {
                blocked = true;
            }
            if (pieceY + offsets[i][1] <= 0 || pieceY + offsets[i][1] >= 21) {
                blocked = true;
            }
            if (!blocked && cells[offsets[i][1] + pieceY][offsets[i][0] + pieceX]) {
                blocked = true;
            }
        }
        for (int i = 0; i < 4; i++) {
            cells[blockOffsets[i][1] + pieceY][blockOffsets[i][0] + pieceX] = true;
        }
        if (blocked) return false; else return true;
    }

    /**
     * Assumes canRotate returned true. It erases the piece, advances the rotation with a wrap from
     * 3 to 0, and redraws with the new offsets.
     */
    public void rotate() {
        for (int i = 0; i < 4; i++) {
            cells[blockOffsets[i][1] + pieceY][blockOffsets[i][0] + pieceX] = false;
        }
        rotation++;
        if (rotation >= 4) {
            rotation = 0;
        }
        for (int i = 0; i < 4; i++) {
            blockOffsets[i][0] = pieceTable[pieceType][rotation].charAt(i * 2) - 48;
            blockOffsets[i][1] = pieceTable[pieceType][rotation].charAt((i + 1) * 2 - 1) - 48;
            cells[blockOffsets[i][1] + pieceY][blockOffsets[i][0] + pieceX] = true;
        }
    }

    /**
     * Uses the same lift, test and restore pattern as canRotate, but for the current shape shifted
     * by dx, dy; canMove(0, 1) asks whether the piece can fall one row.
     */
    public boolean canMove(int dx,int dy)
    {
        boolean blocked = false;
        int pX=pieceX;
        int pY=pieceY;
        pX+=dx;
        pY+=dy;
        for (int i=0;i<4;i++)
        {
           cells[blockOffsets[i][1]+pieceY][blockOffsets[i][0]+pieceX]=false;
        }
        for (int i=0;i<4;i++)
        {
            if (pX+blockOffsets[i][0]<1||pX+blockOffsets[i][0]>=11) 
            {
               blocked=true;
            }
            if (pY+blockOffsets[i][1]<1||pY+blockOffsets[i][1]>=21) 
            {
                
                blocked=true;
            }
            if (cells[blockOffsets[i][1]+pY][blockOffsets[i][0]+pX])
            {
                blocked=true;
            }
        }
        
        for (int i = 0;i < 4;i++)
        {
           cells[blockOffsets[i][1] + pieceY][blockOffsets[i][0] + pieceX] = true;
        }
        if (blocked) return false; else return true;
        
        
    }

    /**
     * Does no collision test, so callers pair it with canMove. Only a move with dy of 1 counts as
     * a drop.
     */
    public void move(int dx,int dy)
    {
        for (int i = 0;i < 4;i++)
        {
           cells[blockOffsets[i][1]+pieceY][blockOffsets[i][0]+pieceX]=false;
        }
        pieceY+=dy;
        pieceX+=dx;
        for (int i = 0;i < 4;i++)
        {
           cells[blockOffsets[i][1]+pieceY][blockOffsets[i][0]+pieceX]=true;
        }
        if (dy == 1) dropCount += 1; 
    }
    
    /**
     * Returns 200 characters, one per playfield cell, row by row from row 1, with '1' for filled.
     * The active piece is cleared from a copy first, so only settled blocks are encoded.
     */
    public String encodeBoard() {
        boolean[][] temp = new boolean[22][12];
        for (int i = 0;i < 22;i++)
        {
           for (int j = 0;j < 12;j++)
           {
              temp[i][j] = cells[i][j];
           }
        }
        for (int i = 0; i < 4; i++) {
            temp[blockOffsets[i][1] + pieceY][blockOffsets[i][0] + pieceX] = false;
        }
        String ch = "";
        for (int i = 1; i <= 20; i++)
        {
           for (int j = 1; j<= 10; j++)
           {
              if (temp[i][j])
              {
                 ch += '1';
              }
              else
              {
               ch += '0';
              }
           }
        }
        return ch;
    }

    /**
     * Reverses encodeBoard: it marks the whole grid filled, then empties each playfield cell whose
     * character is '0'. Cell [i][j] reads index (i-1)*10 + j-1, so row 2, column 3 reads index 12.
     * Only the first 200 characters are used, so a trailing score is ignored.
     */
    public void loadBoard(String board) {
        for (int i = 0; i < 22; i++)
        {
           for (int j = 0; j < 12; j++)
           {
              cells[i][j] = true;
           }
        }
        for (int i = 1;i < 21;i++)
        {
           for (int j = 1;j < 11;j++)
           {
              if (board.charAt((i - 1) * 10 + j - 1) == '0')
              {
                 cells[i][j] = false;
              }
           }
        }
    }
    
    public int getScore()
    {
        return score;
    }

    public int getLines()
    {
        return lines;
    }
    
    public void setScore(int mscore)
    {
        score = mscore;
    }
    
    /**
     * Builds a 4 by 4 grid for the queued piece. Subtracting 49 ('1') maps digits 1-4 to indexes
     * 0-3, with the first digit of each pair as the row index and the second as the column.
     */
    public boolean[][] nextPreview() {
        boolean[][] result = new boolean[4][4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                result[i][j] = false;
            }
        }
        int a, b;
        String temp = null;
        temp = pieceTable[nextType][nextRotation];
        a = temp.charAt(0) - 49; b = temp.charAt(1) - 49;
        result[a][b] = true;
        a = temp.charAt(2) - 49; b = temp.charAt(3) - 49;
        result[a][b] = true;
        a = temp.charAt(4) - 49; b = temp.charAt(5) - 49;
        result[a][b] = true;
        a = temp.charAt(6) - 49; b = temp.charAt(7) - 49;
        result[a][b] = true;
        return result;
    }
    
    public boolean hasNoDrops() {
        if(dropCount == 0)
            return true;
        else
            return false;
    }
    
    /**
     * Stores one record: the encoded board followed by the score in decimal. Deleting the store
     * first makes this the first record of a fresh store, so it gets ID 1, which is the ID
     * loadGame reads.
     */
    public void saveGame() {
        String spString;
        spString = encodeBoard();
        spString += String.valueOf(getScore());
        SaveStore ss = new SaveStore();
        SaveStore.deleteStore("ElosBX_Save");
        ss.open("ElosBX_Save");
        ss.addRecord(spString);
        ss.close();
    }
    
    public void loadGame() {
        String spString;
        SaveStore ss = new SaveStore();
        ss.open("ElosBX_Save");
        spString = ss.readRecord(1);
        ss.close();
        // Only a record longer than the 200 board characters carries a score to parse; a missing
        // or short record leaves the game unchanged.
        if(spString.length() > 200) {
            loadBoard(spString);
            setScore(Integer.valueOf(spString.substring(200)).intValue());
            }
    }
    
    /**
     * Keeps the highest score as the single record of its own store. The record is replaced by
     * delete and re-add only when the current score is higher, and an unreadable record counts as
     * 0.
     */
    public void updateMax() {
        SaveStore ss = new SaveStore();
        ss.open("ElosBX_MAX");
        String spString = ss.readRecord(1);
        ss.close();
        int max = 0;
        if(spString.compareTo("") != 0)
           max = Integer.valueOf(spString);
        if(max < getScore()) {
            SaveStore.deleteStore("ElosBX_MAX");
            ss.open("ElosBX_MAX");
            ss.addRecord(String.valueOf(getScore()));
            ss.close();
        }
    }
    
    /**
     * Returns the stored best score, or 0 when none can be read.
     */
    public int loadMax() {
        SaveStore ss = new SaveStore();
        ss.open("ElosBX_MAX");
        String spString = ss.readRecord(1);
        ss.close();
        if(spString.compareTo("") != 0)
            return Integer.valueOf(spString);
        return 0;
    }
    
}
