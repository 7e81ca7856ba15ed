// Stand-in for Unity's own UnityPlayer (Unity is not served here); see README.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Prints each message that would reach a C# object, and keeps it for tests to read. */
public class UnityPlayer {
    public static Activity currentActivity;
    /** Each message sent, as {gameObject, methodName, message}. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[] {gameObject, methodName, message});
        System.out.println(gameObject + "." + methodName + " " + message);
    }
}
