/*
 * Checks MotionPhotoMetadata's Parcelable round trip and its value equality. Written to a parcel,
 * rewound and read back through CREATOR, the copy equals the original and has the same hash.
 * Equality depends on all five arguments and their order, and it rejects null and other types.
 */
package io.oblatec.internal.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotionPhotoMetadataTest {

    @Test
    public void itSurvivesAParcelRoundTrip() {
        MotionPhotoMetadata metadata = new MotionPhotoMetadata(1, 2, 3, 4, 5);
        Parcel parcel = Parcel.obtain();
        metadata.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; without rewinding to 0, the read
        // would start past it.
        parcel.setDataPosition(0);
        MotionPhotoMetadata copy = MotionPhotoMetadata.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(metadata, copy);
        assertEquals(metadata.hashCode(), copy.hashCode());
        assertEquals(2, copy.photoSize);
        assertEquals(4, copy.videoStartPosition);
    }

    @Test
    public void itEqualsOnlyAnEqualInstance() {
        MotionPhotoMetadata metadata = new MotionPhotoMetadata(1, 2, 3, 4, 5);
        assertEquals(metadata, new MotionPhotoMetadata(1, 2, 3, 4, 5));
        assertNotEquals(metadata, new MotionPhotoMetadata(1, 2, 3, 4, 6));
        assertNotEquals(metadata, new MotionPhotoMetadata(2, 1, 3, 4, 5));
        assertNotEquals(metadata, null);
        assertNotEquals(metadata, "1 2 3 4 5");
    }
}
