/*
 * Loads and frees a screen's images, font and glyph painters in groups, with the three step
 * loaders each fetching one small batch per call. They share the public loadStep counter: a caller
 * sets it to 0, calls one loader repeatedly, and each call advances the counter until the loader
 * pushes it to 10. Freeing only drops the references, and most free methods leave the font in
 * place. The owning screen is consulted only for the player row that picks the bottle glyphs.
 */
package z.playw.template;

import javax.microedition.lcdui.Image;
import z.playw.j2me.graphics.BitmapFont;
import z.playw.j2me.graphics.GlyphTable;
import z.playw.j2me.util.ResourceLoader;

public final class ScreenAssets {

    /**
     * Loaded by loadCommonAssets(), freed by freeCommonAssets().
     */
    public Image zed, playx; 
    

    // Loaded one step at a time by loadBaseAssets():
    public Image button6, button7, button1, button4,  button3, button2, button10;
    public Image bar2;
    public Image splash, title1, bar4, bar1, bar5;
    /** Same image as splash, or loaded on its own by loadSplashAssets(). */
    public Image splashAlias;
    public Image arrow4, arrow1;
    
    public Painter[] bottles;
    /** Backgrounds */
    public Image[] backgrounds;
    public Image powerframe;

    

    /** Owning screen. */
    private GameScreen context;
    /**
     * Shared progress counter for all three step loaders; none of them resets it, so it must be 0
     * before a loading sequence begins or steps will be skipped.
     */
    public int loadStep;

    public ScreenAssets(GameScreen context) {
        this.context = context;
    }

    /**
     * Default font.
     */
    public BitmapFont font;

    /**
     * Loads the base assets, one step per call.
     */
    public final void loadBaseAssets() {
        switch (loadStep)
        {
            case 0:
                // Keeps a font already created by loadCommonAssets, so repeated base loading does
                // not parse the font again.
                if (font == null)
                    font = new BitmapFont(ResourceLoader.getInstance().loadResource("font.zif"), 0);
                break;
            case 1: button6 = ResourceLoader.getInstance().loadImage("button6.png");
                button7 = ResourceLoader.getInstance().loadImage("button7.png"); break;
            case 2: button1 = ResourceLoader.getInstance().loadImage("button1.png");
            	button4 = ResourceLoader.getInstance().loadImage("button4.png"); break;
            case 3: button3 = ResourceLoader.getInstance().loadImage("button3.png");
            	button2 = ResourceLoader.getInstance().loadImage("button2.png");
                button10 = ResourceLoader.getInstance().loadImage("button10.png"); break;
            case 4: bar2 = ResourceLoader.getInstance().loadImage("bar2.png");  
            	bar5 = ResourceLoader.getInstance().loadImage("bar5.png"); break;
            case 5: arrow4 = ResourceLoader.getInstance().loadImage("arrow4.png");    
            	arrow1 = ResourceLoader.getInstance().loadImage("arrow1.png"); break;
            case 6: ResourceLoader.getInstance().loadImage("arrow3.png");
                ResourceLoader.getInstance().loadImage("arrow2.png"); break;
            case 7: splash = ResourceLoader.getInstance().loadImage("splash.png");
            	splashAlias = splash; break;
            case 8: title1 = ResourceLoader.getInstance().loadImage("title1.png");
                bar4 = ResourceLoader.getInstance().loadImage("bar4.png");
                bar1 = ResourceLoader.getInstance().loadImage("bar1.png"); break;
            // Setting 9 here and the increment below leave loadStep at 10, after which calls fall
            // to default and only keep incrementing.
            case 9:
                // enough
                loadStep = 9; break;
            default: break;
        }
        ++loadStep;
    }

    /**
     * Free all created assets except the font.
     */
    public final void freeAll()
    {
    	zed = playx = null;
        button6 = button7 = button1 = button4 = button3 = button2 = button10 = null;
        bar2 = null;
        splash = title1 = bar4 = bar1 = bar5 = splashAlias = null;
        arrow4 = arrow1 = null;
        
        bottles = null;
        backgrounds = null;
        powerframe = null;
    }

    /**
     * Loads the splash image, one step per call.
     */
    public final void loadSplashAssets()
    {
        switch (loadStep)
        {
            case 0: splashAlias = ResourceLoader.getInstance().loadImage("splash.png"); break;
            // There is no break, so this falls into default: calls with loadStep 0, 1 and 2 give
            // 1, 2 and then 9+1=10, taking three calls in all.
            case 2: loadStep = 9;
            default: ;
        }
        ++loadStep;
    }

    /**
     * Free button6, button7 and the splash images.
     */
    public final void freeSplashAssets()
    {
        button6 = button7 = splash = splashAlias = null;
    }

    /**
     * Load assets of the game screen, one step per call.
     */
    public final void loadGameAssets() {
        switch (loadStep)
        {
            case 0: powerframe = ResourceLoader.getInstance().loadImage("powerframe.png"); break;
            case 1: bottles = new Painter[1];
                // The array has one slot, so the row must be 0; any other row throws
                // ArrayIndexOutOfBoundsException on the next line.
                int tag = context.getPlayerData().getRow();
                // The row also names the resource, so row 0 reads "bottle-00.zif".
                bottles[tag] = new Painter(new GlyphTable(ResourceLoader.getInstance().loadResource("bottle-0" + tag + ".zif"), 0, 0, true));
                break;
            case 2: backgrounds = new Image[1];
                for (int i = 0; i < 1; i++)
                    backgrounds[i] = ResourceLoader.getInstance().loadImage("bg" + i + ".png");
                // Ends the sequence: the increment below makes loadStep 10, and later calls match
                // no case but still increment.
                loadStep = 9; break;
        }
        ++loadStep;
    }
    
    /**
     * Free game screen's assets.
     */
    public final void freeGameAssets()
    {
        powerframe = null;
        backgrounds = null;
        bottles = null;
    }
    
    /** Load the logo images and the font. */
    public final void loadCommonAssets()
    {
        zed = ResourceLoader.getInstance().loadImage("zed.png");
        playx = ResourceLoader.getInstance().loadImage("playx.png");
        // Unlike the base loader, this always replaces any existing font.
        font = new BitmapFont(ResourceLoader.getInstance().loadResource("font.zif"), 0);
    }

    /**
     * Releases only the two logo images and keeps the font.
     */
    public final void freeCommonAssets()
    {
    	zed = playx = null;
    }
}
