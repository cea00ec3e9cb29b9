/*
 * Shows native Android dialogs over the current Unity activity and reports the pressed button back
 * to Unity through UnitySendMessage. Every button sends "true" or "false" to the
 * OnAlertMessageResult method of the game object named by Init. That name is kept in a static
 * field shared by all instances, so Init must run before a button is pressed. ShowMessage and
 * ShowMessageYESNO build themed AlertDialogs, while ShowAlertDialog inflates a custom layout.
 * Closing any of these dialogs without pressing a button sends nothing.
 */
package com.zenbeno.unitysdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class AlertMessage {
    public static final int SHOW_ALERT_DIALOG = 0;
    /**
     * Target game object for every callback; because it is static, the last Init call sets it for
     * all instances.
     */
    private static String UNITY_SEND_GAMEOBJECT = "";
    private static String UNITY_SEND_CALLBACK = "OnAlertMessageResult";

    public void Init(String sendOBJ){
        UNITY_SEND_GAMEOBJECT = sendOBJ;
    }

    public void ShowMessage(String message, String confirmBTN){
        Log.d("ZenbeNoSDKPlugin", "AlertMessage ShowMessage: " + message);
        // Wrapping the Unity activity in a ContextThemeWrapper applies the dialog theme chosen by
        // GetTheme instead of the activity's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper( UnityPlayer.currentActivity, GetTheme()));
        builder.setTitle("INFO");
        builder.setMessage(message);
        // The single neutral button always reports "true"; dismissing with the back key sends no
        // callback.
        builder.setNeutralButton(confirmBTN, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d("ZenbeNoSDKPlugin", "AlertMessage ShowMessage Click ");
                UnityPlayer.UnitySendMessage(UNITY_SEND_GAMEOBJECT, UNITY_SEND_CALLBACK, "true");
            }
        });
        builder.create().show();
    }

    public void ShowMessageYESNO(String message, String confirmBTN, String confirmCANCEL){
        Log.d("ZenbeNoSDKPlugin", "AlertMessage ShowMessageYESNO: " + message);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper( UnityPlayer.currentActivity, GetTheme()));

        builder.setTitle("INFO");
        builder.setMessage(message);

        // Positive reports "true" and negative "false", so Unity receives exactly one answer per
        // button press.
        builder.setPositiveButton(confirmBTN, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d("ZenbeNoSDKPlugin", "AlertMessage ShowMessageYESNO Click YES");
                // User clicked OK button
                UnityPlayer.UnitySendMessage(UNITY_SEND_GAMEOBJECT, UNITY_SEND_CALLBACK, "true");
            }
        });
        builder.setNegativeButton(confirmCANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d("ZenbeNoSDKPlugin", "AlertMessage ShowMessageYESNO Click NO");
                // User cancelled the dialog
                UnityPlayer.UnitySendMessage(UNITY_SEND_GAMEOBJECT, UNITY_SEND_CALLBACK, "false");
            }
        });

        builder.create().show();
    }

    public void ShowAlertDialog(String title, String msg, String okBTN, String cancelBTN){
        final Dialog dialog = new Dialog(UnityPlayer.currentActivity, R.style.GTAlertDialog);
        // Must be requested before setContentView or Android throws; the layout carries its own
        // title view instead of the window title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.gt_alert_dialog);
        // Back or a touch outside closes the dialog without any callback, so Unity may get no
        // result for this dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // These lookups expect gt_alert_dialog to contain these ids; a missing id returns null and
        // the following setText throws.
        TextView alertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
        alertTitle.setText(title);

        TextView alertContent = (TextView) dialog.findViewById(R.id.alertContent);
        alertContent.setText(msg);

        Button alertBtnOK = (Button) dialog.findViewById(R.id.alertBtnOK);
        alertBtnOK.setText(okBTN);
        alertBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ZenbeNoSDKPlugin", "AlertMessage ShowMessageYESNO Click YES");

                // The dialog is dismissed by hand because these are plain views, not dialog
                // buttons that close it automatically.
                dialog.dismiss();
                UnityPlayer.UnitySendMessage(UNITY_SEND_GAMEOBJECT, UNITY_SEND_CALLBACK, "true");
            }
        });

        Button alertBtnCANCEL = (Button) dialog.findViewById(R.id.alertBtnCANCEL);
        alertBtnCANCEL.setText(cancelBTN);
        alertBtnCANCEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ZenbeNoSDKPlugin", "AlertMessage ShowMessageYESNO Click NO");

                dialog.dismiss();
                UnityPlayer.UnitySendMessage(UNITY_SEND_GAMEOBJECT, UNITY_SEND_CALLBACK, "false");
            }
        });

        dialog.show();
    }

    /**
     * Picks the Material Light dialog theme on API 21 and newer; for example, a device on API 19
     * gets the Holo dialog theme.
     */
    private static int GetTheme() {
        if (Build.VERSION.SDK_INT >= 21) {
            return android.R.style.Theme_Material_Light_Dialog;
        } else {
            return android.R.style.Theme_Holo_Dialog;
        }
    }
}
