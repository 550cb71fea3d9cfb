/*
 * Formats and parses dates with SimpleDateFormat, building a new formatter on every call in the
 * device's default time zone. The static helpers take the caller's pattern, while compareDate is
 * an instance method and always parses with DATE_FORMAT.
 */
package app.print;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 날짜 관련 기능을 지원하는 메소드들을 제공한다.
 */
public class DateUtil {


    public static String Time(String pattern) {
        long nowTime = System.currentTimeMillis();
        Date time = new Date(nowTime);
        SimpleDateFormat date = new SimpleDateFormat(pattern);
        return date.format(time);
    }

    public static String time(String pattern, long millis) {
        Date time = new Date(millis);
        SimpleDateFormat date = new SimpleDateFormat(pattern);
        return date.format(time);
    }

    public static long stringDateToLong(String stringDate, String pattern)
    {
        // Stays 0, the epoch, when stringDate is null or parsing throws, so the caller cannot tell
        // a failure from a real epoch value.
        long millis = 0;

        if (stringDate != null)
        {
            DateFormat dateFormat = new SimpleDateFormat(pattern);

            try
            {
                Date date = dateFormat.parse(stringDate);
                millis = date.getTime();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        return millis;
    }

    public final static String DATE_FORMAT_2 = "yyyy-MM-dd";
    /**
     * HH is the hour of day from 0 to 23, so midnight is written as 00.
     */
    public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String toDate(long date, String pattern)
    {
        // The argument is taken as seconds, so 1 becomes 1000 ms, one second past the epoch.
        long timeMillis = date * 1000;
        Date time = new Date(timeMillis);
        SimpleDateFormat date1 = new SimpleDateFormat(pattern);
        return date1.format(time);

    }

    /***
     * 날짜 비교: param 1이 크면 1, 두 날짜가 같으면 0, param 2가 크면 -1, 파싱 실패 시 -2, null이면 -3.
     * */
    public int compareDate(String stringDate1, String stringDate2)
    {
        int compareResult = 0;

        // Each input must begin with a full "yyyy-MM-dd HH:mm:ss" value, so a date-only string in
        // DATE_FORMAT_2 form throws here and yields -2.
        DateFormat dateFomatter = new SimpleDateFormat(DATE_FORMAT);

        if (stringDate1 != null && stringDate2 != null)
        {
            try
            {
                Date date1 = dateFomatter.parse(stringDate1);
                Date date2 = dateFomatter.parse(stringDate2);

                // The error codes -2 and -3 come only from the catch and the null branch below,
                // not from this comparison.
                compareResult = date1.compareTo(date2);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                compareResult = -2;
            }
        }
        else
        {
            compareResult = -3;
        }
        return compareResult;
    }
}
