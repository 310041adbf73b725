/*
 * A mutable bit set held in one int, where flags are combined with OR and cleared with AND-NOT.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

public class FlagSet {
  private int flags = 0;

  public final static int FLAG_1 = 1 << 0;
  public final static int FLAG_2 = 1 << 1;
  public final static int FLAG_4 = 1 << 2;
  public final static int FLAG_8 = 1 << 3;
  public final static int FLAG_16 = 1 << 4;

  public final static int FLAG_ALL = 0xFFFFFFFF;
  public final static int FLAG_NOT_1 = 0xFFFFFFFe;
  public final static int FLAG_MASK_5BITS = 0x1F;
  public final static int FLAG_TWO_BITS = 0x3;

  public void addFlag(int flag) {
    flags |= flag;
  }

  public void clear() {
    flags = 0;
  }

  public int getFlags() {
    return flags;
  }

  public boolean hasFlag(int flag) {
    // True only when every bit of flag is set; a zero or negative flag, such as FLAG_ALL or
    // FLAG_NOT_1, always returns false.
    return flag > 0 && (flags & flag) == flag;
  }

  public void removeFlag(int flag) {
    flags &= (~flag);
  }
}
