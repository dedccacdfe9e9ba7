/*
 * Runs three steps in name order on one emulator whose record stores live in files, so each step
 * starts where the last one left off. The steps are the first start's language menu, the main
 * menu's language entry, and a restart that must find the stored choice. The stores survive
 * restarts because Phone keeps the same home for the whole JVM.
 */
package z.playw.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** First start, language menu and restart, on record stores kept in files of a fresh home. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startWithFileStores();
    }

    @Test
    public void a_firstStartAsksForTheLanguage() throws Exception {
        Phone.waitForState(1);
        Phone.press(Phone.UP);
        assertEquals(4, Phone.menu().getSelected());
        // Up from the first entry wraps to index 4, and two Downs wrap on to index 1, French,
        // which Left picks.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.LEFT);
        Phone.waitForState(3);
        assertEquals("Jouer", GameScreen.langStrings[1]);
        Phone.press(Phone.FIVE);
        Phone.waitForState(4);
        assertEquals("Jouer", Phone.menu().getChild(0).getName());
    }

    @Test
    public void b_languageMenuReloadsTheTextsAndStoresTheChoice() throws Exception {
        Phone.choose(2);
        assertEquals("Choisir la langue", Phone.menu().getChild(0).getName());
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("Spielen", GameScreen.langStrings[1]);
        assertEquals("Sprache w\u00e4hlen", Phone.menu().getChild(0).getName());
        Phone.press(Phone.RIGHT);
        assertEquals("Spielen", Phone.menu().getChild(0).getName());
        // The user data record holds three strings and a long before the language index, which
        // must now be 2.
        DataInputStream stored = Mid.readRecord("ud");
        for (int i = 0; i < 3; i++) {
            Mid.readString(stored);
        }
        stored.readLong();
        assertEquals(2, stored.readInt());
    }

    @Test
    public void c_restartSkipsTheMenuInTheStoredLanguage() throws Exception {
        Phone.exit();
        assertNull(GameScreen.langStrings);
        Phone.startWithFileStores();
        assertFalse(Phone.titleAfterLanguageMenu());
        assertEquals("Dr\u00fcck 5", GameScreen.langStrings[26]);
    }
}
