package z.playw.template;

import javax.microedition.lcdui.Graphics;

import z.playw.j2me.graphics.GlyphTable;

/**
 * Tegner via en {@link GlyphTable} med positioner omregnet af {@link GameScreen}.
 */
public final class Painter {

    private GlyphTable renderer;

    public final void sendKey(int keycode) {
        renderer.select(keycode);
    }

    public Painter(GlyphTable renderer) {
        this.renderer = renderer;
    }

    /** Tegner {@code c} på skærmpositionen beregnet fra {@code row} og {@code col}. */
    public final void drawAt(Graphics g, int c, int row, int col, int ref) {
        // The row is converted to the X coordinate and the column to the Y coordinate.
        renderer.draw(g, c, GameScreen.toPixelX(row), GameScreen.toPixelY(col), ref);
    }

}
