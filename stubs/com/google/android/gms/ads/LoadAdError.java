// Stand-in for the AdMob SDK's LoadAdError (not the real SDK): why an ad request failed.
package com.google.android.gms.ads;

public final class LoadAdError {
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=com.google.android.gms.ads}";
    }
}
