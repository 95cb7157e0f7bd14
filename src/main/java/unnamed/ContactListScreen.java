/*
 * Shows the signed-in user's groups and contacts as a scrollable list of rows, and drives the main
 * actions on them: messaging, buzzing, conferences, profiles and removal. reload rebuilds every
 * row from the connection's groups and keeps the static entries vector in step with the rows, one
 * model object per row. Invite mode adds a four-row header (spacer, label, title field, spacer),
 * which the code skips with an offset of 4. Incoming contact requests and conference invitations
 * wait in pendingRequests. checkPending, run at the end of every reload, shows the oldest one as a
 * popup, and commandAction answers it and removes it. Key presses arrive through handleKey and
 * keyPressed, and menu picks arrive through menuItemSelected; both end up changing flags and
 * calling reload.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import main.Yamee;

public final class ContactListScreen extends TitledPage implements MenuListener {
	/**
	 * When false, reload leaves out offline contacts. Invite mode forces it to true and afterwards
	 * restores the value kept in savedShowOffline.
	 */
	public boolean showOffline = true;

	/**是否顯示選取框*/
	private boolean showMarks = false;

	//是否為開始會議
	public boolean inviteMode = false;


	//保存一些临时的物件，如 ConferenceEvent BaseException等等
	private Vector pendingRequests = new Vector();

	//简单移位的位置 
	private static int savedFocus = 0;

	/**
	 * Holds one ContactGroup or Contact per model row, in row order: each group comes right before
	 * its visible contacts. Because it is static, every instance shares it. clearContacts empties
	 * it at the start of each reload.
	 */
	private static Vector entries = new Vector();//storing the ContactGroup and Contact objects

	//暫存離線設定
	private boolean savedShowOffline = showOffline;

	/**
	 * Rebuilt by keyPressed just before the second soft key opens it, because its labels depend on
	 * showOffline, showMarks and the current chat count.
	 */
	private PopupMenu moreMenu; //more menu

	private PopupMenu mainMenu; //main menu

	/**
	 * Created by the first reload in invite mode and reused after that. startConference reads its
	 * text as the invitation message.
	 */
	private TextInputItem titleInput;

	//處理群組展開較摺
	private String selectedName = "";

	//重設選取標記
	private boolean resetMarks = true;

	private boolean busy;

	/**
	 * @param title String
	 */
	public ContactListScreen(String title) {
		super(title);
		this.backgroundColor = Theme.headerColor;
		this.autoLayout = true;
		// Sends command events back to commandAction in this class. keyPressed also calls it with
		// SELECT_COMMAND when a select key is not otherwise handled.
		this.commandListener = this;

		// Each builder installs its menu as a soft-key menu, so the screen has both menus as soon
		// as it is built.
		buildMoreMenu();
		buildMainMenu();
	}

	/**
	 * Entering invite mode saves showOffline and forces it on, so offline contacts can be invited
	 * too. For example, a saved false becomes true during the invite and is restored to false on
	 * the way out.
	 */
	private void setInviteMode(boolean enabled) {
		if(enabled && titleInput != null) {
			titleInput.setText("Join My Conference");
		}
		inviteMode = enabled;
		showMarks = enabled;

		if(inviteMode) {
			super.title = "Invite Conference";
			display.postMessage("Select contacts to invite for conference", "");
			savedShowOffline = showOffline;
			showOffline = true;
		} else {
			super.title = "Contact List";
			showOffline = savedShowOffline;
		}

		// Clearing selectedName and savedFocus and forcing resetMarks means the rebuilt list
		// starts at the top with no contact marked.
		resetMarks = true;
		selectedName = "";
		savedFocus = 0;
		reload();
	}

	/**
	 * @param invitation ConferenceEvent
	 */
	public final void onInvitation(ConferenceEvent invitation) {
		// Invitations the user sent themselves are ignored. Any other invitation is queued behind
		// earlier requests, and only the oldest one is ever shown.
		if(!invitation.getSender().equals(Yamee.connection.connection.getCurrentUser().id)) {
			pendingRequests.addElement(invitation);
			display.pushScreen(1, false);
		}
	}

	/**
	 * @param request BaseException
	 */
	public final void onContactRequest(BaseException request) {
		pendingRequests.addElement(request);
		display.pushScreen(1, false);
	}

	/**是否彈出Accept dialog*/
	private final void checkPending() {
		// The soft menus are cleared first. They stay cleared while a popup from this screen is
		// up, and are restored only when nothing is waiting to be answered.
		try {
			busy = true;
			setLeftMenu(null);
			setRightMenu(null);

			synchronized(pendingRequests) {
				if(pendingRequests.size() > 0) {
					if(pendingRequests.firstElement() instanceof ConferenceEvent) {
						ConferenceEvent invitation = (ConferenceEvent)pendingRequests.firstElement();

						// An invitation from the user or one without a conference is dropped
						// without a prompt. The method then falls through to restore the menus,
						// and the next queued item is shown on the next reload.
						if(!invitation.getSender().equals(Yamee.connection.connection.getCurrentUser().id) && invitation.conference != null) {
							String conf = "Conference invitation from " + invitation.getSender();

							MessagePopup confirm = new MessagePopup(this, conf, MainCanvas.getCommand(6), MainCanvas.getCommand(7), this);
							Yamee.getCanvas().setOverlay(confirm);

							return;
						}
						pendingRequests.removeElement(invitation); // nothing to answer: let the next one show
					} else if(pendingRequests.firstElement() instanceof BaseException) {
						BaseException request = (BaseException)pendingRequests.firstElement();
						String msg = "";

						// The note attached to the request, if any, goes on its own quoted line
						// under the prompt.
						if(request.text != null) {
							msg = "\n\""+request.text+"\"";
						}

						MessagePopup confirm = new MessagePopup(this, request.getSender()+" would like to add you"+msg, MainCanvas.getCommand(6), MainCanvas.getCommand(7), this);
						Yamee.getCanvas().setOverlay(confirm);

						return;
					}
				}
			}

			// If a popup owned by this screen is already open, the soft keys stay empty so they
			// cannot act behind it.
			if((MainCanvas.getOverlay() != null) && (MainCanvas.getOverlay().getOwner() == this)) {
				return;
			}

			// Invite mode uses two plain commands instead of the popup menus. commandAction acts
			// on the "OK" label by starting the conference and on "Back", "Cancel" or "No" by
			// leaving invite mode.
			if(inviteMode) {
				busy = false;
				leftCommand = MainCanvas.getCommand(4);
				rightCommand = MainCanvas.getCommand(2);
			} else {
				setLeftMenu(mainMenu);
				setRightMenu(moreMenu);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * menuItemSelected dispatches on these exact label strings, so a changed label must be changed
	 * in both places.
	 */
	public final void buildMainMenu() {
		Vector items = new Vector();

		items.addElement(new SubMenuItem("Send Message"));
		items.addElement(new SubMenuItem("Send Buzz"));
		items.addElement(new SubMenuItem("Send to Others"));
		items.addElement(new SubMenuItem("Start Conference"));
		items.addElement(new SubMenuItem("Change Status"));
		items.addElement(new SubMenuItem("View Profile"));

		Vector organizeItems = new Vector();
		organizeItems.addElement(new SubMenuItem("Add Contact"));
		organizeItems.addElement(new SubMenuItem("Remove Contact"));

		// The Organize items are handled in menuItemSelected like top-level items, because
		// dispatch goes by item text and not by which menu the item sits in.
		PopupMenu subMenu = new PopupMenu("Organize", organizeItems, width, height, this, true, display);
		items.addElement(new SubMenuItem("Organize", subMenu));
		items.addElement(new SubMenuItem("Minimize"));

		mainMenu = new PopupMenu("Menu", items, this);
		setLeftMenu(mainMenu);
	}

	/**填充 more menu*/
	private void buildMoreMenu() {
		Vector items = new Vector();

		int ct;
		// Chat View is offered only when chats exist. Its items follow the order of
		// Yamee.contacts, because selecting one passes the submenu's selectedIndex to
		// Yamee.selectContact.
		if((ct = Yamee.getContactCount()) > 0) {
			Vector chatTitles = new Vector();

			for(int i=0; i<ct; i++) {
				chatTitles.addElement(new SubMenuItem(Yamee.contacts[i].title));
			}

			PopupMenu subMenu = new PopupMenu("Chat View", chatTitles, width, height, this, true, Yamee.getCanvas());
			items.addElement(new SubMenuItem("Chat View", subMenu));
		}

		// The labels reflect the current state: while offline contacts are shown, the menu offers
		// "Hide Offline".
		if (showOffline) {
			items.addElement(new SubMenuItem("Hide Offline"));
		} else {
			items.addElement(new SubMenuItem("Show Offline"));
		}

		if(showMarks) {
			items.addElement(new SubMenuItem("Hide Mark"));
		} else {
			items.addElement(new SubMenuItem("Show Mark"));
		}
		items.addElement(new SubMenuItem("Settings"));
		items.addElement(new SubMenuItem("About"));
		items.addElement(new SubMenuItem("Help"));
		items.addElement(new SubMenuItem("Logout"));
		items.addElement(new SubMenuItem("Exit"));

		moreMenu = new PopupMenu("More", items, this);
		setRightMenu(moreMenu);
	}

	/**
	 * Empties the model vector and the rows together, so they can never be out of step while
	 * reload rebuilds them.
	 */
	private final void clearContacts() {
		entries.removeAllElements();
		entries.setSize(0);
		clear();
	}

	/**
	 * 此method用在table reload時，顯示contact / contactgroup
	 */
	public final synchronized void reload() {
		// Rebuilds the whole list. Rows and entries are refilled in the same order, focus is
		// restored from selectedName or savedFocus, and then pending popups are checked.
		backgroundColor = Theme.headerColor;

		try {
			clearContacts();

			// These four rows are the header that every offset of 4 in this class skips.
			if(inviteMode) {
				int width = display.getWidth() - 2 - Layout.scrollBarWidth();

				addSpacer(width, 5);
				addItem(new WrappedTextItem("Conf Title : "));

				if(titleInput == null) {
					String label = "Conf Title : ";

					// The substring drops the trailing space, so "Conf Title : " (13 characters)
					// becomes "Conf Title :".
					titleInput = new TextInputItem(1, width, label.substring(0, label.length()-1), display, Yamee.getDisplay());
					titleInput.setOwner(false, this);
					titleInput.setMode(TextField.ANY, false);
					titleInput.setText("Join My Conference");
				}
				addItem(titleInput);

				addSpacer(width, 5);
			}

			if(Yamee.connection != null && Yamee.connection.connection != null) {
				try {
					ContactGroup[] groups = Yamee.connection.connection.getGroups();
					int groupCt = groups != null ? groups.length : 0;
					for(int i=0; i<groupCt; i++) {
						entries.addElement(groups[i]);
						TextItem2 groupRow = null;
						String groupName = groups[i].name;
						boolean expanded = groups[i].expanded;

						ImageCheckItem row;

						// Icon 3 marks an expanded group and icon 2 a collapsed one. FIRE, LEFT
						// and RIGHT toggle this through setGroupExpanded.
						if(expanded) {
							row = new ImageCheckItem(groupName, UiHelper.loadIcon(3));
						} else {
							row = new ImageCheckItem(groupName, UiHelper.loadIcon(2));
						}

						groupRow = row;
						addItem(groupRow);

						if(groupName.equals(selectedName)) {
							// entries.size()-1 is this group's own index in entries, and in invite
							// mode 4 is added for the header rows. For example, the third entry
							// becomes row 2+4=6.
							savedFocus = entries.size()-1+(inviteMode ? 4: 0);
						}

						Vector groupContacts = groups[i].contacts();
						int onlineCount = 0;
						// onlineCount also counts contacts in collapsed groups, while contactCount
						// includes offline ones. So a group with 3 of 5 contacts online shows
						// "(3/5)" whether it is expanded or not.
						int contactCount = groupContacts.size();

						for(int j=0; j<contactCount; j++) {
							Contact c = (Contact)groupContacts.elementAt(j);
							long status = c.status;

							// resetMarks is true only on the first reload after a mode change, so
							// existing marks survive ordinary reloads.
							if(resetMarks) {
								c.marked = false;
							}
							boolean pending = c.isPending;

							//online contacts
							if(LoginTask.isValidStatus(status)) {
								// Online contacts get a row only when their group is expanded, but
								// they are counted either way.
								if(expanded) {
									if(c.busy) {
										// Busy contacts and the listed status codes share icon 6,
										// status 999 uses icon 7 and any other online status uses
										// icon 5. Rows show a checkbox in invite mode or when
										// marks are shown.
										row = new ImageCheckItem(c.name, UiHelper.loadIcon(6), inviteMode ? true : showMarks);
									} else if(status == 2 ||
											status == 9 ||
											status == 1 ||
											status == 7 ||
											status == 8 ||
											status == 6 ||
											status == 4 ||
											status == 3 || 
											status == 5) {
										row = new ImageCheckItem(c.name, UiHelper.loadIcon(6), inviteMode ? true : showMarks);
									} else if(status == 999) {
										row = new ImageCheckItem(c.name, UiHelper.loadIcon(7), inviteMode ? true : showMarks);
									} else {
										row = new ImageCheckItem(c.name, UiHelper.loadIcon(5), inviteMode ? true : showMarks);
									}

									// With marks hidden, the stored flag is cleared. Otherwise the
									// checkbox is drawn from the flag that keyPressed copied onto
									// the contact, which is how checks survive a rebuild.
									if(!inviteMode && !showMarks) {
										c.marked = false;
									} else {
										row.checked = c.marked;
									}

									// A contact with a pending request gets badge icon 7 on top of
									// its status icon.
									if(pending) {
										row.setBadge(UiHelper.loadIcon(7));
									}
									addItem(row);

									// Each entry is added only together with its row, which keeps
									// row index and entries index equal outside invite mode.
									entries.addElement(c);
									if(selectedName.equals(c.name)) {
										savedFocus = entries.size() - 1 + (inviteMode ? 4: 0);
									}
								}

								onlineCount++;
							} else if(showOffline && expanded) {
								// if not online
								row = new ImageCheckItem(c.name,  UiHelper.loadIcon(4), inviteMode ? true : showMarks);

								// Offline contacts get a row only when showOffline is on and the
								// group is expanded. They are drawn with icon 4, and their marks
								// are handled as in the online branch.
								if(!inviteMode && !showMarks) {
									c.marked = false;
								} else {
									row.checked = c.marked;
								}

								if(pending) {
									row.setBadge(UiHelper.loadIcon(7));
								}
								addItem(row);

								entries.addElement(c);
								if(selectedName.equals(c.name)) {
									savedFocus = entries.size() - 1 + (inviteMode ? 4: 0);
								}
							}
						}

						// The group row was added before its contacts, so its count is filled in
						// afterwards through the kept reference.
						groupRow.setText(groupName + " ("+onlineCount+"/"+contactCount+")");
					}

					// Clamps savedFocus to the last row when groups shrank or were collapsed. With
					// no rows at all it becomes -1.
					if(savedFocus >= items.size()) {
						savedFocus = items.size() - 1; //exceed the ending boundary
					}
					setSelected(savedFocus);
				} catch(Exception ex2) {
					ex2.printStackTrace();
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		// Cleared only after the rebuild, so a single reload consumes a request to reset marks.
		resetMarks = false;

		// Runs after the rows exist, so the request popup or the restored soft menus sit on top of
		// the finished list.
		checkPending();
		System.gc();
	}

	/**
	 * @param menu PopupMenu
	 * @param menuItem SubMenuItem
	 */
	public final void menuItemSelected(PopupMenu menu, SubMenuItem menuItem) {
		// The messaging, conference and profile actions need at least one entry. With an empty
		// list they fall through and do nothing.
		if(menuItem.text.equals("Send Buzz")) {
			if(entries.size() > 0) {
				sendBuzz();

				return;	
			}
		} else if(menuItem.text.equals("Send Message")) {
			if(entries.size() > 0) {
				sendMessage();

				return;
			}
		} else if(menuItem.text.equals("Send to Others")) {
			sendToOthers();

			return;
		} else if(menuItem.text.equals("Start Conference")) {
			if(entries.size() > 0) {
				setInviteMode(true);
				return;
			}
		} else if(menuItem.text.equals("View Profile")) {
			if(entries.size() > 0) {
				showProfile();
				return;
			}
		} else if(menuItem.text.equals("Add Contact")) {
			// initForm(null) opens a blank form. The accept flow in commandAction reuses the same
			// form, filled from the request.
			AddContactForm acScreen = (AddContactForm)display.screenAt(4);
			acScreen.initForm(null);
			display.showScreen(4);

			return;
		} else if(menuItem.text.equals("Remove Contact")) {
			if(entries.size() > 0) {
				// Only asks for confirmation here. The removal itself runs in removeContact,
				// reached from commandAction's "Remove" label.
				Object o = entries.elementAt(selectedIndex);
				if(o instanceof Contact || o instanceof ContactGroup) {
					String oldid = o instanceof Contact ? ((Contact)o).name : ((ContactGroup)o).name;
					String msg = oldid + " will be remove!\nAre you sure?";
					MessagePopup confirm = new MessagePopup(this, msg, MainCanvas.getCommand(8), MainCanvas.getCommand(2), this);
					display.setOverlay(confirm);

					return;
				}
			}
		} else if(menuItem.text.equals("Move to Group")) { // not supported
		} else if(menu.title.equals("Chat View")) {
			//Chat View config
			if(Yamee.contacts != null) {
				// Matched by the submenu title because Chat View items carry contact titles, not
				// fixed labels.
				Yamee.selectContact(menu.selectedIndex);
			}
		} else {
			//More Menu config

			if(menuItem.text.equals("Minimize")) {
				Yamee.clearDisplay();
				return;
			} else if(menuItem.text.equals("Hide Offline")) {
				// The hint is refreshed after the reload because the selected row may now hold a
				// different entry.
				showOffline = false;
				reload();
				refreshHint();

				return;
			} else if(menuItem.text.equals("Show Mark")) {
				showMarks = true;
				reload();

				return;
			} else if(menuItem.text.equals("Hide Mark")) {
				showMarks = false;
				reload();

				return;
			} else if(menuItem.text.equals("Show Offline")) {
				showOffline = true;
				reload();
				refreshHint();

				return;
			} else if(menuItem.text.equals("Change Status")) {
				StatusSelectScreen statusScreen = (StatusSelectScreen)display.screenAt(6);
				statusScreen.refresh();
				display.showScreen(6);

				return;
			} else if(menuItem.text.equals("About")) {
				display.showScreen(5);

				return;
			} else if(menuItem.text.equals("Help")) {
				display.showScreen(8);

				return;
			} else if(menuItem.text.equals("Settings")) {
				SettingsForm settingsScreen = (SettingsForm)display.screenAt(2);
				settingsScreen.reloadSettings();
				display.showScreen(2);

				return;
			} else if(menuItem.text.equals("Logout")) {
				// The network logout runs on a background thread, and Yamee.logout and the list
				// clearing go ahead without waiting for it.
				if(Yamee.connection!=null && Yamee.connection.connection != null) {
					disconnect();
				}

				Yamee.logout();
				clearContacts(); 

				LoginScreen lScreen = (LoginScreen)display.screenAt(0);
				lScreen.buildScreen();

				display.showScreen(0);
				return;
			} else if(menuItem.text.equals("Exit")) {
				// The login screen is shown before the blocking logout. The 250 ms pause gives the
				// logout time before the application exits.
				display.showScreen(0);

				if(Yamee.connection!=null && Yamee.connection.connection != null) {
					try {
						Yamee.connection.connection.logout();
						Thread.sleep(250);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				Yamee.getInstance().exit();
			}
		}
	}

	/**
	 * @param command Command
	 * @param displayable Displayable
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// Every command except SELECT_COMMAND is matched by its label. Whatever branch runs, the
		// closing reload always runs too, which also shows the next pending request.
		if(command != List.SELECT_COMMAND) {
			String label = command.getLabel();

			// Closes an open menu first. Only when no menu is open does it hide a popup, and it
			// always leaves invite mode.
			if("Back".equals(label) || "Cancel".equals(label) || "No".equals(label)) {
				if(hasOpenMenu()) {
					closeMenus();
					display.repaint();
				} else if(MainCanvas.getOverlay() != null) {
					display.setOverlayShown(false);
				}

				if(inviteMode) {
					this.setInviteMode(false);
				}
				display.postMessage("", "");
			} else if("OK".equals(label)) {
				if(inviteMode) {
					if(MainCanvas.getOverlay() != null) {
						display.setOverlayShown(false);
					}
					startConference();
				}
			} else if("Remove".equals(label)) {
				if(Yamee.connection!=null && Yamee.connection.connection != null) {
					removeContact();
				}
				if(MainCanvas.getOverlay() != null) {
					display.setOverlayShown(false);
				}
			} else if("Accept".equals(label)) {
				BaseException acceptRequest = null;
				ConferenceEvent inv = null;

				// Only the head of the queue is read under the lock. The network calls run outside
				// it, and the head is removed afterwards.
				synchronized(pendingRequests) {
					if(pendingRequests.size() > 0) {
						if(pendingRequests.firstElement() instanceof ConferenceEvent) {
							inv = (ConferenceEvent)pendingRequests.firstElement();
						} else if(pendingRequests.firstElement() instanceof BaseException) {
							acceptRequest = (BaseException)pendingRequests.firstElement();
						}
					}
				}

				if(inv != null) {
					if(MainCanvas.getOverlay() != null) {
						display.setOverlayShown(false);
					}

					boolean joined = false;
					try {
						Yamee.connection.connection.acceptConference(inv.conference);
						joined = true;
					} catch(IllegalStateException ex) {
						ex.printStackTrace();
					} catch(ProtocolException ex) {
						ex.printStackTrace();
					} catch(IOException ex) {
						ex.printStackTrace();
					}

					if(joined) {
						String sender = inv.getSender();

						String msg = sender+" has join the conference";
						String chatTitle = "Conf:"+inv.conference.name;
						// A successful join opens a chat titled "Conf:" plus the conference name,
						// seeded with a join message.
						Yamee.addOrUpdateContact(chatTitle, "", msg, inv.conference, false);

						display.showScreen(3);
					} else {
						display.setOverlay(new MessagePopup(this, "Could not join the conference", null, MainCanvas.getCommand(1), this));
					}
					// The invitation is removed whether or not the join worked, so a failed
					// invitation is never offered again.
					pendingRequests.removeElement(inv);
				} else if(acceptRequest != null) {
					if(MainCanvas.getOverlay() != null) {
						display.setOverlayShown(false);
					}

					boolean ok = false;
					String group = null;

					// If the requester already appears in one of the user's groups, the request is
					// accepted straight into that group. Otherwise the add-contact form opens with
					// the request so the user can pick the details.
					if(Yamee.connection.connection != null) {
						ContactGroup[] groups = null;
						if((groups = Yamee.connection.connection.getGroups()) != null) {
							for(int i=0; i<(groups!=null ? groups.length : 0); i++) {
								if(groups[i].indexOf(acceptRequest.getSender()) >= 0) {
									group = groups[i].name;
									ok = true;
									break;
								}
							}
						}
					}

					if(ok && group != null) {
						try {
							Yamee.connection.connection.acceptContact(acceptRequest.getSender(), group);
						} catch(Exception ex) {
							ex.printStackTrace();
							display.setOverlay(new MessagePopup(this, "Could not accept " + acceptRequest.getSender(), null, MainCanvas.getCommand(1), this));
						}
					} else {
						AddContactForm acScreen = (AddContactForm)display.screenAt(4);
						acScreen.initForm(acceptRequest);
						display.showScreen(4);
					}

					// Removed even when acceptContact failed and showed an error popup.
					pendingRequests.removeElement(acceptRequest);
				}
			} else if("Reject".equals(label)) {
				// Hidden before the network call, so the popup is gone even when declining fails.
				if(MainCanvas.getOverlay() != null) {
					display.setOverlayShown(false);
				}

				BaseException rejectRequest = null;
				ConferenceEvent inv = null;

				synchronized(pendingRequests) {
					if(pendingRequests.size() > 0) {
						if(pendingRequests.firstElement() instanceof ConferenceEvent) {
							inv = (ConferenceEvent)pendingRequests.firstElement();
						} else if(pendingRequests.firstElement() instanceof BaseException) {
							rejectRequest = (BaseException)pendingRequests.firstElement();
						}
					}
				}

				if(inv != null) {
					try {
						Yamee.connection.connection.declineConference(inv.conference, "");
					} catch(IllegalStateException ex) {
						ex.printStackTrace();
					} catch(ProtocolException ex) {
						ex.printStackTrace();
					} catch(IOException ex) {
						ex.printStackTrace();
					}

					// Declines with an empty message. The invitation is dropped even if the call
					// threw.
					pendingRequests.removeElement(inv);
				} else if(rejectRequest != null) {
					try {
						Yamee.connection.connection.rejectContact(rejectRequest, "");
					} catch(IllegalStateException ex) {
						ex.printStackTrace();
					} catch(ProtocolException ex) {
						ex.printStackTrace();
					} catch(IOException ex) {
						ex.printStackTrace();
					}

					pendingRequests.removeElement(rejectRequest);
				}
			} else {
				// Labels not handled here go to the base class, and the reload below still
				// follows.
				super.commandAction(command, displayable);
			}
		}

		reload();
	}

	/**
	 * @param keyCode int
	 */
	public final void keyPressed(int keyCode) {
		try {
			ScrollableMenu ms = moreMenu;
			ScrollableMenu ts = mainMenu;

			int gameAction = KeyMap.toGameAction(display, keyCode);

			// While a menu or this screen's popup is open, keys go only to the base handler. An
			// unhandled select key becomes SELECT_COMMAND.
			if((ms.enabled) || (ts.enabled) || 
					(MainCanvas.getOverlay() != null && MainCanvas.getOverlay().getOwner() == this)) {
				super.handleKey(keyCode);

				if(keyHandled) {
					return;
				}
				if(KeyMap.isSelectKey(display, keyCode)) {
					commandListener.commandAction(List.SELECT_COMMAND, display);
					keyHandled = true;
				}
				return;
			}

			// Rebuilds the More menu just before the soft key opens it, so its toggle labels and
			// chat list are current.
			if(keyCode == KeyMap.softKey2 && !ms.enabled && !inviteMode) {
				buildMoreMenu();
			}

			// Key 0 types into the conference title field when that is selected, and otherwise
			// toggles offline contacts.
			if(keyCode == Canvas.KEY_NUM0) {
				TextItem2 item = getSelectedItem();

				if(item != null && item instanceof TextInputItem) {
					keyHandled = item.handleKey(keyCode, gameAction);
				} else {
					toggleOffline();
					keyHandled = true;
				}
			} else if(keyCode == Canvas.KEY_POUND && !inviteMode) {
				// The outer condition already excludes invite mode, so these keys never act during
				// an invitation.
				if(!inviteMode) {
					toggleMark();
					keyHandled = true;
				}
			} else if(keyCode == Canvas.KEY_STAR && !inviteMode) {
				if(!inviteMode) {
					Yamee.nextContact();
					keyHandled = true;
				}
			} else if(gameAction == Canvas.UP) {
				// savedFocus takes the new index so the next reload puts focus back on the same
				// row.
				moveFocus(Canvas.UP);
				refreshHint();

				savedFocus = selectedIndex;
				keyHandled = true;

			} else if(gameAction == Canvas.DOWN) {
				moveFocus(Canvas.DOWN);
				refreshHint();

				savedFocus = selectedIndex;
				keyHandled = true;
			} else if(gameAction == Canvas.LEFT && !(getSelectedItem() instanceof TextInputItem)) {
				// Collapse and expand are disabled on the title field, where LEFT and RIGHT move
				// the cursor.
				setGroupExpanded(false);
				keyHandled = true;
			} else if(gameAction == Canvas.RIGHT && !(getSelectedItem() instanceof TextInputItem)) {
				setGroupExpanded(true);
				keyHandled = true;
			} else if(gameAction == Canvas.FIRE) {
				if(entries.size() > 0) {
					// skip the conference title rows in invite mode
					int offset = (inviteMode ? 4: 0);
					int entryIndex = this.selectedIndex-offset;

					if(entryIndex >= 0) {
						// Groups toggle their expansion. A contact in normal mode opens a chat
						// with it; with marks shown or in invite mode the base class toggles the
						// checkbox instead.
						Object o = entries.elementAt(entryIndex);
						TextItem2 item = this.getSelectedItem();

						if(o instanceof ContactGroup && (item instanceof ImageCheckItem)) {
							setGroupExpanded(!((ContactGroup)o).expanded);
							keyHandled = true;
						} else if(o instanceof Contact && (item instanceof ImageCheckItem) && !showMarks && !inviteMode) {
							Yamee.addOrUpdateContact(((Contact)o).name,
									Yamee.connection.connection != null ? Yamee.connection.connection.getCurrentUser().id: "", "", false);
							keyHandled = true;
						} else {
							super.handleKey(keyCode);

							if(keyHandled) {
								if(item instanceof ImageCheckItem && o instanceof Contact) {
									if((showMarks || inviteMode) && Yamee.connection.connection != null) {
										// Copies the new checkbox state onto the connection's
										// contact, because reload redraws checkboxes from that
										// flag.
										Yamee.connection.connection.findContact(((Contact)o).name).marked = ((ImageCheckItem)item).checked;
									}
								}

								return;
							} else if(!keyHandled && KeyMap.isSelectKey(display, keyCode)) {
								commandListener.commandAction(List.SELECT_COMMAND, display);
								keyHandled = true;
							}
						}
					} else {
						// FIRE on a header row, such as the title field, goes straight to the base
						// handler.
						super.handleKey(keyCode);
					}
				}
			} else {
				super.handleKey(keyCode);

				if(!keyHandled && KeyMap.isSelectKey(display, keyCode)) {
					commandListener.commandAction(List.SELECT_COMMAND, display);
					keyHandled = true;
				}
			}
		} catch(java.lang.OutOfMemoryError m) {
			// Running out of memory while handling a key only clears the icon cache, and the key
			// is lost.
			UiHelper.clearCache();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public final void restoreHint() {
		// In invite mode the fixed prompt replaces the per-entry status hint.
		if(inviteMode) {
			display.postMessage("Select contacts to invite for conference", "");
			return;
		}
		refreshHint();
	}

	/**
	 * MainCanvas calls this on the screen it pushes: rebuilds the list.
	 */
	public final void refresh() {
		super.refresh();
		reload();
	}

	/**
	 * MainCanvas calls this on the screen it pushes: the hint line.
	 */
	public final void updateTicker() {
		restoreHint();
	}

	/**
	 * MainCanvas hands the keys to the screen here.
	 */
	public final void handleKey(int keyCode) {
		keyPressed(keyCode);
	}

	/**
	 * LoginTask calls this when idle: refreshes the hint of the selected entry.
	 */
	public final void refreshSelectedHint() {
		refreshHint();
	}

	/**
	 * 送出buzz
	 */
	private void sendBuzz() {
		// Uses selectedIndex directly as an entries index. The early return keeps it out of invite
		// mode, where the header offset would apply.
		if(!(entries.size() > 0 && !inviteMode)) {
			return;
		}

		//get the target model
		Object o = entries.elementAt(selectedIndex);

		//all group or individual depends on the (model) get the id
		String[] idList = null;
		int i;

		// With marks shown, the buzz goes to the text of every checked row. Otherwise it goes to
		// the selected contact, or to every member of the selected group, including offline ones.
		if(showMarks) {
			Vector ids = new Vector();
			i = items.size();

			for(int j=0; j<i; j++) {
				TextItem2 item = getItem(j);

				if(item != null && (item instanceof ImageCheckItem)) {
					if(((ImageCheckItem)item).checked) {
						ids.addElement(item.text);
					}
				}
			}

			if(ids.size() > 0) {
				idList = new String[ids.size()];
				ids.copyInto(idList);
			}
		} else if(o instanceof Contact) {
			idList = new String[1];
			idList[0] = ((Contact)o).name;
		} else if(o instanceof ContactGroup) {
			Vector model = ((ContactGroup)o).contacts();
			i = model.size();
			idList = new String[i];

			for(int j=0; j<i; j++){
				idList[j] = ((Contact)model.elementAt(j)).name;
			}
		}

		if(idList != null && idList.length > 0) {
			//send buzz to the destination buddy
			for(i=0; i<idList.length; i++) {
				try {
					//add message only once for sending multiple buzz
					if(idList.length == 1) {
						// Only a single-recipient buzz records "<ding>" in that contact's chat.
						// For several recipients no chat entry is added.
						Yamee.addOrUpdateContact(idList[i], Yamee.connection.connection.getCurrentUser().id, "<ding>", false);
					}
					Yamee.connection.connection.sendBuzz(idList[i]);
				} catch(IllegalStateException ex) {
					ex.printStackTrace();
				} catch(IOException ex) {
					ex.printStackTrace();
				}
			}

			//after sending the buzz, automatically cut off the 'send-by' highlighter
			if(showMarks) {
				// Marks are switched off once the buzz is sent, so the next action starts
				// unmarked.
				showMarks = false;
				reload();
			}
		}
	}

	private static void sendToOthers() {
		MessageBox dialog = new MessageBox("Enter Yahoo ID", 3);
		dialog.show();
	}

	private void sendMessage() {
		if(!(entries.size() > 0 && !inviteMode)) {
			return;
		}

		String msg = "";

		//get the target model
		Object o = entries.elementAt(selectedIndex);

		//all group or individual depends on the (model) get the id
		String[] idList = null;
		int i = 0;

		// The checked names become both the recipient list and a comma-joined caption. For
		// example, checking ann and bob gives "Send to ann, bob".
		if(showMarks) {
			Vector ids = new Vector();
			i = items.size();

			for(int j=0; j<i; j++) {
				TextItem2 item = getItem(j);

				if(item != null && (item instanceof ImageCheckItem)) {
					if(((ImageCheckItem)item).checked) {
						if(ids.size() > 0) {
							msg += ", ";
						}
						msg += item.text;
						ids.addElement(item.text);
					}
				}
			}

			if(ids.size() > 0) {
				idList = new String[ids.size()];
				ids.copyInto(idList);
			}
		} else if(o instanceof Contact) {
			idList = new String[1];
			idList[0] = ((Contact)o).name;
			msg = idList[0];
		} else if(o instanceof ContactGroup) {
			Vector model = ((ContactGroup)o).contacts();
			msg = "group " + ((ContactGroup)o).name;
			i = model.size();
			idList = new String[i];

			for(int j=0; j<i; j++) {
				idList[j] = ((Contact)model.elementAt(j)).name;
			}
		}

		if(idList != null && idList.length > 0) {
			// Shows nothing when no target was found, for example when marks are on but nothing is
			// checked.
			MessageBox dialog = new MessageBox("Send to "+msg, msg, idList);
			dialog.show();

			if(showMarks) {
				showMarks = false;
				reload();
			}
		}
	}

	private void showProfile() {
		// Uses selectedIndex as an entries index with no header offset.
		if(entries.size() <= 0) {
			return;
		}

		String caption = "";
		StringBuffer msg = new StringBuffer();

		Object o = entries.elementAt(selectedIndex);
		String status;

		if(o instanceof Contact) {
			Contact contact = (Contact)o;
			caption = "ID : " + contact.name;

			// Falls back to the text for the numeric status when the contact has no custom status
			// message.
			if(UiHelper.isBlank(status = contact.statusText)) {
				status = LoginTask.getStatusText(contact.status);
			}
			//如果不能取得customer message，就顯示status
			msg.append("Status : " + status);

		} else if(o instanceof ContactGroup) {
			ContactGroup group = (ContactGroup)o;

			caption = "GroupName : "+group.name;
		}

		// A group has no status, so its popup shows just the name over an empty line.
		MessagePopup profile = new MessagePopup(this, caption+"\n"+msg.toString(), null, MainCanvas.getCommand(1), this);
		display.setOverlay(profile);
	}

	/**
	 * 刪除所挑選的contact
	 */
	private void removeContact() {
		// Removes from the server side only. The list changes when commandAction's following
		// reload reads the groups again.
		if(entries.size() <= 0) {
			return;
		}
		Object o = entries.elementAt(selectedIndex);
		Vector model;

		//所挑選的是contact
		if(o instanceof Contact) {
			String oldid = ((Contact)o).name;

			// Walks back from the contact to the nearest earlier group row, which is its own group
			// because each group comes right before its contacts in entries.
			for(int j=selectedIndex; j>=0; j--) {
				o = entries.elementAt(j);

				if(o instanceof ContactGroup) {
					String oldgroup = ((ContactGroup)o).name;

					try {
						Yamee.connection.connection.removeContact(oldid, oldgroup);
					} catch(IllegalStateException ex) {
						ex.printStackTrace();
					} catch(IOException ex) {
						ex.printStackTrace();
					}
					//break because it only connects to its direct group
					break;
				}
			}
		} else if(o instanceof ContactGroup) {
			//所挑選的是group
			model = ((ContactGroup)o).contacts();
			String oldgroup = ((ContactGroup)o).name;
			int count = model.size();

			// A group is removed by removing each of its contacts. A failed removal is logged and
			// the loop goes on with the rest.
			for(int j=0; j<count; j++) {
				try {
					String oldid = ((Contact)model.elementAt(j)).name;
					Yamee.connection.connection.removeContact(oldid, oldgroup);
				} catch(IllegalStateException ex) {
					ex.printStackTrace();
				} catch(IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 開始會議
	 */
	private void startConference() {
		// Collects the invitation text and the invitees from the rows themselves, so the checkbox
		// states are read as drawn.
		int count = items.size();

		if(count <= 0) {
			return;
		}

		String inviteMessage = "Join My Conference";

		Vector invitees = new Vector();
		TextItem2 item;

		for(int j=0; j<count; j++){
			item = getItem(j);

			if(item != null && item instanceof TextInputItem) {
				TextInputItem inputItem = (TextInputItem)item;

				// The last text field found supplies the message. Invite mode adds only one,
				// titleInput.
				inviteMessage = inputItem.getText();
			} else if(item != null && item instanceof ImageCheckItem) {
				if(((ImageCheckItem)item).checked) {
					invitees.addElement(item.text);
				}
			}
		}

		if(Yamee.connection==null || Yamee.connection.connection == null) {
			return;
		}

		// With no contact checked the screen stays in invite mode and no invitation is sent.
		if(invitees.size() > 0) {
			String[] idLIst = new String[invitees.size()];
			invitees.copyInto(idLIst);

			try {
				Yamee.connection.connection.inviteConference(idLIst, inviteMessage);
			} catch(IllegalStateException e) {
				e.printStackTrace();
			} catch(ConferenceException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			}

			// Leaves invite mode even if the invite call threw, because its errors are only
			// logged.
			setInviteMode(false);
		}
	}

	/**
	 * Used to control (Collapse/expand)
	 */
	private void setGroupExpanded(boolean expanded) {
		// Expands or collapses the group of the selected row, or the group that owns the selected
		// contact. selectedName and savedFocus are set so the rebuilt list keeps focus on that
		// group.
		if(entries.size() <= 0) {
			return;
		}

		if(selectedIndex >= 0) {
			// skip the conference title rows in invite mode
			int offset = (inviteMode ? 4: 0);

			// Outside invite mode the row index is already the entries index.
			int entryIndex = selectedIndex;

			if(inviteMode) {
				entryIndex = selectedIndex - offset;
			}

			if(entryIndex < 0) {
				return;
			}
			Object o = entries.elementAt(entryIndex);

			if(o instanceof Contact) {
				for(int j=entryIndex; j>=0; j--) {
					o = entries.elementAt(j);

					if(o instanceof ContactGroup) {
						ContactGroup cg = (ContactGroup)o;
						// selectedName points reload at the group row, because the contact row
						// disappears when its group collapses.
						selectedName = cg.name;

						if(cg.expanded != expanded) {
							cg.expanded = expanded;
							// savedFocus is a row index, so the header offset is added back to the
							// entries index j.
							savedFocus = j+offset; //record the focus index by adding offset
							reload();
						}
						break;
					}
				}
			} else if(o instanceof ContactGroup) {
				// need to compute the focusindex by adding back the offset
				savedFocus = entryIndex+offset;

				ContactGroup cg = (ContactGroup)o;
				selectedName = cg.name;

				// reload runs only when the state actually changes, so pressing RIGHT on an
				// already expanded group does nothing.
				if(cg.expanded != expanded) {
					cg.expanded = expanded;
					reload();
				}
			}
		}
	}

	private void refreshHint() {
		try {
			//合理化所顯示的messages
			if(selectedIndex < 0) {
				// Nothing selected (index -1) clears the hint line.
				display.postMessage("", "");
				return;
			}

			if(!(entries.size() > 0 && !inviteMode)) {
				return;
			}

			Object o = entries.elementAt(selectedIndex);
			String statusString;

			if(o instanceof Contact) {
				Contact contact = (Contact)o;
				if(UiHelper.isBlank((statusString = contact.statusText))) {
					statusString = LoginTask.getStatusText(contact.status);
				}

				// Keeping selectedName here lets the next reload find the same row again by name.
				selectedName = contact.name;
				display.postMessage(selectedName+" :", statusString);
			} else {
				selectedName = ((ContactGroup)o).name;
				display.postMessage("Group :", selectedName);
			}
		} catch(Exception exx) {
			exx.printStackTrace();
		}
	}

	/**
	 * Toggle offline contacts
	 */
	private void toggleOffline() {
		// Flips the filter and rebuilds. The hint follows because the row under the focus may
		// change.
		showOffline = !showOffline;
		reload();
		refreshHint();
	}



	/**
	 * 顯示選取框
	 */
	private void toggleMark() {
		// Showing or hiding marks also clears every existing mark on the next reload.
		resetMarks = true;
		showMarks = !showMarks;
		reload();
	}

	/**
	 * Logs out on a background thread.
	 */
	private void disconnect() {
		// Logs out, closes and shuts the connection down on its own thread, so the user interface
		// does not wait for the network.
		Thread logoutThread = new Thread() {
			public final void run() {
				try {
					Yamee.connection.connection.logout();
					Yamee.connection.connection.close();

					try {
						Thread.sleep(100);
					} catch(InterruptedException ie) {
					}

					// Each 100 ms pause spaces out the shutdown steps. An interrupted pause is
					// ignored.
					Yamee.connection.connection.shutdown();

					try {
						Thread.sleep(100);
					} catch(InterruptedException ie) {
					}
				} catch(IllegalStateException exe) {
					exe.printStackTrace();
				} catch(IOException exe) {
					exe.printStackTrace();
				} catch(Exception exx) {
					exx.printStackTrace();
				}
			}
		};

		// The caller returns at once. Anything it does next runs alongside this logout.
		logoutThread.start();
	}
}
