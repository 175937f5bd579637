/*
 * Static color helpers that return ARGB ints, along with a drawable getter and a cache of
 * alpha-adjusted colors keyed by the source color.
 */
package selmevia.alarm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import java.util.Hashtable;

public class ColorUtils
{
    /**
     * Holds one alpha variant for each source color; a request with a different alpha replaces the
     * entry.
     */
    static private Hashtable<Integer, Integer> cachedColors = new Hashtable<Integer, Integer>();

    public static Drawable getTodayDrawable(final Context context)
    {
        Resources res = context.getResources();
        Drawable calImg = res.getDrawable(R.drawable.calendar_box_today_rect_mini);
        // A transparent color with SRC_ATOP leaves the drawable's pixels as they are while
        // replacing any earlier color filter.
        calImg.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        return calImg;
    }

    public static int getDarkRed()
    {
        return Color.parseColor("#B71C1C");
    }

    public static int getTranslucentRed()
    {
        // Alpha 80 of 255 is about 31 percent opacity.
        return setAlpha(Color.RED, 80);
    }

    public static int getLightGreen()
    {
        return Color.parseColor("#a2f78d");
    }

    /** 0-255 */
    public static int setAlpha(int color, int alpha)
    {
        // Alpha is expected to be 0 to 255; the color's own alpha is discarded.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getLightGray()
    {
        return Color.LTGRAY;
    }

    public static int getGray()
    {
        return Color.GRAY;
    }

    public static int getBlack()
    {
        return Color.BLACK;
    }

    public static int getBlue()
    {
        return Color.BLUE;
    }

    public static int getRed()
    {
        return Color.RED;
    }

    public static int getDefaultBlue()
    {
        return Color.BLUE;
    }

    public static int getAccentColor()
    {
        try
        {
            int a = 255;
            // The Japanese locale flag selects a different accent; otherwise the result is 255,
            // 82, 167, 82, which is also the fallback if anything throws.
            int r = AppPrefs.jaLocale ? 11 : 82;
            int g = AppPrefs.jaLocale ? 65 : 167;
            int b = AppPrefs.jaLocale ? 191 : 82;
            return Color.argb(a, r, g, b);
        }
        catch (Exception e)
        {
            return Color.argb(255, 82,167,82);
        }
    }

    // Cached by the source color; a call with another alpha computes and caches anew
    public static int getCachedColor(int oldColor, int newAlpha)
    {
        // For example, (RED, 80) followed by (RED, 80) hits the cache; (RED, 120) after that
        // recomputes the color and overwrites the entry.
        if (cachedColors.containsKey(oldColor) && Color.alpha(cachedColors.get(oldColor)) == newAlpha)
        {
            return cachedColors.get(oldColor);
        }
        else
        {
            // The shifts pull out the red, green and blue bytes and drop the old alpha byte.
            int r = (oldColor >> 16) & 0xff;
            int g = (oldColor >> 8) & 0xff;
            int b = (oldColor >> 0) & 0xff;
            int color = Color.argb(newAlpha, r, g, b);
            cachedColors.put(oldColor, color);
            return color;
        }
    }
}
