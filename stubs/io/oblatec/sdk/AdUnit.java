// Stand-in for the Oblatec SDK's ad placement (not the real SDK): an audio icon ad that is available
// once the SDK is initialized, plays for AD_DURATION_MS on the main looper and can be paused.
package io.oblatec.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.oblatec.sdk.callbackData.AdData;
import io.oblatec.sdk.callbackData.ImpressionData;

public class AdUnit {
    /** Length of one audio ad. */
    private static final long AD_DURATION_MS = 15_000;

    public enum PlacementType { AudioIconAd }

    public enum ErrorShowReason { NotInitialized, AlreadyShowing }

    public enum CloseReason { Completed }

    public enum StateChangeReason { AppPaused }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlacementType placementType;
    private final AdListener listener;
    private final String placementId;
    private final Runnable endAd = this::finishAd;
    private AdPosition.IconPosition iconPosition;
    private int iconX;
    private int iconY;
    private int iconSize;
    private boolean showing;
    private boolean paused;
    private long endAt;
    private long remainingMs;

    public AdUnit(Activity activity, PlacementType placementType, AdListener listener, String placementId) {
        this.placementType = placementType;
        this.listener = listener;
        this.placementId = placementId;
    }

    public void setIconPosition(AdPosition.IconPosition position, int xOffset, int yOffset) {
        iconPosition = position;
        iconX = xOffset;
        iconY = yOffset;
    }

    public void setIconSize(int size) {
        iconSize = size;
    }

    public boolean isAdAvailable() {
        return OblatecSDK.isInitialized() && !showing;
    }

    /** Starts the ad: onShow and onImpression now (posted), onClose when its duration has passed. */
    public void showAd() {
        if (!isAdAvailable()) {
            ErrorShowReason reason = showing ? ErrorShowReason.AlreadyShowing : ErrorShowReason.NotInitialized;
            handler.post(() -> listener.onShowFailed(placementId, reason, "Ad is not available"));
            return;
        }
        showing = true;
        paused = false;
        OblatecSDK.adStarted(this);
        OblatecSDK.log("show " + placementType + " " + placementId + " icon " + iconPosition
                + " (" + iconX + "," + iconY + ") size " + iconSize);
        handler.post(() -> {
            listener.onAvailabilityChanged(false, new AdData(placementId));
            listener.onShow();
            listener.onImpression(new ImpressionData(placementId));
        });
        endAt = SystemClock.uptimeMillis() + AD_DURATION_MS;
        handler.postDelayed(endAd, AD_DURATION_MS);
    }

    void pauseAd() {
        if (!showing || paused) {
            return;
        }
        paused = true;
        handler.removeCallbacks(endAd);
        remainingMs = Math.max(0, endAt - SystemClock.uptimeMillis());
        handler.post(() -> listener.onPause(StateChangeReason.AppPaused));
    }

    void resumeAd() {
        if (!showing || !paused) {
            return;
        }
        paused = false;
        endAt = SystemClock.uptimeMillis() + remainingMs;
        handler.post(() -> listener.onResume(StateChangeReason.AppPaused));
        handler.postDelayed(endAd, remainingMs);
    }

    private void finishAd() {
        showing = false;
        OblatecSDK.adEnded(this);
        listener.onClose(CloseReason.Completed);
        listener.onAvailabilityChanged(isAdAvailable(), new AdData(placementId));
    }
}
