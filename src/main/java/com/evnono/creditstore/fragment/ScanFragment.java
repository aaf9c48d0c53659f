/*
 * Shows a camera preview for scanning once the server reports that scans are left for today, and
 * tags captures with the device's latest location. onCreateView binds the views and calls init,
 * which starts a location client that writes coordinates into rmbInfo and registers the preview
 * surface callbacks. Each onResume while the scan tab is selected asks the server for today's
 * remaining scans. With a positive count, it passes rmbInfo to camUtil, shows the surface and
 * starts auto capture. onPause releases the camera and hides the preview, so every return to the
 * tab goes through the server check again.
 */
package com.evnono.creditstore.fragment;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evnono.creditstore.R;
import com.evnono.creditstore.common.GlobalVariables;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.T_Money;
import com.evnono.creditstore.fragment.base.CustomFragment;
import com.evnono.creditstore.util.CameraUtil;

import java.io.IOException;

public class ScanFragment extends CustomFragment {
    @BindView(R.id.srf_camera)
    SurfaceView mSrfCamera;
    @BindView(R.id.img_scan_border)
    ImageView mImgScanBorder;
    @BindView(R.id.layout_camera)
    FrameLayout mLayoutCamera;
    @BindView(R.id.txt_toolbar_title)
    TextView mTxtToolbarTitle;
    @BindView(R.id.txt_tip)
    TextView mTxtTip;
    @BindView(R.id.txt_load)
    TextView mTxtLoad;
    @BindView(R.id.layout_loading)
    LinearLayout mLayoutLoading;
    @BindView(R.id.img_load)
    ImageView mImgLoad;

    /**
     * Obtained through CameraUtil.getInstance in init; the surface callbacks and
     * setViewsToBestSize read its camera, so they need init(getActivity(), rmbInfo) to have opened
     * it first.
     */
    private CameraUtil camUtil;
    /**
     * Created once per view; the location listener fills in its coordinates and camUtil.init
     * receives it, so captures carry the latest position.
     */
    private T_Money rmbInfo;
    private LocationClient mLocationClient;


    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the tag names another tab, nothing is requested and the camera stays closed even
        // though this fragment is resumed.
        if (GlobalVariables.mainActivityCurrentSelectedFragmentTag.equals("scanFragment")) {
            // The loading panel is shown with its icon hidden, and it stays up with an error icon
            // and message when the count is zero or the request fails.
            mLayoutLoading.setVisibility(View.VISIBLE);
            mImgLoad.setVisibility(View.GONE);
            mTxtLoad.setText(R.string.text_loading);
            //先到服务器查看下今天的可用次数
            NetworkControl.getInstance().getAvailableScanTimesToday(UserInfoControl.getUserToken(),
                    // 使用匿名内部类的方式。回调
                    new NetworkControl.OnNetworkRequestCallback(getActivity(), 1001) {
                        @Override
                        public void doNext(int resultCode, String errMsg, Object data) {
                            // The tab or the app was left (onPause ran) before the reply: the
                            // camera stays closed until the next resume asks again.
                            if (!isResumed() || !GlobalVariables.mainActivityCurrentSelectedFragmentTag.equals("scanFragment")) {
                                return;
                            }
                            if (resultCode == 200) {
                                Integer availableTimes = (Integer) data;
                                if (availableTimes > 0) {
                                    mTxtTip.setText(R.string.text_scan_tip);
                                    // camUtil.init runs before the surface is made visible because
                                    // showing it triggers surfaceCreated and surfaceChanged, which
                                    // use camUtil's camera.
                                    camUtil.init(getActivity(), rmbInfo);
                                    mSrfCamera.setVisibility(View.VISIBLE);
                                    mLayoutCamera.setVisibility(View.VISIBLE);
                                    camUtil.startAutoCapture();
                                    mLayoutLoading.setVisibility(View.GONE);
                                } else {
                                    mImgLoad.setImageResource(R.drawable.ic_error_24dp);
                                    mTxtLoad.setText(R.string.text_no_scan_times_available);
                                }
                            } else {
                                mImgLoad.setImageResource(R.drawable.ic_error_24dp);
                                mTxtLoad.setText(R.string.msg_error_network);
                            }
                        }
                    }
            );
            // Runs when the request has been sent, not inside the callback, so the amount and
            // number are reset even if the reply later reports no scans left.
            rmbInfo.resetAmountAndNo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on every pause, whichever tab is selected, and the surface is
        // hidden so its callbacks run again on the next successful resume.
        camUtil.releaseCamera();
        mLayoutCamera.setVisibility(View.GONE);
        mSrfCamera.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view starts its own location client in init, so it stops with its view.
        mLocationClient.stop();
    }

    /**
     * Must run after ButterKnife.bind, because initUI writes to bound views.
     */
    private void init() {
        rmbInfo = new T_Money();
        camUtil = CameraUtil.getInstance();
        //百度定位
        mLocationClient = new LocationClient(getActivity().getApplicationContext()); //声明LocationClient类

        mLocationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Each fix overwrites the previous coordinates, so rmbInfo holds only the most
                // recent position.
                rmbInfo.setLongitude(bdLocation.getLongitude());
                rmbInfo.setLatitude(bdLocation.getLatitude());
            }
        });

        LocationClientOption locOption = new LocationClientOption();
        // Asks for coordinates in Baidu's bd09ll latitude and longitude system, with GPS allowed
        // as a source.
        locOption.setCoorType("bd09ll");
        locOption.setOpenGps(true);
        locOption.setIgnoreKillProcess(false);
        mLocationClient.setLocOption(locOption);
        mLocationClient.start();

        initUI();
    }

    private void initUI() {
        mTxtToolbarTitle.setText(R.string.title_scan);

        SurfaceHolder camSurfaceHolder = mSrfCamera.getHolder();

        camSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The preview display is attached only while the scan tab is selected; an
                    // IOException is only printed and leaves the preview without a display.
                    if (GlobalVariables.mainActivityCurrentSelectedFragmentTag.equals("scanFragment")){
                        // 设置预览
                        camUtil.getCamera().setPreviewDisplay(holder);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                try {

                    // Any exception while starting the preview or resizing releases the camera, so
                    // a failed start holds no camera until the next resume reopens it.
                    camUtil.startPreview();

                    setViewsToBestSize();
                } catch (Exception e) {
                    e.printStackTrace();
                    //出错就释放摄像头
                    camUtil.releaseCamera();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the preview but does not release the camera; onPause does that.
                camUtil.stopPreview();
            }
        });
    }

    /**
     * 根据拍摄的得到的照片大小和fragment_scan界面大小，调整SurfaceView的显示大小，使
     * SurfaceView的大小和拍摄的照片的大小成一定比例，这样拍摄出来的照片不会有被拉伸或压缩的结果
     */
    private void setViewsToBestSize() {
        // 获取SurfaceView的宽高
        int layoutWidth = mSrfCamera.getWidth();
        int layoutHeight = mSrfCamera.getHeight();
        int newLayoutWidth;
        int newLayoutHeight;
        // 获取摄像机预览画面的宽高
        Camera.Size camSize = camUtil.getCamera().getParameters().getPreviewSize();
        // SurfaceView:根据相机拍摄出来的画面大小,设置适合图片比例的SurfaceView高宽
        newLayoutHeight = (int) (layoutWidth / (((float) camSize.height) / ((float) camSize.width)));
        // If that height fits, the full width is kept; otherwise the height is capped and the
        // width scaled by the same factor: 1080 * (1600 / 1920) gives 900 by 1600, centred in the
        // frame.
        if (newLayoutHeight <= layoutHeight) {
            newLayoutWidth = layoutWidth;
        } else {
            newLayoutWidth = (int) (layoutWidth * ((float) layoutHeight / (float) newLayoutHeight));
            newLayoutHeight = layoutHeight;
        }


        FrameLayout.LayoutParams camLayoutParams = new FrameLayout.LayoutParams(newLayoutWidth, newLayoutHeight, Gravity.CENTER);
        mSrfCamera.setLayoutParams(camLayoutParams);

        // 扫描框过高时缩小到预览高度的80%，并保持其宽高比
        if (mImgScanBorder.getHeight() > 0.8 * newLayoutHeight) {
            // With a preview 1000 high, the border becomes 800 high and (int) (800 *
            // 0.6103896103896104) = 488 wide.
            FrameLayout.LayoutParams borderLayoutParams = new FrameLayout.LayoutParams(
                    (int) (newLayoutHeight * 0.8 * 0.6103896103896104),
                    (int) (0.8 * newLayoutHeight),
                    Gravity.CENTER);

            mImgScanBorder.setLayoutParams(borderLayoutParams);
        }

        // The crop fractions divide the border's current measured width and height by the new
        // preview size, and camUtil uses them to crop its captures.
        camUtil.setCropWidthPercent(mImgScanBorder.getWidth() / ((float) newLayoutWidth));
        camUtil.setCropHeightPercent(mImgScanBorder.getHeight() / ((float) newLayoutHeight));


    }

}
