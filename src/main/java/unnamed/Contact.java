/*
 * Holds one roster entry: a name, a numeric status, an optional status text and busy flag, plus
 * active, pending and marked flags and a counter. The constructors and setters all go through
 * init, which fills the core fields and clears status text and busy whenever the status is not 99.
 */
package unnamed;

public final class Contact {
  public String name;
  public long status;
  public String statusText;
  public boolean busy;
  private int count;
  public boolean isActive;
  public boolean isPending;
  public boolean marked;

  private Contact(String name, long status, boolean active, boolean pending) {
    this.count = 0;
    this.isActive = false;
    this.isPending = false;
    this.init(name, status, active, pending);
  }

  public Contact(String name) {
    this(name, ChatConnection.OFFLINE, false, false);
  }

  /**
   * Busy is true only when the flag string starts with '1'.
   */
  public final void setStatus(String text, String busyFlag) {
    this.statusText = text;
    this.busy = busyFlag.charAt(0) == '1';
  }

  public final void addCount(int delta) {
    this.count += delta;
  }

  /**
   * Flags form a bitmask, value 2 meaning active and 1 meaning pending, e.g. "3" sets both; a null
   * flag string means neither.
   */
  public final void setFromRecord(String name, String statusStr, String flagStr) {
    int i = 0;
    int flags = flagStr == null ? 0 : Integer.parseInt(flagStr);
    long status = Long.parseLong(statusStr);
    this.init(name, status, (flags & 2) > 0, (flags & 1) > 0);
  }

  /**
   * Each flag is true only when its string is present and starts with '1'.
   */
  public final void setFromFields(String name, String statusStr, String activeFlag, String pendingFlag) {
    this.init(name, Long.parseLong(statusStr), activeFlag != null && activeFlag.charAt(0) == '1', pendingFlag != null && pendingFlag.charAt(0) == '1');
  }

  private void init(String name, long status, boolean active, boolean pending) {
    this.name = name;
    this.status = status;
    this.isActive = active;
    this.isPending = pending;
    if (this.status != 99L) {
      this.statusText = null;
      this.busy = false;
    }

  }
}
