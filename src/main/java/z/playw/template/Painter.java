package z.playw.template;

import javax.microedition.lcdui.Graphics;

import z.playw.j2me.graphics.GlyphTable;

/**
 * Tegner via en {@link GlyphTable} med positioner omregnet af {@link GameScreen}.
 */
public final class Painter {

    private GlyphTable renderer;

    public final void select(int variant) {
        renderer.select(variant);
    }

    public Painter(GlyphTable renderer) {
        this.renderer = renderer;
    }

    /** Tegner {@code id} på skærmpositionen beregnet fra {@code x} og {@code y}. */
    public final void drawAt(Graphics g, int id, int x, int y, int ref) {
        renderer.draw(g, id, GameScreen.toPixelX(x), GameScreen.toPixelY(y), ref);
    }

}
