// Stand-in for Unity's player (the engine is not rebuilt here): it holds the game's activity and
// logs each message that would reach the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Unity would call methodName on that GameObject; this only logs.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", "UnitySendMessage: " + gameObject + "." + methodName + "(\"" + message + "\")");
    }
}
