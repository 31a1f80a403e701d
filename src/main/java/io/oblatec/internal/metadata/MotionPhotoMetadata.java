package io.oblatec.internal.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.primitives.Longs;

import io.oblatec.internal.mediametadata.Metadata;

/**
 * Metadata of a motion photo: the positions and sizes of the still photo and of the embedded video.
 */
public final class MotionPhotoMetadata implements Metadata.Entry {
    /**
     * The size of the photo, in bytes.
     */
    public final long photoSize;
    /**
     * The start position of the photo, in bytes.
     */
    public final long photoStartPosition;

    /**
     * The start position of the Motion Photo video, in bytes.
     */
    public final long videoStartPosition;
    /**
     * The size of the Motion Photo video, in bytes.
     */
    public final long videoSize;
    /**
     * The capture frame presentation timestamp, in microseconds.
     */
    public final long photoPresentationTimestampUs;

    /**
     * Creates an instance.
     *
     * @param photoStartPosition             See {@link #photoStartPosition}.
     * @param photoSize                      See {@link #photoSize}.
     * @param photoPresentationTimestampUs   See {@link #photoPresentationTimestampUs}.
     * @param videoStartPosition             See {@link #videoStartPosition}.
     * @param videoSize                      See {@link #videoSize}.
     */
    public MotionPhotoMetadata(long photoStartPosition, long photoSize,
                               long photoPresentationTimestampUs, long videoStartPosition, long videoSize) {
        // No range checks are made; negative or overlapping positions and sizes are stored as
        // given.
        this.photoStartPosition = photoStartPosition;
        this.photoSize = photoSize;
        this.photoPresentationTimestampUs = photoPresentationTimestampUs;
        this.videoStartPosition = videoStartPosition;
        this.videoSize = videoSize;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so reordering either side silently swaps values.
     */
    public MotionPhotoMetadata(Parcel in) {
        photoStartPosition = in.readLong();
        photoSize = in.readLong();
        photoPresentationTimestampUs = in.readLong();
        videoStartPosition = in.readLong();
        videoSize = in.readLong();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison, so only another MotionPhotoMetadata with all five values equal
        // matches.
        if (obj == null || MotionPhotoMetadata.class != obj.getClass()) {
            return false;
        }
        MotionPhotoMetadata other = (MotionPhotoMetadata) obj;
        return photoStartPosition == other.photoStartPosition
                && photoSize == other.photoSize
                && photoPresentationTimestampUs == other.photoPresentationTimestampUs
                && videoStartPosition == other.videoStartPosition
                && videoSize == other.videoSize;
    }

    @Override
    public int hashCode() {
        // Covers every field equals compares, so equal instances share a hash; a new field must be
        // added to equals, hashCode, the Parcel constructor and writeToParcel together.
        int result = 17;
        result = 31 * result + Longs.hashCode(photoStartPosition);
        result = 31 * result + Longs.hashCode(photoSize);
        result = 31 * result + Longs.hashCode(photoPresentationTimestampUs);
        result = 31 * result + Longs.hashCode(videoStartPosition);
        result = 31 * result + Longs.hashCode(videoSize);
        return result;
    }

    @Override
    public String toString() {
        return "Motion photo metadata: photoStartPosition="
                + photoStartPosition
                + ", photoSize="
                + photoSize
                + ", photoPresentationTimestampUs="
                + photoPresentationTimestampUs
                + ", videoStartPosition="
                + videoStartPosition
                + ", videoSize="
                + videoSize;
    }

    // Parcelable implementation.

    @Override
    public int describeContents() {
        // Zero because only long values are written, never file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(photoStartPosition);
        dest.writeLong(photoSize);
        dest.writeLong(photoPresentationTimestampUs);
        dest.writeLong(videoStartPosition);
        dest.writeLong(videoSize);
    }

    /**
     * Android looks up this creator through the public static field named CREATOR, so its name and
     * modifiers must stay.
     */
    public static final Parcelable.Creator<MotionPhotoMetadata> CREATOR =
            new Parcelable.Creator<MotionPhotoMetadata>() {
                @Override
                public MotionPhotoMetadata createFromParcel(Parcel in) {
                    return new MotionPhotoMetadata(in);
                }

                @Override
                public MotionPhotoMetadata[] newArray(int size) {
                    return new MotionPhotoMetadata[size];
                }
            };
}
