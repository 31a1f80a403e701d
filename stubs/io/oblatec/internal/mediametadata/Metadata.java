// Stand-in for the Oblatec SDK's internal media metadata holder (not the real SDK): only the Entry
// type that MotionPhotoMetadata implements.
package io.oblatec.internal.mediametadata;

import android.os.Parcelable;

public final class Metadata {
    private Metadata() {
    }

    /** One piece of media metadata; entries travel in Parcels. */
    public interface Entry extends Parcelable {
    }
}
