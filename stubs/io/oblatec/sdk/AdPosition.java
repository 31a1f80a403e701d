// Stand-in for the Oblatec SDK's ad position holder (not the real SDK): where the audio icon sits.
package io.oblatec.sdk;

public final class AdPosition {
    private AdPosition() {
    }

    public enum IconPosition { CenterLeft }
}
