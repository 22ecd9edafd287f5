/*
 * Base for the JSON-backed models: it keeps the parsed JSONObject and exposes typed field reads
 * through PropertyTrackerUtils, writes that go straight into the same object, and the image URL
 * pattern shared by subclasses.
 */
package au.com.alleno.propertytracker.models;

import au.com.alleno.propertytracker.PropertyTrackerConfig;
import au.com.alleno.propertytracker.PropertyTrackerUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class PTModel implements Serializable
{
    /**
     * Transient, so Java serialization leaves this null in a deserialized copy and every getter
     * then reads from a null object.
     */
    protected transient JSONObject object;

    public PTModel()
    {
        // do nothing
    }

    public PTModel(JSONObject original)
    {
        this.object = original;
    }

    public String get(String data)
    {
        return PropertyTrackerUtils.getString(object, data);
    }

    public int getInt(String data)
    {
        return PropertyTrackerUtils.getInt(object, data);
    }

    public String getStringOrNull(String data)
    {
        // The cast throws ClassCastException if the field holds a non-String value such as a
        // number.
        return (String)  PropertyTrackerUtils.getValueOrNull(object, data);
    }

    public Double getDouble(String data)
    {
        return PropertyTrackerUtils.getDouble(object, data);
    }

    public Date getDate(String data)
    {
        return PropertyTrackerUtils.getDate(object, data);
    }

    public Date getDate(String data, String format)
    {
        return PropertyTrackerUtils.getDate(object, data, format);
    }

    /**
     * Returns the live object, so changes made by the caller show up in this model.
     */
    public JSONObject getObject()
    {
        return object;
    }

    public void put(String field, Object data)
    {
        try {
            // JSONObject.put throws JSONException for a null key or a non-finite number; here that
            // is only logged and the field stays unchanged.
            object.put(field, data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getImageUrl(String SessionId, String ImageEID)
    {
        // For example SessionId "abc" and ImageEID "42" give API_URL + "/abc" + IMAGE_STREAM_PATH
        // + "?documentEID=42".
        return PropertyTrackerConfig.API_URL + "/" + SessionId + PropertyTrackerConfig.IMAGE_STREAM_PATH + "?documentEID=" + ImageEID;

    }

    @Override
    public String toString()
    {
        return "PTModel{" +
                "object=" + object +
                '}';
    }
}
