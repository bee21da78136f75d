package live.utils;

import android.media.MediaExtractor;

import java.io.File;

/** Tells whether a recorded file exists and opens with at least one track. */
public class DYMediaValidatorChecker {

    public static boolean validatorMp4File(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return extractor.getTrackCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
    }
}
