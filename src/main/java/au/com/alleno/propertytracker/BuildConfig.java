package au.com.alleno.propertytracker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.b2cloud.rma";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rma";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0.0";
  public static final String APP_IDENTIFIER = "YOUR_APP_IDENTIFIER";
  public static final String gcm_defaultSenderId = "YOUR_GCM_SENDER_ID";
}
