/*
 * Wraps one MediaMetadataRetriever: setDataSource must come before getDuration, and release ends
 * its use. getDuration turns the duration metadata string into milliseconds.
 */
package live.utils;

import android.media.MediaMetadataRetriever;

/** Reads a media file's duration. */
public class DYMediaInfoHelper {
    private final MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        mRetriever.setDataSource(path);
    }

    /** Duration in ms, 0 when unknown. */
    public long getDuration() {
        String value = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // A missing or non-numeric value yields 0 instead of an exception.
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void release() {
        try {
            mRetriever.release();
        } catch (Exception e) {
            // already released
        }
    }
}
