package unnamed;

/**
 * Contact event: a contact added to, or updated in, the contact list.
 */
public class Request extends BaseException {

	public Contact contact;

	public Request(Object source, Contact contact) {
		super(source);
		this.contact = contact;
	}

	public Contact getContact() {
		return contact;
	}

	public String toString() {
		return super.toString() + " contact:" + (contact == null ? null : contact.name);
	}

}
