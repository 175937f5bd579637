package selmevia.alarm;

/** Attribute resource ids. */
public final class AttrIds {
  /**
   * Ten consecutive ids, each one higher than the previous. Keep this order.
   */
  public static final int[] attrIds = {
      2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124,
      2130969125, 2130969126, 2130969127
  };
}
