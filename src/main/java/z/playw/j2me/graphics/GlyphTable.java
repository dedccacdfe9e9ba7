package z.playw.j2me.graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Glyphs or frames cut out of the images embedded in a .zif and drawn by id.
 *
 * A .zif starts with an int giving where the table starts. The table holds a short glyph count,
 * then per glyph its rectangle in the image (x, y, width, height) and its offset from the drawing
 * point (x, y), all shorts, then a byte variant count and per variant an int length and that many
 * bytes of PNG. All variants share the rectangles.
 */
public final class GlyphTable {

    private short[] rects;
    private Image[] images;
    private int variant;

    /**
     * @param data the .zif
     * @param variant the variant drawn until another is selected
     * @param offset where the .zif starts in data
     * @param createImages false to read only the rectangles, for measuring
     */
    public GlyphTable(byte[] data, int variant, int offset, boolean createImages) {
        this.variant = variant;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset,
                    data.length - offset));
            int start = in.readInt();
            // The start offset counts from the first byte of the .zif, so the 4 bytes of the int
            // just read are taken off the skip.
            in.skipBytes(start - 4);
            // There are six shorts per glyph: x, y, width and height in the image, then the x and
            // y offset. draw and getGlyphWidth index them by id * 6.
            rects = new short[in.readShort() * 6];
            for (int i = 0; i < rects.length; i++) {
                rects[i] = in.readShort();
            }
            images = new Image[in.readByte()];
            for (int i = 0; i < images.length; i++) {
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                // The PNG bytes are read even when no image is made, so that the stream stays in
                // step for the next variant.
                if (createImages) {
                    images[i] = Image.createImage(png, 0, png.length);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Selects the variant that the next glyphs are drawn from. */
    public final void select(int variant) {
        this.variant = variant;
    }

    /** Draws the glyph with its offset from (x, y); ref is the anchor of the drawn rectangle. */
    public final void draw(Graphics g, int id, int x, int y, int ref) {
        // For example, id 3 reads rects[18] to rects[23].
        int r = id * 6;
        g.drawRegion(images[variant], rects[r], rects[r + 1], rects[r + 2], rects[r + 3],
                Sprite.TRANS_NONE, x + rects[r + 4], y + rects[r + 5], ref);
    }

    /**
     * This is the width of the glyph's rectangle in the image, with no offset added.
     */
    public final int getGlyphWidth(int id) {
        return rects[id * 6 + 2];
    }
}
