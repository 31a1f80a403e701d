// Stand-in for the Oblatec SDK's ad data (not the real SDK): which placement a callback is about.
package io.oblatec.sdk.callbackData;

public final class AdData {
    private final String placementId;

    public AdData(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "AdData{placementId=" + placementId + "}";
    }
}
