/*
 * Starts with an empty user id, watches the states up to the language menu, then reads the five
 * language names off that menu.
 */
package z.playw.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsSplashIntroLoadingThenTheFiveLanguages() throws Exception {
        Phone.start("zedid: "); // an empty user id is no country
        List<Integer> seen = new ArrayList<Integer>();
        Phone.waitFor("language menu", () -> {
            int state = Phone.state();
            // Only changes are recorded, and the -1 shown while there is no screen is skipped, so
            // the list must read exactly 0, 9, 100, 1.
            if (state != -1 && (seen.isEmpty() || seen.get(seen.size() - 1) != state)) {
                seen.add(state);
            }
            return state == 1;
        });
        assertTrue(seen.toString(), seen.toString().matches("\\[0, 9, 100, 1\\]"));
        String[] names = new String[Phone.menu().getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = Phone.menu().getChild(i).getName();
        }
        assertArrayEquals(new String[] {"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"}, names);
    }
}
