/*
 * Keeps an ordered list of recorded clips (index, file path, duration) under the app's external
 * cache directory, and saves it as a JSON string in an ACache entry after every change. The list
 * works like a stack. add appends a new unused path at the tail, remove pops the tail and deletes
 * its file, removeAll empties both the list and the files, and updateInfo fills in missing
 * durations by probing each file. mergeVideos reloads the list from the cache and drops entries
 * whose files fail the MP4 check. It then either copies a single file or joins several through a
 * MediaMuxer, shifting each clip's timestamps to follow the previous one. Start, error and
 * completion are reported on the main thread through the stored Callback.
 */
package live;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import live.bean.MediaInfo;
import live.utils.ACache;
import live.utils.DYMediaInfoHelper;
import live.utils.DYMediaValidatorChecker;
import live.utils.DiskUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DYRecorderManager {
    private static final String TAG = "DYRecorderManager";

    private static final String MEDIA_ROOT_DIR = "video";
    private static final String MEDIA_FILE = "media_file";
    private static final String MEDIA_FILE_SUFFIX = "_video.mp4";

    public interface Callback {
        void onStart();
        void onError(Exception e);
        void onComplete();
    }

    /**
     * Set only after dst.start() inside doConcat. mergeVideos reads it to decide whether stop()
     * may be called, because MediaMuxer.stop throws IllegalStateException on a muxer that never
     * started. It is reset in the finally block before release.
     */
    private boolean mIsMuxerStart = false;

    private ACache mCache;
    private String mRootDir;

    /**
     * Callbacks are posted here, so Callback methods run on the main looper whatever thread calls
     * mergeVideos.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * In-memory copy of the clip list. getPath replaces it with the cached JSON whenever the cache
     * holds a non-empty value, so at merge time the cached copy wins over in-memory changes.
     */
    private LinkedList<MediaInfo> mPathList = new LinkedList<>();

    /**
     * Read when each posted runnable runs, not when it is posted, so runnables still pending see
     * the latest value set by mergeVideos.
     */
    private Callback mCallback;
    private MediaMuxer mMuxer;

    public DYRecorderManager(Context context) {
        mCache = ACache.get(context, MEDIA_ROOT_DIR);
        File file = new File(context.getExternalCacheDir(), MEDIA_ROOT_DIR);
        mRootDir = file.getAbsolutePath();
    }

    /**
     * If the cache has no entry or an empty string, the current in-memory list is returned
     * unchanged. Otherwise a freshly parsed list replaces mPathList, so references handed out
     * earlier stop tracking later changes. The live list is returned, not a copy, which is why
     * mergeVideos editing it changes mPathList directly.
     */
    public List<MediaInfo> getPath() {
        if (mCache != null) {
            String value = mCache.getAsString(MEDIA_FILE);
            if (!TextUtils.isEmpty(value)) {
                mPathList = Json2List(value);
            }
        }
        return mPathList;
    }

    /**
     * Returns null only when mPathList is null. No file is created here: the path is only reserved
     * in the list and saved. The MediaInfo id is the number used in the file name, and duration
     * starts at 0 until updateInfo fills it in.
     */
    public String add() {
        String path = null;
        if (mPathList != null) {
            int size = mPathList.size();

            // Names start from the current count and skip any path already in the list. With two
            // entries the next path is "<root>/2_video.mp4". After remove(), the same name is
            // handed out again.
            path = mRootDir + File.separator + size + MEDIA_FILE_SUFFIX;
            while (containsPath(path)) {
                size++;
                path = mRootDir + File.separator + size + MEDIA_FILE_SUFFIX;
            }
            MediaInfo mediaInfo = new MediaInfo(size, path, 0);
            mPathList.addLast(mediaInfo);
        }
        savePath();
        return path;
    }

    /**
     * Linear scan comparing paths with equals; null entries are skipped.
     */
    private boolean containsPath(String path) {
        for (MediaInfo info : mPathList) {
            if (info != null && path.equals(info.path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pops the most recently added entry, deletes its file if it exists, saves the shorter list
     * and returns the removed path. Returns null when the list is empty, but savePath still runs.
     */
    public String remove() {
        String path = null;
        if (mPathList != null && mPathList.size() > 0) {
            MediaInfo mediaInfo = mPathList.removeLast();
            path = mediaInfo.path;

            if (mediaInfo != null || !TextUtils.isEmpty(mediaInfo.path)) {
                File file = new File(mediaInfo.path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        savePath();
        return path;
    }

    /**
     * Every entry is taken off the tail. Entries with a null or empty path are skipped only for
     * file deletion. With the list empty, savePath removes the cache key.
     */
    public void removeAll() {
        if (mPathList != null && mPathList.size() > 0) {
            int size = mPathList.size();
            for (int index = 0; index < size; index++) {
                MediaInfo mediaInfo = mPathList.removeLast();

                if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.path)) {
                    continue;
                }
                File file = new File(mediaInfo.path);
                if (file.exists()) {
                    file.delete();
                }
            }
            mPathList.clear();
        }
        savePath();
    }

    /**
     * Only entries with a duration of zero or less are probed, each with a fresh
     * DYMediaInfoHelper. Any exception is swallowed, so that entry keeps its old duration and the
     * remaining entries are still processed. The list is saved even when nothing changed.
     */
    public void updateInfo() {
        if (mPathList != null && mPathList.size() > 0) {
            int size = mPathList.size();
            for (int index = 0; index < size; index++) {
                MediaInfo mediaInfo = mPathList.get(index);
                if (mediaInfo.duration <= 0) {
                    try {
                        DYMediaInfoHelper mediaInfoHelper = new DYMediaInfoHelper();
                        mediaInfoHelper.setDataSource(mediaInfo.path);
                        mediaInfo.duration = mediaInfoHelper.getDuration();
                        mediaInfoHelper.release();
                    } catch (Exception e) {
                    }
                }
            }
        }
        savePath();
    }

    /**
     * An empty or null list serializes to null, which removes the cache key instead of storing an
     * empty array; getPath then keeps whatever is in memory.
     */
    private void savePath() {
        String save = List2Json(mPathList);
        if (!TextUtils.isEmpty(save)) {
            if (mCache != null) {
                mCache.put(MEDIA_FILE, save);
            }
        } else {
            if (mCache != null) {
                mCache.remove(MEDIA_FILE);
            }
        }
    }

    /**
     * Runs synchronously on the calling thread; only the callbacks are posted. Errors from the two
     * checks below reach onError without any onStart. Failures after postStart produce onStart
     * followed by onError instead of onComplete.
     */
    public void mergeVideos(final String dstPath, Callback callback) {
        try {
            mCallback = callback;
            List<MediaInfo> fileList = getPath();
            if (fileList == null || fileList.size() == 0) {
                throw new IOException("mPathList is null or mPathList.size() == 0");
            }

            if (TextUtils.isEmpty(dstPath)) {
                throw new IOException("dstPath is null");
            }

            // mCallback is set before the checks above, so their errors also reach this caller.
            postStart();

            // Invalid entries are removed from the same list object as mPathList, so they vanish
            // from memory, but savePath is not called here, so the cache still lists them. If
            // every entry is invalid the list becomes empty, the else branch runs, and doConcat
            // throws IllegalArgumentException, which is reported through onError.
            doDeleteInvalid(fileList);

            // A single clip is copied whole with DiskUtils.copyFile, so no muxer is created and
            // the finally block has nothing to release.
            if (fileList.size() == 1) {
                MediaInfo mediaInfo = fileList.get(0);
                if (mediaInfo != null) {
                    DiskUtils.copyFile(mediaInfo.path, dstPath);
                }
            } else {
                mMuxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                doConcat(mMuxer, fileList);
                // If doConcat threw before dst.start(), control never gets here. If it returned,
                // the flag is true because start() ran.
                if (mIsMuxerStart) {
                    mMuxer.stop();
                }
            }

            postComplete();
        } catch (Exception e) {
            postError(e);
        } finally {
            // Release runs on success and on failure. An exception during release posts a further
            // onError, which can follow an earlier onComplete or onError.
            try {
                if (mMuxer != null) {
                    mIsMuxerStart = false;
                    mMuxer.release();
                    mMuxer = null;
                }
            } catch (Exception e) {
                postError(e);
            }
        }
    }

    /**
     * Throws for a null or empty list. Entries with a null or empty path are kept; only those
     * whose path fails validatorMp4File are collected. Removal happens in a second pass, so the
     * list is not changed while it is being walked by index.
     */
    private void doDeleteInvalid(List<MediaInfo> inputFileList) throws Exception {
        if (inputFileList == null || inputFileList.size() == 0) {
            throw new IllegalArgumentException("doDeleteInvalid list null");
        }

        List<MediaInfo> removeList = new ArrayList<>();
        for (int i = 0; i < inputFileList.size(); i++) {
            MediaInfo mediaInfo = inputFileList.get(i);
            if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.path) &&
                    !DYMediaValidatorChecker.validatorMp4File(mediaInfo.path)) {
                removeList.add(mediaInfo);
            }
        }

        if (removeList.size() > 0) {
            for (int i = 0; i < removeList.size(); i++) {
                MediaInfo mediaInfo = removeList.get(i);
                if (mediaInfo != null) {
                    inputFileList.remove(mediaInfo);
                }
            }
        }
    }

    /**
     * Copies compressed samples from each input in order into the muxer without re-encoding. Muxer
     * tracks come only from the first file: its first video track and its first audio track.
     * Tracks of later files are mapped onto those output indices. Each later file's video must
     * match the first in rotation, width and height, otherwise IllegalArgumentException is thrown.
     * The extractor is released on both the normal and the exception path.
     */
    private void doConcat(MediaMuxer dst, List<MediaInfo> inputFileList) throws Exception {
        if (dst == null || inputFileList == null || inputFileList.size() == 0) {
            throw new IllegalArgumentException("doConcat params null");
        }

        MediaInfo mediaInfo1 = inputFileList.get(0);
        if (mediaInfo1 == null || TextUtils.isEmpty(mediaInfo1.path) ||
                !DYMediaValidatorChecker.validatorMp4File(mediaInfo1.path)) {
            throw new IllegalArgumentException("doConcat: first file is not valid");
        }

        MediaExtractor extractor = new MediaExtractor();
        try {
        extractor.setDataSource(mediaInfo1.path);

        int trackCount = extractor.getTrackCount();
        // Maps a track number of the current input to a muxer track index. When the next file is
        // opened its entries overwrite those left by the previous file for the same track numbers.
        HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>(trackCount);
        boolean isVideoAdd = false;
        boolean isAudioAdd = false;
        int degrees = 0;
        int width = -1;
        int height = -1;
        int videoTrackIndex = -1;
        int audioTrackIndex = -1;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Only the first video and first audio track are selected. Other tracks stay
            // unselected, so readSampleData never returns their samples.
            if (mime.startsWith("video/")) {
                if (!isVideoAdd) {
                    extractor.selectTrack(i);
                    try {
                        // MediaFormat.getInteger throws when the key is absent, so a file without
                        // rotation metadata counts as 0 degrees.
                        degrees = format.getInteger(MediaFormat.KEY_ROTATION);
                    } catch (Exception e) {
                        degrees = 0;
                    }
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    videoTrackIndex = dst.addTrack(format);
                    indexMap.put(i, videoTrackIndex);
                    isVideoAdd = true;
                }
            } else if (mime.startsWith("audio/")) {
                if (!isAudioAdd) {
                    extractor.selectTrack(i);
                    audioTrackIndex = dst.addTrack(format);
                    indexMap.put(i, audioTrackIndex);
                    isAudioAdd = true;
                }
            }
        }

        // Each sample is read into this buffer at offset 0 and written before the next one is
        // read.
        ByteBuffer inputBuf = ByteBuffer.allocate(262144);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        long lastExtractedFrameOriPts = 0;
        long lastExtractedFrameCalPts = 0;
        boolean inputDone = false;
        int curFileIndex = 0;

        // setOrientationHint must come before dst.start(), which is why rotation is read from the
        // first file before the loop.
        if (degrees >= 0) {
            dst.setOrientationHint(degrees);
        }

        dst.start();
        mIsMuxerStart = true;

        // Each pass either switches to the next file, once the current one returns a negative size
        // at end of stream, or writes one sample.
        while (!inputDone) {
            boolean eof = false;
            int index;
            bufferInfo.size = extractor.readSampleData(inputBuf, 0);
            if (bufferInfo.size < 0) {
                // With three files, the end of file 0 opens file 1 and the end of file 1 opens
                // file 2. The end of file 2 sets inputDone, and nothing is written in that pass.
                if (curFileIndex < inputFileList.size() - 1) {
                    curFileIndex++;
                    eof = true;
                } else {
                    bufferInfo.size = 0;
                    inputDone = true;
                }
            }
            if (eof) {
                // The old extractor is released before the new one is assigned. If setDataSource
                // on the new one throws, the outer catch releases the new extractor.
                extractor.release();
                MediaInfo mediaInfo = inputFileList.get(curFileIndex);
                extractor = new MediaExtractor();
                extractor.setDataSource(mediaInfo.path);
                trackCount = extractor.getTrackCount();
                isVideoAdd = false;
                isAudioAdd = false;
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("video/")) {
                        if (!isVideoAdd) {
                            extractor.selectTrack(i);

                            int tmpRotation;
                            try {
                                tmpRotation = format.getInteger(MediaFormat.KEY_ROTATION);
                            } catch (Exception e) {
                                tmpRotation = 0;
                            }

                            // Rotation must match exactly; for example a 90 degree clip after a 0
                            // degree first clip throws here.
                            if (tmpRotation != degrees) {
                                extractor.release();
                                throw new IllegalArgumentException("InputError! rotation degrees of fileList is not the same");
                            }

                            int tmpWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                            int tmpHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                            if (tmpWidth != width || tmpHeight != height) {
                                extractor.release();
                                throw new IllegalArgumentException("InputError! width or height of fileList is not the same");
                            }

                            indexMap.put(i, videoTrackIndex);
                            isVideoAdd = true;
                        }
                    } else if (mime.startsWith("audio/")) {
                        if (!isAudioAdd) {
                            extractor.selectTrack(i);
                            indexMap.put(i, audioTrackIndex);
                            isAudioAdd = true;
                        }
                    }
                }
                // From now on the new file's sample times are offset by the last timestamp written
                // from the previous file.
                lastExtractedFrameOriPts = lastExtractedFrameCalPts;
            } else if (!inputDone) {
                index = extractor.getSampleTrackIndex();
                int offset = 0;
                bufferInfo.offset = offset;
                // getSampleTime is relative to the current file. If the first clip's last sample
                // went out at 4,966,000 us, the second clip's sample at 0 is written at 4,966,000
                // us and its sample at 33,000 us at 4,999,000 us.
                bufferInfo.presentationTimeUs = lastExtractedFrameOriPts + extractor.getSampleTime();
                lastExtractedFrameCalPts = bufferInfo.presentationTimeUs;
                bufferInfo.flags = extractor.getSampleFlags();
                dst.writeSampleData(indexMap.get(index), inputBuf, bufferInfo);
                extractor.advance();
            }
        }

        extractor.release();
        } catch (Exception e) {
            extractor.release();
            throw e;
        }
    }

    /**
     * Does nothing without a handler; otherwise the callback is looked up when the runnable runs
     * on the main thread.
     */
    private void postStart() {
        Handler handler = mMainHandler;
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onStart();
                }
            }
        });
    }

    private void postError(final Exception e) {
        Handler handler = mMainHandler;
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onError(e);
                }
            }
        });
    }

    private void postComplete() {
        Handler handler = mMainHandler;
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onComplete();
                }
            }
        });
    }

    /**
     * Each id is written as the list position, not as MediaInfo.id, so after a reload ids equal
     * positions. If a JSONException occurs partway through, the entries added so far are still
     * returned as a shorter array.
     */
    private String List2Json(LinkedList<MediaInfo> datas) {
        if (datas == null || datas.size() == 0) {
            return null;
        }
        JSONArray arrays = new JSONArray();
        try {
            for (int i = 0; i < datas.size(); i++) {
                MediaInfo data = datas.get(i);
                JSONObject jsob = new JSONObject();
                jsob.put("id", i);
                jsob.put("path", data.path);
                jsob.put("duration", data.duration);
                arrays.put(jsob);
            }

        } catch (JSONException e) {
            Log.e("Video_Lib", "" + e.toString());
        }
        return arrays.toString();
    }

    /**
     * Malformed JSON is logged, not thrown. Entries parsed before the failing one are kept, so the
     * result can be shorter than the cached array, or empty.
     */
    private LinkedList<MediaInfo> Json2List(String json) {
        LinkedList<MediaInfo> datas = new LinkedList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                int id = object.getInt("id");
                String path = object.getString("path");
                long duration = object.getLong("duration");
                MediaInfo data = new MediaInfo(id, path, duration);
                datas.addLast(data);
            }
        } catch (JSONException e) {
            Log.e("Video_Lib", "" + e.toString());
        }
        return datas;
    }
}
