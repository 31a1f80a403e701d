// Stand-in for the Oblatec SDK's initialization listener (not the real SDK).
package io.oblatec.sdk.common;

public interface SdkInitializationListener {
    void onInitializationSucceed();

    void onInitializationFailed(int errorCode, String description);
}
