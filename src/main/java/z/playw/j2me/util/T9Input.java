package z.playw.j2me.util;

import javax.microedition.lcdui.Canvas;

import z.playw.template.GameScreen;
import z.playw.template.Mid;

/**
 * T9 multi-tap værktøj til J2ME tastaturinput.
 * Idle-timeout på 1 sekund nulstiller tap-cyklussen.
 */
public final class T9Input {

    // ------------------------------------------------------------------
    //  TILSTAND
    // ------------------------------------------------------------------

    /** true mens modtagerbufferen indeholder mindst ét tegn */
    public boolean available = false;

    /** Modus for det senest hentede tegn (0=pressKey, 1=releaseKey) */
    public byte lastMode;

    /** Det senest hentede tegn */
    public char lastChar;

    /** Tekst som multi-tap-indtastningen skriver i. */
    public StringBuffer text;

    /** Når true går taster fra pressKey til multi-tap-indtastning i {@link #text}. */
    public boolean typing = false;

    /** Tegntabel med ét sæt tegn pr. taltast. */
    private char[][] keyTable;

    // ------------------------------------------------------------------
    //  PRIVAT TILSTAND
    // ------------------------------------------------------------------

    private short writeIndex;
    private short readIndex;
    private byte[] modes;
    private char[] chars;
    private int lastKeyIndex = -1;
    private long lastTapTime;
    private int tapIndex = 0;
    public int maxLength = 0;

    public boolean pressEnabled = true;
    public boolean releaseEnabled = true;

    // ------------------------------------------------------------------
    //  KONSTRUKTØR
    // ------------------------------------------------------------------

    public T9Input(String keyTableString) {
        // Builds the key table, sizes the 60-slot queue and resets the multi-tap state. After
        // this, text is null, so text must be set before any multi-tap input reaches cycleTap.
        loadKeyTable(keyTableString);
    }

    // ------------------------------------------------------------------
    //  TEGNTABELLINDLÆSNING
    // ------------------------------------------------------------------

    /** Opbygger keyTable fra en '^'-separeret streng med ét felt pr. taltast. */
    private void loadKeyTable(String tableString) {
        char[][] newKeyTable = new char[10][];
        String[] entries = GameScreen.split(tableString, '^');

        for (int i = 0; i < newKeyTable.length; i++) {
            // Reads one field per key, 0 to 9. A null field becomes an empty key, and cycleTap
            // ignores empty keys.
            String s = entries[i];

            if (s != null) {
                newKeyTable[i] = new char[s.length()];

                for (int c = 0; c < s.length(); c++) {
                    newKeyTable[i][c] = s.charAt(c);
                }
            } else {
                newKeyTable[i] = new char[0];
            }
        }

        // The queue holds 60 characters, and enqueue does not check how many are still unread.
        init(newKeyTable, 60);
        typing = false;
        tapIndex = 0;
        text = null;
    }

    // ------------------------------------------------------------------
    //  KØSTYRING
    // ------------------------------------------------------------------

    /** Flytter modtagerindekset fremad som om alle tegn i bufferen var læst. */
    public synchronized void clear() {
        // Drops every unread character in one step.
        readIndex = writeIndex;
        available = false;
    }

    /** Initialisérer bufferne med den angivne tegntabel og buffer-størrelse. */
    private void init(char[][] keyTable, int bufferSize) {
        this.keyTable = keyTable;
        readIndex = writeIndex = 0;
        modes = new byte[bufferSize];
        chars = new char[bufferSize];
        available = false;
    }

    /** Returnerer næste tegn fra bufferen og opdaterer {@link #lastMode}/{@link #lastChar}. */
    public synchronized char next() {
        if (!available) {
            // An empty queue returns 8 ('\b'). This is the same value mapKeyCode returns for an
            // unknown key.
            return 8;
        }

        lastMode = modes[readIndex];
        lastChar = chars[readIndex];
        advance();
        return lastChar;
    }

    // ------------------------------------------------------------------
    //  INPUT
    // ------------------------------------------------------------------

    /** Indsætter et tegn fra trykket tast (multi-tap eller direkte). */
    public synchronized void pressKey(int keyCode) {
        if (!pressEnabled) {
            return;
        }

        if (typing) {
            multiTap(keyCode);
        } else {
            int index = keyToDigit(keyCode);

            if (index != -1) {
                // Index 10 maps to '*' and index 11 maps to '#'.
                enqueue((byte) 0, "0123456789*#".charAt(index));
            } else {
                char keyPress = Mid.mapKeyCode(keyCode);

                // '\b' marks an unknown key, so that key is dropped.
                if (keyPress != 8) {
                    enqueue((byte) 0, keyPress);
                }
            }
        }
    }

    /** Indsætter sluppet tast med modus 1 (kun hvis {@link #releaseEnabled} og ikke typing). */
    public synchronized void releaseKey(int keyCode) {
        // Queued only when release input is enabled and multi-tap typing is not active.
        if (!releaseEnabled | typing) {
            return;
        }

        int index = keyToDigit(keyCode);

        if (index != -1) {
            enqueue((byte) 1, "0123456789*#".charAt(index));
        } else {
            char keyPress = Mid.mapKeyCode(keyCode);

            if (keyPress != 8) {
                enqueue((byte) 1, keyPress);
            }
        }
    }

    /**
     * Multi-tap: gentrykke på samme tast inden for 1 sekund erstatter sidste tegn.
     */
    private synchronized void multiTap(int keyCode) {
        int index = keyToDigit(keyCode);

        if (index != -1) {
            cycleTap(index);
        } else {
            char keyPress = Mid.mapKeyCode(keyCode);

            if (keyPress != 8) {
                enqueue((byte) 0, keyPress);
            }
        }
    }

    /** Cykler multi-tap-indtastningen for tast med indeks {@code k}. */
    private void cycleTap(int k) {
        long currentTime = System.currentTimeMillis();

        if (k >= 0 && k < keyTable.length && keyTable[k].length > 0) {
            // Pressing the same key again within 1000 ms replaces the last character with the next
            // letter. For a key with "abc", three quick taps leave 'c' and a fourth wraps back to
            // 'a'. A key with a single letter always appends.
            if (k == lastKeyIndex && (lastTapTime + 1000) > currentTime && keyTable[k].length > 1) {
                removeLast();
                tapIndex = (tapIndex + 1) % keyTable[k].length;
            } else {
                tapIndex = 0;

                // When the text is full, the new letter replaces the final character. With
                // maxLength 5, index 4 is deleted before appending.
                if (text.length() >= maxLength) {
                    text.deleteCharAt(maxLength - 1);
                }
            }

            text.append(keyTable[k][tapIndex]);
            lastTapTime = currentTime;
            lastKeyIndex = k;
        }
    }

    private static int keyToDigit(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM0 : return 0;
            case Canvas.KEY_NUM1 : return 1;
            case Canvas.KEY_NUM2 : return 2;
            case Canvas.KEY_NUM3 : return 3;
            case Canvas.KEY_NUM4 : return 4;
            case Canvas.KEY_NUM5 : return 5;
            case Canvas.KEY_NUM6 : return 6;
            case Canvas.KEY_NUM7 : return 7;
            case Canvas.KEY_NUM8 : return 8;
            case Canvas.KEY_NUM9 : return 9;
            case Canvas.KEY_STAR : return 10;
            case Canvas.KEY_POUND: return 11;
            default              : return -1;
        }
    }

    private void removeLast() {
        // Does nothing on empty text.
        if (text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
        }
    }

    // ------------------------------------------------------------------
    //  RING BUFFER
    // ------------------------------------------------------------------

    private void enqueue(byte mode, char c) {
        modes[writeIndex] = mode;
        chars[writeIndex] = c;
        writeIndex++;

        // Wraps to the start, because the arrays form a ring.
        if (writeIndex == chars.length) {
            writeIndex = 0;
        }

        available = true;
    }

    private void advance() {
        readIndex++;

        if (readIndex == chars.length) {
            readIndex = 0;
        }

        // Equal read and write indices mean the queue is empty.
        available = readIndex != writeIndex;
    }
}
