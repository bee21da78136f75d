package live;

/** QoS values the Java side adds: the function bit mask and the live type. */
public class DYExtQoS {
    public int func;
    public int livetype;
}
