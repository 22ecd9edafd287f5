package au.com.alleno.propertytracker.models;

/**
 * A failed API call: the HTTP status (0 when no response came) or 200 with the API's message, and
 * the URL when no response came.
 */
public class PTError
{
    public int code;
    public String message;
    public String url;

    public PTError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }
}
