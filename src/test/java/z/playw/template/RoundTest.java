/*
 * Plays rounds in name order on one emulator: starting a round with names, a strong spin, the
 * pause menu, a round without names, and hiding the app mid-round. spin presses 5 to enter gauge
 * mode 1, waits until gaugeValue reaches min, presses Fire, and records spinPos until speedLevel
 * drops below 0, then checks that the bottle stopped on stopPos. Fields are read through
 * Phone.get, so values are sampled only at poll times, not at every game step.
 */
package z.playw.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu();
    }

    static int field(String name) throws Exception {
        return (Integer) Phone.get(Mid.screen, name);
    }

    static String[] names() throws Exception {
        return (String[]) Phone.get(Mid.screen, "saveNames");
    }

    /** Fills the gauge up to at least min, spins, and waits for the bottle to stop; returns the frames seen. */
    static Set<Integer> spin(int min) throws Exception {
        Phone.press(Phone.FIVE);
        assertEquals(1, field("gameMode"));
        // With min 0 the wait ends at once, so Fire comes on a nearly empty gauge.
        Phone.waitFor("the gauge", () -> field("gaugeValue") >= min);
        Phone.press(Phone.FIRE);
        Set<Integer> frames = new HashSet<Integer>();
        Phone.waitFor("the stop", () -> {
            frames.add(field("spinPos"));
            return field("speedLevel") < 0;
        });
        assertEquals(field("stopPos"), field("spinPos"));
        return frames;
    }

    @Test
    public void a_playAsksThenLoadsTheRound() throws Exception {
        Phone.choose(1);
        Phone.waitForState(23);
        assertTrue(field("spinPos") >= 0 && field("spinPos") < 30);
        assertEquals("Player 1", names()[0]);
        assertEquals("", names()[2]);
        Phone.press(Phone.LEFT);
        Phone.waitForState(24);
        assertTrue(Mid.screen.getPlayerData().withNames);
        assertNotNull(Mid.screen.assets.powerframe);
        assertNotNull(Mid.screen.assets.bottles[0]);
        assertNotNull(Mid.screen.assets.backgrounds[0]);
    }

    @Test
    public void b_strongSpinStopsOnANameUntilFive() throws Exception {
        Set<Integer> frames = spin(GameScreen.gaugeMax);
        // A full gauge must show more than 10 distinct frames before the stop.
        assertTrue(frames.size() > 10);
        // A strong spin must end in mode 3 on a slot with a name, and 5 returns to mode 0.
        assertEquals(3, field("gameMode"));
        assertTrue(names()[field("pickedSlot")].length() > 0);
        Phone.press(Phone.FIVE);
        assertEquals(0, field("gameMode"));
    }

    @Test
    public void c_pauseMenuContinuesHelpsAndQuits() throws Exception {
        int frame = field("spinPos");
        Phone.press(Phone.LEFT);
        assertEquals(101, Phone.state());
        assertEquals("Quit", Phone.menu().getChild(2).getName());
        Phone.press(Phone.RIGHT);
        assertEquals(24, Phone.state());
        // Left then Fire picks the first pause item, which goes back to the round without moving
        // the bottle.
        Phone.press(Phone.LEFT, Phone.FIRE);
        assertEquals(24, Phone.state());
        assertEquals(frame, field("spinPos"));
        Phone.press(Phone.LEFT, Phone.DOWN, Phone.FIRE);
        assertEquals(102, Phone.state());
        Phone.press(Phone.DOWN);
        assertEquals(40, field("scrollOffset"));
        Phone.press(Phone.RIGHT);
        assertEquals(101, Phone.state());
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(104, Phone.state());
        Phone.press(Phone.RIGHT);
        assertEquals(101, Phone.state());
        // Up and Fire again reach 104, and Left there quits to the main menu; the round's bottle
        // and frame images are dropped while the splash stays loaded.
        Phone.press(Phone.UP, Phone.FIRE, Phone.LEFT);
        Phone.waitForState(4);
        assertNull(Mid.screen.assets.bottles);
        assertNull(Mid.screen.assets.powerframe);
        assertNotNull(Mid.screen.assets.splashAlias);
    }

    @Test
    public void d_weakSpinWithoutNamesGoesStraightOn() throws Exception {
        Phone.choose(1);
        Phone.press(Phone.RIGHT);
        Phone.waitForState(24);
        assertFalse(Mid.screen.getPlayerData().withNames);
        // Without names, even a weak spin ends straight in mode 0, and 5 starts the gauge again.
        spin(0);
        assertEquals(0, field("gameMode"));
        Phone.press(Phone.FIVE);
        assertEquals(1, field("gameMode"));
    }

    @Test
    public void e_hidingTheRoundPausesAndDropsTheKeys() throws Exception {
        Mid.screen.keyPressed(Phone.DOWN);
        // A Down sent just before startApp must be dropped: the round pauses into 101, and the
        // pause menu's selection stays on its first item.
        Mid.instance.startApp(); // the phone resumes the game
        assertEquals(101, Phone.state());
        Thread.sleep(300);
        assertEquals(0, Phone.menu().getSelected());
    }
}
