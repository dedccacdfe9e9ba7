package z.playw.j2me.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Indlæser ressourcer fra roden af jar-filen.
 * En ressource der ikke findes giver {@code null}.
 */
public final class ResourceLoader {

    private static ResourceLoader instance;

    /**
     * The instance is made on first use and shared after that.
     */
    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    /** Returnerer ressourcens bytes, eller {@code null} hvis den ikke kan læses. */
    public byte[] loadResource(String name) {
        try {
            // The leading slash makes the name absolute, from the jar root rather than from this
            // class's package.
            InputStream in = getClass().getResourceAsStream("/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            // A missing resource gives a null stream, so the read throws and ends up here as well.
            return null;
        }
    }

    /** Returnerer billedet i ressourcen, eller {@code null} hvis det ikke kan læses. */
    public Image loadImage(String name) {
        byte[] data = loadResource(name);
        // The null check passes a failed read on as null instead of making an image from it.
        return data == null ? null : Image.createImage(data, 0, data.length);
    }
}
