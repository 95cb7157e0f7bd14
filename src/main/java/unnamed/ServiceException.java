/*
 * Event carrying an error message and the id of the service it came from; toString shows the id in
 * hex, so 76 prints as service=0x4c.
 */
package unnamed;

public final class ServiceException extends YmsgEvent {
  public int serviceId;

  public ServiceException(Object source, String message, int serviceId) {
    super(source);
    this.text = message;
    this.serviceId = serviceId;
  }

  public final String toString() {
    return new StringBuffer().append("Error: message=\"").append(String.valueOf(text)).append("\" service=0x").append(Integer.toHexString(serviceId)).toString();
  }
}
