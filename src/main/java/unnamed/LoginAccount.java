/*
 * Holds one account id with primary and login flags; activated is set true on creation and is only
 * read by toString.
 */
package unnamed;

public final class LoginAccount {
    public boolean loginID;
    public boolean primaryID;
    public String id;
    private boolean activated;

    public LoginAccount(String id) {
        this.id = id;
        activated = true;
    }

    public final String toString() {
        return "id=" + id
                + " primaryID=" + primaryID
                + " loginID=" + loginID
                + " activated=" + activated;
    }
}
