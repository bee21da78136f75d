package live.common.configuration;

/** What the game voice engine announced: its state, PCM socket port and PCM format. */
public class GMEConfiguration {
    public boolean gmeRecording;
    public boolean gmeServerSocketReady;
    public int gmeServerPort;
    public int gmeAudioSampleRate;
    public int gmeAudioChannel;
    public int gmeAudioBit;

    @Override
    public String toString() {
        return "GMEConfiguration{recording=" + gmeRecording + ", ready=" + gmeServerSocketReady + ", port="
                + gmeServerPort + ", " + gmeAudioSampleRate + "Hz, " + gmeAudioChannel + "ch, " + gmeAudioBit + "bit}";
    }
}
