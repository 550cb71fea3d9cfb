package app.print;

import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class DateFormatter {
    private SimpleDateFormat formatter = null;
    private final String datePattern = "yyyy년 MM월 dd일";
    public DateFormatter(){
        formatter = new SimpleDateFormat(datePattern);
    }

    public String dateToString(Date date){
        // A null date gives null, not an empty string.
        String dateString = null;
        if(date!=null){
            dateString = formatter.format(date);
        }
        return dateString;
    }

    /** Convert the Exif format into a user-understandable date.
     * @param exifDate Exif 날짜 원본 값
     * @return Converted date (xxxx.xx.xx format) or empty string ("").
     */
    public static String exifDateToUserString(String exifDate){
        String userString = "";
        if(exifDate!=null){
            // The first 11 characters are kept, with colons replaced by dots. For example,
            // "YYYY:MM:DD hh:mm:ss" becomes "YYYY.MM.DD " with a trailing space.
            if(exifDate.length() > 10){
                userString = exifDate.substring(0,11).replace(":",".");
                Log.d("dev","replace date : "+userString);
            }

        }
        return userString;
    }

}
