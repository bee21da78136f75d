/*
 * When run, fetches a value through UnityPlayer.access$1200 for the enclosing player and calls b
 * on it only if it is non-null.
 */
package com.unity3d.player;

final class UnityPlayer$3$1 implements Runnable {
    final com.unity3d.player.UnityPlayer$3 val$a;
    UnityPlayer$3$1(UnityPlayer$3 outer) {
        val$a = outer;
    }
    public final void run() {
        if(UnityPlayer.access$1200(val$a.this$0) != null) {
            UnityPlayer.access$1200(val$a.this$0).b(val$a.this$0);
        }
    }
}
