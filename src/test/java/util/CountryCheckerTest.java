/*
 * Checks CountryChecker's country tests by setting the SIM country ISO on Robolectric's shadow
 * TelephonyManager before each call. The ISO code alone decides the answers: mx and ru count as
 * allowed, with ru also counting as Russia, while in counts as India but not as allowed.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryCheckerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void simCountry(String iso) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }

    @Test
    public void theSimCountryDecides() {
        simCountry("mx");
        assertTrue(CountryChecker.isFromAllowedCountry(app));
        assertFalse(CountryChecker.isFromRussia(app));

        simCountry("ru");
        assertTrue(CountryChecker.isFromAllowedCountry(app));
        assertTrue(CountryChecker.isFromRussia(app));

        simCountry("in");
        assertTrue(CountryChecker.isFromIndia(app));
        assertFalse(CountryChecker.isFromAllowedCountry(app));
    }

    @Test
    public void withoutASimCountryTheFallbackMatchesNone() {
        // With an empty SIM country, getSimCountry falls back to "EN", which matches none of the
        // three tests.
        simCountry("");
        assertEquals("EN", CountryChecker.getSimCountry(app));
        assertFalse(CountryChecker.isFromAllowedCountry(app));
        assertFalse(CountryChecker.isFromRussia(app));
        assertFalse(CountryChecker.isFromIndia(app));
    }
}
