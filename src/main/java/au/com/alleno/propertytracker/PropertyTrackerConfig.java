/*
 * Central constants for talking to the portal web app and its API: a base web URL with hash
 * routes, the API base URL with endpoint paths, display formats, JSON key names and
 * shared-preference keys. Controllers join API_URL, a session ID and one of these paths into
 * request URLs. Owner routes need a property ID filled in, and tenant routes need both a property
 * ID and an occupancy ID.
 */
package au.com.alleno.propertytracker;

public class PropertyTrackerConfig {

    public static final boolean DEV_MODE = false;

    /**
     * Base for the WEBAPP_* routes below, each of which begins with "/#/".
     */
    public static final String WEBAPP_URL = "https://portal.trackerhost.example";
    public static final String WEBAPP_FORGOT_PASSWORD_URL = "/#/forgotpassword";
    public static final String WEBAPP_HELP_URL = "/#/help";
    public static final String WEBAPP_SETTINGS_URL = "/#/settings";
    public static final String WEBAPP_NOTIFICATIONS_URL = "/#/notifications";
    public static final String WEBAPP_REMINDERS_URL = "/#/reminders";


    /**
     * The {PropertyEID} token is literal text and must be replaced with a real property ID before
     * the route can be used.
     */
    public static final String WEBAPP_FINANCIALS_URL = "/#/owner/property/{PropertyEID}/financials";
    public static final String WEBAPP_SERVICES_URL = "/#/owner/property/{PropertyEID}/services";
    public static final String WEBAPP_DOCUMENTS_URL = "/#/owner/property/{PropertyEID}/documents";
    public static final String WEBAPP_MAINTENANCE_URL = "/#/owner/property/{PropertyEID}/maintenance";
    public static final String WEBAPP_INSPECTIONS_URL = "/#/owner/property/{PropertyEID}/inspections";
    public static final String WEBAPP_ADD_NM_PROPERTY_URL = "/#/nmproperty/add";

    /**
     * Tenant routes carry two tokens, so both {PropertyEID} and {OccupancyEID} must be
     * substituted.
     */
    public static final String WEBAPP_TENANT_SERVICES_URL = "/#/tenant/property/{PropertyEID}/occupancy/{OccupancyEID}/services";
    public static final String WEBAPP_TENANT_DOCUMENTS_URL = "/#/tenant/property/{PropertyEID}/occupancy/{OccupancyEID}/documents";
    public static final String WEBAPP_TENANT_MAINTENANCE_URL = "/#/tenant/property/{PropertyEID}/occupancy/{OccupancyEID}/maintenance";
    public static final String WEBAPP_TENANT_INSPECTIONS_URL = "/#/tenant/property/{PropertyEID}/occupancy/{OccupancyEID}/inspections";

    /**
     * Controllers build requests as API_URL + "/" + session ID + path, e.g. session "abc" gives
     * API_URL/abc/api/Owner/GetOwnerPortfolio. The system property propertytracker.api_url points
     * the app at another server.
     */
    public static final String API_URL = System.getProperty("propertytracker.api_url", "https://api.trackerhost.example");


    // Authentication stuff
    public static final String LOGIN_API_URL = "/api/Authentication/Login";
    /**
     * Like the other API paths, this starts with "/" so that it can follow the session segment
     * directly.
     */
    public static final String LOGOUT_PATH= "/api/Common/Logoff";
    public static final String REGISTER_DEVICE_PATH= "/api/Common/RegisterDevice";
    public static final String DEREGISTER_DEVICE_PATH= "/api/Common/UnregisterDevice";

    public static final String BRANDING_API_URL = "/api/Common/GetBranding";
    /**
     * The {BandBackColour} and {TitleForeColour} tokens must be replaced with colour values before
     * this image URL is requested.
     */
    public static final String BRANDING_DEFAULT_LOGO = "https://fakeimg.pl/200x110/{BandBackColour}/{TitleForeColour}/?text=LOGO";



    // Properties
    public static final String PORTFOLIO_PATH = "/api/Owner/GetOwnerPortfolio";
    public static final String PROPERTY_OWNER_TEAM = "/api/Owner/GetOwnerPropertyTeam";
    public static final String PROPERTY_OWNER_RENT_HISTORY = "/api/Owner/GetOwnerPropertyRentHistory";
    /**
     * Kept as a String rather than an int, so it can go straight into query text or a JSON body.
     */
    public static final String RENT_HISTORY_LIMIT_LIST = "1";
    public static final String PROPERTY_TENANT_TEAM = "/api/Tenant/GetTenantPropertyTeam";
    /**
     * Used by TenantPortfolioController, while owners use PORTFOLIO_PATH.
     */
    public static final String TENANT_PORTFOLIO_PATH = "/api/Tenant/GetTenantPortfolio";
    /**
     * PropertyController picks this path when the occupancy ID is empty, and TENANT_PROPERTY_PATH
     * otherwise.
     */
    public static final String OWNER_PROPERTY_PATH = "/api/Owner/GetOwnerProperty";
    public static final String TENANT_PROPERTY_PATH = "/api/Tenant/GetTenantProperty";
    public static final String IMAGE_STREAM_PATH = "/api/Common/GetImageStream";
    public static final String IMAGE_STREAM_SIZE_PATH = "/api/Common/GetImageStreamWithSize";
    public static final String PROPERTY_IMAGES_PATH = "/api/Common/GetPropertyImages";


    public static final String NOTIFICATION_LIST_URL = "/api/Common/GetNotificationList";


    // Formats
    public static final String LONG_DATE_FORMAT = "d{ord} MMMM yyyy";
    public static final String DATE_TIME_FORMAT = "HH:mm d MMM";

    /**
     * JSON key names, in the same style as the "Properties" key the portfolio controllers read
     * from a response's Data object.
     */
    public static final String PROPERTY_IMAGES_NAME = "Images";
    public static final String TEAM_NAME = "PropertyTeam";
    public static final String RENT_HISTORY_NAME = "RentHistory";
    public static final String NOTIFICATION_LIST_NAME = "Notifications";

    public static final int MAP_ZOOM_LEVEL = 16;

    /**
     * Name of the preferences store; the PREF_* constants below are keys inside it.
     */
    public static final String PREF_IDENTIFIER = "PropertyTrackerSharedPreferences";
    public static final String PREF_SESSION_ID = "PropertyTrackerSessionId";
    public static final String PREF_TOKEN = "PropertyTrackerToken";
    public static final String PREF_SENT_TOKEN_TO_SERVER = "PropertyTrackerTokenToServer";
    public static final String PREF_REGISTRATION_COMPLETE = "PropertyTrackerRegistrationComplete";
    public static final String PREF_ALLENO_REG_COMPLETE = "PropertyTrackerAlleNoRegistrationComplete";
    public static final String PREF_DEREGISTRATION_COMPLETE = "PropertyTrackerDeRegistrationComplete";

}
