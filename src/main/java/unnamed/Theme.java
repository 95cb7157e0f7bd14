/*
 * Holds user preferences as instance fields and the current color palette as static fields that
 * drawing code such as MessagePopup reads. SettingsStorage stores seven of the booleans and
 * themeIndex; soundType and the three flags below are not stored. applyTheme overwrites all twenty
 * palette fields for ids 0 to 3, so nothing from an earlier theme carries over. Any other id
 * leaves the palette as it is.
 */
package unnamed;

public final class Theme {
  public boolean rememberLogin = false;
  public boolean autoSignIn = false;
  public boolean signInInvisible = false;
  public boolean smallFont = true;
  public boolean vibrate = true;
  public boolean playSound = true;
  public boolean flashBacklight = true;
  public byte themeIndex = 0;

  public String soundType = "";

  /**
   * Not stored with the other settings. The defaults keep the chat history on and the Back and
   * Login entries in the menus.
   */
  public boolean historyEnabled = true;
  public boolean hideBackCommand = false;
  public boolean hideLoginMenuItem = false;
  /**
   * The initial palette equals theme 0 in every field except statusColor, so calling applyTheme(0)
   * still changes that one color.
   */
  public static int backgroundColor = 16316664;
  public static int highlightColor = 16720418;
  public static int altBackgroundColor = 16316664;
  public static int borderColor = 0;
  public static int textColor = 14477823;
  public static int buttonColor = 15594234;
  public static int selectionColor = 8486269;
  public static int accentColor = 5673456;
  public static int shadowColor = 0;
  public static int headerColor = 16316664;
  public static int listColor = 10470396;
  public static int dividerColor = 0;
  public static int hintColor = 0;
  public static int statusColor = 469864;
  public static int linkColor = 9286898;
  public static int errorColor = 5673456;
  public static int warnColor = 0;
  public static int lightColor = 16777215;
  public static int mutedColor = 9079434;
  public static int whiteColor = 16777215;

  /**
   * Colors are 0xRRGGBB ints, as Graphics.setColor takes them. The branches assign the same fields
   * in different orders, and only theme 3 depends on that order.
   */
  public static void applyTheme(int id) {
    if (id == 0) {
      backgroundColor = 16316664;

      highlightColor = 16720418;

      altBackgroundColor = 16316664;

      borderColor = 0;

      textColor = 14477823;

      buttonColor = 15594234;

      selectionColor = 8486269;

      accentColor = 5673456;

      shadowColor = 0;

      headerColor = 16316664;

      listColor = 10470396;

      dividerColor = 0;

      hintColor = 0;

      statusColor = 16316664;

      linkColor = 9286898;

      errorColor = 5673456;

      warnColor = 0;

      lightColor = 16777215;

      mutedColor = 9079434;

      whiteColor = 16777215;
      return;
    }

    if (id == 1) {
      accentColor = 5673456;

      shadowColor = 0;

      headerColor = 12311291;

      listColor   = 10470396;

      dividerColor = 0;

      hintColor = 0;

      statusColor = 469864;

      backgroundColor = 0;

      highlightColor = 16316664;

      altBackgroundColor = 0;

      borderColor = 7644921;

      textColor = 1672695;

      buttonColor = 11718655;

      selectionColor = 11718655;

      linkColor = 9286898;

      errorColor = 5673456;

      warnColor = 0;

      lightColor = 14938365;

      mutedColor = 9079434;

      whiteColor = 16777215;

      return;
    }

    // Theme 2 differs from theme 0 only in altBackgroundColor, borderColor, textColor,
    // selectionColor and statusColor.
    if (id == 2) {
      backgroundColor = 16316664;

      highlightColor = 16720418;

      altBackgroundColor = 0;

      borderColor = 14606823;

      textColor = 12895944;

      buttonColor = 15594234;

      selectionColor = 12239050;

      accentColor = 5673456;

      shadowColor = 0;

      headerColor = 16316664;

      listColor = 10470396;

      dividerColor = 0;

      hintColor = 0;

      statusColor = 5855319;

      linkColor = 9286898;

      errorColor = 5673456;

      warnColor = 0;

      lightColor = 16777215;

      mutedColor = 9079434;

      whiteColor = 16777215;

      return;
    }

    if (id == 3) {
      backgroundColor = 0;
      highlightColor = 16316664;
      altBackgroundColor = 16316664;
      borderColor = 16560920;
      textColor = 8674570;
      buttonColor = 15594234;
      selectionColor = 16376353;
      accentColor = 15441158;
      shadowColor = 0;
      headerColor = 16578282;
      listColor = 16639412;
      dividerColor = 0;
      hintColor = 0;
      statusColor = 5855319;
      // This line must follow the listColor assignment above, so it copies theme 3's value rather
      // than the previous theme's.
      linkColor = listColor;
      errorColor = 15441158;
      warnColor = 0;
      lightColor = 16576210;
      mutedColor = 9079434;
      whiteColor = 16777215;
    }
  }
}
