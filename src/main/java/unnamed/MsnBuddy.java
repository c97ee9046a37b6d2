/*
 * Buddy subclass holding one short value beside the name, account name and ContactService passed
 * to Buddy, with status, icon and screen name left empty.
 */
package unnamed;

public final class MsnBuddy extends Buddy {
  private short value;

  private MsnBuddy(String name, String accountName, ContactService session, int status, String icon, String screenName) {
    super(name, accountName, session, 0, null, null);
  }

  public MsnBuddy(String name, String accountName, ContactService session) {
    this(name, accountName, session, 0, null, null);
  }

  public final void setValue(short i) {
    this.value = i;
  }


  public final short getValue() {
    return value;
  }
}
