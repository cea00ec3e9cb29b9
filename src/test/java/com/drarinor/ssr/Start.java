package com.drarinor.ssr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixtaren.eazychannellib.ChannelManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start commands (maven profile "start"). It starts the activity that
 * -Dstart.activity names, else the manifest's launcher, as Android does (created, started and
 * resumed), and prints what the Unity and billing stand-ins received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildActivity(activity, intent).setup();
        System.out.println("Started " + UnityPlayer.currentActivity.getClass().getName());
        System.out.println("Unity stand-in received: " + UnityPlayer.sentMessages);
        System.out.println("ChannelManager stand-in received: " + ChannelManager.instance().calls);
    }
}
