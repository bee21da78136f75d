/*
 * Probes the microphone by building a 44.1 kHz mono 16-bit recorder and starting it; failing to
 * build, initialise or start is read as occupied, and the recorder is released in every case.
 */
package com.netease.cc.permission;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** Tells whether the microphone is held by another app: a short recording that cannot start means it is. */
public final class MicOccupancyChecker {

    public static boolean isOccupied() {
        int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            // The buffer is at least 2048 bytes, which also covers the negative error codes
            // getMinBufferSize can return.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return true;
            }
            record.startRecording();
            return record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING;
        } catch (Exception e) {
            return true;
        } finally {
            if (record != null) {
                // stop() throws IllegalStateException when recording never started, so it is
                // caught and release() still runs.
                try {
                    record.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                record.release();
            }
        }
    }
}
