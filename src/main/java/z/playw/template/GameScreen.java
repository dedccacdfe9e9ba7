package z.playw.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.j2me.graphics.BitmapFont;
import z.playw.j2me.util.ResourceLoader;
import z.playw.j2me.util.T9Input;

public final class GameScreen extends Canvas implements Runnable {

	private byte screenState;

	private byte prevScreenState;

	private MenuNode currentMenu;

	private CellCursor playerData;

	public InputDialog inputDialog;

	public static String[] langStrings;

	public ScreenAssets assets;

	private int animTick;

	private int scrollOffset;

	private int scrollMin;

	private int scrollMax;

	private boolean scrollable;

	private int textX;

	private int textY;

	private int textWidth;

	private int textHeight;

	private String[] saveNames;

	private int selectedSlot;

	public int textScroll;

	public static int gaugeMax;

	private int gaugeValue;

	private boolean gaugeFalling;

	private int gameMode;

	private int spinPos;

	private int targetPos;

	private int speedLevel;

	private int hitCount;

	private int stopPos;

	private int pickedSlot;

	public static long tickMillis;

	public static T9Input keyInput;

	public static boolean running;

	public static boolean repaintNeeded;

	public static long totalMillis;

	public static long lastMillis;

	public static int frameAccum;

	private Graphics currentGraphics;

	private static Random random;

	public GameScreen() {
		this.screenState = -1;
		this.prevScreenState = -1;
		this.assets = null;
		this.scrollable = false;
		this.saveNames = new String[20];
		this.selectedSlot = 0;
		this.textScroll = 0;
		this.gaugeValue = 0;
		this.gaugeFalling = false;
		this.gameMode = 0;
		this.spinPos = 0;
		this.targetPos = 0;
		this.speedLevel = 0;
		this.hitCount = 0;
		this.stopPos = 0;
		this.pickedSlot = -1;
		this.currentGraphics = null;
		this.setFullScreen(true);
		this.assets = new ScreenAssets(this);
		this.setScreen((byte) 0);
		this.assets.loadCommonAssets();
	}

	private void setFullScreen(final boolean fs) {
		super.setFullScreenMode(fs);
	}

	public final void showNotify() {
	}

	public final void hideNotify() {
		this.pauseGame();
		GameScreen.keyInput.clear();
	}

	private void pauseGame() {
		if (this.screenState == 24) {
			this.openPauseMenu();
		}
	}

	public final CellCursor getPlayerData() {
		return this.playerData;
	}

	private void setScreen(final byte newState) {
		this.prevScreenState = this.screenState;
		this.screenState = newState;
		this.enterScreen(newState);
	}

	private void enterScreen(final byte state) {
		this.currentMenu = null;
		switch (state) {
			case 0: {
				break;
			}
			case 1: {
				this.currentMenu = new MenuNode(null, null,
						Mid.languageNames);
				break;
			}
			case 2: {
				break;
			}
			case 3: {
				break;
			}
			case 4: {
				final String[] mgItems = {
						GameScreen.langStrings[1], GameScreen.langStrings[5],
						GameScreen.langStrings[2], GameScreen.langStrings[6],
						GameScreen.langStrings[7], GameScreen.langStrings[8],
						GameScreen.langStrings[9]
				};
				final String[] items = {
						GameScreen.langStrings[1], GameScreen.langStrings[5],
						GameScreen.langStrings[2], GameScreen.langStrings[7],
						GameScreen.langStrings[8], GameScreen.langStrings[9]
				};
				final String[] selectedItems = Mid.gmgEnabled ? mgItems : items;
				this.currentMenu = new MenuNode("MainMenu", null, selectedItems);
				final MenuNode languageItems = this.currentMenu
						.findChild(GameScreen.langStrings[2]);
				languageItems.setChildren(new String[] {
					GameScreen.langStrings[3]
				});
				final MenuNode languageContentItems = languageItems
						.findChild(GameScreen.langStrings[3]);
				languageContentItems.setChildren(Mid.languageNames);
				this.measureMenu(this.currentMenu);
				this.measureMenu(languageItems);
				this.measureMenu(languageContentItems);
				break;
			}
			case 6: {
				this.setupScrollText(GameScreen.langStrings[22]);
				this.scrollOffset = 0;
				break;
			}
			case 7: {
				this.loadSlots();
				break;
			}
			case 8: {
				this.editName(this.saveNames[this.selectedSlot]);
				break;
			}
			case 9: {
				break;
			}
			case 10: {
				break;
			}
			case 24: {
				break;
			}
			case 23: {
				break;
			}
			case 20: {
				break;
			}
			case 22: {
				break;
			}
			case 5:
			case 102: {
				this.setupScrollText(GameScreen.langStrings[23]);
				this.scrollOffset = 0;
				break;
			}
			case 101: {
				final String[] items = {
						GameScreen.langStrings[10],
						GameScreen.langStrings[7], GameScreen.langStrings[12]
				};
				this.currentMenu = new MenuNode("PauseMenu", null, items);
				break;
			}
			case 103: {
				break;
			}
			case 104: {
				break;
			}
			case 112: {
				this.assets.loadStep = 0;
				this.assets.freeSplashAssets();
				break;
			}
			case 111: {
				this.assets.loadStep = 0;
				this.assets.freeSplashAssets();
				break;
			}
			case 113: {
				this.assets.loadStep = 0;
				this.assets.freeGameAssets();
				break;
			}
		}
	}

	private void measureMenu(final MenuNode menu) {
		this.assets.title1.getHeight();
	}

	private void editName(final String name) {
		this.inputDialog = new InputDialog(Mid.display, this, name);
	}

	public final void handleDialogResult(final boolean success) {
		if (success) {
			this.setSlotName(this.inputDialog.getText());
			this.saveSlots();
		}
		this.setScreen((byte) 7);
	}

	// Layout uses a 1000x1000 virtual grid mapped onto the 128x160 screen.
	private static int toVirtualWidth(final int pix) {
		return pix * 1000 / 128;
	}

	private static int toVirtualHeight(final int pix) {
		return pix * 1000 / 160;
	}

	public static int toPixelX(final int pos) {
		return pos * 128 / 1000;
	}

	public static int toPixelY(final int pos) {
		return pos * 160 / 1000;
	}

	private void drawQuitPrompt(final Graphics g) {
		resetClip(g);
		clearScreen(g);
		this.assets.font.setStyle(0);
		drawWrappedText(g, this.assets.font,
				GameScreen.langStrings[31], 50, 250, 900, 650,
				17);
		this.assets.font.setStyle(0);
		this.drawSoftKeys(g, 272);
	}

	private void drawSplash(final Graphics g) {
		fillBackground(g, 0);
		drawImageAt(g, this.assets.zed, 500, 500, 3);
	}

	private void drawIntro(final Graphics g) {
		fillBackground(g, 0);
		drawImageAt(g, this.assets.playx, 500, 500, 3);
	}

	private void drawMenu(final Graphics g) {
		fillBackground(g, 0);
		final int count = this.currentMenu.getChildCount();
		final int itemOffset = 668 / count;
		for (int i = 0; i < count; ++i) {
			if (i == this.currentMenu.getSelected()) {
				this.assets.font.stringWidth(this.currentMenu.getChild(i)
						.getName().toCharArray());
				drawImageAt(g, this.assets.bar2, 500, 166 + i * itemOffset,
						3);
			}
			drawText(g, this.assets.font, this.currentMenu
					.getChild(i).getName(), 500, 166 + i * itemOffset,
					3);
		}
		this.drawSoftKeys(g, 16);
	}

	private void drawHelp(final Graphics g) {
		fillBackground(g, 0);
		drawWrappedText(g, this.assets.font,
				GameScreen.langStrings[14], 50, 250, 900, 650,
				17);
		this.drawSoftKeys(g, 1114112);
	}

	private void drawLoading(final Graphics g) {
		fillBackground(g, 0);
		final String text = "LOADING";
		++this.animTick;
		if (this.animTick > text.length() - 1) {
			this.animTick = 0;
		}
		final int len = toVirtualWidth(this.assets.font
				.stringWidth(text.toCharArray()));
		final int charW = len / text.length();
		final int startX = 500 - len / 2;
		for (int i = 0; i < text.length(); ++i) {
			final String ch = "" + text.charAt(i);
			final int yOffset = (i == this.animTick) ? -8 : 0;
			drawText(g, this.assets.font, ch, startX + i * charW,
					500 + yOffset, 3);
		}
	}

	private void drawLogo(final Graphics g) {
		drawImageAt(g, this.assets.title1, 500, 100, 3);
	}

	private void drawIntroScene(final Graphics g) {
		g.setColor(0);
		fillRectVirtual(g, 0, 0, 1000, 1000);
		drawImageAt(g, this.assets.splash, 500, 500, 3);
		this.drawLogo(g);
		g.setColor(0);
		final int textH = toVirtualHeight(this.assets.font.getAscent()
				+ this.assets.font.getDescent());
		if (this.animTick > 4) {
			drawWrappedText(g, this.assets.font,
					GameScreen.langStrings[26], 0, 990 - textH,
					1000, textH, 3);
		}
		++this.animTick;
		this.animTick %= 12;
	}

	private void drawMenuOverlay(final Graphics g) {
		this.drawBackground(g);
		this.drawLogo(g);
		this.drawItemList(g, 100,
				(1000 - 100 * this.currentMenu.getChildCount()) / 2
						+ 66);
		this.drawSoftKeys(g, (this.currentMenu.getParent() != null) ? 272 : 16);
	}

	private void drawSubMenu(final Graphics g) {
		this.drawGame(g, false);
		this.drawItemList(g, 115,
				(1000 - 115 * this.currentMenu.getChildCount()) / 2
						+ 57);
		this.drawSoftKeys(g, 272);
	}

	private void setupScrollText(final String text) {
		this.textX = 10;
		this.textY = 200;
		this.textWidth = 980;
		this.textHeight = 600;
		final short[][] lines = this.assets.font.wrapText(text.toCharArray(),
				toPixelX(this.textWidth));
		this.scrollMin = 0;
		final int pageH = toVirtualHeight((this.assets.font.getDescent() + this.assets.font
				.getAscent()) * lines.length);
		this.scrollMax = pageH - this.textHeight;
		this.scrollable = (pageH > this.textHeight);
	}

	private void drawMoreGamesPrompt(final Graphics g) {
		resetClip(g);
		clearScreen(g);
		this.assets.font.setStyle(0);
		drawWrappedText(g, this.assets.font,
				GameScreen.langStrings[35] + Mid.gmgUrl + "?",
				0, 0, 1000, 1000, 3);
		this.assets.font.setStyle(0);
		this.drawSoftKeys(g, 272);
	}

	private void drawDialog(final Graphics g, final String title,
			final String body) {
		clearScreen(g);
		drawImageAt(g, this.assets.bar4, 500, 60, 3);
		drawText(g, this.assets.font, title, 500, 60, 3);
		setClipRect(g, this.textX, this.textY, this.textWidth,
				this.textHeight);
		drawWrappedText(g, this.assets.font, body, this.textX,
				this.textY - this.scrollOffset, this.textWidth,
				300000, 17);
		resetClip(g);
		this.drawSoftKeys(g, 256);
		if (this.scrollable) {
			if (this.scrollOffset != this.scrollMin) {
				drawImageAt(g, this.assets.arrow4, 500, this.textY
						- this.animTick % 10 - 20, 33);
			}
			if (this.scrollOffset != this.scrollMax) {
				drawImageAt(g, this.assets.arrow1, 500,
						this.textY + this.textHeight + 20 + this.animTick % 10,
						17);
			}
		}
	}

	private void drawItemList(final Graphics g, final int itemH,
			final int baseY) {
		final int count = this.currentMenu.getChildCount();
		int barX = 428;
		if (this.screenState == 101) {
			barX = 500;
		}
		for (int i = 0; i < count; ++i) {
			drawImageAt(g, this.assets.bar1, barX, baseY + i * itemH, 3);
			if (i == this.currentMenu.getSelected()) {
				drawImageAt(g, this.assets.bar2, barX, baseY + i * itemH, 3);
			}
			String itemText = this.currentMenu.getChild(i).getName();
			if (this.currentMenu.getChild(i).getDescription() != null) {
				itemText = itemText + ": "
						+ this.currentMenu.getChild(i).getDescription();
			}
			final int textY = baseY + 5;
			drawText(g, this.assets.font, itemText, barX, textY
					+ i * itemH, 3);
		}
	}

	private void drawSaveList(final Graphics g) {
		resetClip(g);
		clearScreen(g);
		drawImageAt(g, this.assets.bar4, 500, 50, 3);
		drawText(g, this.assets.font,
				GameScreen.langStrings[5], 500, 50, 3);
		final int itemY = 166;
		final int itemH = toVirtualHeight(this.assets.font.getAscent()
				+ this.assets.font.getDescent());
		int maxShow = 634 / itemH;
		if (maxShow > this.saveNames.length) {
			maxShow = this.saveNames.length;
		}
		final int startIdx = ((this.selectedSlot < maxShow - 1) ? 0 : (this.selectedSlot
				- maxShow + 1));
		if (this.selectedSlot != 0) {
			drawImageAt(g, this.assets.arrow4, 500,
					itemY - this.animTick % 10, 33);
		}
		int currentY = itemY;
		for (int i = startIdx; i < maxShow + startIdx; ++i) {
			if (i == this.selectedSlot) {
				drawImageAt(g, this.assets.bar5, 500,
						currentY + itemH / 2, 3);
			}
			String text = this.saveNames[i];
			if (text.compareTo("") == 0) {
				text = GameScreen.langStrings[34];
			}
			final int textW = 700;
			drawWrappedText(g, this.assets.font, (i + 1) + "", 100,
					currentY, 100, itemH, 3);
			if (i == this.selectedSlot) {
				final int tw = toVirtualWidth(this.assets.font
						.stringWidth(text.toCharArray()));
				if (tw > textW) {
					// Too wide: scroll the selected name as a marquee.
					setClipRect(g, 200, currentY, textW, itemH);
					drawWrappedText(g, this.assets.font, text,
							200 + this.textScroll + tw + 150,
							currentY, 999999, itemH, 6);
					drawWrappedText(g, this.assets.font, text,
							200 + this.textScroll, currentY, 999999,
							itemH, 6);
					this.textScroll -= 8;
					if (this.textScroll < -tw) {
						this.textScroll = 0;
					}
					resetClip(g);
				} else {
					drawWrappedText(g, this.assets.font, text, 200,
							currentY, textW, itemH, 3);
				}
			} else {
				setClipRect(g, 200, currentY, textW, itemH);
				drawWrappedText(g, this.assets.font, text, 200,
						currentY, textW, itemH, 3);
				resetClip(g);
			}
			currentY += itemH;
		}
		if (this.selectedSlot != this.saveNames.length - 1) {
			drawImageAt(g, this.assets.arrow1, 500,
					currentY + 10 - this.animTick % 10, 17);
		}
		++this.animTick;
		this.animTick %= 20;
		if (this.selectedSlot < 2) {
			this.drawSoftKeys(g, 256);
			drawImageAt(g, this.assets.button10, 10, 990, 36);
		} else {
			this.drawSoftKeys(g, 4352);
		}
	}

	private void loadDefaultSlots() {
		this.saveNames[0] = GameScreen.langStrings[24];
		this.saveNames[1] = GameScreen.langStrings[25];
	}

	public final void loadSlots() {
		try {
			final DataInputStream is = Mid
					.readRecord("app_bottle_game_rs");
			for (int i = 0; i < 2; ++i) {
				this.saveNames[i] = GameScreen.langStrings[24
						+ i];
				Mid.readString(is);
			}
			for (int i = 2; i < 20; ++i) {
				this.saveNames[i] = Mid.readString(is);
			}
			is.readInt();
		} catch (Exception e) {
			this.loadDefaultSlots();
			this.saveSlots();
		}
	}

	private void saveSlots() {
		try {
			final ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			final DataOutputStream os = new DataOutputStream(bOut);
			for (int i = 0; i < 20; ++i) {
				os.write(Mid.encodeString(this.saveNames[i]));
			}
			os.writeInt(20);
			Mid.writeRecord("app_bottle_game_rs",
					bOut);
			os.close();
			bOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setSlotName(final String name) {
		this.saveNames[this.selectedSlot] = name;
	}

	private void drawNamesPrompt(final Graphics g) {
		fillBackground(g, 0);
		this.assets.font.setStyle(0);
		drawWrappedText(g, this.assets.font,
				GameScreen.langStrings[29], 0, 125, 1000, 500,
				3);
		this.assets.font.setStyle(0);
		this.drawSoftKeys(g, 16777232);
	}

	private void drawFadeBars(final Graphics g) {
		GameScreen.gaugeMax = this.assets.powerframe.getHeight() - 6;
		final int srcY = 72 + this.assets.powerframe.getHeight() / 2;
		final int sliceW = this.assets.powerframe.getWidth() - 6;
		final int stepH = GameScreen.gaugeMax / 3;
		final int rFade = 255 / stepH;
		for (int i = 0; i < this.gaugeValue; ++i) {
			int curR = 0;
			int curG = 0;
			if (i < stepH) {
				curR = rFade * i;
				if (curR > 255) {
					curR = 255;
				}
				curG = 255;
			} else if (i >= stepH && i <= stepH * 2) {
				curG = 255 - rFade * (i - stepH);
				if (curG < 0) {
					curG = 0;
				}
				curR = 255;
			} else {
				curG = 0;
				curR = 255 - rFade * (i - 2 * stepH);
			}
			g.setColor(curR << 16 | curG << 8 | 0);
			if (i % 2 == 0) {
				g.fillRect(5, srcY - i, sliceW, 1);
			}
		}
	}

	public final void resetSpin() {
		this.gameMode = 0;
		this.spinPos = randomInt(0, 29);
		this.hitCount = 0;
		this.stopPos = 0;
	}

	private void drawGame(final Graphics g, final boolean showUI) {
		resetClip(g);
		g.setColor(0);
		fillRectVirtual(g, 0, 0, 1000, 1000);
		drawImageAt(g, this.assets.backgrounds[this.playerData.getSize()],
				500, 500, 3);
		g.drawImage(this.assets.powerframe, 2, 75, 6);
		if (this.gameMode == 1 || this.gameMode == 2) {
			this.drawFadeBars(g);
		}
		this.assets.bottles[this.playerData.getRow()].select(this.playerData
				.getColumn());
		if (this.spinPos > 29) {
			this.spinPos = 0;
		}
		this.assets.bottles[this.playerData.getRow()].drawAt(g,
				this.spinPos, 550, 580, 0);
		if (this.gameMode == 3) {
			final String title = this.saveNames[this.pickedSlot];
			final int th = toVirtualHeight(this.assets.font.getAscent()
					+ this.assets.font.getDescent());
			g.setColor(0);
			fillRectVirtual(g, 0, 0, 1000, 4 * th - 20);
			drawWrappedText(g, this.assets.font, title, 0, 0, 1000,
					4 * th, 3);
		}
		if ((this.gameMode < 2 || this.gameMode == 3)
				&& this.screenState == 24) {
			final int textH = toVirtualHeight(this.assets.font.getAscent()
					+ this.assets.font.getDescent());
			resetClip(g);
			g.setColor(0);
			fillRectVirtual(g, 0, 990 - textH - 10, 1000, textH + 20 + 8);
			if (this.animTick > 4) {
				drawWrappedText(g, this.assets.font,
						GameScreen.langStrings[26], 0, 980 - textH,
						1000, textH + 20, 3);
			}
			++this.animTick;
			this.animTick %= 12;
		}
		if (showUI) {
			this.drawSoftKeys(g, 1);
		}
	}

	private void drawBackground(final Graphics g) {
		resetClip(g);
		g.setColor(0);
		fillRectVirtual(g, 0, 0, 1000, 1000);
		drawImageAt(g, this.assets.splashAlias, 500, 500, 3);
	}

	private static void clearScreen(final Graphics g) {
		resetClip(g);
		g.setColor(0);
		fillRectVirtual(g, 0, 0, 1000, 1000);
	}

	private void drawSoftKeys(final Graphics g, final int mask) {
		if ((mask & 0x1) > 0) {
			drawImageAt(g, this.assets.button1, 10, 990, 36);
		}
		if ((mask & 0x10) > 0) {
			drawImageAt(g, this.assets.button4, 10, 990, 36);
		}
		if ((mask & 0x1000) > 0) {
			drawImageAt(g, this.assets.button3, 10, 990, 36);
		}
		if ((mask & 0x100) > 0) {
			drawImageAt(g, this.assets.button2, 990, 990, 40);
		}
		if ((mask & 0x1000000) > 0) {
			drawImageAt(g, this.assets.button10, 990, 990, 40);
		}
		if ((mask & 0x10000) > 0) {
			drawImageAt(g, this.assets.button6, 10, 990, 36);
		}
		if ((mask & 0x100000) > 0) {
			drawImageAt(g, this.assets.button7, 990, 990, 40);
		}
	}

	protected final void paint(final Graphics graphics) {
		this.render(this.currentGraphics = graphics);
	}

	private void render(final Graphics g) {
		// Only a 128 pixel wide screen is supported; otherwise show a notice.
		if (this.getWidth() != 128) {
			g.setColor(0);
			g.setClip(0, 0, this.getWidth(), this.getHeight());
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			if (GameScreen.langStrings == null) {
				if (Mid.languageIndex == -1) {
					Mid.languageIndex = 0;
					loadLanguage(Mid.languageIndex);
					Mid.languageIndex = -1;
				} else {
					loadLanguage(Mid.languageIndex);
				}
			}
			this.assets.font.drawWrapped(g,
					GameScreen.langStrings[32].toCharArray(), 0, 0,
					this.getWidth(), this.getHeight(), 3);
			return;
		}
		switch (this.screenState) {
			case 0: {
				this.drawSplash(g);
				break;
			}
			case 1: {
				this.drawMenu(g);
				break;
			}
			case 2: {
				this.drawHelp(g);
				break;
			}
			case 9: {
				this.drawIntro(g);
				break;
			}
			case 3: {
				this.drawIntroScene(g);
				break;
			}
			case 4: {
				this.drawMenuOverlay(g);
				break;
			}
			case 112:
			case 111:
			case 113:
			case 100: {
				this.drawLoading(g);
				break;
			}
			case 24: {
				this.drawGame(g, true);
				break;
			}
			case 10: {
				this.drawMoreGamesPrompt(g);
				break;
			}
			case 5:
			case 102: {
				this.drawDialog(g,
						GameScreen.langStrings[7],
						GameScreen.langStrings[23]);
				break;
			}
			case 6: {
				String appDesc = GameScreen.langStrings[0] + ": V"
						+ Mid.appVersion + "\n\n"
						+ GameScreen.langStrings[22];
				this.drawDialog(g, GameScreen.langStrings[8], appDesc);
				break;
			}
			case 7:
			case 20: {
				this.drawSaveList(g);
				break;
			}
			case 23: {
				this.drawNamesPrompt(g);
				break;
			}
			case 101: {
				this.drawSubMenu(g);
				break;
			}
			case 103:
			case 104: {
				this.drawQuitPrompt(g);
				break;
			}
		}
	}

	private void update() {
		if (this.getWidth() != 128) {
			return;
		}
		GameScreen.tickMillis += 80L;
		this.pollKeys();
		switch (this.screenState) {
			case 9: {
				if (GameScreen.tickMillis > 6000L) {
					this.assets.freeCommonAssets();
					this.setScreen((byte) 100);
					this.assets.loadStep = 0;
					break;
				}
				break;
			}
			case 0: {
				if (GameScreen.tickMillis > 3000L) {
					this.setScreen((byte) 9);
					break;
				}
				break;
			}
			case 5:
			case 6:
			case 102: {
				this.animTick += 2;
				if (this.animTick > 10) {
					this.animTick = 0;
					break;
				}
				break;
			}
			case 24: {
				if (this.gameMode == 1) {
					this.gaugeValue += (this.gaugeFalling ? -10 : 10);
					if (this.gaugeValue >= GameScreen.gaugeMax) {
						this.gaugeValue = GameScreen.gaugeMax;
						this.gaugeFalling = true;
					}
					if (this.gaugeValue <= 0) {
						this.gaugeValue = 0;
						this.gaugeFalling = false;
						break;
					}
					break;
				} else {
					if (this.gameMode == 2) {
						this.updateSpin();
						break;
					}
					break;
				}
			}
			case 112: {
				this.assets.loadGameAssets();
				if (this.assets.loadStep == 10) {
					this.setScreen((byte) 24);
					break;
				} else {
					break;
				}
			}
			case 113: {
				this.assets.loadSplashAssets();
				if (this.assets.loadStep == 10) {
					this.setScreen((byte) 4);
					break;
				} else {
					break;
				}
			}
			case 101: {
				break;
			}
			case 20:
			case 22: {
				this.animTick += 2;
				if (this.animTick > 10) {
					this.animTick = 0;
					break;
				}
				break;
			}
			case 100: {
				this.assets.loadBaseAssets();
				if (this.assets.loadStep == 10) {
					if (Mid.languageIndex == -1) {
						this.setScreen((byte) 1);
					} else {
						loadLanguage(Mid.languageIndex);
						this.setScreen((byte) 3);
					}
					break;
				}
				break;
			}
		}
	}

	private void computeGauge() {
		this.speedLevel = this.gaugeValue / (GameScreen.gaugeMax / 3 + 1);
	}

	private void computeSpinStart() {
		this.stopPos = randomInt(0, 29);
	}

	private void updateSpin() {
		if (this.speedLevel < 0) {
			return;
		}
		this.animTick++;
		this.animTick %= 100;
		if (this.speedLevel == 0) {
			if (this.hitCount == 1 && this.animTick % 2 == 0) {
				return;
			}
			if (this.hitCount == 2 && this.animTick % 3 != 0) {
				return;
			}
		} else if (this.speedLevel == 1) {
			if (this.hitCount == 1 && this.animTick % 4 == 0) {
				return;
			}
			if (this.hitCount == 2 && this.animTick % 3 == 0) {
				return;
			}
		} else if (this.speedLevel == 2) {
			if (this.hitCount == 1 && this.animTick % 4 == 0) {
				return;
			}
			if (this.hitCount == 2 && this.animTick % 3 == 0) {
				return;
			}
		}
		this.spinPos += this.speedLevel + 1;
		if (this.spinPos > 29) {
			this.spinPos = 0;
		}
		if (this.isSpinAtTarget()) {
			this.hitCount++;
		}
		if (this.speedLevel == 3) {
			if (this.hitCount >= 2) {
				this.hitCount = 0;
				--this.speedLevel;
				this.alignTarget();
			}
		} else if (this.speedLevel == 2) {
			if (this.hitCount >= 1) {
				this.hitCount = 0;
				--this.speedLevel;
				this.alignTarget();
			}
		} else if (this.speedLevel == 1) {
			if (this.hitCount >= 1) {
				this.hitCount = 0;
				--this.speedLevel;
				this.alignTarget();
			}
		} else if (this.speedLevel == 0 && this.hitCount >= 2
				&& this.spinPos == this.stopPos) {
			this.targetPos = this.stopPos;
			this.hitCount = 0;
			--this.speedLevel;
			if (this.playerData.withNames) {
				this.pickedSlot = this.pickRandomSlot();
				this.gameMode = 3;
			} else {
				this.gameMode = 0;
			}
		}
	}

	private int pickRandomSlot() {
		int k = 0;
		final int[] indices = new int[20];
		for (int i = 0; i < 20; ++i) {
			if (this.saveNames[i].compareTo("") != 0) {
				indices[k++] = i;
			}
		}
		if (k == 0) {
			return 0;
		}
		return indices[randomInt(0, k - 1)];
	}

	private boolean isSpinAtTarget() {
		return this.spinPos == this.targetPos;
	}

	private void alignTarget() {
		final int step = this.speedLevel + 1;
		if (this.targetPos % step != 0) {
			this.targetPos = this.targetPos + step - this.targetPos % step;
			if (this.targetPos > 29) {
				this.targetPos = 0;
			}
		}
	}

	public final void run() {
		GameScreen.keyInput.clear();
		GameScreen.lastMillis = System.currentTimeMillis();
		GameScreen.frameAccum = 0;
		GameScreen.running = true;
		while (GameScreen.running) {
			GameScreen.repaintNeeded = false;
			// Fixed 80 ms logic steps, repaint only if at least one step ran.
			for (GameScreen.frameAccum += elapsedMillis(); GameScreen.frameAccum >= 80
					&& GameScreen.running; GameScreen.frameAccum -= 80) {
				GameScreen.repaintNeeded = true;
				this.update();
			}
			if (GameScreen.repaintNeeded) {
				this.repaint();
				this.serviceRepaints();
			}
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		GameScreen.keyInput.clear();
	}

	public final void pointerPressed(final int x, final int y) {
	}

	public final void pointerReleased(final int x, final int y) {
	}

	public final void pointerDragged(final int x, final int y) {
	}

	private void advanceGameMode() {
		if (this.gameMode == 0) {
			this.gameMode = 1;
			this.gaugeValue = 0;
			return;
		}
		if (this.gameMode == 1) {
			this.gameMode = 2;
			this.computeGauge();
			this.computeSpinStart();
			this.alignTarget();
			return;
		}
		if (this.gameMode == 3) {
			this.gameMode = 0;
		}
	}

	private void selectMenuItem(final int index) {
		this.currentMenu = this.currentMenu.getChild(index);
	}

	private void activateMenuItem() {
		final MenuNode item = this.currentMenu.getChild(this.currentMenu
				.getSelected());
		if (item.getChildCount() > 0) {
			this.selectMenuItem(this.currentMenu.getSelected());
			return;
		}
		if (this.screenState == 4) {
			this.handleMainMenu(item);
		} else if (this.screenState == 101) {
			this.handlePauseMenu(item);
		}
	}

	private void goBackMenu() {
		if (this.currentMenu.getParent() != null) {
			this.currentMenu = this.currentMenu.getParent();
		}
		if (this.screenState == 101) {
			this.goBackScreen();
		}
	}

	private void handleMainMenu(final MenuNode item) {
		if (item.getName().equals(GameScreen.langStrings[1])) {
			this.playerData = new CellCursor(this);
			this.loadSlots();
			this.setScreen((byte) 23);
		} else if (item.getName().equals(GameScreen.langStrings[6])) {
			this.setScreen((byte) 10);
		} else if (item.getName().equals(GameScreen.langStrings[5])) {
			this.setScreen((byte) 7);
			this.selectedSlot = 0;
		} else if (item.getParent() != null
				&& item.getParent().getName()
						.equals(GameScreen.langStrings[3])) {
			loadLanguage(this.currentMenu.getSelected());
			this.setScreen((byte) 4);
			this.selectMenuItem(2);
		} else if (item.getName().equals(GameScreen.langStrings[7])) {
			this.setScreen((byte) 5);
		} else if (item.getName().equals(GameScreen.langStrings[8])) {
			this.setScreen((byte) 6);
		} else if (item.getName().equals(GameScreen.langStrings[9])) {
			this.setScreen((byte) 103);
		}
	}

	private void onQuit() {
		this.setScreen((byte) 113);
		this.playerData = null;
	}

	private static void openPlatformLink() throws Exception {
		Mid.instance.platformRequest(Mid.gmgUrl);
		GameScreen.running = false;
	}

	private void openPause() {
		this.setScreen((byte) 101);
		this.prevScreenState = 24;
	}

	private static void stopRunning() {
		GameScreen.running = false;
	}

	private void goToMainMenu() {
		this.setScreen((byte) 4);
	}

	private void goBackScreen() {
		this.currentMenu = null;
		this.screenState = this.prevScreenState;
	}

	private void handlePauseMenu(final MenuNode item) {
		if (item.getName().equals(GameScreen.langStrings[10])) {
			this.goBackScreen();
		} else if (item.getName().equals(GameScreen.langStrings[7])) {
			this.screenState = 102;
			this.enterScreen(this.screenState);
		} else if (item.getName().equals(GameScreen.langStrings[12])) {
			this.setScreen((byte) 104);
		}
	}

	private void openPauseMenu() {
		this.setScreen((byte) 101);
	}

	private void handleKey(final char c) {
		int result = 0;
		if (this.currentMenu != null) {
			result = this.currentMenu.handleKey(c);
		}
		switch (this.screenState) {
			case 4:
			case 101: {
				if (result == 1) {
					this.activateMenuItem();
					break;
				}
				if (result == 2) {
					this.goBackMenu();
					break;
				}
				break;
			}
			case 1: {
				if (result == 1) {
					loadLanguage(this.currentMenu.getSelected());
					this.setScreen((byte) 3);
					break;
				}
				break;
			}
			case 2: {
				break;
			}
			case 3: {
				if (c == '\0' || c == '5') {
					this.setScreen((byte) 4);
					break;
				}
				break;
			}
			case 9: {
				break;
			}
			case 20: {
				break;
			}
			case 22: {
				break;
			}
			case 5:
			case 6:
			case 102: {
				if (c == '\u0005' || c == '2') {
					if (this.scrollable) {
						this.scrollOffset -= 40;
						if (this.scrollOffset < this.scrollMin) {
							this.scrollOffset = this.scrollMin;
							break;
						}
						break;
					} else {
						break;
					}
				} else if (c == '\u0006' || c == '8') {
					if (this.scrollable) {
						this.scrollOffset += 40;
						if (this.scrollOffset > this.scrollMax) {
							this.scrollOffset = this.scrollMax;
							break;
						}
						break;
					} else {
						break;
					}
				} else {
					if (c == '\u0001') {
						if (this.screenState == 102) {
							this.screenState = 101;
							this.enterScreen(this.screenState);
						} else {
							this.setScreen((byte) 4);
						}
						break;
					}
					break;
				}
			}
			case 23: {
				if (c == '\0') {
					this.playerData.withNames = true;
					this.setScreen((byte) 112);
					break;
				}
				if (c == '\u0001') {
					this.playerData.withNames = false;
					this.setScreen((byte) 112);
					break;
				}
				break;
			}
			case 24: {
				if (c == '\u0002' || c == '5') {
					this.advanceGameMode();
					break;
				}
				if (c == '\0') {
					this.openPauseMenu();
					break;
				}
				break;
			}
			case 7: {
				if (c == '\u0005' || c == '2') {
					--this.selectedSlot;
					if (this.selectedSlot < 0) {
						this.selectedSlot = 0;
					}
				}
				if (c == '\u0006' || c == '8') {
					++this.selectedSlot;
					if (this.selectedSlot >= 20) {
						this.selectedSlot = 19;
					}
				}
				if (c == '\0') {
					if (this.selectedSlot > 1) {
						this.editName(this.saveNames[this.selectedSlot]);
						break;
					}
					break;
				} else if (c == '\u0001') {
					this.setScreen((byte) 4);
					break;
				}
				break;
			}
			case 10: {
				if (c == '\0') {
					try {
						openPlatformLink();
					} catch (Exception ex) {
					}
				} else if (c == '\u0001') {
					this.goToMainMenu();
					break;
				}
				break;
			}
			case 103: {
				if (c == '\0') {
					stopRunning();
				} else if (c == '\u0001') {
					this.goToMainMenu();
					break;
				}
				break;
			}
			case 104: {
				if (c == '\0') {
					this.onQuit();
				} else if (c == '\u0001') {
					this.openPause();
					break;
				}
				break;
			}
		}
	}

	public final void keyPressed(final int keyCode) {
		GameScreen.keyInput.pressKey(keyCode);
	}

	public final void keyReleased(final int keyCode) {
		GameScreen.keyInput.releaseKey(keyCode);
	}

	private void pollKeys() {
		if (GameScreen.keyInput == null) {
			return;
		}
		while (GameScreen.keyInput.available) {
			final char c = GameScreen.keyInput.next();
			switch (GameScreen.keyInput.lastMode) {
				case 0: {
					this.handleKey(c);
					break;
				}
				case 1: {
					break;
				}
				default: {
					continue;
				}
			}
			GameScreen.keyInput.lastMode = -100;
		}
	}

	private static long elapsedMillis() {
		final long nowTime = System.currentTimeMillis();
		long elapsed = nowTime - GameScreen.lastMillis;
		GameScreen.lastMillis = nowTime;
		GameScreen.totalMillis += elapsed;
		elapsed = ((elapsed < 160L) ? elapsed : 160L);
		return elapsed;
	}

	private static String replace(String str, final String pattern,
			final String replace) {
		if (str.length() == 0) {
			return str;
		}
		int e = 0;
		final int ptLen = pattern.length();
		if (ptLen == 0) {
			return str;
		}
		final StringBuffer result = new StringBuffer();
		while ((e = str.indexOf(pattern)) != -1) {
			if (e != 0) {
				result.append(str.substring(0, e) + replace);
			} else {
				result.append(replace);
			}
			str = str.substring(e + ptLen);
		}
		result.append(str);
		return result.toString();
	}

	public static String[] split(final String original, final char separator) {
		final Vector nodes = new Vector();
		int index = original.indexOf(separator);
		int start = 0;
		while (index >= 0) {
			String str = original.substring(start, index);
			if (str.equals("")) {
				str = null;
			}
			nodes.addElement(str);
			start = index + 1;
			index = original.indexOf(separator, start);
		}
		String str = original.substring(start, original.length());
		if (str.equals("")) {
			str = null;
		}
		nodes.addElement(str);
		final String[] result = new String[nodes.size()];
		for (int loop = 0; loop < result.length; ++loop) {
			result[loop] = (String) nodes.elementAt(loop);
		}
		return result;
	}

	private static void setClipRect(final Graphics g, final int x, final int y,
			final int w, final int h) {
		g.setClip(toPixelX(x), toPixelY(y), toPixelX(w), toPixelY(h));
	}

	private static void resetClip(final Graphics g) {
		g.setClip(0, 0, 128, 160);
	}

	private static void drawImageAt(final Graphics g, final Image img,
			final int x, final int y, final int anchor) {
		if (img == null) {
			return;
		}
		g.drawImage(img, toPixelX(x), toPixelY(y), anchor);
	}

	private static void fillRectVirtual(final Graphics g, final int x,
			final int y, final int w, final int h) {
		g.fillRect(toPixelX(x), toPixelY(y), toPixelX(w), toPixelY(h));
	}

	private static int drawText(final Graphics g, final BitmapFont font,
			final String text, final int x, final int y, final int anchor) {
		return font.drawString(g, text.toCharArray(), toPixelX(x),
				toPixelY(y), anchor);
	}

	private static short[][] drawWrappedText(final Graphics g,
			final BitmapFont font, final String text, final int x,
			final int y, final int w, final int h, final int anchor) {
		return font.drawWrapped(g, text.toCharArray(), toPixelX(x),
				toPixelY(y), toPixelX(w), toPixelY(h), anchor);
	}

	private static void fillBackground(final Graphics g, final int color) {
		g.setClip(0, 0, 128, 160);
		g.setColor(color);
		g.fillRect(0, 0, 128, 160);
	}

	private static void loadLanguage(final int index) {
		Mid.languageIndex = index;
		Mid.saveState();
		System.out
				.println("loadLangDataA:" + Mid.languageIndex);
		GameScreen.langStrings = readLangFile("lang"
				+ Mid.languageCodes[Mid.languageIndex] + ".dat");
	}

	// Reads UTF-8 lines; '^' in a line stands for a line break.
	private static String[] readLangFile(final String fileName) {
		try {
			final byte[] data = ResourceLoader.getInstance().loadResource(fileName);
			final Vector lines = new Vector();
			final ByteArrayInputStream bis = new ByteArrayInputStream(data);
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int i;
			while ((i = bis.read()) != -1) {
				bos.write(i);
				if (i == 10) {
					lines.addElement(new String(bos.toByteArray(), "UTF-8"));
					bos.reset();
				}
			}
			final String[] result = new String[lines.size()];
			for (int index = 0; index < lines.size(); ++index) {
				result[index] = (String) lines.elementAt(index);
				if (result[index].endsWith("\r\n")) {
					result[index] = result[index].substring(0,
							result[index].length() - 2);
				}
				result[index] = replace(result[index], "^", "\n");
			}
			return result;
		} catch (Exception ex) {
			return null;
		}
	}

	public final void dispose() {
		this.assets.freeAll();
		this.assets = null;
		this.currentMenu = null;
		this.playerData = null;
		this.inputDialog = null;
		GameScreen.langStrings = null;
	}

	private static int randomInt(final int min, final int max) {
		final int value = Math.abs(GameScreen.random.nextInt());
		return value % (max - min + 1) + min;
	}

	static {
		GameScreen.langStrings = null;
		GameScreen.gaugeMax = 0;
		GameScreen.tickMillis = 0L;
		GameScreen.keyInput = new T9Input(
				"0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
		GameScreen.running = false;
		GameScreen.repaintNeeded = false;
		GameScreen.totalMillis = 0L;
		GameScreen.lastMillis = 0L;
		GameScreen.frameAccum = 0;
		GameScreen.random = new Random(System.currentTimeMillis());
	}
}
