package au.com.prirerex.utils;

/**
 * Utility functions for URL operations
 */
public class URLUtilities {

  private static final String WILDCARD = "*";

  /**
   * Extracts the page name from a path: the part after the last '/' (backslashes
   * count as '/'), without its file extension. If the last '.' lies before the
   * last '/', the whole path (with backslashes replaced) is returned.
   * @param path URI String or null
   * @return the page name, or null if the input is null
   */

  public static String extractPageName(String path) {
    String result = null;

    if (path == null) {
      result = null;
    } else {
      int startIndex = 0;
      int endIndex;

      // replace possible '\\' by '/'
      path = path.replace('\\', '/');

      // get start and end indexes for page name
      startIndex = path.lastIndexOf("/");

      if (startIndex == -1) {
        startIndex = 0;
      } else {
        startIndex++;
      }

      endIndex = path.lastIndexOf(".");

      // For example, "docs/v1.2/index" returns the whole path, "dir\\file.txt" returns "file" and
      // "page" returns "page". ".htaccess" returns "" because its only dot is at index 0.
      if ((endIndex > 0) && (startIndex > endIndex)) {
        result = path;
      } else {
        if (endIndex == -1) {
          result = path.substring(startIndex);
        } else {
          result = path.substring(startIndex, endIndex);
        }
      }
    }

    return result;
  }

}
