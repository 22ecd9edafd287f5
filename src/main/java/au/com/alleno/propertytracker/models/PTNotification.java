/*
 * Wraps a push payload, whether given as JSON or as an Android Bundle converted to JSON.
 */
package au.com.alleno.propertytracker.models;

import android.os.Bundle;

import au.com.prirerex.utils.JsonApiUtils;

import org.json.JSONObject;

public class PTNotification extends PTModel
{
    public PTNotification(JSONObject obj)
    {
        super(obj);
    }

    public PTNotification(Bundle obj)
    {
        super(JsonApiUtils.bundleToJson(obj));
    }


    public boolean isOwner() {
        // Putting the constant first means a missing ActionType gives false rather than throwing.
        return "Owner".equals(getStringOrNull("ActionType"));
    }

}
