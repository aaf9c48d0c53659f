/*
 * Runs the launch screen: it gets the needed runtime permissions, prepares storage, shows an
 * optional ad, and then opens MainActivity. onCreate asks for any missing permissions through a
 * dialog; once all are granted, init runs on a worker thread. That thread creates the storage
 * directories, requests the host IP, waits two seconds and then fetches the splash ad. If the ad
 * image loads, adCountdownThread counts down three seconds before opening MainActivity. The skip
 * button, an ad click, onDestroy and onResume all depend on that thread field, which is the state
 * they share.
 */
package com.evnono.creditstore.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.Constants;
import com.evnono.creditstore.common.GlobalVariables;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.entity.T_Cover;
import com.evnono.creditstore.util.AppControlUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class SplashActivity extends CustomAppCompatActivity {
    @BindView(R.id.img_splash)
    ImageView mImgSplash;
    @BindView(R.id.img_ad)
    ImageView mImgAd;
    @BindView(R.id.btn_ad_skip)
    Button mBtnAdSkip;
    @BindView(R.id.layout_ad)
    FrameLayout mLayoutAd;

    /**
     * The same code tags the request in requestPermissionsAndInit and is checked in
     * onRequestPermissionsResult, so results of other requests are ignored.
     */
    private final int PERMISSIONS_REQUEST_CODE = 1100;

    /**
     * Null until the ad image has loaded. A non-null value therefore also tells onResume that the
     * ad was shown.
     */
    private Thread adCountdownThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        requestPermissionsAndInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is still null on the first resume after onCreate, because the ad loads later on a
        // worker thread. It is non-null when the user comes back after an ad click opened another
        // screen, and then the splash moves straight on to MainActivity.
        if (adCountdownThread != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // 离开时停止广告倒计时，不再打开主界面。
        if (adCountdownThread != null) {
            adCountdownThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // 有权限被拒绝时应用无法正常使用，退出而不再重复请求。
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
            // 若所有权限已被授权，则正常进行应用的初始化。
            requestPermissionsAndInit();
        }
    }

    /**
     * 请求所需要的权限，并在所有权限被授权的情况下进行初始化。
     */
    private void requestPermissionsAndInit() {
        // Holds only the permissions not yet granted, so a later call after a partial grant asks
        // just for the rest.
        final List<String> permissionsToRequest = new LinkedList<>();
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // The dialog cannot be cancelled, so OK is the only way on, and it opens the system
        // permission prompt.
        if (permissionsToRequest.size() > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_request_permissions)
                    .setMessage(R.string.dialog_msg_request_permissions)
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(SplashActivity.this, permissionsToRequest.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            init();
        }
    }

    private void init() {
        // The directory work, the two-second wait and the network calls run off the main thread,
        // so the splash layout stays responsive.
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 初始化文件存储目录（如不存在）
                mkdirIfNotExists(Constants.DIR_DATA_STORAGE);
                mkdirIfNotExists(Constants.DIR_IMAGE_CACHE_STORAGE);
                mkdirIfNotExists(Constants.DIR_DOWNLOAD_STORAGE);

                // 获取服务器端IP
                NetworkControl.getInstance().getHostIp(new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
                    @Override
                    public void doNext(int resultCode, String errMsg, Object data) {
                        if (resultCode == 200) {
                            GlobalVariables.ipAddr = (String) data;
                        }
                    }
                });

                try {
                    // Keeps the splash image on screen for at least two seconds before the ad is
                    // requested.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    finish();
                }

                NetworkControl.getInstance().getSplashAd(new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
                    @Override
                    public void doNext(int resultCode, String errMsg, Object data) {
                        // With no ad data or a failed request, the app goes straight to
                        // MainActivity.
                        if (resultCode == 200 && data != null) {
                            mLayoutAd.setVisibility(View.VISIBLE);
                            final T_Cover entity = (T_Cover) data;
                            // The image URL is the base from the creditstore.server system
                            // property, or the default given when that property is unset, followed
                            // by the cover path from the ad entity.
                            Picasso.with(SplashActivity.this)
                                    .load(System.getProperty("creditstore.server", "http://img.example") + entity.getCover())
                                    .into(mImgAd, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            // The countdown starts only after the image is
                                            // displayed, so the ad is shown for its full time; if
                                            // the image fails, onError skips the ad.
                                            adCountdownThread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Three ticks of one second each: the button reads
                                                    // the skip text followed by " 3", then " 2", then "
                                                    // 1", and about three seconds later MainActivity
                                                    // opens.
                                                    int i = 3;
                                                    try {
                                                        while (i > 0) {
                                                            final String countDownText = " " + i;
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mBtnAdSkip.setText(getString(R.string.text_skip) + countDownText);
                                                                }
                                                            });
                                                            // An interrupt before the last sleep ends makes
                                                            // sleep throw, which skips the navigation below, so
                                                            // a skip, an ad click or onDestroy cannot open
                                                            // MainActivity twice.
                                                            Thread.sleep(1000);
                                                            i--;
                                                        }

                                                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                                        finish();
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            adCountdownThread.start();
                                        }

                                        @Override
                                        public void onError() {
                                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                            finish();
                                        }
                                    });

                            // An ad click stops the countdown and passes the ad's jump target to
                            // AppControlUtil.pendingAppControl; the splash itself stays until
                            // onResume or the skip button moves on.
                            mImgAd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (adCountdownThread != null && !adCountdownThread.isInterrupted()) {
                                        adCountdownThread.interrupt();
                                    }
                                    AppControlUtil.pendingAppControl(SplashActivity.this, entity.getJump());
                                }
                            });
                        } else {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                    }
                });
            }
        });
        initThread.start();
    }

    /**
     * 若指定目录不存在则创建目录。
     *
     * @param dir 目标目录
     */
    private void mkdirIfNotExists(String dir) {
        // File.mkdir creates only the last path element, so the parent must already exist; return
        // values are ignored. A plain file at that path is deleted and replaced by a directory.
        File fileOfDir = new File(dir);
        if (!fileOfDir.exists()) {
            fileOfDir.mkdir();
        } else {
            if (!fileOfDir.isDirectory()) {
                fileOfDir.delete();
                fileOfDir.mkdir();
            }
        }
    }

    @OnClick(R.id.btn_ad_skip)
    public void onClick() {
        // Stops the countdown first so its own navigation cannot follow this one.
        if (adCountdownThread != null && !adCountdownThread.isInterrupted()) {
            adCountdownThread.interrupt();
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
