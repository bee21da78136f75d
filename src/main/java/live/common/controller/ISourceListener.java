package live.common.controller;

/** Sees (and may replace) each PCM block before it is encoded. */
public interface ISourceListener {
    byte[] onSourceData(byte[] data, int offset, int length);
}
