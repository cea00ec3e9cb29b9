package com.ixtaren.projectg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The avatar photo's steps: camera or gallery, then the system crop, then the saved PNG. Results
 * come back to the activity's onActivityResult under IxtaRenMainActivity's request codes.
 */
public class HeadImgManage {
    private final Activity activity;

    public HeadImgManage(Activity activity) {
        this.activity = activity;
    }

    /**
     * PHOTOHRAPH opens the camera, which writes its photo to files/temp/small.jpg, where
     * onActivityResult reads it back; PHOTOZOOM picks an image from the gallery.
     */
    public void TakePhoto(int type) {
        if (type == IxtaRenMainActivity.PHOTOHRAPH) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, IxtaRenMainActivity.PHOTOHRAPH);
        } else if (type == IxtaRenMainActivity.PHOTOZOOM) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IxtaRenMainActivity.IMAGE_UNSPECIFIED);
            activity.startActivityForResult(intent, IxtaRenMainActivity.PHOTOZOOM);
        }
    }

    /**
     * The camera's photo, files/temp/small.jpg, its folder made. From API 24 a file Uri may not
     * leave the app, so it is a content Uri through the FileProvider.
     */
    public Uri photoUri() {
        File photo = new File(activity.getFilesDir().getPath() + "/temp/small.jpg");
        photo.getParentFile().mkdirs();
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
        }
        return Uri.fromFile(photo);
    }

    /**
     * Starts the system crop of source, a square, written to output.
     */
    public void startPhotoZoom(Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, IxtaRenMainActivity.IMAGE_UNSPECIFIED);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, IxtaRenMainActivity.PHOTORESOULT);
    }

    /**
     * Writes the bitmap as dir/image.png.
     */
    public void SaveBitmap(Bitmap bitmap, String dir) {
        File file = new File(dir, IxtaRenMainActivity.FILE_NAME);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
