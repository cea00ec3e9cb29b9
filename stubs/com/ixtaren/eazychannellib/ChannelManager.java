// Stand-in for the payment channel library (com.ixtaren.eazychannellib), a billing service that
// no registry serves. It takes no payment: every pay task is answered unpaid to the game. It keeps
// the calls it receives, so that a test or a start command can read them.
package com.ixtaren.eazychannellib;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class ChannelManager {
    private static ChannelManager INSTANCE;

    /** The player handed to onCreate. */
    public UnityPlayer player;
    /** Each call received, by name, oldest first. */
    public final List<String> calls = new ArrayList<>();

    public static ChannelManager instance() {
        if (INSTANCE == null)
            INSTANCE = new ChannelManager();
        return INSTANCE;
    }

    private void received(String call) {
        System.out.println("ChannelManager " + call);
        calls.add(call);
    }

    public void onCreate(UnityPlayer unityPlayer) {
        player = unityPlayer;
        received("onCreate");
    }

    public void onPause() {
        received("onPause");
    }

    public void onResume() {
        received("onResume");
    }

    public void onDestroy() {
        received("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        received("onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        received("onActivityResult " + requestCode);
    }

    public void StartEazyPayTask(int channelType, String orderInfo) {
        received("StartEazyPayTask " + channelType);
        UnityPlayer.UnitySendMessage("EazyPayManager", "OnEazyPayResult", "unpaid");
    }
}
