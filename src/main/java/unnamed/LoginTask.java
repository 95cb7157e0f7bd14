/*
 * Logs in to the chat service on a background thread and turns the connection's callbacks into UI
 * changes: contact updates, popups, status text and alerts. connect stores the credentials, and
 * the thread then creates the connection, attaches the listener, optionally sets a status before
 * login and calls login. The listener works through the shared canvas: screen 0 receives
 * connection errors, screen 1 is cast to the contact list and screen 3 is shown for conferences.
 * getStatusText maps numeric presence codes to labels.
 */
package unnamed;

import java.io.IOException;

import main.Yamee;

public final class LoginTask {
	/**
	 * Created anew inside the login thread, so it stays null until that thread runs; the listener
	 * callbacks and login both use it.
	 */
	public ChatConnection	connection;

	private String			username;
	private String			password;
	/**
	 * Read through isInvisible by the login thread to decide whether a status is set before login.
	 */
	private boolean			invisible	= false;

	public LoginTask() {
	}

	/**
	 * Returns at once, because all network work happens on the thread started below; each call
	 * starts another thread that replaces connection.
	 */
	public final void connect(String username, String password, boolean invisible) {
		this.username = username;
		this.password = password;
		this.invisible = invisible;

		new Thread() {
			public final LoginTask	owner;

			{
				owner = LoginTask.this;
				start();
			}

			public final void run() {
				connection = new ChatConnection();
				connection.setListener(new ChatListener() {
					// Shared by every callback that strips markup from incoming text; its parse
					// method is synchronized, so concurrent callbacks take turns.
					public MarkupParser parser = new MarkupParser();

					// True until the first idle callback after connecting. That first callback
					// only switches to the contact list, and later ones refresh it.
					public boolean pending = true;

					public final void onTyping(TypingEvent typing) {
						final String notice = typing.getSender() + " is typing";
						TitledPage current = Yamee.getCanvas().currentScreen();
						Yamee.getCanvas().setStatusText(notice);
						// The notice is not cleared by this listener; it lasts for a timed
						// animation on the current screen.
						Yamee.getCanvas().startAnimationTimed(current, 3);
					}

					public final void onMessage(BaseException message) {
						final String from = message.getSender();
						// Passes the sender in both leading positions; offline messages below pass
						// a fixed label first instead.
						Yamee.addOrUpdateContact(from, from, parser.extractText(message.text));
						// Each alert is gated by its own setting; ordinary messages use sound 0
						// and buzzes use sound 1.
						if (Yamee.settings.vibrate) Yamee.vibrate();
						if (Yamee.settings.flashBacklight) Yamee.flashBacklight();
						if (Yamee.settings.playSound) Yamee.playSound(0);
					}

					public final void onBuzz(BaseException message) {
						final String from = message.getSender();
						Yamee.addOrUpdateContact(from, from, parser.extractText(message.text));
						if (Yamee.settings.vibrate) Yamee.vibrate();
						// Buzzes do not flash the backlight, unlike ordinary messages.
						if (Yamee.settings.playSound) Yamee.playSound(1);
					}

					public final void onError(ServiceException error) {
						System.out.println(error.toString());
						// Every error is printed once; errors with service id 133 skip the two
						// detailed prints.
						if (error.serviceId != 133) {
							System.out.println("error Received : " + error.text + "\n");
							System.err.println(error.toString());
						}
					}

					public final void onInputError(InputException exception) {
						System.err.println("input exc : " + exception.toString());
						// Only failures caused by an IOException close the connection; other input
						// errors are just logged.
						if (exception.cause instanceof IOException) {
							try {
								connection.disconnect();
								// The connection is already closed here; if screen 0 is already
								// current, no popup is added.
								if (Yamee.getCanvas().currentIndex() == 0) { return; }
								Yamee.getCanvas().showScreen(0);
								TitledPage errorPage = Yamee.getCanvas().screenAt(0);
								// A null exception text falls back to a fixed message.
								MessagePopup popup = new MessagePopup(errorPage,
										exception.text != null ? exception.text : "Connection closed !", null, MainCanvas.getCommand(1),
										errorPage);
								Yamee.getCanvas().setOverlay(popup);
								Yamee.vibrate();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					public final void onMail(MailMessage mail) {
						final String name = mail.getSender();
						final String address = mail.address;
						final String subject = mail.subject;
						// Mails without an address produce no notice. A null name or subject
						// becomes empty text.
						if (!UiHelper.isBlank(address)) {
							final String addressString = " (" + address + ")";
							// Re-shows the current screen before the popup is attached to it.
							Yamee.getCanvas().showScreen(Yamee.getCanvas().currentIndex());
							TitledPage current = Yamee.getCanvas().currentScreen();
							MessagePopup popup = new MessagePopup(current, "New mail from " + ((name == null ? "" : name))
									+ addressString + "\n" + ((subject == null ? "" : subject)), null, MainCanvas.getCommand(1), current);
							Yamee.getCanvas().setOverlay(popup);
						}
					}

					public final void onOfflineMessage(BaseException message) {
						final String from = message.getSender();
						// Offline messages are filed under a fixed label, with the real sender
						// passed second.
						Yamee.addOrUpdateContact("offline message", from, parser.extractText(message.text));
						if (Yamee.settings.vibrate) Yamee.vibrate();
						if (Yamee.settings.flashBacklight) Yamee.flashBacklight();
						if (Yamee.settings.playSound) Yamee.playSound(0);
					}

					public final void onDisconnect(BaseException message) {
						// A disconnect while screen 0 is already current is ignored, so no popup
						// appears there.
						if (Yamee.getCanvas().currentIndex() != 0) {
							Yamee.getCanvas().showScreen(0);
							TitledPage errorPage = Yamee.getCanvas().screenAt(0);
							MessagePopup popup = new MessagePopup(errorPage, message.text != null ? message.text : "Connection closed !",
									null, MainCanvas.getCommand(1), errorPage);
							Yamee.getCanvas().setOverlay(popup);
							Yamee.vibrate();
						}
					}

					public final void onConnected() {
						// Re-arms idle handling so the next idle callback switches to the contact
						// list.
						pending = true;
						Yamee.getCanvas().stopAnimation();
						Yamee.getCanvas().setStatusText(null);
						// Any popup left from an earlier failure is hidden before the contact list
						// appears.
						if (MainCanvas.getOverlay() != null) Yamee.getCanvas().setOverlayShown(false);
						ContactListScreen contactList = ((ContactListScreen) Yamee.getCanvas().screenAt(1));
						// Offline contacts are set to show after each connect, whatever the
						// earlier toggle was.
						contactList.showOffline = true;
						Yamee.getCanvas().showScreen(1);
					}

					public final void onIdle() {
						if (pending) {
							pending = false;
							Yamee.getCanvas().showScreen(1);
							return;
						}
						try {
							// Screen 3 is refreshed before screen 1. The selected hint is
							// refreshed only when the contact list is the visible screen.
							Yamee.refreshScreen(3);
							Yamee.refreshScreen(1);
							TitledPage current = Yamee.getCanvas().currentScreen();
							if (!(current instanceof ContactListScreen)) { return; }
							((ContactListScreen) current).refreshSelectedHint();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					public final void onInviteRejected(BaseException message) {
						TitledPage titledPage = Yamee.getCanvas().currentScreen();

						// A null reason becomes empty text, leaving the message ending in a
						// newline.
						String reason = message.text;
						if (reason == null) {
							reason = "";
						}

						MessagePopup rejectedPopup = new MessagePopup(titledPage, message.getSender()
								+ " has rejected your request\n" + reason, null, MainCanvas.getCommand(1), titledPage);
						Yamee.getCanvas().setOverlay(rejectedPopup);
						Yamee.refreshScreen(1);
					}

					public final void onInvite(BaseException message) {
						if (!UiHelper.isBlank(message.getSender())) {
							// Requests with STATUS_ASK are handed to the contact list screen to be
							// answered; any other status is accepted at once. A blank sender is
							// ignored.
							if (message.status == ChatConnection.STATUS_ASK) {
								ContactListScreen contactListScreen = ((ContactListScreen) Yamee.getCanvas().screenAt(1));
								contactListScreen.onContactRequest(message);
							} else {
								try {
									connection.acceptContact(message.getSender());
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								Yamee.refreshScreen(1);
							}
						}
					}

					public final void onRequest(Request request) {
						try {
							// Every request is accepted without asking; failures are logged and
							// the list is still refreshed.
							connection.acceptContact(request.getContact().name);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Yamee.refreshScreen(1);
					}

					public final void onDone() {
						Yamee.refreshScreen(1);
					}

					public final void onConferenceEvent(ConferenceEvent event) {
						// When the current user is the sender, a contact named with the "Conf:"
						// prefix is created and screen 3 is shown. Otherwise the event is handed
						// to the contact list as an invitation.
						if (event.getSender().equals(connection.getCurrentUser().id)) {
							final String name = "Conf:" + event.conference.name;
							Yamee.addOrUpdateContact(name, "", "", event.conference);
							Yamee.getCanvas().showScreen(3);
						} else {
							ContactListScreen contactListScreen = ((ContactListScreen) Yamee.getCanvas().screenAt(1));
							contactListScreen.onInvitation(event);
						}
					}

					public final void onConferenceJoin(ConferenceEvent event) {
						final String from = event.getSender();
						final String message = from + " has join the conference";
						final String name = "Conf:" + event.conference.name;
						// Join notices only update a conference contact that already exists; they
						// never create one.
						if (Yamee.indexOfContact(name) >= 0) Yamee.addOrUpdateContact(name, "", message, event.conference);
					}

					public final void onConferenceLeave(ConferenceEvent event) {
						final String from = event.getSender();
						final String message = from + " has left the conference";
						final String name = "Conf:" + event.conference.name;
						// Leave notices follow the same rule as joins: an existing contact is
						// updated, and none is created.
						if (Yamee.indexOfContact(name) >= 0) Yamee.addOrUpdateContact(name, "", message, event.conference);
					}

					public final void onConferenceMessage(ConferenceEvent event) {
						final String from = event.getSender();
						final String message = parser.extractText(event.text);
						final String name = "Conf:" + event.conference.name;
						// The text update needs an existing conference contact, but the alerts
						// below fire even when none exists.
						if (Yamee.indexOfContact(name) >= 0) Yamee.addOrUpdateContact(name, from, message, event.conference);
						if (Yamee.settings.vibrate) Yamee.vibrate();
						if (Yamee.settings.flashBacklight) Yamee.flashBacklight();
						if (Yamee.settings.playSound) Yamee.playSound(0);
					}
				});
				try {
					// The invisible status is set before login so it applies from the first
					// connection.
					if (isInvisible(LoginTask.this)) connection.setLoginStatus(12L);
					LoginTask.this.login();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Runs on the login thread and returns whether connection.login returned normally. Each
	 * failure type shows its own popup on screen 0, except an interrupted login, which is only
	 * logged.
	 */
	public final boolean login() {
		boolean connected = false;
		if (connection != null) {
			try {
				connection.login(username, password);
				connected = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				connected = false;
				TitledPage errorPage = Yamee.getCanvas().screenAt(0);
				Yamee.getCanvas().showScreen(0);
				MessagePopup popup = new MessagePopup(errorPage, "Connection failed !", null, MainCanvas.getCommand(1), errorPage);
				Yamee.getCanvas().setOverlay(popup);
			} catch (ProtocolException e) {
				e.printStackTrace();
				connected = false;
				TitledPage errorPage = Yamee.getCanvas().screenAt(0);
				Yamee.getCanvas().showScreen(0);
				MessagePopup popup = new MessagePopup(errorPage, e.getMessage(), null, MainCanvas.getCommand(1), errorPage);
				Yamee.getCanvas().setOverlay(popup);
			} catch (IOException e) {
				connected = false;
				TitledPage errorPage = Yamee.getCanvas().screenAt(0);
				Yamee.getCanvas().showScreen(0);
				MessagePopup popup = new MessagePopup(errorPage, "Connection failed !", null, MainCanvas.getCommand(1), errorPage);
				Yamee.getCanvas().setOverlay(popup);
			} catch (SecurityException e) {
				connected = false;
				TitledPage errorPage = Yamee.getCanvas().screenAt(0);
				Yamee.getCanvas().showScreen(0);
				MessagePopup popup = new MessagePopup(errorPage, "Connection failed !", null, MainCanvas.getCommand(1), errorPage);
				Yamee.getCanvas().setOverlay(popup);
			}
		}
		// Covers outcomes that no catch block reported. If the connection's state is not 2 and no
		// popup is showing yet, a generic one is added, so a popup from a catch above suppresses
		// this second one.
		if (connection.state != 2 && MainCanvas.getOverlay() == null) {
			TitledPage errorPage = Yamee.getCanvas().screenAt(0);
			Yamee.getCanvas().showScreen(0);
			MessagePopup popup = new MessagePopup(errorPage, "Sorry, there was a problem connecting", null, MainCanvas.getCommand(1),
					errorPage);
			Yamee.getCanvas().setOverlay(popup);
		}
		return connected;
	}

	public static boolean isValidStatus(long status) {
		// Holds for any value up to 999, negatives included, since the later tests cover the first
		// one; only values above 999 fail.
		return (status >= 0 && status <= 9) || (status <= 99) || (status <= 999);
	}

	/**
	 * Codes 0 to 9 and 999 have their own labels. Any other value up to 999, such as 12, reads
	 * "Available", and anything above 999, such as 1000, reads "Offline".
	 */
	public static String getStatusText(long status) {
		String statusTitle = null;
		if (isValidStatus(status)) {
			if (status == 0)
				statusTitle = "Available";
			else if (status == 2)
				statusTitle = "Busy";
			else if (status == 1)
				statusTitle = "Be right back";
			else if (status == 6)
				statusTitle = "On the phone";
			else if (status == 4)
				statusTitle = "Not at desk";
			else if (status == 3)
				statusTitle = "Not at home";
			else if (status == 5)
				statusTitle = "Not in office";
			else if (status == 7)
				statusTitle = "On vacation";
			else if (status == 8)
				statusTitle = "Out to lunch";
			else if (status == 999)
				statusTitle = "Idle";
			else if (status == 9)
				statusTitle = "Stepped out";
			else
				statusTitle = "Available";
		} else
			statusTitle = "Offline";
		return statusTitle;
	}

	/**
	 * Static accessor for the private flag, used by the login thread.
	 */
	public static boolean isInvisible(LoginTask login) {
		return login.invisible;
	}
}
