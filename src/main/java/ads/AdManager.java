/*
 * Holds process-wide interstitial pacing in static fields that any caller reads and writes
 * directly: adsTimer compares the clock with lasttime, and whoever closes an interstitial is
 * expected to update lasttime.
 */
package ads;

/**
 * Shared interstitial state: when the last one closed, the cooldown between two, and whether the
 * coming show is the one for the game's return to the foreground.
 */
public class AdManager {

    /**
     * Least time, in ms, between an interstitial closing and the next timed one.
     */
    public static final long INTERSTITIAL_COOLDOWN = 30000;

    /**
     * System time, in ms, when an interstitial last closed; 0 before the first.
     */
    public static long lasttime = 0;

    /**
     * Set before the interstitial shown on the game's return to the foreground; the display
     * callback consumes it.
     */
    public static boolean onResumeInterstitial = false;

    /**
     * True when the cooldown has passed since lasttime.
     */
    public static boolean adsTimer() {
        // With a close at 100,000 ms, a call at 125,000 ms gives 25,000 < 30,000 and returns
        // false, and one at 130,000 ms returns true; with lasttime still 0 the current clock time
        // far exceeds the cooldown, so it is true.
        return System.currentTimeMillis() - lasttime >= INTERSTITIAL_COOLDOWN;
    }
}
