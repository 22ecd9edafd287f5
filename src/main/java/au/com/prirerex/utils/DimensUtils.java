package au.com.prirerex.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimensUtils {

    public static int convertToPx(Resources resources, int value) {
        // value is a dimension resource id, not a dp amount. Its resolved size is multiplied by
        // the display density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resources.getDimension(value), resources.getDisplayMetrics());
    }
}
