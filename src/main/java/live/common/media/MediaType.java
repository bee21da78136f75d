package live.common.media;

/** The kind of an encoded stream. */
public enum MediaType {
    AUDIO, VIDEO
}
