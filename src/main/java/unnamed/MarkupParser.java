/*
 * Strips chat markup from message text by parsing it into a tree of nodes and asking the root for
 * its text. HTML-like tags and ESC[ sequences become nodes, and everything else gathers as plain
 * text. A stack holds the open nodes: an opening construct adds a child to the top and pushes it,
 * and a closing one pops back to the matching type. Pending text is flushed into the top node
 * before each construct and at the end.
 */
package unnamed;

import java.util.Stack;

public final class MarkupParser {
	private static final int	TYPE_NORMAL		= 0;
	private static final int	TYPE_BOLD		= 1;
	private static final int	TYPE_ITALIC		= 2;
	private static final int	TYPE_COLOR		= 3;
	private static final int	TYPE_UNDERLINE	= 4;
	private static final int	TYPE_FONT		= 5;
	private static final int	TYPE_FADE		= 6;
	private static final int	TYPE_ALT		= 7;
	private static final int	TYPE_COLORCODE	= 8;
	private static final int	TYPE_TAG		= 9;

	/**
	 * Parse state shared by the helper methods. parseMarkup resets all of it, and being
	 * synchronized keeps concurrent calls from mixing it.
	 */
	public StringBuffer textBuffer;
	public char[] chars;
	public int pos;
	public Stack stack;

	public MarkupParser() {
		textBuffer = new StringBuffer();
		stack = new Stack();
	}

	private synchronized MarkupNode parseMarkup(String markup) {
		chars = markup.toCharArray();
		textBuffer.setLength(0);
		stack.removeAllElements();
		pos = 0;
		// Root node with type -1; it is never popped, so unmatched closings stop at it.
		MarkupNode current = new MarkupNode(-1);
		stack.push(current);
		while (pos < chars.length) {
			// Specific prefixes are tested before the bare '<', or font, fade and alt tags would
			// reach parseTag. Each handler leaves pos on the last character it consumed, and the
			// increment below steps past it.
			if (matchesAt("<font ")) openFontTag();
			else if (matchesAt("<fade ")) openFadeTag();
			else if (matchesAt("<alt ")) openAltTag();
			else if (matchesAt("\u001b[")) parseEscape();
			else if (matchesAt("</font>")) closeFontTag();
			else if (matchesAt("</fade>")) closeFadeTag();
			else if (matchesAt("</alt>")) closeAltTag();
			else if (matchesAt("<")) parseTag();
			else textBuffer.append(chars[pos]);
			pos++;
		}
		flushText();
		return current;
	}

	public final String extractText(String markup) {
		return (parseMarkup(markup).getText());
	}

	/**
	 * Example: for '<font color="red">hi', pos skips the six-character prefix, the attributes are
	 * 'color="red"', and pos ends on '>'. With no closing '>', pos becomes the array length and
	 * parsing ends.
	 */
	private void openFontTag() { // <font ...>
		flushText();
		pos += 6;
		int endPos = indexOfUnquoted('>');
		String attrs = new String(chars, pos, endPos - pos);
		MarkupNode markupNode = new MarkupNode(TYPE_FONT, attrs);
		addNode(markupNode);
		pos = endPos;
	}

	private void openFadeTag() { // <fade ...>
		flushText();
		pos += 6;
		int endPos = indexOfUnquoted('>');
		String attrs = new String(chars, pos, endPos - pos);
		MarkupNode markupNode = new MarkupNode(TYPE_FADE, attrs);
		addNode(markupNode);
		pos = indexOfUnquoted('>');
	}

	private void openAltTag() { // <alt ...>
		flushText();
		pos += 5;
		int endPos = indexOfUnquoted('>');
		String attrs = new String(chars, pos, endPos - pos);
		MarkupNode markupNode = new MarkupNode(TYPE_ALT, attrs);
		addNode(markupNode);
		pos = indexOfUnquoted('>');
	}

	/**
	 * After ESC[, digits 1, 2 and 4 open bold, italic and underline, and 3 opens a colour that
	 * takes the next character. 'x' plus a digit closes that style, and '#' takes the next six
	 * characters as a colour code. pos then jumps to the next unquoted 'm', so ESC[1m yields a
	 * bold node with pos on 'm'.
	 */
	private void parseEscape() {
		flushText();
		pos += 2;
		if (pos >= chars.length) return;
		MarkupNode markupNode = null;
		char c = chars[pos];
		if (c >= '1' && c <= '4') {
			switch (c) {
				case '4':
					markupNode = new MarkupNode(TYPE_UNDERLINE);
					break;
				case '2':
					markupNode = new MarkupNode(TYPE_ITALIC);
					break;
				case '1':
					markupNode = new MarkupNode(TYPE_BOLD);
					break;
				case '3':
					if (pos + 1 < chars.length) markupNode = new MarkupNode(TYPE_COLOR, "" + chars[pos + 1]);
					break;
			}
			if (markupNode != null) addNode(markupNode);
		} else if (c == 'x') {
			pos++;
			int type = -1;
			if (pos < chars.length) {
				switch (chars[pos]) {
					case '4':
						type = TYPE_UNDERLINE;
						break;
					case '2':
						type = TYPE_ITALIC;
						break;
					case '1':
						type = TYPE_BOLD;
						break;
				}
			}
			if (type > -1) popUntilType(type);
		} else if (c == '#') {
			pos++;
			if (pos + 6 <= chars.length) {
				String colorCode = new String(chars, pos, 6);
				markupNode = new MarkupNode(TYPE_COLORCODE, colorCode);
				addNode(markupNode);
			}
		}
		pos = indexOfUnquoted('m');
	}

	private void closeFontTag() {
		flushText();
		// "</font>" has seven characters, so advancing six leaves pos on '>', which the main loop
		// then steps past.
		pos += 6;
		popUntilType(TYPE_FONT);
	}

	private void closeFadeTag() {
		flushText();
		pos += 6;
		popUntilType(TYPE_FADE);
	}

	private void closeAltTag() {
		flushText();
		pos += 5;
		popUntilType(TYPE_ALT);
	}

	private void parseTag() {
		flushText();
		pos++;
		int endPos = indexOfUnquoted('>');
		// The name runs from after '<' to the next unquoted '>' and is lower-cased, so "<B>"
		// matches "b".
		String tagName = new String(chars, pos, endPos - pos).toLowerCase();
		int type = MarkupNode.lookupTag(tagName);
		// Names that MarkupNode knows take precedence over the b, i and u checks below.
		if (type >= 0) {
			addNode(new MarkupNode(TYPE_TAG, type));
			pos = endPos;
			return;
		} else if (tagName.equals("b")) {
			addNode(new MarkupNode(TYPE_BOLD));
			// For "<b>", pos sits on 'b' and one step lands on '>'. For "</b>", two steps go from
			// '/' to '>'. A colour tag "<#...>" moves pos to its '>', whatever the code's length.
			pos++;
			return;
		} else if (tagName.equals("/b")) {
			popUntilType(TYPE_BOLD);
			pos += 2;
			return;
		} else if (tagName.equals("i")) {
			addNode(new MarkupNode(TYPE_ITALIC));
			pos++;
			return;
		} else if (tagName.equals("/i")) {
			popUntilType(TYPE_ITALIC);
			pos += 2;
			return;
		} else if (tagName.equals("u")) {
			addNode(new MarkupNode(TYPE_UNDERLINE));
			pos++;
			return;
		} else if (tagName.equals("/u")) {
			popUntilType(TYPE_UNDERLINE);
			pos += 2;
			return;
		} else if (tagName.length() > 1 && tagName.charAt(0) == '/') {
			type = MarkupNode.lookupTag(tagName.substring(1));
			if (type >= 0) popUntilTag(type);
			pos = endPos;
			return;
		} else if (tagName.startsWith("#")) {
			String colorCode = tagName.substring(1);
			addNode(new MarkupNode(TYPE_COLORCODE, colorCode));
			pos = endPos;
			return;
		}
		// invalid tag
		textBuffer.append('<');
		pos--;
	}

	private void addNode(MarkupNode node) {
		((MarkupNode) stack.peek()).addChild(node);
		stack.push(node);
	}

	/**
	 * Pops through and closes any nodes opened after the match; with no match it empties the stack
	 * down to the root. Example: with the stack root, bold, italic, a bold close pops italic and
	 * then bold.
	 */
	private void popUntilType(int type) {
		MarkupNode n;
		if (stack.size() > 1) {
			do {
				n = ((MarkupNode) stack.pop());
			} while (n.type != type && stack.size() > 1);
		}
	}

	private void popUntilTag(int tag) {
		MarkupNode n;
		if (stack.size() > 1) {
			do {
				n = ((MarkupNode) stack.pop());
			} while ((n.type != TYPE_TAG || n.tag != tag) && stack.size() > 1);
		}
	}

	private void flushText() {
		if (textBuffer.length() > 0) {
			((MarkupNode) stack.peek()).addChild(new MarkupNode(TYPE_NORMAL, textBuffer.toString()));
			// A fresh buffer is started rather than clearing the one just turned into a node.
			textBuffer = new StringBuffer();
		}
	}

	private boolean matchesAt(String matchStr) {
		for (int i = 0; i < matchStr.length(); i++) {
			if (pos + i >= chars.length) return false;
			char c = chars[pos + i];
			if (c >= 'A' && c <= 'Z') c = Character.toLowerCase(c);
			if (c != matchStr.charAt(i)) return false;
		}
		return true;
	}

	/**
	 * Returns chars.length when no unquoted match exists. Example: in 'a="x>y">', the '>' inside
	 * the quotes is skipped and the index of the last '>' is returned.
	 */
	private int indexOfUnquoted(char charVal) { // ignores matches inside double quotes
		int endPos = pos;
		char currentQuote = 0;
		while (endPos < chars.length && (chars[endPos] != charVal || currentQuote != 0)) {
			if (chars[endPos] == '"') {
				currentQuote = (currentQuote != 0 ? 0 : '"');
			}
			endPos++;
		}
		return endPos;
	}
}
