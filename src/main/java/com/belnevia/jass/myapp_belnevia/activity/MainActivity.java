/*
 * Hosts the live-acquisition and history fragments in one container. Tabs switch between them by
 * showing one and hiding the other, so neither is recreated and both keep their state. Drawer
 * entries open the user-info and change-password screens, or start an upload. The upload runs
 * FTPUtils.uploadAll on a new thread behind a progress dialog, and a one-shot local receiver for
 * "upload_over" closes the dialog. The static type and file fields describe where the avatar
 * picture comes from; onActivityResult reads them to decode the picture into AcquisitionFragment's
 * thumbnail.
 */
package com.belnevia.jass.myapp_belnevia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.util.FTPUtils;
import com.belnevia.jass.myapp_belnevia.util.ProgressDialogUtils;
import com.belnevia.jass.myapp_belnevia.view.AcquisitionFragment;
import com.belnevia.jass.myapp_belnevia.view.HistoryFragment;
import com.belnevia.jass.myapp_belnevia.view.MPoPuWindow;

import java.io.File;
import java.io.InputStream;

/**
 * 主界面：实时 / 历史两个标签页，头像打开侧边栏
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    //用户ID、诊单ID，登录时设置
    public static String ID;
    /**
     * Clinic order id; LoginActivity sets it together with ID from the same login response.
     */
    public static String Cli_ID;
    //头像来源及拍照写入的文件
    public static Type type;
    public static Uri ImgUri;
    /**
     * When type is CAMERA, this must name the file the camera wrote, because onActivityResult
     * decodes the photo from this path.
     */
    public static File file;

    /**
     * Chooses how a REQUEST_HEAD result is read: CAMERA from the file field, PHOTO from the
     * content Uri in the returned Intent.
     */
    public enum Type {
        CAMERA, PHOTO
    }

    private DrawerLayout mDrawerLayout;
    private Fragment acquisitionFragment, historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        acquisitionFragment = new AcquisitionFragment();
        historyFragment = new HistoryFragment();
        // Both fragments are added once, with history hidden, so the tab clicks below only toggle
        // visibility.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, acquisitionFragment)
                .add(R.id.main_content, historyFragment).hide(historyFragment).commit();
        findViewById(R.id.tab_acquisition).setOnClickListener(this);
        findViewById(R.id.tab_history).setOnClickListener(this);
        findViewById(R.id.drawer_userinfo).setOnClickListener(this);
        findViewById(R.id.drawer_changepwd).setOnClickListener(this);
        findViewById(R.id.drawer_upload).setOnClickListener(this);
    }

    /**
     * Returns the drawer found in onCreate; the field is never reassigned afterwards.
     */
    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_acquisition:
                // show/hide keeps both fragments attached, so the hidden one keeps its views and
                // data while the other is visible.
                getSupportFragmentManager().beginTransaction().show(acquisitionFragment).hide(historyFragment).commit();
                break;
            case R.id.tab_history:
                getSupportFragmentManager().beginTransaction().show(historyFragment).hide(acquisitionFragment).commit();
                break;
            case R.id.drawer_userinfo:
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.drawer_changepwd:
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
            case R.id.drawer_upload:
                //上传BLE1中的记录，结束时关闭进度框并提示
                ProgressDialogUtils.showProgressDialog(this, getString(R.string.uploading));
                // A new receiver is registered on each tap. It unregisters itself on its first
                // "upload_over", so each registration handles exactly one broadcast.
                LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                        ProgressDialogUtils.dismissProgressDialog();
                        Toast.makeText(context, R.string.upload_over, Toast.LENGTH_SHORT).show();
                    }
                }, new IntentFilter("upload_over"));
                // The upload runs off the UI thread. The dialog stays open until something sends
                // "upload_over", because only the receiver above dismisses it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new FTPUtils().uploadAll(MainActivity.this);
                    }
                }).start();
                break;
        }
    }

    //拍照或相册返回后显示头像
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and cancelled camera or picker results, leave the thumbnail
        // unchanged.
        if (requestCode != MPoPuWindow.REQUEST_HEAD || resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        try {
            // For the camera, the returned Intent is ignored, because EXTRA_OUTPUT made the camera
            // write the photo straight to file.
            if (type == Type.CAMERA) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            } else if (data != null && data.getData() != null) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // decodeStream returns null for data it cannot decode, and a null bitmap skips the
                // thumbnail update below.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            // A missing file or unreadable Uri is only logged, and the old thumbnail stays.
            e.printStackTrace();
        }
        if (bitmap != null) {
            // The thumbnail is a static view on AcquisitionFragment, set directly from here.
            AcquisitionFragment.mIvThumb.setImageBitmap(bitmap);
        }
    }
}
