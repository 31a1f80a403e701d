/*
 * Classifies the device by the SIM card's ISO country code, read through TelephonyManager and
 * upper-cased, with checks against fixed country codes.
 */
package util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;

public class CountryChecker {

   public static boolean isFromAllowedCountry(Context context){
       return Arrays.asList("CA", "US", "PH", "ID", "MX", "RU", "TR").contains(getSimCountry(context));
   }

    public static boolean isFromRussia(Context context){
        return "RU".equals(getSimCountry(context));
    }

    public static boolean isFromIndia(Context context){
        return "IN".equals(getSimCountry(context));
    }

    public static String getSimCountry(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null)
        {

            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && !simCountry.isEmpty()) // SIM country code is available
            {
                return simCountry.toUpperCase();
            }

        }
        // Fallback when there is no telephony service or no SIM country; it matches none of the
        // codes checked above, so every check returns false.
        return "EN";
    }
}
