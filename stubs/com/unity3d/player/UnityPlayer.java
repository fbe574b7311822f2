// Stand-in for Unity's player, not Unity itself: a Unity build brings the real class.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    /** Hands the message on as one info line under the tag Unity: gameObject.methodName(message). */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
