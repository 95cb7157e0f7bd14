package unnamed;

import java.util.Vector;

/**
 * A conference: its room name, who opened it, and the ids of its members.
 */
public final class Buddy {

	public String name;
	public String host;
	public Vector members;

	public Buddy(String name, String host) {
		this.name = name;
		this.host = host;
		this.members = new Vector();
	}

	/**
	 * An id already present is not added twice.
	 */
	public final void addMember(String id) {
		if (!members.contains(id)) {
			members.addElement(id);
		}
	}

	public final void removeMember(String id) {
		members.removeElement(id);
	}

	public final String toString() {
		return "name=" + name + " host=" + host + " members=" + members;
	}

}
