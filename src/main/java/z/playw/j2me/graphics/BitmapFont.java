/*
 * Renders text with a bitmap font. The constructor passes the raw bytes to a GlyphTable and also
 * parses them into header metrics and a character-to-glyph-id map. That map is sorted once, so
 * charWidth and drawChar can binary-search it. wrapText splits text into line records of first
 * index, last index and pixel width. drawWrapped passes these records to drawLines, which places
 * each line and draws it through drawLine and drawChar. Lines wider than the box are shifted back
 * and forth in step with the system clock.
 */
package z.playw.j2me.graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    
    GlyphTable table;
    /**
     * Read as signed bytes, so header values above 127 come out negative.
     */
    private int ascent, descent, charSpacing, spaceWidth;
    /**
     * Parallel to chars: glyphIds[i] is the glyph for chars[i], and quickSort swaps both arrays
     * together to keep each pair intact.
     */
    private short glyphIds[];
    private char chars[];
    /**
     * Length in milliseconds of one sweep of an overlong line; margin is the pixel inset used at
     * both ends of the sweep.
     */
    int period = 8000;
    int margin = 10;

    public BitmapFont(byte[] font, int index) {
        this.table = new GlyphTable(font, index, 0, true);
        parse(font);
    }

    private void parse(byte[] data) {
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(byteStream);
            // Four leading bytes are skipped. The header follows: four metric bytes, a short
            // count, then that many (char, short glyph id) pairs.
            dataStream.skipBytes(4);
            readHeader(dataStream);
            sortChars();
        } catch (Exception ex) {
            // Errors are only printed, so construction still returns with whatever fields were
            // filled before the failure.
            ex.printStackTrace();
        }
    }

    private void readHeader(DataInputStream dataStream) throws IOException {
        ascent = dataStream.readByte();
        descent = dataStream.readByte();
        charSpacing = dataStream.readByte();
        spaceWidth = dataStream.readByte();
        short glyphCount = dataStream.readShort();
        chars = new char[glyphCount];
        glyphIds = new short[glyphCount];
        for (int i = 0; i < glyphCount; i++) {
            chars[i] = dataStream.readChar();
            glyphIds[i] = dataStream.readShort();
        }
    }

    private void sortChars() {
        quickSort(0, chars.length - 1);
    }

    /**
     * Hoare-style partition keyed on character value. Example {c,a,b}: the pivot is 'a', so
     * indices 0 and 1 swap to give {a,c,b}. Recursing on (1,2) with pivot 'c' swaps again, giving
     * {a,b,c}.
     */
    private void quickSort(int l, int r) {
        int i = l;
        int j = r;
        char piv = chars[(l + r) / 2];
        do {
            // The i<r and j>l guards keep both scans inside the subrange.
            while ((chars[i] < piv) && (i < r)) {
                i++;
            }
            while ((piv < chars[j]) && (j > l)) {
                j--;
            }
            if (i <= j) {
                char tmpChar = chars[i];
                short tmpGlyphId = glyphIds[i];
                chars[i] = chars[j];
                glyphIds[i] = glyphIds[j];
                chars[j] = tmpChar;
                glyphIds[j] = tmpGlyphId;
                i++;
                j--;
            }
        } while (i <= j);


        if (l < j) {
            quickSort(l, j);
        }
        if (i < r) {
            quickSort(i, r);
        }
    }

    public final void setStyle(int style) {
        this.table.select(style);
    }

    /**
     * Draws text in a bounding box passed in as parameters.
     *
     * No checks will be done for parameters which will exceed the Font
     * object bounds. In that case undefined behaviour is to be encountered.
     *
     * There will be no error messages. Please relay on the return value to know
     * the lines of the text
     *
     * @param g graphics to be used for drawing the text
     * @param text the text to be drawn provided as a char array
     * @param x the left coordinate of the bounding box
     * @param y the top coordinate of the bounding box
     * @param width the width of the bounding box
     * @param height the height of the bounding box
     * @param horizontalAlignment the requested alignment
     * @return the line ranges and widths of the wrapped text
     */
    public final short[][] drawWrapped(
            Graphics g,
            char text[],
            int x, int y, int width, int height,
            int horizontalAlignment) {

        short lines[][] = wrapText(text, width);
        drawLines(g, text, x, y, width, height, horizontalAlignment, lines);
        return lines;
    }

    public final int drawString(
            Graphics g, char text[], int bboxX, int bboxY, int anchor) {

        // Moves y to the baseline: TOP adds ascent, BOTTOM subtracts descent, VCENTER adds half
        // the ascent.
        if ((anchor & Graphics.TOP) != 0)       {
            bboxY += getAscent();
        } else if ((anchor & Graphics.BOTTOM) != 0)  {
            bboxY -= getDescent();
        } else if ((anchor & Graphics.VCENTER) != 0) {
            bboxY += getAscent() / 2;
        }

        int x = 0;
        // right or center justify
        if ((anchor & Graphics.RIGHT) != 0)       {
            // For right alignment the start moves left by the full width: stringWidth 40 at bboxX
            // 100 starts drawing at 60.
            x = stringWidth(text);
            bboxX -= x;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x = stringWidth(text);
            bboxX -= x / 2;
        }

        // x is still 0 only when no right or center shift was computed. In that case x also serves
        // as the pen offset, so the return value includes one trailing charSpacing.
        if (x == 0) {
            for (int i = 0; i < text.length; i++) {
                int w = drawChar(g, text[i], bboxX + x, bboxY);
                x += w + charSpacing;
            }
        } else {
            for (int i = 0; i < text.length; i++) {
                int w = drawChar(g, text[i], bboxX, bboxY);
                bboxX += w + charSpacing;
            }
        }

        return x;
    }

    private short[][] drawLines(
            Graphics g,
            char text[],
            int x, int y, int width, int height,
            int horizontalAlignment,
            short lines[][]) {

        // Counts the lines that fit. Height 50 with ascent 12 gives 4, but the remainder of 2
        // drops it to 3. The count is then capped at the number of wrapped lines.
        int maxVisibleNumberOfLines = height / getAscent();

        if (maxVisibleNumberOfLines > 1 && (height % getAscent()) != 0) {
            --maxVisibleNumberOfLines;
        }

        if (lines.length < maxVisibleNumberOfLines) {
            maxVisibleNumberOfLines = lines.length;
        }

        // A single line needs only its ascent. Otherwise each line takes ascent plus descent: 3
        // lines with ascent 12 and descent 3 give 45.
        int totalTextHeight = maxVisibleNumberOfLines
                * (maxVisibleNumberOfLines == 1 ? getAscent()
                : (getAscent() + getDescent()));

        // top is the first line's baseline, which is why ascent is added in every branch. The
        // alignment argument carries both vertical and horizontal flags.
        int top = y;
        if ((horizontalAlignment & Graphics.BOTTOM) != 0) {
            //bottom aligned
            top += height - totalTextHeight + getAscent();
        } else if ((horizontalAlignment & Graphics.VCENTER) != 0) {
            // middle aligned
            top += getAscent() + ((height - totalTextHeight) >> 1);
        } else {
            // top aligned
            top += getAscent();
        }

        // bboxRight is the anchor x; drawLine later subtracts the full line width for RIGHT or
        // half of it for HCENTER.
        int bboxRight = x;
        if ((horizontalAlignment & Graphics.RIGHT) != 0) {
            // right justified
            bboxRight += width;
        } else if ((horizontalAlignment & Graphics.HCENTER) != 0) {
            // center justified
            bboxRight += width / 2;
        }

        for (int i = 0; i < maxVisibleNumberOfLines; i++) {

            // Zero-width lines, such as those left by consecutive newlines, draw nothing but still
            // advance top below.
            if (lines[i][2] != 0) { //check for non-zero text here

                if (lines[i][2] > width)
                {
                    // lines wider than the box scroll back and forth over time
                    long l = System.currentTimeMillis() % period;
                    // l runs 0..period over the first half of a two-period cycle. In the second
                    // half it becomes period minus the offset, so the offset rises and falls like
                    // a triangle wave.
                    long l1 = System.currentTimeMillis() % (period * 2);
                    if (l1 > period) {
                        l = period - l;
                    }
                    // The factor is negative because the line is wider than the box. With width
                    // 100, a 160-pixel line, margin 10 and l at half the period, lineX = x+10-40 =
                    // x-30.
                    int lineX = (int) (x + margin + (width - lines[i][2] - 2 * margin) * l / period);

                    drawLine(g, text, lineX, top, Graphics.LEFT, lines[i]);
                } else {
                    drawLine(g, text, bboxRight, top,
                            horizontalAlignment, lines[i]);
                }
            }
            top += getDescent() + getAscent();
        }
        return lines;
    }

    private void drawLine(
            Graphics g, char text[], int x, int y,
            int horizontalAlignment, short line[]) {

        if ((horizontalAlignment & Graphics.RIGHT) != 0) {
            x -= line[2];
        } else if ((horizontalAlignment & Graphics.HCENTER) != 0) {
            x -= line[2] / 2;
        }

        // The range is inclusive at both ends.
        for (int j = line[0]; j < line[1] + 1; j++) {
            int drawnCharWidth = drawChar(g, text[j], x, y);
            x += drawnCharWidth + charSpacing;
        }
    }

    private int drawChar(Graphics g, char ch, int x, int y) {

        // A space is never looked up or drawn; it only advances the pen by spaceWidth.
        if (ch == ' ') {
            return spaceWidth;
        }

        int index = binarySearch(ch, 0, chars.length - 1);
        if (index == -1) {
            // A character with no glyph draws nothing and advances by zero.
            return 0;
        }

        table.draw(g, glyphIds[index], x, y, 0);
        return table.getGlyphWidth(glyphIds[index]);
    }

    /**
     * Greedy word wrap: each pass of the outer loop measures one run free of spaces and newlines.
     * The inner loop leaves j on the break character, and the for's increment then skips it.
     */
    public final short[][] wrapText(char text[], int width) {

        Vector wrap = new Vector();
        short range[] = new short[3];
        range[0] = range[1] = range[2] = 0;
        int spaceBudget = width;

        for (int j = 0; j < text.length; j++) {

            int len = 0;
            // iterate until next breakable text is found:
            while ((j < text.length)
                    && text[j] != '\n'
                    && text[j] != ' ') {
                // charSpacing is added after every character, including the last of the word; the
                // copy loop below removes one.
                len += charWidth(text[j]) + charSpacing;
                ++j;
            }

            // An empty line takes the next word whatever its width, so a word wider than the box
            // becomes its own overlong line.
            if (range[2] == 0) { // previously drawn line is empty
                range[1] = (short) (j - 1);
                range[2] = (short) (range[2] + len);
            } else if (range[2] + spaceWidth + charSpacing + len < spaceBudget) {
                range[1] = (short) (j - 1);
                range[2] = (short) (range[2] + spaceWidth + charSpacing + len);
            } else { // we need to print the line and reset the budget
                wrap.addElement(range);
                range = new short[3];
                // The new line starts two past the previous line's last character, skipping the
                // single separating space.
                range[0] = (short) (((short[]) wrap.elementAt(wrap.size() - 1))[1] + 2);
                range[1] = (short) (j - 1);
                range[2] = (short) len;
            }

            // A newline closes the current line. The next line starts after it with zero width, so
            // its first word is taken unconditionally.
            if ((j < text.length) && (text[j] == '\n')) {
                wrap.addElement(range);
                range = new short[3];
                range[0] = (short) (j + 1);
                range[1] = (short) (j + 1);
                range[2] = 0;
            }
        }

        // Clamps the final range into the text: a trailing newline leaves index text.length, and
        // empty text gives -1, which becomes 0.
        if (range[0] > text.length - 1) {
            range[0] = (short) (text.length - 1);
        }
        if (range[1] > text.length - 1) {
            range[1] = (short) (text.length - 1);
        }
        if (range[0] < 0) {
            range[0] = 0;
        }
        if (range[1] < 0) {
            range[1] = 0;
        }
        wrap.addElement(range);

        short lines[][] = new short[wrap.size()][];
        for (int l = 0; l < wrap.size(); l++) {
            short data[] = (short[]) wrap.elementAt(l);
            lines[l] = new short[3];
            lines[l][0] = data[0];
            lines[l][1] = data[1];
            // Removes the trailing charSpacing, clamping at zero.
            lines[l][2] = (short) (data[2] < charSpacing ? 0 : data[2] - charSpacing);
        }
        return lines;
    }

    /**
     * Spacing is counted between characters only. "ab" with widths 5 and 6 and spacing 1 gives 12.
     */
    public final int stringWidth(char text[]) {
        if (text.length < 1) {
            return 0;
        }

        int width = 0;
        width += charWidth(text[0]);

        for (int i = 1; i < text.length; i++) {
            width += charWidth(text[i]) + charSpacing;
        }

        return width;
    }

    private int charWidth(char ch) {

        if (ch == ' ') {
            return spaceWidth;
        }

        int index;
        if ((index = binarySearch(ch, 0, chars.length - 1)) < 0) {
            return 0;
        }

        return table.getGlyphWidth(glyphIds[index]);
    }

    /**
     * Recursive search over chars, which must already be sorted by sortChars; it returns -1 when
     * the character is absent.
     */
    private int binarySearch(char ch, int min, int max) {
        if (max < min) {
            return -1;
        }

        int pos = (min + max) / 2;
        if (chars[pos] == ch) {
            return pos;
        }

        if (ch < chars[pos]) {
            return binarySearch(ch, min, pos - 1);
        }
        return binarySearch(ch, pos + 1, max);
    }

    public final int getAscent() {
        return ascent;
    }

    public final int getDescent() {
        return descent;
    }
}
