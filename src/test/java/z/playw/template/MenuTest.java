/*
 * Runs four steps in name order on one emulator started with JAD lines that turn on the more-games
 * entry and give its address. Each step picks a main menu item by its language-file line through
 * Phone.choose and expects Right to bring back state 4, the main menu. The about check calls
 * GameScreen's private text reader and scroll setup through reflection for every language, without
 * showing the screen.
 */
package z.playw.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Help, about, exit and more games, with a JAD that turns more games on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("GMG-Mode: on", "GMG-URL: http://localhost/games");
        Phone.toMainMenu();
    }

    static int scroll() throws Exception {
        return (Integer) Phone.get(Mid.screen, "scrollOffset");
    }

    @Test
    public void a_helpScrollsWithinItsText() throws Exception {
        assertNull(Phone.menu().getChild(0).getChild(0)); // a leaf has no children
        Phone.choose(7);
        assertEquals(5, Phone.state());
        assertTrue((Boolean) Phone.get(Mid.screen, "scrollable"));
        Phone.press(Phone.UP);
        assertEquals(0, scroll());
        int max = (Integer) Phone.get(Mid.screen, "scrollMax");
        // The loop presses Down once for each 40 pixels of scrollMax, plus once more, so the last
        // press must stop at scrollMax instead of going past it; one Up then steps back by 40.
        for (int i = 0; i <= max / 40; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(max, scroll());
        Phone.press(Phone.UP);
        assertEquals(max - 40, scroll());
        Phone.press(Phone.RIGHT);
        assertEquals(4, Phone.state());
    }

    @Test
    public void b_aboutFitsInEveryLanguage() throws Exception {
        Method read = GameScreen.class.getDeclaredMethod("readLangFile", String.class);
        Method measure = GameScreen.class.getDeclaredMethod("setupScrollText", String.class);
        read.setAccessible(true);
        measure.setAccessible(true);
        for (int i = 0; i < Mid.languageCodes.length; i++) {
            String[] lines = (String[]) read.invoke(null, "lang" + Mid.languageCodes[i] + ".dat");
            measure.invoke(Mid.screen, lines[0] + ": V" + Mid.appVersion + "\n\n" + lines[22]);
            assertFalse(Mid.languageCodes[i], (Boolean) Phone.get(Mid.screen, "scrollable"));
        }
    }

    @Test
    public void b_aboutShowsAndReturns() throws Exception {
        Phone.choose(8);
        assertEquals(6, Phone.state());
        assertEquals("1.0.0", Mid.appVersion);
        Phone.press(Phone.RIGHT);
        assertEquals(4, Phone.state());
    }

    @Test
    public void c_exitAsksAndNoReturns() throws Exception {
        Phone.choose(9);
        assertEquals(103, Phone.state());
        Phone.press(Phone.RIGHT);
        assertEquals(4, Phone.state());
    }

    @Test
    public void d_moreGamesOpensTheUrlAndEnds() throws Exception {
        assertEquals("More games", Phone.menu().getChild(3).getName());
        Phone.choose(6);
        assertEquals(10, Phone.state());
        Phone.press(Phone.RIGHT);
        assertEquals(4, Phone.state());
        Phone.choose(6);
        // System.out is swapped for a buffer around the last press, because the opened address is
        // looked for in what the game prints; finally restores it even if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setOut(new PrintStream(said, true));
        try {
            Phone.press(Phone.LEFT);
            Phone.waitFor("the end", () -> Mid.instance == null);
        } finally {
            System.setOut(out);
        }
        assertTrue(said.toString(), said.toString().contains("http://localhost/games"));
        assertFalse(GameScreen.running);
    }
}
