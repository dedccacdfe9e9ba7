package z.playw.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet-hovedklasse: livscyklus, app-egenskaber og krypteret RMS-lagring.
 */
public class Mid extends MIDlet implements Runnable {

    // ------------------------------------------------------------------
    //  SINGLETON
    // ------------------------------------------------------------------

    /** Singleton-instans. {@code null} indtil MIDlet er initialiseret. */
    public static Mid instance;

    // ------------------------------------------------------------------
    //  TYPISKE GENBRUGSOBJEKTER
    // ------------------------------------------------------------------

    public static Display display;
    public static Thread thread;
    public static GameScreen screen;

    /** MIDlet-version læst fra appDescriptor. */
    public static String appVersion;

    // ------------------------------------------------------------------
    //  GMG / NETVÆRK (data-brugerkonto- og URL-integration)
    // ------------------------------------------------------------------

    public static String userId = "";
    public static String secondaryId = "";
    public static String tertiaryId = "";
    public static String sourceCountry = "";
    public static String sourceId = "";
    public static String rapsCode = "";
    public static String zggwOperation;
    public static String serviceId = "";
    public static String mginfoUrl = "";
    public static String extendedData = "";

    /** true når GMG-Mode er "on" og GMG-URL er sat. */
    public static boolean gmgEnabled = false;

    /** GMG-driftstilstand streng som læst fra appDescriptor (fx "on"). */
    public static String gmgMode = "";

    /** GMG-URL læst fra appDescriptor. */
    public static String gmgUrl = "";

    /** Tidsstempel gemt i RMS; sættes når der ikke findes gemte data. */
    public static long timestamp = 0;

    /** Værdien af app-egenskaben pw_cu. */
    public static String pwCu;

    // ------------------------------------------------------------------
    //  TJENESTE-SERVER
    // ------------------------------------------------------------------

    /** Værtsnavn for pg-serveren (pg_server). */
    public static String pgServer;

    // ------------------------------------------------------------------
    //  LOKALISERING
    // ------------------------------------------------------------------

    public static final String[] languageNames = new String[]{
        "ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"
    };

    public static String[] languageCodes = new String[]{"en", "fr", "de", "it", "es"};

    /** Sprogindeks fra {@link #detectLanguage()}; -1 indtil det er kendt. */
    public static int languageIndex = -1;

    /** XTEA-nøgle til RMS-data. */
    static int[] xteaKey = new int[]{0, 0, 0, 0};

    // ------------------------------------------------------------------
    //  RESSOURCER
    // ------------------------------------------------------------------

    /** Sidetyper for {@link #pageUrl(int)}. */
    private static final int PAGE_MIV3 = 0;
    private static final int PAGE_DG = 1;

    // ------------------------------------------------------------------
    //  LIFECYCLE
    // ------------------------------------------------------------------

    @Override
    public void startApp() {
        if (instance == null) {
            instance = this;
            display = Display.getDisplay(this);
            thread = new Thread(this);
            thread.start();
        }
        if (screen != null) {
            screen.hideNotify();
            screen.showNotify();
            display.setCurrent(screen);
        }
    }

    @Override
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (screen != null) {
            GameScreen.running = false;
            screen.dispose();
            screen = null;
        }
    }

    /** Lukker MIDlet'en ned via {@link #notifyDestroyed()}. */
    protected final void quit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
        instance = null;
    }

    @Override
    public void pauseApp() {
    }

    // ------------------------------------------------------------------
    //  KØRSEL
    // ------------------------------------------------------------------

    @Override
    public void run() {
        readAppProperties();

        if (screen == null) {
            screen = new GameScreen();
            display.setCurrent(screen);
        }
        screen.run();
        quit();
    }

    // =====================================================================
    //  RMS
    // =====================================================================

    /** Gemmer brugerdata i RMS. */
    public static void saveState() {
        try {
            ByteArrayOutputStream bDataBuffer = new ByteArrayOutputStream();
            DataOutputStream dOut = new DataOutputStream(bDataBuffer);
            dOut.write(encodeString(userId));
            dOut.write(encodeString(secondaryId));
            dOut.write(encodeString(tertiaryId));
            dOut.writeLong(timestamp);
            dOut.writeInt(languageIndex);
            writeRecord("ud", bDataBuffer);
            dOut.close();
            bDataBuffer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Indlæser brugerdata fra RMS. */
    public static void loadState() {
        try {
            DataInputStream data = readRecord("ud");
            userId = readString(data);
            secondaryId = readString(data);
            tertiaryId = readString(data);
            timestamp = data.readLong();
            languageIndex = data.readInt();
        } catch (Exception ignored) {
            userId = "";
            secondaryId = "";
            tertiaryId = "";
            timestamp = System.currentTimeMillis();
            languageIndex = -1;
            saveState();
        }
    }

    // =====================================================================
    //  APP-PROPERTIES
    // =====================================================================

    public final void readAppProperties() {
        loadState();

        appVersion = getAppProperty("MIDlet-Version");

        pwCu = getAppProperty("pw_cu");
        if (pwCu == null) pwCu = "NONE";
        gmgMode = getAppProperty("GMG-Mode");
        if (gmgMode == null) gmgMode = "";
        gmgUrl = getAppProperty("GMG-URL");
        if (gmgUrl == null) gmgUrl = "";
        gmgEnabled = gmgMode.equals("on") && !gmgUrl.equals("");
        String zedId = getAppProperty("zedid");
        if (zedId != null) userId = zedId;
        serviceId = getAppProperty("serviceid");
        if (serviceId == null) serviceId = "2";

        // === SERVER ===
        pgServer = getAppProperty("pg_server");
        String pg2Server = getAppProperty("pg2_server");
        String pg2Port = getAppProperty("pg2_port");

        String sFlags = getAppProperty("sflags");
        sourceId = getAppProperty("sourceid");
        if (sourceId == null) sourceId = "";
        sourceCountry = getAppProperty("sourcecountry");
        if (sourceCountry == null) sourceCountry = "";
        rapsCode = getAppProperty("rapscode");
        if (rapsCode == null) rapsCode = "";
        extendedData = getAppProperty("optextendeddata");
        if (extendedData == null) extendedData = "";
        mginfoUrl = getAppProperty("mginfourl");
        if (mginfoUrl == null) mginfoUrl = "WWW.GAMEINFO.EXAMPLE";
        zggwOperation = getAppProperty("zggwoperation");
        if (zggwOperation == null) zggwOperation = "5";

        if (sFlags != null && sFlags.length() >= 3) {
            sFlags.charAt(0);
            sFlags.charAt(1);
            sFlags.charAt(2);
        }

        pageUrl(PAGE_MIV3);

        // I GMG-tilstand bruges GMG-URL som info-URL; ellers bygges dg-forespørgslen.
        if (gmgEnabled) {
            mginfoUrl = gmgUrl;
        } else {
            String dgUrl = pageUrl(PAGE_DG);
            buildRequestUrl(dgUrl);
        }

        // Gem sprogindekset første gang det kan bestemmes.
        if (languageIndex == -1) {
            if (detectLanguage() != -1) {
                saveState();
            }
        }
    }

    public static String buildRequestUrl(String baseUrl) {
        StringBuffer sb = new StringBuffer();

        sb.append(zggwOperation);
        sb.append('&');
        sb.append(1000);
        sb.append('&');

        if (userId != null && !userId.equals("")) {
            sb.append(userId.substring(0, 3));
            sb.append(toHex(encrypt(fromHex(userId.substring(3))), false));
        }

        sb.append('&');
        if (rapsCode != null) sb.append(rapsCode);
        sb.append('&');
        if (sourceId != null) sb.append(sourceId);
        sb.append('&');
        if (sourceCountry != null) sb.append(sourceCountry);
        sb.append('&');
        sb.append(serviceId);
        sb.append('&');

        // Optionel yderligere data – tom hvis ikke konfigureret
        if (extendedData != null) sb.append(extendedData);

        String url = baseUrl + "?" + sb.toString();
        System.out.println(url);
        return url;
    }

    public static String pageUrl(int type) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://");
        sb.append(pgServer);
        sb.append("/");
        sb.append("pg/");

        switch (type) {
            case PAGE_MIV3:
                sb.append("miv3");
                break;
            case PAGE_DG:
                sb.append("dg");
                break;
        }
        return sb.toString();
    }

    // =====================================================================
    //  SPROGDETEKTERING
    // =====================================================================

    /** Bestemmer sprogindekset ud fra landekoden i starten af bruger-id'et. */
    public static int detectLanguage() {
        if (userId.equals("")) return -1;

        int prefix = Integer.parseInt(userId.substring(0, 3));

        switch (prefix) {
            case 44:   // UK
            case 1:    // US / Canada
            case 27:   // Sydafrika
            case 353:  // Irland
                languageIndex = 0;
                break;
            case 33:   // Frankrig
                languageIndex = 1;
                break;
            case 39:   // Italien
                languageIndex = 3;
                break;
            case 34:   // Spanien
                languageIndex = 4;
                break;
            case 49:   // Tyskland
                languageIndex = 2;
                break;
        }

        return languageIndex;
    }

    // =====================================================================
    //  RMS-OPTAGELSE
    // =====================================================================

    public static void writeRecord(String recordName, ByteArrayOutputStream bDataBuffer) {
        storeRecord(recordName, bDataBuffer.toByteArray());
        try {
            bDataBuffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void storeRecord(String recordName, byte[] bData) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
            // Ryd gamle beskeder før der tilføjes nye.
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) rs.deleteRecord(re.nextRecordId());
            re.destroy();

            // Krypter og gem posten.
            byte[] encData = encrypt(bData);
            rs.addRecord(encData, 0, encData.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { rs.closeRecordStore(); } catch (Exception ignored) { }
        }
    }

    public static DataInputStream readRecord(String recordName) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            byte[] record = re.nextRecord();
            re.destroy();
            return new DataInputStream(new ByteArrayInputStream(decrypt(record)));
        } catch (Exception ignored) {
            // RMS-posten kunne ikke læses – returner null.
            return null;
        } finally {
            try { rs.closeRecordStore(); } catch (Exception ignored) { }
        }
    }

    // =====================================================================
    //  STRENGE I RMS
    // =====================================================================

    /**
     * Læser en længdepræfikseret streng fra datastrømmen.
     * Første byte er længden; bytesene følger.
     */
    public static String readString(DataInputStream d) {
        try {
            int i, len;
            len = d.readByte();
            if (len <= 0) return "";
            byte[] b = new byte[len];
            for (i = 0; i < len; i++) b[i] = d.readByte();
            return new String(b);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Koder en streng som et længdebyte efterfulgt af UTF-8 bytes.
     */
    public static byte[] encodeString(String in) {
        if (in == null) in = "";
        byte[] b, out;
        try {
            b = in.getBytes("UTF-8");
        } catch (Exception e) {
            b = in.getBytes();
        }
        out = new byte[b.length + 1];

        // Skriv længde først.
        out[0] = (byte) b.length;

        for (int i = 0; i < b.length; i++) out[i + 1] = b[i];
        return out;
    }

    // =====================================================================
    //  XTEA-KRYPTERING
    // =====================================================================

    static final byte[] encrypt(byte[] data) {
        int count = data.length / 8;
        int i = 0;

        if ((i = data.length % 8) > 0) count++;

        byte[] dataXTEA = new byte[count * 8];
        byte[] encDataXTEA = new byte[dataXTEA.length];

        // Kopier data til en nulfyldt buffer med hele blokke.
        System.arraycopy(data,  0, dataXTEA,  0, data.length);

        // Krypter data blokke.
        for (i = 0; i < count; i++) {
            System.arraycopy(xteaBlock(dataXTEA, i * 8, false), 0, encDataXTEA, i * 8, 8);
        }

        return encDataXTEA;
    }

    static final byte[] xteaBlock(byte[] data, int offset, boolean decrypt) {
        int plainTextA = (data[offset++] & 0xFF);
        plainTextA |= (data[offset++] & 0xFF) << 8;
        plainTextA |= (data[offset++] & 0xFF) << 16;
        plainTextA |= (data[offset++]) << 24;

        int plainTextB = (data[offset++] & 0xFF);
        plainTextB |= (data[offset++] & 0xFF) << 8;
        plainTextB |= (data[offset++] & 0xFF) << 16;
        plainTextB |= (data[offset]) << 24;

        int teaSum = 0;
        int i = 32;

        if (!decrypt) {
            while (i-- > 0) {
                plainTextA += ((plainTextB << 4) ^ (plainTextB >> 5)) + plainTextB ^ teaSum + xteaKey[(teaSum) & 3];
                teaSum += 0x9E3779B9;
                plainTextB += ((plainTextA << 4) ^ (plainTextA >> 5)) + plainTextA ^ teaSum + xteaKey[(teaSum >> 11) & 3];
            }
        } else {
            teaSum = 0xC6EF3720;
            while (i-- > 0) {
                plainTextB -= ((plainTextA << 4) ^ (plainTextA >> 5)) + plainTextA ^ teaSum + xteaKey[(teaSum >> 11) & 3];
                teaSum -= 0x9E3779B9;
                plainTextA -= ((plainTextB << 4) ^ (plainTextB >> 5)) + plainTextB ^ teaSum + xteaKey[(teaSum) & 3];
            }
        }

        byte[] outData = new byte[8];

        outData[0] = (byte) plainTextA;
        outData[1] = (byte) (plainTextA >>> 8);
        outData[2] = (byte) (plainTextA >>> 16);
        outData[3] = (byte) (plainTextA >>> 24);
        outData[4] = (byte) plainTextB;
        outData[5] = (byte) (plainTextB >>> 8);
        outData[6] = (byte) (plainTextB >>> 16);
        outData[7] = (byte) (plainTextB >>> 24);

        return outData;
    }

    public static byte[] decrypt(byte[] srcData) {
        int i = 0;
        byte[] decryptedData = new byte[srcData.length];

        for (i = 0; i < srcData.length / 8; i++) {
            System.arraycopy(xteaBlock(srcData, i * 8, true), 0, decryptedData, i * 8, 8);
        }

        return decryptedData;
    }

    // =====================================================================
    //  HEX-KONVERTERING
    // =====================================================================

    /** Hex-konverter en buffer til streng. */
    static final String toHex(byte[] data, boolean dots) {
        StringBuffer out = new StringBuffer(data.length * 2);
        int i = 0, b;

        while (i < data.length) {
            b = data[i++] & 0xFF;
            if (b < 16) out.append('0');
            out.append(Integer.toHexString(b));

            if (dots) {
                out.append(' ');
            }
        }

        return out.toString().toUpperCase();
    }

    /** Konverter hex-streng til bytes. */
    public static byte[] fromHex(String hexData) {
        byte[] data = new byte[hexData.length() / 2];
        int i = 0;
        int b = 0;

        while (i < data.length) {
            b = i * 2;
            data[i++] = (byte) Integer.parseInt(hexData.substring(b, b + 2), 16);
        }
        return data;
    }

    /** Oversætter negative enhedstastkoder til interne tegnkoder; '\b' for ukendte. */
    public static char mapKeyCode(int keyCode) {
        switch(keyCode) {
            case -8: return '\t';
            case -7: return '\u0001';
            case -6: return '\0';
            case -5: return '\u0002';
            case -4: return '\u0004';
            case -3: return '\u0003';
            case -2: return '\u0006';
            case -1: return '\u0005';
            default: return '\b';
        }
    }
}
