package live.dymobileapi;

/** One detected hand gesture: its index and its box (left, top, right, bottom) in pixels. */
public class GestureAttribute {
    public int index;
    public int[] rect = new int[4];
}
