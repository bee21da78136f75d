package live;

/** The recorder engine's type; RecordEngine implements it. */
public interface DYMediaRecorderInterface {
}
