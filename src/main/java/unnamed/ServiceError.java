/*
 * An error that carries a message and the service number it concerns, printed with the service in
 * hexadecimal.
 */
package unnamed;

public final class ServiceError extends YmsgEvent {
    public int service;

    public ServiceError(Object source, String message, int service) {
        super(source);
        this.text = message;
        this.service = service;
    }

    public final String toString() {
        return "Error: message=\"" + this.text + "\" service=0x" + Integer.toHexString(this.service);
    }
}
