/*
 * Hosts the Unity player and links game code to Android services: its public methods take
 * screenshots, capture and crop an avatar image, schedule local notifications and restart alarms,
 * and set how the back key behaves, and they report results back through
 * UnityPlayer.UnitySendMessage to the DeviceStatusMonitor object. Work that writes to storage
 * first checks the runtime permission, and when it is missing the request code carries the pending
 * task into onRequestPermissionsResult. The avatar flow spans several activity results: capture,
 * then crop into uritempFile, then decode and save into savePath through HeadImgManage. Lifecycle
 * calls, new intents and activity results are also forwarded to ChannelManager.
 */
package com.ixtaren.projectg;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.ixtaren.eazychannellib.ChannelManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

// Custom unity Activty
public class CustomIxtaRenActivity extends UnityPlayerNativeActivity {

    public static final String IMAGE_UNSPECIFIED = "image/*"; // image type
    public static final String FILE_NAME = "image.png"; // image name
    public static final String DATA_URL = "/data/data/"; // internal store
    /**
     * Request codes for requestPermissions; onRequestPermissionsResult uses them to resume a
     * screenshot or a photo once storage access is granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHOTO = 2;
    /**
     * Request codes for startActivityForResult, read by onActivityResult; they share values with
     * the permission codes, but the two arrive through separate callbacks.
     */
    public static final int PHOTOHRAPH = 1; // photo graphed
    public static final int PHOTOZOOM = 2; // resize
    public static final int PHOTORESOULT = 3; // result
    /**
     * Compared with resultCode; 0 is the value of Activity.RESULT_CANCELED.
     */
    public static final int NONE = 0;
    public static final int REQUEST_PERMISSION_SETTING = 4;
    /**
     * Created in onCreate, so it is null until then.
     */
    HeadImgManage ImgManage = null;
    /**
     * Written by OnCustomBackStateSet and read by onKeyDown.
     */
    public boolean isOpenAndroidDevicesBack = false;

    // save pic
   String savePath = "";

    // target file for the cropped avatar image
    Uri uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath()
            + "/" + "small.jpg");

    // create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // destroy unity player
        if (mUnityPlayer != null) {
            // Any player still held by this instance is quit and dropped before super.onCreate
            // sets up the activity.
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        // create player
        super.onCreate(savedInstanceState);

        ImgManage = new HeadImgManage(this);
        System.out.println( "alex test onCreate" );

        // Runs after super.onCreate, so ChannelManager receives whatever player mUnityPlayer holds
        // at that point.
        ChannelManager.instance().onCreate(mUnityPlayer);
    }

    @Override
    protected void onPause()
    {
        // ChannelManager is notified before super when pausing, but after super on resume.
        ChannelManager.instance().onPause();
        System.out.println( "alex test onPause" );
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        System.out.println( "alex test Resume" );
        super.onResume();
        ChannelManager.instance().onResume();

    }

    @Override
    protected void onDestroy(){
        ChannelManager.instance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ChannelManager.instance().onNewIntent(intent);
    }

    public void StartScreenShot(){
        // Below Android M, storage permission is granted at install time, so the shot starts
        // directly.
        System.out.println("alex storagePermission start: " + Build.VERSION.SDK_INT);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            int hasWriteStoraePermission = checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE );
            boolean storagePermission = (hasWriteStoraePermission == PackageManager.PERMISSION_GRANTED);
            System.out.println("alex storagePermission value: " + storagePermission );
            if ( storagePermission ) {
                DoScreenShotJob();
            }
            else{
                // The shot continues in onRequestPermissionsResult under
                // MY_PERMISSIONS_REQUEST_CALL_STORAGE.
                requestPermissions( new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_CALL_STORAGE);
            }
        }
        else{
            DoScreenShotJob();
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        // Each request here asks for one permission, so the loop runs once; an empty result array
        // leaves it doing nothing.
        for ( int i=0;i<grantResults.length;i++ ) {
            if ( grantResults[i] == PackageManager.PERMISSION_GRANTED ) {
                switch ( requestCode )
                {
                    case MY_PERMISSIONS_REQUEST_CALL_STORAGE:
                        DoScreenShotJob();
                        System.out.println( "alex StartScreenShot Permission GRANTED" );
                        break;
                    case MY_PERMISSIONS_REQUEST_CALL_PHOTO:
                        ImgManage.TakePhoto(PHOTOHRAPH);
                        System.out.println( "alex StartTakePhoto Permission GRANTED" );
                        break;
                }
            }
            else {
                // A denial triggers no retry of the pending task.
                HandleShouldNotShowRequestPermission( permissions[i] );
            }
        }
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

    private void HandleShouldNotShowRequestPermission( String permission )
    {
        System.out.println("alex HandleShouldNotShowRequestPermission Permission Denied: "+ permission );
        // After a denial, a false rationale result means the system will not show the dialog
        // again, so Unity is asked to show its own panel that points the user to settings.
        if ( Build.VERSION.SDK_INT >= 23 && !shouldShowRequestPermissionRationale( permission ) ) {
            UnityPlayer.UnitySendMessage( "DeviceStatusMonitor", "ShowAndroidPermissionSettingPanel",permission );
        }
    }

    private void ShowPermissionSettingPanel()
    {
        System.out.println("alex HandleShouldNotShowRequestPermission Permission Denied 222");
        // Opens this app's system details page; REQUEST_PERMISSION_SETTING matches no branch in
        // onActivityResult.
        Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
        Uri uri = Uri.fromParts( "package", getPackageName(), null );
        intent.setData( uri );
        startActivityForResult( intent, REQUEST_PERMISSION_SETTING );
    }

    private void DoScreenShotJob()
    {

        // The pattern builds the name from second-level time fields, so two shots in the same
        // second get the same file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss");
        Date date = new Date();
        String name = dateFormat.format(date);
        String fileName = "IxtaRenScreenshot" + name + ".png";
        String strMessage = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DCIM ).getAbsolutePath() + File.separator + fileName;
        // Only the target path is built here; Unity captures and writes the file.
        UnityPlayer.UnitySendMessage("DeviceStatusMonitor", "DoCaptureScreenshotJob", strMessage );
    }

    private void GetOBBDirectoryPath()
    {
        String obbDir  = getApplicationContext().getObbDir().getPath();
        System.out.println("alex OBB directory path : " + obbDir );
        // Sends the expansion file directory of this app to Unity.
        UnityPlayer.UnitySendMessage("DeviceStatusMonitor", "SetAndroidOBBDirectoryPath", obbDir );
    }

    public boolean JoinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended, unencoded, as the last query parameter of an already
        // percent-encoded URL.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // With no app to handle this URI scheme, startActivity throws and the method returns
            // false.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    /**
     * delay is in milliseconds and is added to elapsedRealtime, which keeps counting while the
     * device sleeps.
     */
    public void onNotificationShowDelay(int id,String title,String content,int delay){
        System.out.println("onNotificationShowDelay .....  " + delay);
        Intent i = new Intent(this, NotificationReceiver.class);
        i.putExtra("notificationId", id);
        i.putExtra("title", title);
        i.putExtra("content", content);

        // 添加action标示  application 的 intent-filter 里。
        i.setAction("com.ixtaren.action.ACTION_LOCAL_NOTIFICATION_SEND");

        // 创建PendingIntent对象
        final PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // Every call builds the same PendingIntent (same action, component and request code 0), so
        // scheduling again replaces the earlier alarm, with this call's extras.
        final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // For example, delay 60000 fires a minute from now and wakes the device;
        // NotificationReceiver then posts the notification.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pi);
    }

    public void onNotificationClear() {
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, but leaves alarms already scheduled in
        // place.
        mNotificationManager.cancelAll();
    }

    public void StartTakePhoto(String path) {

        // Logs the target URI before this call replaces it.
        Log.i("TEST", uritempFile.toString());
        // For path "/sdcard/game" the crop is written to "/sdcard/game/UserAvatar/small.jpg", and
        // savePath becomes "/sdcard/game/UserAvatar".
        uritempFile = Uri.parse("file:///" + path + "/UserAvatar" + "/small.jpg");
        File userDir = new File(path + "/UserAvatar");
        if(!userDir.exists()){
            userDir.mkdirs();
        }

        savePath = path + "/UserAvatar";

        System.out.println("alex storagePermission start: " + Build.VERSION.SDK_INT);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            int hasWriteStoraePermission = checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE );
            boolean storagePermission = (hasWriteStoraePermission == PackageManager.PERMISSION_GRANTED);
            System.out.println("alex storagePermission value: " + storagePermission );
            if ( storagePermission ) {
                ImgManage.TakePhoto(PHOTOHRAPH);
            }
            else{
                // If granted, onRequestPermissionsResult calls TakePhoto(PHOTOHRAPH) itself.
                requestPermissions( new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_CALL_PHOTO);
            }
        }
        else{
            // Both uritempFile and savePath are set before this call, since later activity results
            // read them.
            ImgManage.TakePhoto(PHOTOHRAPH);
        }
    }

    // result function
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 判断用户自定义的返回值是否是取消都自定义返回值
        if (resultCode == NONE)
            return;

        // This check sits before the null check on data, so the crop starts even when the camera
        // result carries no intent.
        if (requestCode == PHOTOHRAPH) {
            // the photo the camera wrote for HeadImgManage.TakePhoto
            ImgManage.startPhotoZoom(ImgManage.photoUri(), uritempFile);
        }

        // With no data intent the method returns here, so ChannelManager and super do not see this
        // result.
        if (data == null)
            return;

        // read photo
        if (requestCode == PHOTOZOOM) {
            Log.i("TEST", "读取相册完成");
            // The chosen image's URI comes from the result intent and is cropped into the same
            // target file.
            ImgManage.startPhotoZoom(data.getData(), uritempFile);
        }

        // callback
        if (requestCode == PHOTORESOULT) {
            // finally
            Log.i("TEST", "最终回调");
            try {
                // Reads back the cropped file written to uritempFile, then hands the decoded
                // bitmap to HeadImgManage for saving under savePath.
                InputStream in = getContentResolver().openInputStream(uritempFile);
                Bitmap photo = BitmapFactory.decodeStream(in);
                in.close();
                ImgManage.SaveBitmap(photo,savePath);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("TEST",e.getMessage());
                Log.i("TEST", uritempFile.toString());
                Log.i("TEST","报错");
            }
        }

        // Results with other request codes reach ChannelManager and super unchanged.
        ChannelManager.instance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // android 获取物理按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled; repeats from holding the key return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            System.out.println("onKeyDown isOpenAndroidDevicesBack .... " + isOpenAndroidDevicesBack );
            if(isOpenAndroidDevicesBack)
            {
                System.out.println("onKeyDown keyCode .... " + keyCode);
                UnityPlayer.UnitySendMessage("DeviceStatusMonitor", "OnAndroidDeviceBackCall", "");
                // Returning true consumes the key, so Unity alone decides what back does.
                return true;
            }
            else
            {
                return false;
            }
        } else {
            return false;
        }
    }

    // 程序重新启动
    public void OnApplicationReStart(){

        System.out.println("OnApplicationReStart ..... ");
        Intent i = new Intent(this, NotificationReceiver.class);

        // 添加action标示  application 的 intent-filter 里。
        i.setAction("com.ixtaren.action.ACTION_APPLIACTION_RESTART");

        // 创建PendingIntent对象
        final PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Fires 5000 ms later; NotificationReceiver then starts this activity in a new task.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, pi);

    }

    public void OnCustomBackStateSet( float state )
    {
        Log.i("OnCustomBackStateSet", "" + state );
        isOpenAndroidDevicesBack = false;
        // The float acts as a flag: 1.0 turns game-side back handling on, while 0.0 or 0.4 turn it
        // off.
        if( state >= 0.5 ) {
            isOpenAndroidDevicesBack = true;
        }
        Log.i("OnCustomBackStateSet", "" + isOpenAndroidDevicesBack);
    }


}
