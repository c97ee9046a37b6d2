package unnamed;

public final class ValueItem extends Buddy {
  private short value;

  /**
   * The extra arguments are ignored; the superclass always receives 0 and two nulls.
   */
  private ValueItem(String sensorName, String pubSubId, ContactService c, int flags, String t, String s) {
    super(sensorName, pubSubId, c, 0, null, null);
  }

  public ValueItem(String sensorName, String pubSubId, ContactService c) {
    this(sensorName, pubSubId, c, 0, null, null);
  }

  /**
   * The value is only stored here; nothing in this class reads it except getValue.
   */
  public final void setValue(short i) {
    this.value = i;
  }


  public final short getValue() {
    return value;
  }
}
