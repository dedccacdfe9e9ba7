/*
 * Checks the shipped font's measuring, wrapping and drawing, then the frames of a bottle sheet.
 * Drawing is judged through litBox, which draws on black and returns the bounding box of the lit
 * pixels, so the asserts compare boxes with the drawing point rather than exact pixels. The font
 * is built once, after Phone.start, because images need the emulator's display.
 */
package z.playw.j2me.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import z.playw.j2me.util.ResourceLoader;
import z.playw.template.Phone;

/** The rules BitmapFont and GlyphTable rest on, run on the shipped font.zif and bottle-00.zif. */
public class GlyphTableTest {

    static BitmapFont font;

    @BeforeClass
    public static void load() throws Exception {
        Phone.start(); // the phone's display makes the images
        font = new BitmapFont(ResourceLoader.getInstance().loadResource("font.zif"), 0);
    }

    /** Draws on a black 100x100 image; returns the box {left, top, right, bottom} of the pixels redder than red. */
    static int[] litBox(int red, Drawing drawing) {
        Image image = Image.createImage(100, 100);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 100);
        drawing.draw(g);
        int[] rgb = new int[100 * 100];
        image.getRGB(rgb, 0, 100, 0, 0, 100, 100);
        // The box starts inverted, so with nothing lit it stays {100, 100, -1, -1} and every size
        // check on it fails.
        int[] box = {100, 100, -1, -1};
        for (int i = 0; i < rgb.length; i++) {
            // A pixel counts when it is not black and its red, bits 16 to 23, exceeds red: -1
            // takes any lit pixel and 0xC0 only bright ones, so white 0xFFFFFF passes while
            // 0x804020 does not.
            if ((rgb[i] & 0xFFFFFF) != 0 && (rgb[i] >> 16 & 0xFF) > red) {
                box[0] = Math.min(box[0], i % 100);
                box[1] = Math.min(box[1], i / 100);
                box[2] = Math.max(box[2], i % 100);
                box[3] = Math.max(box[3], i / 100);
            }
        }
        return box;
    }

    interface Drawing {
        void draw(Graphics g);
    }

    @Test
    public void charsAreLookedUpAndMissingOnesTakeNoRoom() {
        for (char c : "AZaz09\u00c7\u00d1\u00e9\u00df\u0152".toCharArray()) {
            assertTrue("width of " + c, font.stringWidth(new char[] {c}) > 0);
        }
        assertTrue(font.stringWidth("W".toCharArray()) > font.stringWidth("i".toCharArray()));
        assertEquals(0, font.stringWidth("\u4e00".toCharArray()));
        assertEquals(font.stringWidth("AB".toCharArray()),
                font.stringWidth("A".toCharArray()) + font.stringWidth("B".toCharArray()));
    }

    @Test
    public void wrapBreaksAtSpacesAndNewlinesAndKeepsLongWords() {
        char[] text = "hello world".toCharArray();
        int hello = font.stringWidth("hello".toCharArray());
        // The width of hello plus 2 pixels forces a break at the space; each line comes back as
        // {first index, last index, width}, so hello is 0..4 and world is 6..10.
        short[][] lines = font.wrapText(text, hello + 2);
        assertEquals(2, lines.length);
        assertArrayEquals(new short[] {0, 4, (short) hello}, lines[0]);
        assertArrayEquals(new short[] {6, 10, (short) font.stringWidth("world".toCharArray())}, lines[1]);
        assertEquals(1, font.wrapText(text, 200).length);
        // A word wider than the limit stays whole on one line.
        assertEquals(1, font.wrapText("helloworld".toCharArray(), 10).length);
        lines = font.wrapText("a\nb".toCharArray(), 200);
        assertEquals(2, lines.length);
        assertEquals(2, lines[1][0]);
    }

    @Test
    public void glyphsStandOnTheBaselineOrBelowTheTop() {
        // With LEFT alone, y is the baseline, so the H must lie above row 50 and no more than the
        // ascent above it.
        int[] onBaseline = litBox(-1, g -> font.drawString(g, "H".toCharArray(), 10, 50, Graphics.LEFT));
        assertTrue(onBaseline[3] < 50 && onBaseline[1] >= 50 - font.getAscent());
        assertTrue(onBaseline[0] >= 10);
        int[] fromTop = litBox(-1, g -> font.drawString(g, "H".toCharArray(), 10, 50, Graphics.TOP | Graphics.LEFT));
        assertTrue(fromTop[1] >= 50 && fromTop[3] < 50 + font.getAscent());
        int[] atBottom = litBox(-1, g -> font.drawWrapped(g, "H".toCharArray(), 10, 20, 80, 60, Graphics.BOTTOM | Graphics.LEFT));
        assertTrue(atBottom[1] >= 50 && atBottom[3] < 80);
    }

    @Test
    public void bottleFramesTurnAroundTheDrawingPoint() {
        // createImages must be true here, since draw reads the variant's image.
        GlyphTable bottle = new GlyphTable(ResourceLoader.getInstance().loadResource("bottle-00.zif"), 0, 0, true);
        bottle.select(0);
        int[] upright = litBox(-1, g -> bottle.draw(g, 0, 50, 50, 0));
        int[] across = litBox(-1, g -> bottle.draw(g, 8, 50, 50, 0)); // 96 degrees
        for (int[] box : new int[][] {upright, across}) {
            // Anchor 0 is TOP|LEFT, so only each frame's stored offset places it, and both frames
            // must stay within 24 pixels of (50, 50).
            assertTrue(box[0] >= 26 && box[1] >= 26 && box[2] < 74 && box[3] < 74);
        }
        assertTrue(upright[3] - upright[1] > 2 * (upright[2] - upright[0]));
        assertTrue(across[2] - across[0] > 2 * (across[3] - across[1]));
        // the white cap: above the point at 0 degrees, below it at 180
        assertTrue(litBox(0xC0, g -> bottle.draw(g, 0, 50, 50, 0))[3] < 50);
        // Only pixels with red above 0xC0, the white cap, count here, and the cap's top must lie
        // below row 50.
        assertTrue(litBox(0xC0, g -> bottle.draw(g, 15, 50, 50, 0))[1] > 50);
    }
}
