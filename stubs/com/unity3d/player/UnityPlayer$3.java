// Stand-in piece of the game engine's player (an outside engine): the owner of the runnable that
// closes the soft-keyboard dialog on the player's thread.
package com.unity3d.player;

final class UnityPlayer$3 {
    final UnityPlayer this$0;

    UnityPlayer$3(UnityPlayer player) {
        this$0 = player;
    }
}
