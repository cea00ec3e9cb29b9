/*
 * The activity runs the Unity player and gives the game side public methods for platform services.
 * Payments and lifecycle events go to the ChannelManager singleton. Screenshots, the OBB path,
 * permission denials and the back key are reported to the Unity object "DeviceStatusMonitor"
 * through UnitySendMessage. Local notifications and restarts are scheduled as AlarmManager
 * broadcasts to NotificationReceiver, and crash data goes to Bugly. The avatar photo flow runs
 * through shared fields: StartTakePhoto sets savePath and uritempFile, the storage permission
 * result resumes it, and onActivityResult takes each HeadImgManage step until the cropped bitmap
 * is saved.
 */
package com.ixtaren.projectg;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import com.ixtaren.eazychannellib.ChannelManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * ImgManage is only created in onCreate, so the photo methods and the photo branches of the result
 * callbacks need onCreate to have run first.
 */
public class IxtaRenMainActivity extends UnityPlayerActivity {

    /**
     * Permission request codes are matched in onRequestPermissionsResult to pick what to resume
     * once access is granted: the screenshot or the photo capture.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHOTO = 2;
    /**
     * This is the request code for the app settings page that ShowPermissionSettingPanel opens.
     * onActivityResult has no branch for it, so its result is only forwarded to ChannelManager and
     * super.
     */
    public static final int REQUEST_PERMISSION_SETTING = 4;

    private static final int EAZY_PAY_ALI = 1001;
    private static final int EAZY_PAY_WEIXIN = 1002;

    public static final String  DATA_URL = "/data/data/";
    public static final String FILE_NAME = "image.png";


    /**
     * The channel type and order string are passed to ChannelManager unchanged.
     */
    public void StartEazyPayTask(int channelType, String orderInfo) {
        System.out.println("zhch IxtaRenMainActivity StartEazyPayTask");
        ChannelManager.instance().StartEazyPayTask(channelType,orderInfo);

    }
    /**
     * No image is written here. The method only builds a name under the public DCIM folder,
     * IxtaRenScreenshot plus an underscore-separated timestamp plus .png, and hands that path to
     * Unity, which does the capture.
     */
    private void DoScreenShotJob() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss");
        Date date = new Date();
        String timeStamp = dateFormat.format(date);
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        path += File.separator + "IxtaRenScreenshot" + timeStamp + ".png";

        UnityPlayer.UnitySendMessage("DeviceStatusMonitor", "DoCaptureScreenshotJob", path);
    }

    /**
     * The path of this app's OBB directory is reported to Unity.
     */
    private void GetOBBDirectoryPath() {
        String path = getApplicationContext().getObbDir().getPath();
        System.out.println("zhch OBB directory path : " + path);
        UnityPlayer.UnitySendMessage("DeviceStatusMonitor", "SetAndroidOBBDirectoryPath", path);
    }

    /**
     * Runtime permissions exist only from API 23. Below that the permission is granted at install,
     * so the job runs at once. If the permission is missing, the job resumes in
     * onRequestPermissionsResult under request code 1.
     */
    public void StartScreenShot() {
        System.out.println("zhch storagePermission start: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= 23) {
            boolean storagePermission = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            System.out.println("zhch storagePermission value: " + storagePermission);
            if (!storagePermission) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CALL_STORAGE);
            } else {
                DoScreenShotJob();
            }
        } else {
            DoScreenShotJob();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each request here asks for one permission, so this loop acts at most once. An empty
        // result array, such as from an interrupted request, does nothing.
        for (int permissionCheck = 0; permissionCheck < grantResults.length; permissionCheck++) {
            if (grantResults[permissionCheck] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case MY_PERMISSIONS_REQUEST_CALL_STORAGE:
                        DoScreenShotJob();
                        System.out.println("zhch StartScreenShot Permission GRANTED");
                        break;

                    case MY_PERMISSIONS_REQUEST_CALL_PHOTO:
                        ImgManage.TakePhoto(PHOTOHRAPH);
                        System.out.println("zhch StartTakePhoto Permission GRANTED");
                        break;
                }
            }
            else {
                // A denial never retries the request. It only checks whether the system will still
                // show the dialog.
                HandleShouldNotShowRequestPermission(permissions[permissionCheck]);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * shouldShowRequestPermissionRationale returns false once the system will no longer show the
     * permission dialog. Only then is Unity asked to show its settings panel, so a plain first
     * denial stays silent.
     */
    private void HandleShouldNotShowRequestPermission(String permission) {
        System.out.println("zhch HandleShouldNotShowRequestPermission Permission Denied: " + permission);
        if (Build.VERSION.SDK_INT >= 23) {
            if (!shouldShowRequestPermissionRationale(permission)) {
                UnityPlayer.UnitySendMessage("DeviceStatusMonitor", "ShowAndroidPermissionSettingPanel", permission);
            }
        }
    }

    /**
     * Opens this package's app details page in system settings, where a permission that can no
     * longer be requested can be turned on by hand.
     */
    private void ShowPermissionSettingPanel() {
        System.out.println("zhch HandleShouldNotShowRequestPermission Permission Denied 222");
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    /**
     * The key is appended as-is to the encoded URL. Any exception from startActivity, such as no
     * app handling this scheme, gives false instead of propagating.
     */
    public boolean JoinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        }
        catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    /**
     * A thread without a Looper gets one prepared first, so the clipboard call can run off the
     * main thread. The clip's label is always "data".
     */
    public void CopyTextToClipboard(String url) throws Exception {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("data", url));
    }

    /*  系统推送接口 */
    public void CancelNotificationById(int id) {
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(id);
    }


    /**
     * Any posted notification with the same id is removed before the new one is scheduled. The
     * delay counts from elapsedRealtime, so changing the clock does not move it. For example, ms =
     * 60000 fires one minute after this call, even across a reboot-free sleep.
     */
    public void onNotificationShowDelay(int Id,String info,String content,int ms) {
        CancelNotificationById(Id);

        System.out.println("zhch broadcast register.....  ");
        Intent localNotificationIntent = new Intent(this, NotificationReceiver.class);
        localNotificationIntent.putExtra("notificationId", Id);
        localNotificationIntent.putExtra("title", info);
        localNotificationIntent.putExtra("content", content);

        localNotificationIntent.setAction("com.ixtaren.action.ACTION_LOCAL_NOTIFICATION_SEND");

        // All these alarms use request code 0 and the same action and component, so the next one
        // replaces the earlier one; FLAG_UPDATE_CURRENT gives it this call's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0 , localNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);

        // From API 23 the exact alarm also fires in Doze. From API 19 plain set() became inexact,
        // so setExact is used. Before 19, set() is already exact.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ms, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ms, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ms, pendingIntent);
        }
    }

    /**
     * Only notifications already posted are removed; alarms from onNotificationShowDelay that have
     * not fired are still pending.
     */
    public void onNotificationClear() {
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancelAll();
    }


    /*  bugly接口 */
    public void BuglyConfigInit(String BuglyAppID,String AppChannel,String AppVersion,String DeviceId) {
        // The strategy must be filled in before initCrashReport reads it. The third argument,
        // false, turns off Bugly debug mode. Any exception is printed, so a bad configuration
        // never reaches the caller.
        try{
            System.out.println("zhch IxtaRenMainActivity BuglyConfigInit: " + BuglyAppID+" | "+AppChannel+" | "+ AppVersion+" | "+ DeviceId);
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
            strategy.setAppChannel(AppChannel);    //设置渠道
            strategy.setAppVersion(AppVersion);      //App的版本
            strategy.setAppPackageName(this.getPackageName());  //App的包名
            CrashReport.putUserData(this, "deviceId", DeviceId);
            CrashReport.initCrashReport(this, BuglyAppID, false, strategy);
        }catch(Exception e){
            System.out.println("zhch IxtaRenMainActivity BuglyConfigInit Exception: " + e.getMessage());
        }
    }

    public void SetBuglyUserID(String uid) {
        try{
            System.out.println("zhch IxtaRenMainActivity SetBuglyUserID");
            CrashReport.setUserId(this,uid);
        }catch(Exception e){
            System.out.println("zhch IxtaRenMainActivity SetBuglyUserID Exception: " + e.getMessage());
        }
    }

    /**
     * The current Bugly user id, as set by SetBuglyUserID, is attached under the key "uid". The
     * other arguments pass through unchanged.
     */
    public void PosttBuglyException(int category, String errorType, String message, String stackTrace) {
        try{
            System.out.println("zhch IxtaRenMainActivity PosttBuglyException: " + category);

            Map<String, String> map= new HashMap<String, String>();
            map.put("uid",CrashReport.getUserId());
            CrashReport.postException(category, errorType, message, stackTrace,map);
        }catch(Exception e){
            System.out.println("zhch IxtaRenMainActivity PosttBuglyException Exception: " + e.getMessage());
        }
    }


    /*  拍照接口 */
    String savePath = "";
    /**
     * NONE is compared with resultCode, while the other three values are the request codes for the
     * photo steps in onActivityResult.
     */
    public  static final  int NONE = 0;
    public static final int PHOTOHRAPH = 1;
    public static final int PHOTOZOOM = 2;
    public static final int PHOTORESOULT = 3;
    public static final String  IMAGE_UNSPECIFIED = "image/*";
    /**
     * This crop target is a default until StartTakePhoto points it into the caller's folder.
     */
    Uri uritempFile= Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
    HeadImgManage ImgManage = null;
    /**
     * For a folder P, the crop output goes to P/UserAvatar/small.jpg and the final image is saved
     * under P/UserAvatar. The folder is created first if it is missing. Without the storage
     * permission, capture resumes in onRequestPermissionsResult under request code 2.
     */
    public  void StartTakePhoto(String path) {
        Log.i("TEST",uritempFile.toString());
        uritempFile = Uri.parse("file:///"+path+"/UserAvatar"+"/small.jpg");
        File  sdfile = new File(path+"/UserAvatar");
        if(!sdfile.exists())
        {
            sdfile.mkdirs();
        }
        savePath = path+"/UserAvatar";
        System.out.println("zhch storagePermission start: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= 23) {
            boolean storagePermission = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            System.out.println("zhch storagePermission value: " + storagePermission);
            if (!storagePermission) {
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CALL_PHOTO);
            }
            else {
                ImgManage.TakePhoto(PHOTOHRAPH);
            }
        }
        else {
            ImgManage.TakePhoto(PHOTOHRAPH);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // New intents are forwarded only to ChannelManager.
        ChannelManager.instance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity.RESULT_CANCELED is 0. A cancelled result of any request therefore returns here
        // and is not forwarded to ChannelManager or super.
        if (resultCode == NONE)
            return;
        // 拍照
        if (requestCode == PHOTOHRAPH) {
            // the photo the camera wrote for HeadImgManage.TakePhoto
            ImgManage.startPhotoZoom(ImgManage.photoUri(), this.uritempFile);
        }
        // The camera step runs above this check, so it goes on even when the result has no Intent.
        // Every later step, including the forwarding, needs a non-null one.
        if (data == null)
            return;
        // 读取相册缩放图片

        if (requestCode == PHOTOZOOM) {
            Log.i("TEST","读取相册完成");
            // The picked image's URI is cropped into the same uritempFile that the camera flow
            // uses.
            ImgManage.startPhotoZoom(data.getData(), this.uritempFile);
        }
        // 处理结果
        if (requestCode == PHOTORESOULT) {
            Log.i("TEST","最终回调");
            try {
                // The crop output is read back from uritempFile, decoded and saved into savePath,
                // so both fields must still hold the values StartTakePhoto set.
                InputStream in = getContentResolver().openInputStream(this.uritempFile);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                ImgManage.SaveBitmap(bitmap,savePath);
            }
            catch (IOException e) {
                e.printStackTrace();
                Log.i("TEST",e.getMessage());
                Log.i("TEST",uritempFile.toString());
                Log.i("TEST","报错");
            }
        }
        // Every result not returned earlier, photo ones included, reaches ChannelManager before
        // super.
        ChannelManager.instance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause()
    {
        // ChannelManager is paused before the Unity player, and in onResume it resumes after it.
        ChannelManager.instance().onPause();
        System.out.println("zhch test onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        ChannelManager.instance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        System.out.println("zhch test Resume");
        super.onResume();
        ChannelManager.instance().onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);
        ImgManage = new  HeadImgManage(this);
        System.out.println("zhch test onCreate");
        ChannelManager.instance().onCreate(mUnityPlayer);

    }
    public  boolean isOpenAndroidDevicesBack = false;
    /**
     * Values of at least 0.5 enable the flag: 0.7 gives true, while 0.3 or a negative value gives
     * false.
     */
    public void OnCustomBackStateSet(float state) {

        Log.i("OnCustomBackStateSet",state + "");
        isOpenAndroidDevicesBack = false;
        if(state >= 0.5)
            isOpenAndroidDevicesBack = true;
        Log.i("OnCustomBackStateSet",isOpenAndroidDevicesBack + "");
    }

    /*  监听返回键  */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back is consumed and reported to Unity. Auto-repeats of a held
        // back key and all other keys return false here.
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            System.out.println("onKeyDown keyCode .... " + keyCode);
            UnityPlayer.UnitySendMessage("DeviceStatusMonitor", "OnAndroidDeviceBackCall", "");
            return true;
        }
        return false;
    }

    /*  5秒后发送重启应用的广播  */
    public void OnApplicationReStart() {
        System.out.println("OnApplicationReStart ..... ");

        // The action differs from the notification broadcast, so this PendingIntent does not
        // replace a pending notification alarm even though both use request code 0. A second call
        // within 5000 ms replaces the earlier restart alarm.
        Intent localNotificationIntent = new Intent(this, NotificationReceiver.class);
        localNotificationIntent.setAction("com.ixtaren.action.ACTION_APPLIACTION_RESTART");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, localNotificationIntent, 0);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, pendingIntent);
    }
}
