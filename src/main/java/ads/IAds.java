/*
 * Callbacks through which ad code reports native content, interstitial open and close, rewards,
 * cross-promo visibility and offerwall credits.
 */
package ads;

public interface IAds {

    void sendNativeAdContent(String value);
    void nativeInterstitialOpen();
    void nativeInterstitialClose();
    void ironSourceInterstitialClose();
    void videoRewarded();
    void crossPromoOpen();
    void crossPromoClose();
    void onOfferwallAdCredited(int creditedCredits, int totalCredits, boolean totalCreditsFlag);

}
