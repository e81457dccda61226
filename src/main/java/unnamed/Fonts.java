package unnamed;

import android.graphics.Typeface;

/**
 * Typefaces of the screens' texts: titles and secondary texts.
 */
public class Fonts {
    public static Typeface primaryTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public static Typeface secondaryTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
}
