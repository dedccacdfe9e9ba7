/*
 * Runs three steps in name order on file-backed record stores: editing names in the list,
 * scrolling a long name, and finding the names again after a restart. edit opens the slot's text
 * box, types into it, and presses OK or Cancel by reading that command from the input dialog's
 * field and calling its commandAction; it then waits for the list to come back. Names are read
 * from the screen's saveNames field and, for storage, straight from the record.
 */
package z.playw.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The names list and its text box, on record stores kept in files of a fresh home. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NamesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startWithFileStores();
        Phone.toMainMenu();
    }

    static String[] names() throws Exception {
        return (String[]) Phone.get(Mid.screen, "saveNames");
    }

    /** Types the text into the slot's text box and leaves it with OK or Cancel. */
    static void edit(String text, String command) throws Exception {
        Phone.press(Phone.LEFT);
        Phone.waitFor("the text box", () -> Mid.display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) Mid.display.getCurrent();
        assertEquals("Enter a name", box.getTitle());
        assertEquals(50, box.getMaxSize());
        box.setString(text);
        Mid.screen.inputDialog.commandAction((Command) Phone.get(Mid.screen.inputDialog, command), box);
        Phone.waitFor("the list", () -> Mid.display.getCurrent() == Mid.screen);
    }

    @Test
    public void a_namesAreEditedAndStored() throws Exception {
        // No JAD lines turn on more games here, so its entry is missing.
        assertNull(Phone.menu().findChild("More games"));
        Phone.choose(5);
        Phone.waitForState(7);
        assertEquals("Player 1", names()[0]);
        assertEquals("Player 2", names()[1]);
        Phone.press(Phone.DOWN, Phone.LEFT);
        // The first two slots keep fixed names, so Left on slot 1 opens no text box.
        assertNull(Mid.screen.inputDialog); // the fixed names stay
        Phone.press(Phone.DOWN);
        // OK trims the surrounding spaces, Cancel keeps the old name, and an all-space name
        // becomes empty.
        edit("  Anna  ", "okCommand");
        assertEquals("Anna", names()[2]);
        edit("Bob", "cancelCommand");
        assertEquals("Anna", names()[2]);
        Phone.press(Phone.DOWN);
        edit("Carl", "okCommand");
        edit("   ", "okCommand");
        assertEquals("", names()[3]);
        // The record stores the slot names in order, so after the two fixed names come slot 2 and
        // then slot 3.
        DataInputStream stored = Mid.readRecord("app_bottle_game_rs");
        for (int i = 0; i < 2; i++) {
            Mid.readString(stored);
        }
        assertEquals("Anna", Mid.readString(stored));
        assertEquals("", Mid.readString(stored));
    }

    @Test
    public void b_aWideNameScrollsWhileSelected() throws Exception {
        Phone.press(Phone.DOWN);
        edit("Anna Maria Magdalena Josephine", "okCommand");
        // textScroll below -16 shows the wide name sliding left while its slot stays selected.
        Phone.waitFor("the scroll", () -> (Integer) Phone.get(Mid.screen, "textScroll") < -16);
        // Fifteen Downs from slot 4 reach slot 19.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN,
                Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(19, Phone.get(Mid.screen, "selectedSlot"));
        Phone.press(Phone.RIGHT);
        assertEquals(4, Phone.state());
    }

    @Test
    public void c_namesComeBackAfterARestartAndInTheRound() throws Exception {
        Phone.exit();
        Phone.startWithFileStores();
        Phone.toMainMenu();
        Phone.choose(1);
        Phone.press(Phone.LEFT);
        Phone.waitForState(24);
        assertEquals("Anna", names()[2]);
        assertEquals("Anna Maria Magdalena Josephine", names()[4]);
        assertNotEquals(-1, Mid.screen.getPlayerData().getRow());
    }
}
