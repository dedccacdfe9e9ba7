package z.playw.template;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.app.Headless;

/** Runs the game in MicroEmulator, headless, in this JVM, and presses its keys. */
public final class Phone {

    /**
     * The soft and arrow keys have negative codes, and FIVE is the character code of '5'.
     */
    public static final int LEFT = -6, RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, FIVE = '5';

    /** Starts the MIDlet on a 128x160 screen with the shipped JAD and these properties. */
    public static void start(String... jadLines) throws Exception {
        startWith(new String[] {"--resizableDevice", "128", "160"}, jadLines);
    }

    public static void startWith(String[] emulatorArgs, String... jadLines) throws Exception {
        // This is a copy of the shipped JAD with the given lines appended, so each test can add
        // its own properties.
        File jad = File.createTempFile("test", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write(new String(Files.readAllBytes(new File("bottle.jad").toPath()), "UTF-8"));
        for (String line : jadLines) {
            out.write(line + "\n");
        }
        out.close();
        // The system class loader makes the MIDlet's static fields, such as Mid.screen, the same
        // ones the tests read.
        List<String> args = new ArrayList<String>(Arrays.asList("--appclassloader", "system"));
        args.addAll(Arrays.asList(emulatorArgs));
        args.addAll(Arrays.asList("--propertiesjad", jad.getPath(), "z.playw.template.Mid"));
        Headless.main(args.toArray(new String[0]));
    }

    private static String home;

    /** Starts with the record stores kept in files of a fresh home, the same over restarts in this JVM. */
    public static void startWithFileStores(String... jadLines) throws Exception {
        // The home is made once per JVM, so a restart finds the record stores written before it.
        // user.home must be set before the first start.
        if (home == null) {
            home = Files.createTempDirectory("home").toString();
            System.setProperty("user.home", home);
        }
        startWith(new String[] {"--rms", "file", "--resizableDevice", "128", "160"}, jadLines);
    }

    /** Ends the game through the main menu's Exit. */
    public static void exit() throws Exception {
        choose(9);
        press(LEFT);
        waitFor("the end", () -> Mid.instance == null);
    }

    /** Waits for the title scene; tells whether the language menu came first. */
    public static boolean titleAfterLanguageMenu() throws Exception {
        // This is an array so that the lambda can set it.
        boolean[] menuShown = {false};
        waitFor("title scene", () -> {
            // State 1 is seen only if it lasts through at least one 20 ms poll.
            menuShown[0] |= state() == 1;
            return state() == 3;
        });
        return menuShown[0];
    }

    /** Presses the keys one by one, each handled on the game's next step. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            // The screen is null between an exit and the next start.
            waitFor("a screen", () -> Mid.screen != null);
            Mid.screen.keyPressed(key);
            // The pause lets the game's step handle the key before the next one is pressed.
            Thread.sleep(250);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        // This polls every 20 ms for at most 60 s, and the failure message reports the state the
        // screen was left in.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (condition.holds()) {
                return;
            }
        }
        fail("no " + what + " within 60 s; screen state " + state());
    }

    public static void waitForState(int state) throws Exception {
        waitFor("screen state " + state, () -> state() == state);
    }

    /** The game's screen state, -1 while there is no screen. */
    public static int state() throws Exception {
        GameScreen screen = Mid.screen;
        return screen == null ? -1 : ((Number) get(screen, "screenState")).intValue();
    }

    /** Goes from the start to the title scene in English, or to the main menu. */
    public static void toMainMenu() throws Exception {
        waitFor("language menu or title", () -> state() == 1 || state() == 3);
        // The language menu appears only when no language is known, and FIRE takes its first item,
        // English.
        if (state() == 1) {
            press(FIRE);
        }
        waitForState(3);
        press(FIVE);
        waitForState(4);
    }

    /** Chooses the main menu item with this line of the language file. */
    public static void choose(int line) throws Exception {
        // Items are matched by their shown name, so this works in any language once langStrings is
        // loaded.
        while (!menu().getChild(menu().getSelected()).getName().equals(GameScreen.langStrings[line])) {
            press(DOWN);
        }
        press(FIRE);
    }

    public static MenuNode menu() throws Exception {
        return (MenuNode) get(Mid.screen, "currentMenu");
    }

    public static Object get(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
