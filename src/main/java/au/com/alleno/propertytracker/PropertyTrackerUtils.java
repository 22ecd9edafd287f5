/*
 * Null-tolerant readers for org.json objects. getValueOrNull treats a null object, an absent key
 * and a JSON null as the same case, and the typed getters build on it to return "", 0 or null
 * instead of throwing. Values of the wrong type still throw ClassCastException from the casts.
 */
package au.com.alleno.propertytracker;

import au.com.prirerex.utils.DateUtils;

import java.util.Date;

import org.json.JSONObject;

public class PropertyTrackerUtils {


    /**
     * JSONObject.NULL equals null, so a key present with a JSON null value also gives null here.
     */
    public static Object getValueOrNull(JSONObject jsonObject, String name) {
        if (jsonObject == null) return null;
        if (!jsonObject.has(name)) return null;
        try {
            //noinspection EqualsBetweenInconvertibleTypes
            if (jsonObject.get(name).equals(null)) return null;
            return jsonObject.get(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Surrounding whitespace is trimmed; a number stored under the key throws ClassCastException
     * because it is not a String.
     */
    public static String getString(JSONObject jsonObject, String name) {
        Object value = getValueOrNull(jsonObject, name);
        if (value == null) return "";
        return ((String)value).trim();
    }

    /**
     * A missing or null value gives 0.
     */
    public static int getInt(JSONObject jsonObject, String name) {
        Object value = getValueOrNull(jsonObject, name);
        if (value == null) return 0;
        return ((Number) value).intValue();
    }

    public static Double getDouble(JSONObject jsonObject, String name) {
        Object value = getValueOrNull(jsonObject, name);
        if (value == null) return null;
        try {
            return (Double)value;
        } catch (Exception e) {
            // strings and whole numbers (Integer, Long) are parsed from their text
            return Double.parseDouble(value.toString());
        }
    }

    /**
     * For example, "2021-03-05" parses with the default pattern "yyyy-MM-dd".
     */
    public static Date getDate(JSONObject jsonObject, String name) {
        return getDate(jsonObject, name, "yyyy-MM-dd");
    }

    public static Date getDate(JSONObject jsonObject, String name, String dateFormat) {
        Object value = getValueOrNull(jsonObject, name);
        // An empty string is treated like a missing value, so it gives null rather than a parse
        // error.
        if (value == null || ((String)value).length() == 0) {
            return null;
        }

        Date date = new Date();
        try {
            date = DateUtils.getDate((String)value, dateFormat);
            if (value == null) {
                date = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

}
