/*
 * Lists the text emoticons the program recognises, with a slot for the image of each. Each inner
 * array holds the accepted spellings of one emoticon, and its row index is the key into
 * emoticonImages.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface Emoticons {
    public static final String emoticonTable[][] = {
        {":)", ":-)"}, {":(", ":-("}, {";)", ";-)"},
        {":D", ":-D"}, {";;)"}, {">:D<", ">:d<"},
        {":-/"}, {":x", ":X", ":-x", ":-X"}, {":\">"},
        {":p", ":-p", ":P", ":-P"}, {":*", ":-*"},
        {"=(("}, {":O", ":o", ":-O", ":-o"}, {"X-(", "x-("},
        {":>", ":->"}, {"B-)", "b-)"}, {":s", ":S", ":-s", ":-S"},
        {"#:-S", "#:-s"}, {">:)"}, {":(("},
        {":))"}, {":|", ":-|"}, {"/:)"}, {"=))"},
        {"O:)", "o:)"}, {":-B", ":-b"}, {"=;"},
        {"I-)", "|-)"}, {"8-|"}, {"L-)", "l-)"},
        {":-&"}, {":-$"}, {"[-("}, {":o)", ":O)"},
        {"8-}"}, {"<:-P", "<:-p"}, {"(:|"},
        {"=P~", "=p~"}, {":-?"}, {"#-o", "#-O"},
        {"=D>", "=d>"}, {":-SS", ":-ss"}, {"@-)"},
        {":^o", ":^O"}, {":-w", ":-W"}, {":-<"},
        {">:P", ">:p"}, {"<):)"}, {":)]"},
        {":-c", ":-C"}, {"~x(", "~X("}, {":-h", ":-H"},
        {":-t", ":-T"}, {"8->", "8->"}, {":-\""},
        {";))"}, {"[-O<"}, {"b-("}, {"*-:)"},
        {"@};-"}
    };
    /**
     * Holds one image slot per table row, matched by index; every slot starts null until an image
     * is stored in it.
     */
    public static final Image[] emoticonImages = new Image[ emoticonTable.length ];
}
