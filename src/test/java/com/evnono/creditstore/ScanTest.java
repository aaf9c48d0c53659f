/*
 * Tests the scan features (camera recognition, the result screen and the location-records map) as
 * the default test user, with a GPS fix fixed at LATITUDE and LONGITUDE. Name-ascending order runs
 * the test that uses up the day's scans, scanReads..., after every other test. mainWithBackCamera
 * registers a camera and builds MainActivity. openScanPreview drives the surface callbacks by hand
 * so the camera opens and previews. frame draws a synthetic banknote and encodes it as NV21. feed
 * hands one frame to the preview callback, waits for the AsyncTask pool to complete one more task,
 * then drains the main looper. submit posts a scan straight through NetworkControl.
 */
package com.evnono.creditstore;

import static com.evnono.creditstore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.evnono.creditstore.activity.MainActivity;
import com.evnono.creditstore.activity.MyLocationRecordsActivity;
import com.evnono.creditstore.activity.ScanResultActivity;
import com.evnono.creditstore.common.Constants;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.T_Money;
import com.evnono.creditstore.util.CameraUtil;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageWriterSpi;

/** Scans by user 1 (serials QF/QR/QL/QZ 2018...); the scan test runs last, as it uses up the day's scans. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScanTest {
    /**
     * The device's fix. Scans and the map are checked against it.
     */
    private static final double LATITUDE = 39.915, LONGITUDE = 116.404;

    @Before
    public void setUp() {
        assertNotNull(TestSupport.SERVER);
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions up front keeps the activities from asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LATITUDE);
        here.setLongitude(LONGITUDE);
        // The fix is served as the last known GPS location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void locationRecordsShowTheMonthsScansAsMarkersAndMyPlace() {
        // 500 cents is 5, which the marker's toast shows as amount:5. The scan sits 0.001 degree
        // north and east of the fix.
        submit("QL20180907", 500, LATITUDE + 0.001, LONGITUDE + 0.001);
        MyLocationRecordsActivity records = Robolectric.buildActivity(MyLocationRecordsActivity.class).setup().get();
        MapView map = records.findViewById(R.id.map_view);
        // Slot 0 holds the marker of this scan and slot 1 holds the my-location view.
        View[] found = new View[2]; // my scan's marker, my place
        waitFor(() -> {
            for (int i = 0; i < map.getChildCount(); i++) {
                Object tag = map.getChildAt(i).getTag();
                if (tag instanceof MyLocationData || ((T_Money) ((Marker) tag).getExtraInfo()
                        .getParcelable("moneyEntity")).getMoneyNo().equals("QL20180907"))
                    found[tag instanceof Marker ? 0 : 1] = map.getChildAt(i);
            }
            // The wait also requires the location view to be laid out, because its position is
            // measured next.
            return found[0] != null && found[1] != null && found[1].getWidth() > 0;
        });
        // The map is centred on me; the scan lies north-east of me.
        assertEquals(map.getWidth() / 2, found[1].getLeft() + found[1].getWidth() / 2);
        // Screen y grows downward, so north means the marker's bottom lies above the location
        // view's top, and east means the marker lies to the right.
        assertTrue(found[0].getLeft() > found[1].getRight() && found[0].getBottom() < found[1].getTop());
        found[0].performClick();
        // Clicking the marker toasts its data, ending with the amount and the serial.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(",amount:5,moneyNo:QL20180907"));
    }

    @Test
    public void resultShowsTheCreditsTakesACommentAndTellsARepeatedSerial() {
        // A value of 20 shows as a 20 note earning 200 credits, ten credits per unit.
        ScanResultActivity result = openResult("QR20180906", 20L);
        TextView text = result.findViewById(R.id.txt_rmb_scan_result);
        waitFor(() -> text.length() > 0);
        assertTrue(text.getText().toString().startsWith("识别成功：20元纸币，获得200积分"));
        ((EditText) result.findViewById(R.id.edt_comment)).setText("在菜市场找的零钱");
        result.findViewById(R.id.btn_submit_comment).performClick();
        waitFor(result::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The same serial a second time is reported as already scanned.
        ScanResultActivity again = openResult("QR20180906", 20L);
        TextView error = again.findViewById(R.id.txt_rmb_scan_result);
        waitFor(() -> error.length() > 0);
        assertEquals(again.getString(R.string.msg_error_ever_scanned), error.getText().toString());
    }

    @Test
    public void scanReadsTheValueOnTwoFramesAndTheSerialByOcrThenNoneIsLeft() {
        MainActivity main = mainWithBackCamera();
        ShadowCamera camera = openScanPreview(main);
        assertTrue(camera.isPreviewing());

        // The same synthetic note is used for both frames.
        byte[] frame = frame(new Color(200, 80, 80), "QF20180905");
        feed(camera, frame);
        // After one frame nothing starts yet; the value has to be read on two frames.
        assertNull(shadowOf(main).getNextStartedActivity());
        feed(camera, frame);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), started.getComponent().getClassName());
        T_Money money = started.getParcelableExtra("rmbInfo");
        // The result carries the value 100, the serial read by OCR and the device's fix.
        assertEquals(100L, (long) money.getAmount());
        assertEquals("QF20180905", money.getMoneyNo());
        assertEquals(LATITUDE, money.getLatitude(), 1e-9);
        assertEquals(LONGITUDE, money.getLongitude(), 1e-9);
        // The camera is released once the result screen starts.
        assertTrue(camera.isReleased());

        // With the day's scans used up, the tab says so.
        Integer[] left = new Integer[1];
        // Asks how many scans remain today.
        NetworkControl.getInstance().getAvailableScanTimesToday(UserInfoControl.getUserToken(),
                new NetworkControl.OnNetworkRequestCallback(null, -1) {
                    @Override
                    public void doNext(int errCode, String errMsg, Object data) {
                        left[0] = (Integer) data;
                    }
                });
        waitFor(() -> left[0] != null);
        // Using up exactly that many scans leaves none.
        for (int i = 0; i < left[0]; i++)
            submit("QZ2018090" + i, 100, LATITUDE, LONGITUDE);
        // Switching away and back makes the scan tab load again and show that no scans are left.
        main.findViewById(R.id.bottombar_main_me).performClick();
        main.findViewById(R.id.bottombar_main_scan).performClick();
        TextView load = main.findViewById(R.id.txt_load);
        waitFor(() -> load.getText().toString().equals(main.getString(R.string.text_no_scan_times_available)));
    }

    /** A main screen on a device with a back camera of orientation 0. */
    private static MainActivity mainWithBackCamera() {
        new File(Constants.DIR_IMAGE_CACHE_STORAGE).mkdirs(); // the splash screen makes it
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 0;
        // Registers the camera as id 0.
        ShadowCamera.addCameraInfo(0, back);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the scan tab; its surface comes up: the preview starts and the scan border sets the crop. */
    private static ShadowCamera openScanPreview(MainActivity main) {
        main.findViewById(R.id.bottombar_main_scan).performClick();
        waitFor(() -> main.findViewById(R.id.srf_camera) != null && main.findViewById(R.id.srf_camera).isShown());
        SurfaceView surface = main.findViewById(R.id.srf_camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric does not create the surface, so the callbacks are called by hand. The change
        // event then carries the view's size, so preview and crop use it.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, surface.getWidth(), surface.getHeight());
        // The shadow of the camera that CameraUtil opened lets the test push preview frames into
        // it.
        return shadowOf(CameraUtil.getInstance().getCamera());
    }

    private static ScanResultActivity openResult(String serial, long value) {
        return Robolectric.buildActivity(ScanResultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ScanResultActivity.class).putExtra("rmbInfo", money(serial, value, LATITUDE, LONGITUDE))).setup().get();
    }

    private static T_Money money(String serial, long amount, double latitude, double longitude) {
        T_Money money = new T_Money();
        money.setMoneyNo(serial);
        money.setAmount(amount);
        money.setLatitude(latitude);
        money.setLongitude(longitude);
        return money;
    }

    /** A scan sent as ScanResultActivity sends it (amount in cents). */
    private static void submit(String serial, long cents, double latitude, double longitude) {
        boolean[] done = new boolean[1];
        NetworkControl.getInstance().submitMoneyScanResult(money(serial, cents, latitude, longitude),
                UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback(null, -1) {
                    @Override
                    public void doNext(int errCode, String errMsg, Object data) {
                        done[0] = errCode == 200;
                    }
                });
        waitFor(() -> done[0]);
    }

    /** Hands one preview frame to the camera's callback and waits until its task is done. */
    private static void feed(ShadowCamera camera, byte[] frame) {
        // The AsyncTask pool is cast to ThreadPoolExecutor to read its completed-task count.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The count before the frame is recorded; the wait ends once one more task has completed.
        long done = pool.getCompletedTaskCount();
        camera.invokePreviewCallback(frame);
        waitFor(() -> pool.getCompletedTaskCount() > done);
        // Drains the main looper, so the task's main-thread follow-up, such as starting the result
        // screen, has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A note as the camera's sensor sees it (640x480, camera orientation 0): its colour above, the
     * serial in black on a white band below, as NV21.
     */
    private static byte[] frame(Color colour, String serial) {
        int w = 640, h = 480;
        BufferedImage note = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = note.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        // The white band starts at 11/20 of the height: row 264 of 480 down to the bottom.
        g.fillRect(0, h * 11 / 20, w, h);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 44));
        // The serial is centred horizontally with its baseline at 4/5 of the height, row 384,
        // inside the white band.
        g.drawString(serial, (w - g.getFontMetrics().stringWidth(serial)) / 2, h * 4 / 5);
        g.dispose();
        // NV21 is a full-size Y plane followed by interleaved V and U at half resolution in each
        // direction: 640×480 = 307200 Y bytes plus 153600 chroma bytes, 460800 in all.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = note.getRGB(x, y), r = rgb >> 16 & 0xFF, gr = rgb >> 8 & 0xFF, b = rgb & 0xFF;
                // BT.601 luma weights.
                nv21[y * w + x] = (byte) clamp(0.299 * r + 0.587 * gr + 0.114 * b);
                // One chroma pair per 2×2 block, sampled from its top-left pixel.
                if (y % 2 == 0 && x % 2 == 0) {
                    // Each chroma row is w bytes (w/2 pairs), and an even x points at a pair's
                    // first byte. For example, y=2 and x=4 give 307200 + 640 + 4.
                    int vu = w * h + y / 2 * w + x;
                    // NV21 stores V before U.
                    nv21[vu] = (byte) clamp(0.5 * r - 0.4187 * gr - 0.0813 * b + 128);
                    nv21[vu + 1] = (byte) clamp(-0.1687 * r - 0.3313 * gr + 0.5 * b + 128);
                }
            }
        }
        return nv21;
    }

    private static int clamp(double v) {
        // Rounds and clamps to 0..255. The byte cast above maps values over 127 to negative bytes
        // but keeps the same bit pattern.
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    /**
     * An activity torn down before any location fix never shows a my-location view.
     */
    @Test
    public void locationRecordsLeftBeforeTheFirstFixStopLocating() {
        // Resumed but not laid out, the activity has had no fix yet.
        ActivityController<MyLocationRecordsActivity> records = Robolectric.buildActivity(MyLocationRecordsActivity.class).create().start().resume();
        MapView map = records.get().findViewById(R.id.map_view);
        records.pause().stop().destroy();
        // Runs anything still posted, so a late fix would have shown up by now.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < map.getChildCount(); i++)
            assertFalse(map.getChildAt(i).getTag() instanceof MyLocationData);
    }

    @Test
    public void scanCameraStaysClosedWhenTheTabOrTheAppIsLeftBeforeTheScansLeftReply() {
        // The orientation is left at its default.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        synchronized (TestSupport.SERVER) { // the stand-in holds the scans-left reply till the tab is left
            main.findViewById(R.id.bottombar_main_scan).performClick();
            // Idling lets the tab send its scans-left request while the server is held.
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.bottombar_main_me).performClick();
        }
        // A later request of the same kind: its reply comes after the tab's.
        TestSupport.call(done -> NetworkControl.getInstance().getAvailableScanTimesToday(UserInfoControl.getUserToken(), done));
        // The camera was never opened for the tab that had been left.
        assertNull(CameraUtil.getInstance().getCamera());

        // The same case again, but this time the whole app is left, through pause, before the
        // reply.
        synchronized (TestSupport.SERVER) {
            main.findViewById(R.id.bottombar_main_scan).performClick();
            controller.pause();
        }
        TestSupport.call(done -> NetworkControl.getInstance().getAvailableScanTimesToday(UserInfoControl.getUserToken(), done));
        assertNull(CameraUtil.getInstance().getCamera());
    }

    /** A frame that the JPEG encoder cannot compress is skipped; the next frames still scan. */
    @Test
    public void scanGoesOnAfterAFrameTheEncoderCannotCompress() {
        MainActivity main = mainWithBackCamera();
        ShadowCamera camera = openScanPreview(main);

        byte[] frame = frame(new Color(200, 80, 80), "QF20180905");
        // The provider of the first JPEG writer is taken out of the ImageIO registry.
        ImageWriterSpi jpeg = ImageIO.getImageWritersByFormatName("jpeg").next().getOriginatingProvider();
        IIORegistry.getDefaultInstance().deregisterServiceProvider(jpeg);  // the encoder fails
        try {
            feed(camera, frame);
        } finally {
            // Registered again in finally, so the following frames and later tests can encode.
            IIORegistry.getDefaultInstance().registerServiceProvider(jpeg);
        }
        // Two good frames are still needed, since the value must be read on two frames.
        feed(camera, frame);
        feed(camera, frame);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("QF20180905", ((T_Money) started.getParcelableExtra("rmbInfo")).getMoneyNo());
    }
}
