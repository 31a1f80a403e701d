// Stand-in for the Oblatec SDK's ad listener (not the real SDK): the callbacks an AdUnit raises.
package io.oblatec.sdk;

import io.oblatec.sdk.callbackData.AdData;
import io.oblatec.sdk.callbackData.ImpressionData;

public interface AdListener {
    void onAvailabilityChanged(boolean available, AdData adData);

    void onShow();

    void onReward(float amount);

    void onRewardedPopupAppear();

    void onShowFailed(String placementId, AdUnit.ErrorShowReason reason, String message);

    void onRewardedPopupClosed(AdUnit.CloseReason reason);

    void onClick();

    void onClose(AdUnit.CloseReason reason);

    void onImpression(ImpressionData impressionData);

    void onMute(boolean muted);

    void onPause(AdUnit.StateChangeReason reason);

    void onResume(AdUnit.StateChangeReason reason);
}
