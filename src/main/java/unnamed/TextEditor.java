package unnamed;

/**
 * Multitap editor behind TextInputItem. Digit keys cycle through their letters while the same key
 * is pressed again within the time-out, '*' cycles through symbols, '#' switches abc / ABC / 123.
 * cursor is the insert position, 0 to the text length.
 */
public final class TextEditor {
    /** A repeat of the same key within this many ms replaces the letter it typed. */
    private static final int MULTITAP_TIMEOUT = 1000;

    private static final int MODE_LOWER = 0;
    private static final int MODE_UPPER = 1;
    private static final int MODE_NUMERIC = 2;

    private static final String[] KEY_CHARS = {
        " 0", ".,?!1@'-_():;/", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
    };
    private static final String STAR_CHARS = "*+=#%&<>\"$[]";

    private StringBuffer buffer;
    public int cursor;
    private int mode;
    // The key that typed the letter before the cursor, -1 once that letter is final.
    private int lastKey;
    private int tapIndex;

    public TextEditor(String text) {
        mode = MODE_LOWER;
        setText(text);
    }

    /**
     * Replaces the text and puts the cursor at its end.
     */
    public void setText(String text) {
        buffer = new StringBuffer(text);
        cursor = buffer.length();
        lastKey = -1;
    }

    /**
     * Takes the text to edit, keeping the cursor (cut back to the end when the text got shorter)
     * and a pending multitap letter.
     */
    public void load(String text) {
        buffer = new StringBuffer(text);
        if (cursor > buffer.length()) {
            cursor = buffer.length();
        }
    }

    public String getText() {
        return buffer.toString();
    }

    /**
     * The text as shown in a password field: one '*' per character.
     */
    public String getDisplayText() {
        StringBuffer masked = new StringBuffer();
        for (int i = 0; i < buffer.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }

    /**
     * A keypad key ('0'-'9' or '*'). lastKeyTime is when the previous key was pressed: pressing
     * the same key again before the time-out replaces the letter it typed with the next one of the
     * key; otherwise the key's first letter is inserted. In 123 mode the digits go in as they are.
     */
    public void insertKey(int key, long lastKeyTime) {
        String chars;
        if (key == '*') {
            chars = STAR_CHARS;
        } else if (mode == MODE_NUMERIC) {
            insertChar(key);
            return;
        } else {
            chars = KEY_CHARS[key - '0'];
        }
        if (key == lastKey && cursor > 0
                && System.currentTimeMillis() - lastKeyTime < MULTITAP_TIMEOUT) {
            tapIndex = (tapIndex + 1) % chars.length();
            buffer.setCharAt(cursor - 1, caseOf(chars.charAt(tapIndex)));
        } else {
            tapIndex = 0;
            buffer.insert(cursor, caseOf(chars.charAt(0)));
            cursor++;
        }
        lastKey = key;
    }

    /**
     * Inserts one character at the cursor as it is (a QWERTY key or a digit in 123 mode).
     */
    public void insertChar(int c) {
        buffer.insert(cursor, (char) c);
        cursor++;
        lastKey = -1;
    }

    private char caseOf(char c) {
        if (mode == MODE_UPPER) {
            return Character.toUpperCase(c);
        }
        return c;
    }

    /**
     * Deletes the character before the cursor.
     */
    public void backspace() {
        if (cursor > 0) {
            buffer.deleteCharAt(cursor - 1);
            cursor--;
        }
        lastKey = -1;
    }

    public void moveLeft() {
        if (cursor > 0) {
            cursor--;
        }
        lastKey = -1;
    }

    public void moveRight() {
        if (cursor < buffer.length()) {
            cursor++;
        }
        lastKey = -1;
    }

    /**
     * abc, then ABC, then 123, then abc again.
     */
    public void cycleMode() {
        mode = (mode + 1) % 3;
        lastKey = -1;
    }

    public boolean isNumeric() {
        return mode == MODE_NUMERIC;
    }

    public boolean isUpperCase() {
        return mode == MODE_UPPER;
    }
}
