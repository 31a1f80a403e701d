// Stand-in for the Oblatec SDK's impression data (not the real SDK): the placement that made an impression.
package io.oblatec.sdk.callbackData;

public final class ImpressionData {
    private final String placementId;

    public ImpressionData(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "ImpressionData{placementId=" + placementId + "}";
    }
}
