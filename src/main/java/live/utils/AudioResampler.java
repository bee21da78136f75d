/*
 * Converts 16-bit little-endian PCM between mono and stereo and between sample rates in one pass.
 * Each input frame is first averaged down to one mono sample. Output frames are then built by
 * linear interpolation between neighbouring mono samples, and each result is written to every
 * output channel.
 */
package live.utils;

/** PCM16LE channel mixing and linear resampling. */
public class AudioResampler {

    public static byte[] convert(byte[] pcm, int len, boolean inStereo, boolean outStereo, int fromRate, int toRate) {
        int inChannels = inStereo ? 2 : 1;
        // len counts bytes and a frame is 2 bytes per channel, so 4096 stereo bytes give 1024
        // frames. A trailing partial frame is dropped.
        int inFrames = len / 2 / inChannels;
        short[] mono = new short[inFrames];
        for (int i = 0; i < inFrames; i++) {
            int sum = 0;
            for (int c = 0; c < inChannels; c++) {
                int p = (i * inChannels + c) * 2;
                // The low byte is masked to unsigned, while the high byte keeps its sign through
                // the shift, which together gives the signed sample.
                sum += (short) ((pcm[p] & 0xff) | (pcm[p + 1] << 8));
            }
            mono[i] = (short) (sum / inChannels);
        }
        // The frame count scales by the rate ratio, computed in long: 1024 frames from 44100 to
        // 16000 give 1024*16000/44100 = 371.
        int outFrames = fromRate == toRate ? inFrames : (int) ((long) inFrames * toRate / fromRate);
        int outChannels = outStereo ? 2 : 1;
        byte[] out = new byte[outFrames * outChannels * 2];
        for (int i = 0; i < outFrames; i++) {
            double src = fromRate == toRate ? i : (double) i * fromRate / toRate;
            int i0 = (int) src;
            // Clamping i1 to the last input frame keeps the final output frames from reading past
            // mono.
            int i1 = Math.min(i0 + 1, inFrames - 1);
            double frac = src - i0;
            short v = (short) Math.round(mono[i0] * (1 - frac) + mono[i1] * frac);
            for (int c = 0; c < outChannels; c++) {
                int p = (i * outChannels + c) * 2;
                out[p] = (byte) v;
                out[p + 1] = (byte) (v >> 8);
            }
        }
        return out;
    }
}
