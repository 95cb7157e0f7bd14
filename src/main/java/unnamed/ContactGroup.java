package unnamed;

import java.util.Vector;

/**
 * A group of the contact list, holding its Contact objects; expanded says whether the list shows
 * them.
 */
public final class ContactGroup {

	public String name;
	public boolean expanded;
	private Vector contacts;

	public ContactGroup(String name) {
		this.name = name;
		this.expanded = true;
		this.contacts = new Vector();
	}

	public final Vector contacts() {
		return contacts;
	}

	public final void addContact(Contact contact) {
		contacts.addElement(contact);
	}

	public final void removeContact(Contact contact) {
		contacts.removeElement(contact);
	}

	/**
	 * Returns the index of the contact named id, or -1 when the group does not hold it.
	 */
	public final int indexOf(String id) {
		for (int i = 0; i < contacts.size(); i++) {
			if (((Contact) contacts.elementAt(i)).name.equals(id)) {
				return i;
			}
		}
		return -1;
	}

	public final String toString() {
		return "name=" + name + " expanded=" + expanded + " contacts=" + contacts.size();
	}

}
