package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in of the Unity engine's player class (the game that loads this library): UnitySendMessage
 * records and prints each message the game would receive, so an example or a test can read them.
 */
public class UnityPlayer {
    /** Each message as {gameObject, methodName, message}, in the order they were sent. */
    public static final List<String[]> MESSAGES = new CopyOnWriteArrayList<>();

    /**
     * Unlike Unity, which calls the named method on that game object, nothing is delivered here.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        MESSAGES.add(new String[]{gameObject, methodName, message});
        System.out.println("[game] " + gameObject + "." + methodName + " <= " + message);
    }
}
