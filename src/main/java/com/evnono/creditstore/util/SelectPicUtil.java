/*
 * getByCamera records the target file in the static cameraPicFile and then starts the capture, so
 * a second call before the first result returns replaces the file the first result would be read
 * from.
 */
package com.evnono.creditstore.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.evnono.creditstore.common.Constants;

import java.io.File;

/**
 * 选择图片：拍照或从相册选择，结果在Activity的onActivityResult中按请求码区分
 */
public class SelectPicUtil {
    public static final int REQUEST_CODE_CAMERA = 2001;
    public static final int REQUEST_CODE_ALBUM = 2002;

    /**
     * 最近一次拍照的保存文件，拍照返回RESULT_OK后从这里读取
     */
    public static File cameraPicFile;

    public static void getByCamera(Activity activity) {
        // The timestamp in the name gives each shot its own file in the image cache directory.
        cameraPicFile = new File(Constants.DIR_IMAGE_CACHE_STORAGE, "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, "com.evnono.creditstore", cameraPicFile);
        } else {
            uri = Uri.fromFile(cameraPicFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo to the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    public static void getByAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }
}
