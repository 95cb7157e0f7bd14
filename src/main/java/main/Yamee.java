/*
 * Acts as the MIDlet entry point and holds the app's shared static state: settings, credentials,
 * the login task, the canvas and the array of open chat screens. The constructor runs init, which
 * loads settings, theme, key map, the stored login and fonts and builds the canvas, then schedules
 * a YameeUpdateTask. connect either starts a login behind the connecting screen or shows screen 0.
 * addOrUpdateContact grows the contacts array by one, and removeContact rebuilds it. selectContact
 * puts the chosen chat into canvas slot 3 and pushes it, while currentIndex tracks the selection
 * and the round robin of nextContact.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import unnamed.Buddy;
import unnamed.ChatScreen;
import unnamed.ConnectingScreen;
import unnamed.Fonts;
import unnamed.KeyMap;
import unnamed.LoginTask;
import unnamed.MainCanvas;
import unnamed.SettingsStorage;
import unnamed.Theme;
import unnamed.TitledPage;
import unnamed.UiHelper;
import unnamed.YameeUpdateTask;

public class Yamee extends MIDlet {
  /**
   * Loaded in init before anything reads it; connect, playSound and restartCanvas read it, and
   * saveSettings writes it back.
   */
  public static Theme settings;

  /**
   * Filled by loadLogin from the "sq_Login" record and null until something sets it; connect needs
   * both credentials non-null.
   */
  public static String username;

  public static String password;

  public static LoginTask connection;

  /**
   * True after startApp and false after pauseApp or a successful clearDisplay; selectContact reads
   * it.
   */
  public static boolean foreground = true;

  /**
   * Null while there are no chats; getContactCount turns that into 0, so the loops below are safe
   * on null.
   */
  public static ChatScreen[] contacts;

  /**
   * Index of the selected chat; nextContact also uses it as the next chat to show, and
   * removeContact shifts it so it keeps pointing at the same chat.
   */
  public static int currentIndex;

  private static MainCanvas canvas;

  /**
   * Set at the start of init, so getInstance and getDisplay return null until then.
   */
  private static Yamee instance;

  static {
    canvas = null;
    instance = null;
    currentIndex = 0;
  }

  public Yamee() {
    this.init();
    // The update task runs once, 2000 ms after construction.
    new Timer().schedule(new YameeUpdateTask(this), 2000L);
  }

  public static MainCanvas getCanvas() {
    return canvas;
  }

  public static Yamee getInstance() {
    return instance;
  }

  /**
   * instance is set first so that getInstance returns this object during the remaining steps, and
   * settings is loaded before the theme and font calls read its fields.
   */
  private void init() {
    instance = this;
    settings = SettingsStorage.loadSettings();
    Theme.applyTheme(settings.themeIndex);
    connection = new LoginTask();
    KeyMap.init(this);
    loadLogin();
    Fonts.init(settings.smallFont);
    canvas = new MainCanvas();
  }

  public static void connect() {
    try {
      // A showing splash marks the call made at start-up; it is cleared so later calls count as
      // requests from the login screen.
      boolean starting = MainCanvas.splashShowing;
      MainCanvas.splashShowing = false;

      // Login starts when both credentials are set and either the login screen asked for it or,
      // at the start, the autoSignIn setting (Sign in automatically) is on. Otherwise only
      // screen 0 is shown.
      if (username != null && password != null && (settings.autoSignIn || !starting)) {
        canvas.showScreen(0);
        ((ConnectingScreen) canvas.screenAt(7)).setStatus("Connecting");
        canvas.showScreen(7);
        // The third argument passes the sign-in-invisible setting on to the login.
        connection.connect(username, password, settings.signInInvisible);
      } else {
        canvas.showScreen(0);
      }
      // Runs on both branches, after the screen switch.
      canvas.centerScroll();
    } catch (OutOfMemoryError e) {
      // Running out of memory while switching screens trims the canvas screens; the login is not
      // retried.
      canvas.trimScreens();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void startApp() {
    foreground = true;

    // canvas is null only if init did not reach its last step.
    if (canvas != null) {
      Yamee.getDisplay().setCurrent(canvas);
    }
  }

  public static Display getDisplay() {
    return Display.getDisplay(getInstance());
  }

  public static void clearDisplay() {
    try {
      // Under MIDP, passing null asks the platform to move the app to the background; foreground
      // is cleared only if that call returns normally.
      getDisplay().setCurrent(null);
      foreground = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void exit() {
    // A MIDlet that ends itself must clean up and then call notifyDestroyed.
    destroyApp(true);
    notifyDestroyed();
  }

  public final void pauseApp() {
    foreground = false;
  }

  public final void destroyApp(boolean unconditional) {
    canvas.clearScreenStack();
  }

  public static void refreshScreen(int screen) {
    // Does nothing unless the given screen is the one on show; the chat slot, screen 3, also
    // updates its ticker before refreshing.
    if (canvas.currentIndex() == screen) {
      TitledPage page = canvas.screenAt(screen);

      if (screen == 3) {
        page.updateTicker();
      }

      page.refresh();
    }
  }

  public static void loadLogin() {
    try {
      byte[] record;

      if ((record = SettingsStorage.readRecordStore("sq_Login")) == null) {
        return;
      }

      // The record holds two UTF strings, username then password. If reading the password fails,
      // the username is already replaced and the password keeps its previous value.
      DataInputStream ds = new DataInputStream(new ByteArrayInputStream(record));
      username = ds.readUTF();
      password = ds.readUTF();
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Stores the settings, and with Remember on also the login record that loadLogin reads: two
   * UTF strings, username then password. With Remember off the stored login is removed.
   */
  public static void saveSettings() {
    // The settings are written before the login record, whether or not Remember is on.
    new SettingsStorage().saveSettings(settings);

    if (settings.rememberLogin) {
      try {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bos);
        ds.writeUTF(username);
        ds.writeUTF(password);
        ds.flush();
        SettingsStorage.writeRecordStore(bos.toByteArray(), "sq_Login");
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      SettingsStorage.deleteStore("sq_Login");
    }
  }

  /**
   * Drops what belongs to the signed-in user: the open chats, the chat index and the chat slot 3.
   */
  public static void clearUserData() {
    contacts = null;
    currentIndex = 0;
    MainCanvas.screens[3] = null;
  }

  /**
   * Ends the session on this side: the chats are dropped, the status animation stops, the
   * navigation history is cleared and the login screen is shown. The caller closes the
   * connection.
   */
  public static void logout() {
    clearUserData();
    canvas.stopAnimation();
    canvas.setStatusText(null);
    canvas.clearScreenStack();
    canvas.showScreen(0);
  }

  public static void vibrate() {
    // Both Display calls take a duration in milliseconds, here one second.
    getDisplay().vibrate(1000);
  }

  public static void flashBacklight() {
    getDisplay().flashBacklight(1000);
  }

  /**
   * type 1 plays the buzz sound; any other value plays the message sound.
   */
  public static void playSound(int type) {
    Player p = null;
    String source = "/message.wav";

    if (type == 1) {
      source = "/buzz.wav";
    }

    try {
      // The content type that last worked is kept in settings.soundType. An empty value means
      // the resource path is tried first.
      if (settings.soundType.length() == 0) {
        // The resource path is passed as a locator; a MediaException here leads to the fallbacks
        // below.
        p = Manager.createPlayer(source);
        settings.soundType = "";
      } else {
        // With a remembered type, the sound is read as a stream from the application's resources.
        p = Manager.createPlayer(
            getInstance().getClass().getResourceAsStream(source),
            settings.soundType);
      }
    } catch (MediaException e) {
      // Fall back to plain WAV, then to any supported audio type
      try {
        // When this works, audio/x-wav is remembered, so the next call takes the stream path
        // above.
        p = Manager.createPlayer(
            getInstance().getClass().getResourceAsStream(source),
            "audio/x-wav");

        if (p != null) {
          settings.soundType = "audio/x-wav";
        }
      } catch (MediaException me) {
        me.printStackTrace();

        try {
          // As a last resort, every supported audio type is tried; the one that works is
          // remembered by createPlayerByType.
          p = createPlayerByType("audio", getInstance().getClass()
              .getResourceAsStream(source));
        } catch (IOException ie) {
          ie.printStackTrace();
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    try {
      // A null player means every attempt failed; the method returns without playing.
      if (p == null) {
        return;
      }

      try {
        // Volume is set to the maximum of 100 when the player offers a VolumeControl; any failure
        // there is ignored and playback goes on.
        VolumeControl v = (VolumeControl) ((Controllable) p)
            .getControl("VolumeControl");

        if (v != null) {
          v.setLevel(100);
        }
      } catch (Exception e) {
      }

      // The sound plays once.
      p.setLoopCount(1);
      // The player and its stream are let go once the sound has played.
      p.addPlayerListener(new PlayerListener() {
        public void playerUpdate(Player player, String event, Object data) {
          if (PlayerListener.END_OF_MEDIA.equals(event)) player.close();
        }
      });
      p.realize();
      p.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Tries the supported types that start with the prefix in turn. The first one that creates a
   * player wins and is remembered. Returns null when none works.
   */
  private static Player createPlayerByType(String prefix, InputStream is)
      throws IOException {
    Player p = null;
    // A null protocol asks MMAPI for the content types of all protocols.
    String types[] = Manager.getSupportedContentTypes(null);

    for (int i = 0; i < types.length; ++i) {
      // The check ignores case, so the prefix "audio" matches types such as "audio/x-wav".
      if (types[i].toLowerCase().startsWith(prefix)) {
        try {
          p = Manager.createPlayer(is, types[i]);

          if (p != null) {
            settings.soundType = types[i];
            break;
          }
        } catch (MediaException e) {
          e.printStackTrace();
        }
      }
    }

    return p;
  }

  public static void restartCanvas() {
    if (canvas != null) {
      // The font setting is applied again before screens are released and screen 1 is shown.
      // Nothing happens before the canvas exists.
      Fonts.init(settings.smallFont);
      canvas.releaseUnusedScreens();
      canvas.showScreen(1);
      canvas.trimScreens();
    }
  }

  public static int getContactCount() {
    if (contacts != null) {
      return contacts.length;
    }

    return 0;
  }

  public static ChatScreen getCurrentContact() {
    int count = getContactCount();

    // Out of range, including when there are no chats, a new ChatScreen with an empty id is
    // returned and not stored.
    if (currentIndex >= 0 && currentIndex < count) {
      return contacts[currentIndex];
    }

    return new ChatScreen("");
  }

  /**
   * Matches contactId exactly. When no contact matches, the returned screen is not added to
   * contacts.
   */
  public static ChatScreen findContact(String name) {
    int count = getContactCount();

    for (int i = 0; i < count; ++i) {
      if (contacts[i].contactId.equals(name)) {
        return contacts[i];
      }
    }

    return new ChatScreen(name);
  }

  /**
   * The loop does not stop at a match, so the last chat with that id wins, whereas findContact
   * returns the first; -1 means none.
   */
  public static int indexOfContact(String name) {
    int count = getContactCount();
    int index = -1;

    for (int i = 0; i < count; ++i) {
      if (contacts[i].contactId.equals(name)) {
        index = i;
      }
    }

    return index;
  }

  public static void selectContact(int index) {
    int count = getContactCount();

    // An index out of range is ignored.
    if (index >= 0 && index < count) {
      currentIndex = index;
      MainCanvas.screens[3] = contacts[currentIndex];

      boolean show = false;

      // The chat is pushed without being shown when a TextBox is on the display and the app is in
      // the foreground; in every other case it is shown.
      if (getDisplay().getCurrent() != null && getDisplay().getCurrent() instanceof TextBox && foreground) {
        show = false;
      } else {
        show = true;
      }

      canvas.pushScreen(3, show);
    }
  }

  public static void nextContact() {
    int count = getContactCount();

    // Example with 3 chats and currentIndex 2: chat 2 is selected, the index becomes 3 and wraps
    // to 0. The first check covers an index left too large by removals.
    if (count > 0) {
      if (currentIndex >= count) {
        currentIndex = 0;
      }

      selectContact(currentIndex);
      ++currentIndex;

      if (currentIndex >= count) {
        currentIndex = 0;
      }
    }
  }

  /**
   * The shorter overloads default conference to null and maintainChatState to true.
   */
  public static void addOrUpdateContact(String contact, String sender,
      String message) {
    addOrUpdateContact(contact, sender, message, null, true);
  }

  public static void addOrUpdateContact(String contact, String sender,
      String message, boolean maintainChatState) {
    addOrUpdateContact(contact, sender, message, null, maintainChatState);
  }

  public static void addOrUpdateContact(String contact, String sender,
      String message, Buddy conference) {
    addOrUpdateContact(contact, sender, message, conference, true);
  }

  /**
   * Locks the class, the same lock removeContact takes, so adding and removing do not interleave.
   */
  public static synchronized void addOrUpdateContact(String contact,
      String sender, String message, Buddy conference, boolean maintainChatState) {
    boolean exists = false;

    int count = getContactCount();

    // Only the first contact with this name is updated. Its conference is replaced even when
    // conference is null.
    for (int i = 0; i < count; ++i) {
      if (contacts[i].contactId.equals(contact)) {
        exists = true;
        contacts[i].session = conference;

        if (!UiHelper.isBlank(message)) {
          // A message equal to "<ding>" is passed on as a buzz.
          contacts[i].addMessageOrBuzz(sender, "", message, maintainChatState, message.equals("<ding>"));
        }

        if (conference != null) {
          contacts[i].updateContact(contact, true);
          contacts[i].attachSession(conference);
        } else {
          contacts[i].updateContact(contact, false);
        }

        // Every add or update selects the chat, which also pushes it into slot 3.
        selectContact(i);

        break;
      }
    }

    if (!exists) {
      // Grows the array by one; with 2 chats, a length-3 array gets the old 2 copied and the new
      // chat at index 2.
      ChatScreen[] previous = contacts;
      contacts = new ChatScreen[count + 1];

      // With no chats, previous is null, so the copy is skipped.
      if (count > 0) {
        System.arraycopy(previous, 0, contacts, 0, previous.length);
      }

      contacts[count] = new ChatScreen(contact);

      contacts[count].session = conference;

      if (!UiHelper.isBlank(message)) {
        contacts[count].addMessageOrBuzz(sender, "", message, maintainChatState, message.equals("<ding>"));
      }

      if (conference != null) {
        contacts[count].updateContact(contact, true);
        contacts[count].attachSession(conference);
      } else {
        contacts[count].updateContact(contact, false);
      }

      selectContact(count);
    }
  }

  public static void removeContact(String contact) {
    synchronized (Yamee.class) {
      int count = getContactCount();
      Vector remaining = new Vector();

      // Every chat with that id is removed, not just the first. currentIndex goes down once for
      // each removed chat before it; for example, with [a, b, c] and index 2, removing a leaves
      // index 1, still on c.
      for (int i = 0; i < count; ++i) {
        if (!contacts[i].contactId.equals(contact)) {
          remaining.addElement(contacts[i]);
        } else if (i < currentIndex) {
          --currentIndex;
        }
      }

      contacts = null;
      int size;

      if ((size = remaining.size()) > 0) {
        contacts = new ChatScreen[size];
        remaining.copyInto(contacts);
      } else {
        contacts = null;
      }

      size = getContactCount();

      // Keep the current index inside the shrunken list
      if (currentIndex >= size) {
        --currentIndex;
      }

      // When the list becomes empty, size is 0 and the step above can take the index to -1, so it
      // is raised back to 0.
      if (currentIndex < 0) {
        currentIndex = 0;
      }
    }
  }
}
