/*
 * Converts between Date and String with SimpleDateFormat patterns, defaulting to dd/MM/yyyy, and
 * formats durations and day-of-month ordinals. The formatting overloads funnel into format(Date,
 * SimpleDateFormat), which maps a null date to an empty string.
 */
package au.com.prirerex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static Date getDate(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // If parsing fails, the caller gets the current time instead of an exception.
        Date dateEntered = new Date();

        try {
            dateEntered = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateEntered;
    }

    public static Date getDate(String dateString, SimpleDateFormat dateFormat) throws Exception {
        Date date;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unlike the single-argument overload, a parse failure is rethrown wrapped in a
            // checked Exception.
            throw new Exception(e);
        }
        return date;
    }

    public static Date getDate(String dateString, String dateFormat) throws Exception {
        return getDate(dateString, new SimpleDateFormat(dateFormat));
    }

    public static String format(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return format(date, dateFormat);
    }

    public static String format(Date date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return format(date, dateFormat);
    }

    public static String format(Date date, SimpleDateFormat dateFormat) {
        String formattedDate = "";
        if (date != null) {
            formattedDate = dateFormat.format(date);
        }
        return formattedDate;
    }

    public static String formatOrdinal(Date date, String pattern) {
        // The suffix is quoted so SimpleDateFormat treats it as literal text, e.g. "d{ord} MMMM"
        // on the 22nd becomes "d'nd' MMMM". date must be non-null because its day is read before
        // format's null check.
        String patternWithOrdinal = pattern.replace("{ord}", "'" + getOrdinal(date.getDate()) + "'");
        SimpleDateFormat dateFormat = new SimpleDateFormat(patternWithOrdinal);
        return format(date, dateFormat);
    }

    public static String format(Date date, SimpleDateFormat dateFormat, String emptyString) {
        String dateString = emptyString;
        if (date != null) {
            dateString = format(date, dateFormat);
        }
        return dateString;
    }

    public static String hoursAndMinutesFromMinutes(int totalMinutes)
    {
        // Strictly greater than 60, so 60 yields "60 minutes", not "1 hour"; 125 gives "2 hours 5
        // minutes", and 120 gives "2 hours" from the second branch.
        int hours = totalMinutes > 60 ? (int)Math.floor(totalMinutes/60) : 0;
        int minutes = hours > 0 ? totalMinutes-hours * 60 : totalMinutes;
        String hoursString = hours ==1 ? "hour" : "hours";
        String minutesString = minutes ==1 ? "minute" : "minutes";

        String currentDriveTime;
        if (hours >0 && minutes >0)
            currentDriveTime =String.format("%d %s %d %s",hours,hoursString,minutes,minutesString);
        else if (hours >0)
            currentDriveTime =String.format("%d %s",hours,hoursString);
        else
            currentDriveTime =String.format("%d %s",minutes,minutesString);

        return currentDriveTime;
    }

    public static Integer minutesBetweenDates(Date startDate, Date endDate)
    {
        Integer minutes =0;
        if (startDate ==null || endDate ==null)
            return minutes;
        long differenceInSeconds = (endDate.getTime() - startDate.getTime()) / 1000;
        // The int cast applies to the seconds before dividing, and the division truncates toward
        // zero: 90 seconds gives 1, and an end before the start gives a negative count.
        minutes = (int)differenceInSeconds / 60;
        return minutes;
    }

    static String getOrdinal(int day) {
        String ordinal;
        // 11, 12 and 13 take "th" although their last digit is 1 to 3; 21 gives "st", 22 "nd", 23
        // "rd".
        if (day >= 11 && day <= 13) {
            ordinal = "th";
        } else {
            switch (day % 10) {
                case 1:  ordinal = "st";
                    break;
                case 2:  ordinal = "nd";
                    break;
                case 3:  ordinal = "rd";
                    break;
                default: ordinal = "th";
                    break;
            }
        }

        return ordinal;
    }

}
