// Stand-in for the Unity engine's player view (com.unity3d.player), which no registry serves:
// a plain view that runs no engine. It keeps each message sent to the game's scripts where a
// test or a start command can read it.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Every UnitySendMessage call, as "object.method(message)", oldest first. */
    public static final List<String> sentMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
        System.out.println("UnityPlayer started in " + context.getClass().getName());
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String call = gameObject + "." + methodName + "(" + message + ")";
        System.out.println("UnitySendMessage " + call);
        sentMessages.add(call);
    }

    public void quit() {
    }

    public void windowFocusChanged(boolean hasFocus) {
        System.out.println("UnityPlayer windowFocusChanged " + hasFocus);
    }
}
