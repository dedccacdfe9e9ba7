/*
 * Starts on the emulator's default device, whose width of 176 is refused: only the notice's texts
 * load, 5 leaves to state 0, the tick stays 0 and no language is picked.
 */
package z.playw.template;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScreenSizeTest {

    @Test
    public void anotherWidthShowsOnlyTheNotice() throws Exception {
        Phone.startWith(new String[0]); // MicroEmulator's own 176x220 device
        Phone.waitFor("the notice's texts", () -> GameScreen.langStrings != null);
        assertEquals(176, Mid.screen.getWidth());
        assertEquals("This screen size is not supported.", GameScreen.langStrings[32]);
        Thread.sleep(2000);
        Phone.press(Phone.FIVE);
        assertEquals(0, Phone.state());
        assertEquals(0, GameScreen.tickMillis);
        assertEquals(-1, Mid.languageIndex);
    }
}
