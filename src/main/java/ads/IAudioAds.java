/*
 * Lets the audio ad report when it is shown and when it is closed.
 */
package ads;

/**
 * Callbacks of the audio icon ad back into the host.
 */
public interface IAudioAds {

    void adShowed();

    void adClosed();

}
