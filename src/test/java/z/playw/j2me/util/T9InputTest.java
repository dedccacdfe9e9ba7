/*
 * Points the game screen's shared key input at a fresh buffer of at most two chars in typing mode,
 * then presses keys through the emulator.
 */
package z.playw.j2me.util;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import z.playw.template.GameScreen;
import z.playw.template.Phone;

/** Multi-tap typing through the game's own key input. */
public class T9InputTest {

    @Test
    public void quickTapsCycleTheLettersAndAFullTextReplacesItsLast() throws Exception {
        Phone.start();
        T9Input input = GameScreen.keyInput;
        input.text = new StringBuffer();
        input.maxLength = 2;
        input.typing = true;
        // Two taps on 2 make B, and 3 adds D and fills the buffer, so the G from 4 replaces the D.
        Phone.press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4);
        assertEquals("BG", input.text.toString());
    }
}
