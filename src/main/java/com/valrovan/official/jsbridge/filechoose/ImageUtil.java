/*
 * Builds the intents for picking a gallery image or taking a photo, and finds the chosen image's
 * Uri in the result. The caller passes the onActivityResult data and the intent it started to
 * getPickImageUri. That method tries the result's data Uri, then the first ClipData item, then the
 * starting intent's EXTRA_OUTPUT.
 */
package com.valrovan.official.jsbridge.filechoose;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片选择与拍照
 */
public class ImageUtil {

    /**
     * 从相册选择图片的意图
     */
    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 相册返回的图片uri；没有则为null
     *
     * @param data       onActivityResult返回的数据
     * @param pickIntent 发起选择时的意图（可带 EXTRA_OUTPUT）
     */
    public static Uri getPickImageUri(Intent data, Intent pickIntent) {
        // Data can be null, for example when the picture went only to EXTRA_OUTPUT. In that case
        // control falls through to the pick intent check.
        if (data != null) {
            if (data.getData() != null) {
                return data.getData();
            }
            // Some pickers return the choice only in ClipData. Only the first item is used, even
            // if several were chosen.
            ClipData clipData = data.getClipData();
            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getUri() != null) {
                return clipData.getItemAt(0).getUri();
            }
        }
        if (pickIntent != null) {
            // Only a Uri extra is returned. A missing extra or one of any other type ends in null.
            Object output = pickIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output instanceof Uri) {
                return (Uri) output;
            }
        }
        return null;
    }

    /**
     * 拍照，照片写入output
     */
    public static void takePicture(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant flags let the camera app read and write the output Uri, which matters for a
        // content Uri such as one from a FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
