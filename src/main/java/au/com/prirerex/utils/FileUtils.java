/*
 * Reads an InputStream line by line into one String using the platform default charset, closing
 * the reader (and with it the stream) in finally.
 */
package au.com.prirerex.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

public static String getStringFromInputStream(InputStream inputStream) {

    BufferedReader bufferedReader = null;
    StringBuilder stringBuilder = new StringBuilder();

    try {

        String line;
        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        while((line = bufferedReader.readLine()) != null) {
            // Line breaks are dropped, so "a\nb" becomes "ab"; on IOException whatever was read so
            // far is returned.
            stringBuilder.append(line);
        }

    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    return stringBuilder.toString();
}
}
