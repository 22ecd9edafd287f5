package au.com.prirerex.utils;

import android.content.res.Resources;

public class DimensUtils {

    public static int convertToPx(Resources resources, int value) {
        // value is a dimension resource id, not a dp amount. Its resolved size is already in pixels.
        return (int) resources.getDimension(value);
    }
}
