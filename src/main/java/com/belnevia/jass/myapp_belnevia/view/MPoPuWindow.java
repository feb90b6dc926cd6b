/*
 * Shows a bottom popup with camera, album and cancel choices; any tap dismisses it first. Camera
 * and album both launch with REQUEST_HEAD through the given activity, so the result arrives in
 * that activity's onActivityResult. Before launching, the listener is told the source, and for the
 * camera also the content Uri and file the photo will be written to. setOnGetTypeClckListener must
 * be called before a camera or album tap, because onClick calls mListener directly.
 */
package com.belnevia.jass.myapp_belnevia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.activity.MainActivity;

import java.io.File;

/**
 * 头像选择弹窗：拍照 / 相册 / 取消
 */
public class MPoPuWindow extends PopupWindow implements View.OnClickListener {
    //拍照与相册共用的请求码，结果由MainActivity按MainActivity.type处理
    public static final int REQUEST_HEAD = 3;

    /**
     * Results only reach onActivityResult if they are started through this activity rather than
     * through the inflation context.
     */
    private Activity mActivity;
    private onGetTypeClckListener mListener;

    public interface onGetTypeClckListener {
        void getType(MainActivity.Type type);

        void getImgUri(Uri ImgUri, File file);
    }

    public MPoPuWindow(Context context, Activity activity) {
        // focusable true, together with setOutsideTouchable below, lets a touch outside the popup
        // dismiss it.
        super(LayoutInflater.from(context).inflate(R.layout.popup_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        setAnimationStyle(R.style.PopupMenuAnimation);
        setOutsideTouchable(true);
        View view = getContentView();
        view.findViewById(R.id.popup_camera).setOnClickListener(this);
        view.findViewById(R.id.popup_album).setOnClickListener(this);
        view.findViewById(R.id.popup_cancel).setOnClickListener(this);
    }

    public void setOnGetTypeClckListener(onGetTypeClckListener listener) {
        mListener = listener;
    }

    public void showPopupWindow(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.popup_camera) {
            //拍照：相机经FileProvider的content://把照片写入head.jpg
            File file = new File(Environment.getExternalStorageDirectory(), "head.jpg");
            // FileProvider requires this authority to match a provider declared in the manifest
            // whose paths cover this file. Otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(mActivity, "com.belnevia.jass.myapp_belnevia.fileprovider", file);
            // The listener runs before the launch, so the source and file are recorded before any
            // result can come back.
            mListener.getType(MainActivity.Type.CAMERA);
            mListener.getImgUri(uri, file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image to the Uri, and the Intent it
            // returns may carry no data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            mActivity.startActivityForResult(intent, REQUEST_HEAD);
        } else if (v.getId() == R.id.popup_album) {
            //相册：选择一张图片
            mListener.getType(MainActivity.Type.PHOTO);
            // The picker returns the chosen image's content Uri as the result Intent's data.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mActivity.startActivityForResult(intent, REQUEST_HEAD);
        }
    }
}
