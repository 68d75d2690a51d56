/*
 * Checks CommonMethods.getTimeFromMs: a time today gives only the 12-hour clock, while the same
 * time yesterday, or on the same day of the year one year back, gets a dd-MM-yyyy date in front.
 * The last case shows that the year is compared as well as the day of the year.
 */
package chat.see.android;

import chat.see.android.application.CommonMethods;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class CommonMethodsTest extends SeeChatTestBase {

    @Test
    public void getTimeFromMsGivesTheShortFormOnlyForTheSameDay() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 5);
        assertEquals("12:05 PM", CommonMethods.getTimeFromMs(noon.getTimeInMillis()));

        noon.add(Calendar.DAY_OF_YEAR, -1);
        String yesterday = new SimpleDateFormat("dd-MM-yyyy").format(noon.getTime());
        assertEquals(yesterday + " 12:05 PM", CommonMethods.getTimeFromMs(noon.getTimeInMillis()));

        // The same day of the year, a year ago.
        noon.add(Calendar.DAY_OF_YEAR, 1);
        int dayOfYear = noon.get(Calendar.DAY_OF_YEAR);
        noon.add(Calendar.YEAR, -1);
        // Setting the day of year again after stepping back a year keeps the day number the same,
        // even where a leap day would otherwise shift it.
        noon.set(Calendar.DAY_OF_YEAR, dayOfYear);
        String lastYear = new SimpleDateFormat("dd-MM-yyyy").format(noon.getTime());
        assertEquals(lastYear + " 12:05 PM", CommonMethods.getTimeFromMs(noon.getTimeInMillis()));
    }
}
