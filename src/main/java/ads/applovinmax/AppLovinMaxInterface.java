/*
 * Declares callbacks for interstitial open and close and two reward events.
 */
package ads.applovinmax;

public interface AppLovinMaxInterface {

    void nativeInterstitialOpen();

    void nativeInterstitialClose();

    void videoRewarded();

    void videoOutfitRewarded();

}
