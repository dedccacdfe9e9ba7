package z.playw.template;

/**
 * Cursor på et raster med 3 kolonner.
 */
public final class CellCursor {

    private GameScreen owner;

    private int position = 0;
    private int size = 0;

    public boolean withNames = false;

    /**
     * Opretter en cursor for det givne canvas.
     */
    public CellCursor(GameScreen canvas) {
        owner = canvas;

        // The cursor starts at position 0, which is row 0, column 0.
        canvas.resetSpin();
        canvas.loadSlots();
    }

    public final int getSize() {
        return size;
    }

    public final int getRow() {
        // With 3 columns per row, position 7 gives row 2 and column 1.
        return position / 3;
    }

    public final int getColumn() {
        return position % 3;
    }

}
