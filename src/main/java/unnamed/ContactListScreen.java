package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import main.Yamee;

public final class ContactListScreen extends BaseScreen implements ChatListener {
	public boolean showOffline = true;

	/**是否顯示選取框*/
	private boolean showMarks = false;

	//是否為開始會議
	public boolean inviteMode = false;


	//保存一些临时的物件，如 Invitation Contact_Request等等
	private Vector pendingRequests = new Vector();

	//简单移位的位置 
	private static int savedFocus = 0;

	private static Vector entries = new Vector();//storing the ContactGroup and Contact objects

	//暫存離線設定
	private boolean savedShowOffline = showOffline;

	private Menu moreMenu; //more menu

	private Menu mainMenu; //main menu

	private InputItem titleInput;

	//處理群組展開較摺
	private String selectedName = "";

	//重設選取標記
	private boolean resetMarks = true;

	/**
	 * @param title String
	 */
	public ContactListScreen(String title) {
		super(title);
		this.theme = Theme.contactList;
		this.scrollable = true;
		this.commandListener = this;

		buildMoreMenu();
		buildMainMenu();
	}

	private void setInviteMode(boolean enabled) {
		if(enabled && titleInput != null) {
			titleInput.setText("Join My Conference");
		}
		inviteMode = enabled;
		showMarks = enabled;

		if(inviteMode) {
			super.title = "Invite Conference";
			host.setHint("Select contacts to invite for conference", "");
			savedShowOffline = showOffline;
			showOffline = true;
		} else {
			super.title = "Contact List";
			showOffline = savedShowOffline;
		}

		resetMarks = true;
		selectedName = "";
		savedFocus = 0;
		reload();
	}

	/**
	 * @param invitation Invitation
	 */
	public final void onInvitation(Invitation invitation) {
		if(!invitation.sender().equals(Yamee.session.connection.userId)) {
			pendingRequests.addElement(invitation);
			host.signal(1, false);
		}
	}

	/**
	 * @param request ContactRequest
	 */
	public final void onContactRequest(ContactRequest request) {
		pendingRequests.addElement(request);
		host.signal(1, false);
	}

	/**是否彈出Accept dialog*/
	private final void checkPending() {
		try {
			busy = true;
			setMainMenu(null);
			setMoreMenu(null);

			synchronized(pendingRequests) {
				if(pendingRequests.size() > 0) {
					if(pendingRequests.firstElement() instanceof Invitation) {
						Invitation invitation = (Invitation)pendingRequests.firstElement();

						if(!invitation.sender().equals(Yamee.session.connection.userId) && invitation.conference != null) {
							String conf = "Conference invitation from " + invitation.sender();

							ConfirmDialog confirm = new ConfirmDialog(this, conf, AlertManager.command(6), AlertManager.command(7), this);
							Yamee.canvas().showDialog(confirm);

							return;
						}
					} else if(pendingRequests.firstElement() instanceof ContactRequest) {
						ContactRequest request = (ContactRequest)pendingRequests.firstElement();
						String msg = "";

						if(request.message != null) {
							msg = "\n\""+request.message+"\"";
						}

						ConfirmDialog confirm = new ConfirmDialog(this, request.userId()+" would like to add you"+msg, AlertManager.command(6), AlertManager.command(7), this);
						Yamee.canvas().showDialog(confirm);

						return;
					}
				}
			}

			if((AlertManager.current() != null) && (AlertManager.current().owner == this)) {
				return;
			}

			if(inviteMode) {
				busy = false;
				leftCommand = AlertManager.command(4);
				rightCommand = AlertManager.command(2);
			} else {
				setMainMenu(mainMenu);
				setMoreMenu(moreMenu);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void buildMainMenu() {
		Vector items;
		items = new Vector();

		items.addElement(new MenuItem("Send Message"));
		items.addElement(new MenuItem("Send Buzz"));
		items.addElement(new MenuItem("Send to Others"));
		items.addElement(new MenuItem("Start Conference"));
		items.addElement(new MenuItem("Change Status"));
		items.addElement(new MenuItem("View Profile"));

		Vector items2;
		items2 = new Vector();
		items2.addElement(new MenuItem("Add Contact"));
		items2.addElement(new MenuItem("Remove Contact"));

		Menu subMenu = new Menu("Organize", items2, normalFont, selectedFont, this, true, host);
		items.addElement(new MenuItem("Organize", subMenu));
		items.addElement(new MenuItem("Minimize"));

		mainMenu = new Menu("Menu", items, this);
		setMainMenu(mainMenu);
	}

	/**填充 more menu*/
	private void buildMoreMenu() {
		Vector items = new Vector();

		int ct;
		if((ct = Yamee.chatCount()) > 0) {
			Vector wsp;
			wsp = new Vector();

			for(int i=0; i<ct; i++) {
				wsp.addElement(new MenuItem(Yamee.chats[i].title));
			}

			Menu subMenu = new Menu("Chat View", wsp, normalFont, selectedFont, this, true, Yamee.canvas());
			items.addElement(new MenuItem("Chat View", subMenu));
		}

		if (showOffline) {
			items.addElement(new MenuItem("Hide Offline"));
		} else {
			items.addElement(new MenuItem("Show Offline"));
		}

		if(showMarks) {
			items.addElement(new MenuItem("Hide Mark"));
		} else {
			items.addElement(new MenuItem("Show Mark"));
		}
		items.addElement(new MenuItem("Settings"));
		items.addElement(new MenuItem("About"));
		items.addElement(new MenuItem("Help"));
		items.addElement(new MenuItem("Logout"));
		items.addElement(new MenuItem("Exit"));

		moreMenu = new Menu("More", items, this);
		setMoreMenu(moreMenu);
	}

	private final void clearContacts() {
		entries.removeAllElements();
		entries.setSize(0);
		clearList();
	}

	/**
	 * 此method用在table reload時，顯示contact / contactgroup
	 */
	public final synchronized void reload() {
		theme = Theme.contactList;

		try {
			clearContacts();

			if(inviteMode) {
				int width = host.getWidth() - 2 - Layout.width();

				setCursor(width, 5);
				addItem(new LabelItem("Conf Title : "));

				if(titleInput == null) {
					String str = "Conf Title : ";

					titleInput = new InputItem(1, width, str.substring(0, str.length()-1), host, Yamee.textInput());
					titleInput.setListener(false, this);
					titleInput.setInputMode(0, false);
					titleInput.setText("Join My Conference");
				}
				addItem(titleInput);

				setCursor(width, 5);
			}

			if(Yamee.session != null && Yamee.session.connection != null) {
				try {
					ContactGroup[] cl = Yamee.session.connection.groups();
					int groupCt = cl != null ? cl.length : 0;
					for(int i=0; i<groupCt; i++) {
						entries.addElement(cl[i]);
						ListItem item = null;
						String groupName = cl[i].name;
						boolean showField = cl[i].expanded;

						CheckItem acl;

						if(showField) {
							acl = new CheckItem(groupName, Resources.icon(3));
						} else {
							acl = new CheckItem(groupName, Resources.icon(2));
						}

						item = acl;
						addItem(item);

						if(groupName.equals(selectedName)) {
							savedFocus = entries.size()-1+(inviteMode ? 4: 0);
						}

						Vector onlineList;
						onlineList = cl[i].contacts();
						int showCt = 0;
						int ct = onlineList.size();

						for(int j=0; j<ct; j++) {
							Contact c = null;
							c = (Contact)onlineList.elementAt(j);
							long status = c.status;

							if(resetMarks) {
								c.marked = false;
							}
							boolean working = c.working;

							//online contacts
							if(StatusUtils.isOnline(status)) {
								if(showField) {
									if(c.idle) {
										acl = new CheckItem(c.id, Resources.icon(6), inviteMode ? true : showMarks);
									} else if(status == 2 ||
											status == 9 ||
											status == 1 ||
											status == 7 ||
											status == 8 ||
											status == 6 ||
											status == 4 ||
											status == 3 || 
											status == 5) {
										acl = new CheckItem(c.id, Resources.icon(6), inviteMode ? true : showMarks);
									} else if(status == 999) {
										acl = new CheckItem(c.id, Resources.icon(7), inviteMode ? true : showMarks);
									} else {
										acl = new CheckItem(c.id, Resources.icon(5), inviteMode ? true : showMarks);
									}

									if(!inviteMode && !showMarks) {
										c.marked = false;
									} else {
										acl.checked = c.marked;
									}

									if(working) {
										acl.setBadge(IconSet.workingIcon());
									}
									addItem(acl);

									entries.addElement(c);
									if(selectedName.equals(c.id)) {
										savedFocus = entries.size() - 1 + (inviteMode ? 4: 0);
									}
								}

								showCt++;
							} else if(showOffline && showField) {
								// if not online
								acl = new CheckItem(c.id,  Resources.icon(4), inviteMode ? true : showMarks);

								if(!inviteMode && !showMarks) {
									c.marked = false;
								} else {
									acl.checked = c.marked;
								}

								if(working) {
									acl.setBadge(IconSet.workingIcon());
								}
								addItem(acl);

								entries.addElement(c);
								if(selectedName.equals(c.id)) {
									savedFocus = entries.size() - 1 + (inviteMode ? 4: 0);
								}
							}
						}

						item.setLabel(groupName + " ("+showCt+"/"+ct+")");
					}

					if(savedFocus >= listItems.size()) {
						savedFocus = listItems.size() - 1; //exceed the ending boundary
					}
					setFocusIndex(savedFocus);
				} catch(Exception ex2) {
					ex2.printStackTrace();
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		resetMarks = false;

		checkPending();
		System.gc();
	}

	/**
	 * @param menu Menu
	 * @param menuItem MenuItem
	 */
	public final void onMenuItem(Menu menu, MenuItem menuItem) {
		if(menuItem.label.equals("Send Buzz")) {
			if(entries.size() > 0) {
				sendBuzz();

				return;	
			}
		} else if(menuItem.label.equals("Send Message")) {
			if(entries.size() > 0) {
				sendMessage();

				return;
			}
		} else if(menuItem.label.equals("Send to Others")) {
			sendToOthers();

			return;
		} else if(menuItem.label.equals("Start Conference")) {
			if(entries.size() > 0) {
				setInviteMode(true);
				return;
			}
		} else if(menuItem.label.equals("View Profile")) {
			if(entries.size() > 0) {
				showProfile();
				return;
			}
		} else if(menuItem.label.equals("Add Contact")) {
			AddContactScreen acScreen = (AddContactScreen)host.getScreen(4);
			acScreen.setRequest((ContactRequest)null);
			host.showScreen(4);

			return;
		} else if(menuItem.label.equals("Remove Contact")) {
			if(entries.size() > 0) {
				Object o = entries.elementAt(focusIndex);
				if(o instanceof Contact) {
					String oldid = ((Contact)o).id;
					String msg = oldid + " will be remove!\nAre you sure?";
					ConfirmDialog confirm = new ConfirmDialog(this, msg, AlertManager.command(8), AlertManager.command(2), this);
					host.showDialog(confirm);

					return;
				}
			}
		} else if(menuItem.label.equals("Move to Group")) { // not supported
		} else if(menu.caption.equals("Chat View")) {
			//Chat View config
			if(Yamee.chats != null) {
				Yamee.showChat(menu.focusIndex);
			}
		} else {
			//More Menu config

			if(menuItem.label.equals("Minimize")) {
				Yamee.minimize();
				return;
			} else if(menuItem.label.equals("Hide Offline")) {
				showOffline = false;
				reload();
				refreshHint();

				return;
			} else if(menuItem.label.equals("Show Mark")) {
				showMarks = true;
				reload();

				return;
			} else if(menuItem.label.equals("Hide Mark")) {
				showMarks = false;
				reload();

				return;
			} else if(menuItem.label.equals("Show Offline")) {
				showOffline = true;
				reload();
				refreshHint();

				return;
			} else if(menuItem.label.equals("Change Status")) {
				StatusScreen statusScreen = (StatusScreen)host.getScreen(6);
				statusScreen.prepare();
				host.showScreen(6);

				return;
			} else if(menuItem.label.equals("About")) {
				host.showScreen(5);

				return;
			} else if(menuItem.label.equals("Help")) {
				host.showScreen(8);

				return;
			} else if(menuItem.label.equals("Settings")) {
				SettingsScreen settingsScreen = (SettingsScreen)host.getScreen(2);
				settingsScreen.prepare(1);
				host.showScreen(2);

				return;
			} else if(menuItem.label.equals("Logout")) {
				if(Yamee.session!=null && Yamee.session.connection != null) {
					disconnect();
				}

				Yamee.logout();
				clearContacts(); 

				LoginScreen lScreen = (LoginScreen)host.getScreen(0);
				lScreen.reset();

				host.showScreen(0);
				return;
			} else if(menuItem.label.equals("Exit")) {
				host.showScreen(0);

				if(Yamee.session!=null && Yamee.session.connection != null) {
					try {
						Yamee.session.connection.logout();
						Thread.sleep(250);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				Yamee.app().quit();
			}
		}
	}

	/**
	 * @param command Command
	 * @param displayable Displayable
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if(command != List.SELECT_COMMAND) {
			String label = command.getLabel();

			if("Back".equals(label) || "Cancel".equals(label) || "No".equals(label)) {
				if(isInputActive()) {
					clearInput();
					((Canvas)host).repaint();
				} else if(AlertManager.current() != null) {
					host.dismissDialog(false);
				}

				if(inviteMode) {
					this.setInviteMode(false);
				}
				host.setHint("", "");
			} else if("OK".equals(label)) {
				if(inviteMode) {
					if(AlertManager.current() != null) {
						host.dismissDialog(false);
					}
					startConference();
				}
			} else if("Remove".equals(label)) {
				if(Yamee.session!=null && Yamee.session.connection != null) {
					removeContact();
				}
				if(AlertManager.current() != null) {
					host.dismissDialog(false);
				}
			} else if("Accept".equals(label)) {
				ContactRequest acceptRequest = null;
				Invitation inv = null;

				synchronized(pendingRequests) {
					if(pendingRequests.size() > 0) {
						if(pendingRequests.firstElement() instanceof Invitation) {
							inv = (Invitation)pendingRequests.firstElement();
						} else if(pendingRequests.firstElement() instanceof ContactRequest) {
							acceptRequest = (ContactRequest)pendingRequests.firstElement();
						}
					}
				}

				if(inv != null) {
					if(AlertManager.current() != null) {
						host.dismissDialog(false);
					}

					try {
						Yamee.session.connection.acceptConference(inv.conference);
					} catch(IllegalStateException ex) {
						ex.printStackTrace();
					} catch(ProtocolException ex) {
						ex.printStackTrace();
					} catch(IOException ex) {
						ex.printStackTrace();
					}

					String nn = inv.sender();

					String msg = nn+" has join the conference";
					String wsp = "Conf:"+inv.conference.name;
					Yamee.openConference(wsp, "", "", msg, inv.conference, false, false);

					host.showScreen(3);
					pendingRequests.removeElement(inv);
				} else if(acceptRequest != null) {
					if(AlertManager.current() != null) {
						host.dismissDialog(false);
					}

					boolean ok = false;
					String group = null;

					if(Yamee.session.connection != null) {
						ContactGroup[] cl = null;
						if((cl = Yamee.session.connection.groups()) != null) {
							for(int i=0; i<(cl!=null ? cl.length : 0); i++) {
								if(cl[i].indexOf(acceptRequest.userId()) >= 0) {
									group = cl[i].name;
									ok = true;
									break;
								}
							}
						}
					}

					if(ok && group != null) {
						try {
							Yamee.session.connection.acceptContact(acceptRequest.userId(), group);
						} catch(Exception ex) {
							ex.printStackTrace();
						}
					} else {
						AddContactScreen acScreen = (AddContactScreen)host.getScreen(4);
						acScreen.setRequest(acceptRequest);
						host.showScreen(4);
					}

					pendingRequests.removeElement(acceptRequest);
				}
			} else if("Reject".equals(label)) {
				if(AlertManager.current() != null) {
					host.dismissDialog(false);
				}

				ContactRequest rejectRequest = null;
				Invitation inv = null;

				synchronized(pendingRequests) {
					if(pendingRequests.size() > 0) {
						if(pendingRequests.firstElement() instanceof Invitation) {
							inv = (Invitation)pendingRequests.firstElement();
						} else if(pendingRequests.firstElement() instanceof ContactRequest) {
							rejectRequest = (ContactRequest)pendingRequests.firstElement();
						}
					}
				}

				if(inv != null) {
					try {
						Yamee.session.connection.declineConference(inv.conference, "");
					} catch(IllegalStateException ex) {
						ex.printStackTrace();
					} catch(ProtocolException ex) {
						ex.printStackTrace();
					} catch(IOException ex) {
						ex.printStackTrace();
					}

					pendingRequests.removeElement(inv);
				} else if(rejectRequest != null) {
					try {
						Yamee.session.connection.rejectContact(rejectRequest, "");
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
			ItemListScreen ms = moreMenu;
			ItemListScreen ts = mainMenu;

			int gameAction = KeyMap.gameAction(host, keyCode);

			if((ms.closing) || (ts.closing) || 
					(AlertManager.current() != null && AlertManager.current().owner == this)) {
				super.keyPressed(keyCode);

				if(consumed) {
					return;
				}
				if(KeyMap.isSelect((Canvas)host, keyCode)) {
					commandListener.commandAction(List.SELECT_COMMAND, host);
					consumed = true;
				}
				return;
			}

			if(keyCode == KeyMap.moreKey && !ms.closing && !inviteMode) {
				buildMoreMenu();
			}

			if(keyCode == Canvas.KEY_NUM0) {
				ListItem item = currentItem();

				if(item != null && item instanceof InputItem) {
					consumed = item.handleKey(keyCode, gameAction);
				} else {
					toggleOffline();
					consumed = true;
				}
			} else if(keyCode == Canvas.KEY_POUND && !inviteMode) {
				if(!inviteMode) {
					toggleMark();
					consumed = true;
				}
			} else if(keyCode == Canvas.KEY_STAR && !inviteMode) {
				if(!inviteMode) {
					Yamee.showChatView(false);
					consumed = true;
				}
			} else if(gameAction == Canvas.UP) {
				moveFocus(1);
				refreshHint();

				savedFocus = focusIndex;
				consumed = true;

			} else if(gameAction == Canvas.DOWN) {
				moveFocus(6);
				refreshHint();

				savedFocus = focusIndex;
				consumed = true;
			} else if(gameAction == Canvas.LEFT && !(currentItem() instanceof InputItem)) {
				setGroupExpanded(false);
				consumed = true;
			} else if(gameAction == Canvas.RIGHT && !(currentItem() instanceof InputItem)) {
				setGroupExpanded(true);
				consumed = true;
			} else if(gameAction == Canvas.FIRE) {
				if(entries.size() > 0) {
					// skip the conference title rows in invite mode
					int offset = (inviteMode ? 4: 0);
					int i_offset = this.focusIndex-offset;

					if(i_offset >= 0) {
						Object o = entries.elementAt(i_offset);
						ListItem item = this.currentItem();

						if(o instanceof ContactGroup && (item instanceof CheckItem)) {
							setGroupExpanded(!((ContactGroup)o).expanded);
							consumed = true;
						} else if(o instanceof Contact && (item instanceof CheckItem) && !showMarks && !inviteMode) {
							Yamee.openChat(((Contact)o).id,
									Yamee.session.connection != null ? Yamee.session.connection.userId: "", "", false);
							consumed = true;
						} else {
							super.keyPressed(keyCode);

							if(consumed) {
								if(item instanceof CheckItem && o instanceof Contact) {
									if((showMarks || inviteMode) && Yamee.session.connection != null) {
										Yamee.session.connection.findContact(((Contact)o).id).marked = ((CheckItem)item).checked;
									}
								}

								return;
							} else if(!consumed && KeyMap.isSelect((Canvas)host, keyCode)) {
								commandListener.commandAction(List.SELECT_COMMAND, host);
								consumed = true;
							}
						}
					} else {
						super.keyPressed(keyCode);
					}
				}
			} else {
				super.keyPressed(keyCode);

				if(!consumed && KeyMap.isSelect((Canvas)host, keyCode)) {
					commandListener.commandAction(List.SELECT_COMMAND, host);
					consumed = true;
				}
			}
		} catch(java.lang.OutOfMemoryError m) {
			Resources.recover();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public final void restoreHint() {
		if(inviteMode) {
			host.setHint("Select contacts to invite for conference", "");
			return;
		}
		refreshHint();
	}

	/**
	 * 送出buzz
	 */
	private void sendBuzz() {
		if(!(entries.size() > 0 && !inviteMode)) {
			return;
		}

		//get the target model
		Object o = entries.elementAt(focusIndex);

		//all group or individual depends on the (model) get the id
		String[] idLIst = null;
		int i;

		if(showMarks) {
			Vector ids = new Vector();
			i = listItems.size();

			for(int j=0; j<i; j++) {
				ListItem item = itemAt(j);

				if(item != null && (item instanceof CheckItem)) {
					ListItem i2 = item;
					if(((CheckItem)i2).checked) {
						ids.addElement(i2.label);
					}
				}
			}

			if(ids.size() > 0) {
				idLIst = new String[ids.size()];
				ids.copyInto(idLIst);
			}
		} else if(o instanceof Contact) {
			idLIst = new String[1];
			idLIst[0] = ((Contact)o).id;
		} else if(o instanceof ContactGroup) {
			Vector model = ((ContactGroup)o).contacts();
			i = model.size();
			idLIst = new String[i];

			for(int j=0; j<i; j++){
				idLIst[j] = ((Contact)model.elementAt(j)).id;
			}
		}

		if(idLIst != null && idLIst.length > 0) {
			//send buzz to the destination buddy
			for(i=0; i<idLIst.length; i++) {
				try {
					//add message only once for sending multiple buzz
					if(idLIst.length == 1) {
						Yamee.addBuzz(idLIst[i], Yamee.session.connection.userId, false);
					}
					Yamee.session.connection.sendBuzz(idLIst[i]);
				} catch(IllegalStateException ex) {
					ex.printStackTrace();
				} catch(IOException ex) {
					ex.printStackTrace();
				}
			}

			//after sending the buzz, automatically cut off the 'send-by' highlighter
			if(showMarks) {
				showMarks = false;
				reload();
			}
		}
	}

	private static void sendToOthers() {
		RecipientDialog dialog = new RecipientDialog("Enter Yahoo ID", 3);
		dialog.show();
	}

	private void sendMessage() {
		if(!(entries.size() > 0 && !inviteMode)) {
			return;
		}

		String msg = "";

		//get the target model
		Object o = entries.elementAt(focusIndex);

		//all group or individual depends on the (model) get the id
		String[] idLIst = null;
		int i = 0;

		if(showMarks) {
			Vector ids = new Vector();
			i = listItems.size();

			for(int j=0; j<i; j++) {
				ListItem item = itemAt(j);

				if(item != null && (item instanceof CheckItem)) {
					ListItem i2 = item;
					if(((CheckItem)i2).checked) {
						if(ids.size() > 0) {
							msg += ", ";
						}
						msg += i2.label;
						ids.addElement(i2.label);
					}
				}
			}

			if(ids.size() > 0) {
				idLIst = new String[ids.size()];
				ids.copyInto(idLIst);
			}
		} else if(o instanceof Contact) {
			idLIst = new String[1];
			idLIst[0] = ((Contact)o).id;
			msg = idLIst[0];
		} else if(o instanceof ContactGroup) {
			Vector model = ((ContactGroup)o).contacts();
			msg = "group " + ((ContactGroup)o).name;
			i = model.size();
			idLIst = new String[i];

			for(int j=0; j<i; j++) {
				idLIst[j] = ((Contact)model.elementAt(j)).id;
			}
		}

		if(idLIst != null && idLIst.length > 0) {
			RecipientDialog dialog = new RecipientDialog("Send to "+msg, msg, idLIst);
			dialog.show();

			if(showMarks) {
				showMarks = false;
				reload();
			}
		}
	}

	private void showProfile() {
		if(entries.size() <= 0) {
			return;
		}

		String caption = "";
		StringBuffer msg = new StringBuffer();

		Object o = entries.elementAt(focusIndex);
		String status;

		if(o instanceof Contact) {
			Contact contact = (Contact)o;
			caption = "ID : " + contact.id;

			if(Resources.isEmpty(status = contact.customMessage)) {
				status = StatusUtils.statusText(contact.status);
			}
			//如果不能取得customer message，就顯示status
			msg.append("Status : " + status);

		} else if(o instanceof ContactGroup) {
			ContactGroup group = (ContactGroup)o;

			caption = "GroupName : "+group.name;
		}

		ConfirmDialog profile = new ConfirmDialog(this, caption+"\n"+msg.toString(), null, AlertManager.command(1), this);
		host.showDialog(profile);
	}

	/**
	 * 刪除所挑選的contact
	 */
	private void removeContact() {
		if(entries.size() <= 0) {
			return;
		}
		Object o = entries.elementAt(focusIndex);
		Vector model;

		//所挑選的是contact
		if(o instanceof Contact) {
			String oldid = ((Contact)o).id;

			for(int j=focusIndex; j>=0; j--) {
				o = entries.elementAt(j);

				if(o instanceof ContactGroup) {
					String oldgroup = ((ContactGroup)o).name;

					try {
						Yamee.session.connection.removeContact(oldid, oldgroup);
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
			int lmt = model.size();

			for(int j=0; j<lmt; j++) {
				try {
					String oldid = ((Contact)model.elementAt(j)).id;
					Yamee.session.connection.removeContact(oldid, oldgroup);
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
		int lmt = listItems.size();

		if(lmt <= 0) {
			return;
		}

		String inviteMessage = "Join My Conference";

		Vector model = new Vector();
		ListItem item;

		for(int j=0; j<lmt; j++){
			item = itemAt(j);

			if(item != null && item instanceof InputItem) {
				InputItem inputItem = (InputItem)item;

				inviteMessage = inputItem.getText();
			} else if(item != null && item instanceof CheckItem) {
				ListItem i2 = item;
				if(((CheckItem)i2).checked) {
					model.addElement(i2.label);
				}
			}
		}

		if(Yamee.session==null || Yamee.session.connection == null) {
			return;
		}

		if(model.size() > 0) {
			String[] idLIst = new String[model.size()];
			model.copyInto(idLIst);

			try {
				Yamee.session.connection.inviteConference(idLIst, inviteMessage);
			} catch(IllegalStateException e) {
				e.printStackTrace();
			} catch(ConferenceException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			}

			setInviteMode(false);
		}
	}

	/**
	 * Used to control (Collapse/expand)
	 */
	private void setGroupExpanded(boolean expanded) {
		if(entries.size() <= 0) {
			return;
		}

		if(focusIndex >= 0) {
			// skip the conference title rows in invite mode
			int offset = 0;
			offset = (inviteMode ? 4: offset);

			int i_offset = focusIndex;

			if(inviteMode) {
				i_offset = focusIndex - offset;
			}

			if(i_offset < 0) {
				return;
			}
			Object o = entries.elementAt(i_offset);

			if(o instanceof Contact) {
				for(int j=i_offset; j>=0; j--) {
					o = entries.elementAt(j);

					if(o instanceof ContactGroup) {
						ContactGroup cg = (ContactGroup)o;
						selectedName = cg.name;

						if(cg.expanded != expanded) {
							cg.expanded = expanded;
							savedFocus = j+offset; //record the focus index by adding offset
							reload();
						}
						break;
					}
				}
			} else if(o instanceof ContactGroup) {
				// need to compute the focusindex by adding back the offset
				savedFocus = i_offset+offset;

				ContactGroup cg = (ContactGroup)o;
				selectedName = cg.name;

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
			if(focusIndex < 0) {
				host.setHint("", "");
				return;
			}

			if(!(entries.size() > 0 && !inviteMode)) {
				return;
			}

			Object o = entries.elementAt(focusIndex);
			String statusString;

			if(o instanceof Contact) {
				Contact contact = (Contact)o;
				if(Resources.isEmpty((statusString = contact.customMessage))) {
					statusString = StatusUtils.statusText(contact.status);
				}

				selectedName = contact.id;
				host.setHint(selectedName+" :", statusString);
			} else {
				selectedName = ((ContactGroup)o).name;
				host.setHint("Group :", selectedName);
			}
		} catch(Exception exx) {
			exx.printStackTrace();
		}
	}

	/**
	 * Toggle offline contacts
	 */
	private void toggleOffline() {
		showOffline = !showOffline;
		reload();
		refreshHint();
	}



	/**
	 * 顯示選取框
	 */
	private void toggleMark() {
		resetMarks = true;
		showMarks = !showMarks;
		reload();
	}

	/**
	 * Logs out on a background thread.
	 */
	private void disconnect() {
		Thread logoutThread = new Thread() {
			public final void run() {
				try {
					Yamee.session.connection.logout();
					Yamee.session.connection.close();

					try {
						Thread.sleep(100);
					} catch(InterruptedException ie) {
					}

					Yamee.session.connection.shutdown();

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

		logoutThread.start();
	}
}
