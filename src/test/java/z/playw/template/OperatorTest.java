/*
 * Checks how a user id given in the JAD picks the language and goes into request addresses, and
 * how country prefixes map to language indexes.
 */
package z.playw.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OperatorTest {

    @Test
    public void zedidPicksTheLanguageAndGoesIntoTheRequestOnce() throws Exception {
        Phone.startWithFileStores("zedid: 0331234ABCD", "optextendeddata: X", "rapscode: R", "sourceid: S", "sourcecountry: C");
        assertFalse(Phone.titleAfterLanguageMenu());
        assertEquals("Appuie sur 5", GameScreen.langStrings[26]);

        // The request splits on & into the page address, 1000, the id field, and then R, S, C, "2"
        // and X; the -1 limit keeps empty trailing fields.
        String url = Mid.buildRequestUrl(Mid.pageUrl(1));
        String[] fields = url.split("&", -1);
        assertEquals("http://localhost/pg/dg?5", fields[0]);
        assertEquals("1000", fields[1]);
        assertEquals("033", fields[2].substring(0, 3));
        // The id keeps its three-digit prefix, and the rest, hex-decoded and decrypted, comes back
        // as the bytes 12 34 AB CD padded with zeros to eight.
        byte[] rest = Mid.decrypt(Mid.fromHex(fields[2].substring(3)));
        assertArrayEquals(new byte[] {0x12, 0x34, (byte) 0xAB, (byte) 0xCD, 0, 0, 0, 0}, rest);
        assertArrayEquals(new String[] {"R", "S", "C", "2", "X"}, java.util.Arrays.copyOfRange(fields, 3, 8));

        // a restart without zedid keeps the stored one
        Phone.toMainMenu();
        Phone.exit();
        Phone.startWithFileStores();
        assertFalse(Phone.titleAfterLanguageMenu());
        assertEquals(fields[2], Mid.buildRequestUrl(Mid.pageUrl(1)).split("&")[2]);
    }

    @Test
    public void countryCodesPickTheLanguages() {
        String[] ids = {"044", "001", "027", "353", "033", "049", "039", "034"};
        int[] languages = {0, 0, 0, 0, 1, 2, 3, 4};
        for (int i = 0; i < ids.length; i++) {
            // Each case resets languageIndex to -1 and uses a prefix followed by 00; the prefix
            // 999 and an empty id both give -1.
            Mid.languageIndex = -1;
            Mid.userId = ids[i] + "00";
            assertEquals(ids[i], languages[i], Mid.detectLanguage());
        }
        Mid.languageIndex = -1;
        Mid.userId = "99900";
        assertEquals(-1, Mid.detectLanguage());
        Mid.userId = "";
        assertEquals(-1, Mid.detectLanguage());
    }
}
