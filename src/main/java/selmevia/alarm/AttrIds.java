package selmevia.alarm;

/** Attribute resource ids. */
public final class AttrIds {
  /**
   * The ten attributes of SwipeButtonView_custom (values/attrs.xml), in the order the view reads
   * them. Taken from the R the build makes: numeric ids that name the app's own resources cannot
   * keep their values once aapt numbers them.
   */
  public static final int[] attrIds = R.styleable.SwipeButtonView_custom;
}
