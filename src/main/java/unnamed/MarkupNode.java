package unnamed;

import java.util.Vector;

/**
 * One node of parsed chat markup. A text node (type 0) holds its text in value; a font, fade or
 * alt node holds its attributes there, a colour node its colour code; a tag node (type 9) holds
 * the index of its tag in TAGS. Every other node only groups its children.
 */
public final class MarkupNode {
	private static final int		TYPE_NORMAL	= 0;
	private static final int		TYPE_TAG	= 9;

	/**
	 * The other tags the parser knows; a known tag adds no text. Index 0, "br", stands for a line
	 * break.
	 */
	private static final String[]	TAGS		= { "br", "p", "s", "a", "span", "em", "strong", "sub", "sup", "big", "small" };

	public int						type;
	public String					value;
	public int						tag			= -1;
	public Vector					children;

	public MarkupNode(int type) {
		this.type = type;
	}

	public MarkupNode(int type, String value) {
		this.type = type;
		this.value = value;
	}

	public MarkupNode(int type, int tag) {
		this.type = type;
		this.tag = tag;
	}

	public final void addChild(MarkupNode node) {
		if (children == null) {
			children = new Vector();
		}
		children.addElement(node);
	}

	/**
	 * Joins the text of this node and of all nodes below it in document order; attributes and
	 * colour codes are left out, and a "br" tag gives a line break.
	 */
	public final String getText() {
		if (type == TYPE_NORMAL) {
			return value == null ? "" : value;
		}
		StringBuffer text = new StringBuffer();
		if (type == TYPE_TAG && tag == 0) {
			text.append('\n');
		}
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				text.append(((MarkupNode) children.elementAt(i)).getText());
			}
		}
		return text.toString();
	}

	/**
	 * Returns the index of the tag in TAGS, or -1 for a tag the parser does not know. Anything
	 * after the first space (the attributes) and a closing "/" on "<br/>" are ignored; the name
	 * must be lowercase.
	 */
	public static int lookupTag(String name) {
		int end = name.indexOf(' ');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		if (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		for (int i = 0; i < TAGS.length; i++) {
			if (TAGS[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

}
