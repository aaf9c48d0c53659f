/*
 * Processes one camera preview frame off the UI thread to recognise a banknote. The NV21 frame
 * becomes a rotated, centre-cropped bitmap: its top 40% is colour-sampled for the denomination,
 * and its bottom 40% is brightened, greyed and median-filtered for OCR of the serial number.
 * Results build up in the shared T_Money across frames. The first frame with a denomination
 * records it, a later frame with the same value triggers OCR, and a different value resets the
 * amount to -1. onPostExecute opens ScanResultActivity once both the amount and the serial are
 * set.
 */
package com.evnono.creditstore.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.ScanResultActivity;
import com.evnono.creditstore.common.Constants;
import com.evnono.creditstore.entity.T_Money;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CameraCaptureTask extends AsyncTask<Void, Void, Void> {

    /**
     * Static, so it is shared by every task instance; it is raised at the start of doInBackground
     * on the worker thread and lowered at the end of onPostExecute.
     */
    static boolean isTaskRunning;

    private Activity activity;
    private byte[] data;
    private CameraUtil camUtil;
    private Bitmap bitmapSrcCropped, bitmapNumber, bitmapEmblem;
    private T_Money rmbInfo;
    private TextView mTxtTip;

    /**
     * One letter followed by nine letters or digits, ten characters in all; find() may take it
     * from inside longer OCR text.
     */
    private final String NUMBER_REGEX = "[A-Za-z]{1}[A-Za-z0-9]{9}";

    CameraCaptureTask(byte[] data, Activity activity, CameraUtil camUtil, T_Money rmbInfo) {
        this.data = data;
        this.activity = activity;
        this.camUtil = camUtil;
        this.rmbInfo = rmbInfo;
        // Null if the activity's layout has no txt_tip view; every tip update below checks for
        // that.
        this.mTxtTip = activity.findViewById(R.id.txt_tip);
    }

    @Override
    protected Void doInBackground(Void... params) {

        isTaskRunning = true;

        //  将buffer转化成Bitmap
        bytes2BmpAndModify();
        // JPEG压缩失败时没有位图，跳过这一帧
        if (bitmapEmblem == null) {
            // An early return still lets onPostExecute run, which lowers the flag.
            return null;
        }

        // 判断当前币面是不是1 or 5 or 10 or 20 or 50 or 100
        final Long rmbValue = getRmbValue();
        // 如果币值已经识别出来
        if (rmbInfo.getAmount() > 0) {
            // 同一币值两次识别到了，可以截取序列号进行识别
            if (rmbValue.equals(rmbInfo.getAmount())) {
                // Reached only when the held amount equals this frame's value; the tip switches to
                // the recognising text before the slow OCR call.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTxtTip != null) {
                            mTxtTip.setText(R.string.text_recognizing);
                        }
                    }
                });

                // 保存序列号区域图片到本地，并进行OCR识别
                File imgFile = saveSrcNumberImageToLocal();
                String result = BaiduOCRScanUtil.doOCRScan(imgFile);

                String foundNumber;
                // An empty OCR result or no match leaves the serial unset, so the scan does not
                // finish and later frames try again.
                if ((foundNumber = getMatchedText(result, NUMBER_REGEX)) != null) {
                    // Keeps the first four characters and maps look-alike capital letters to
                    // digits in the other six; for example "XQ12S4567O" becomes "XQ12545670".
                    // Lowercase letters are not mapped.
                    String foundNumberFixed = foundNumber.substring(0, 4) +
                            foundNumber.substring(4)
                                    .replaceAll("[IJL]", "1")
                                    .replaceAll("[A]", "4")
                                    .replaceAll("[S]", "5")
                                    .replaceAll("[BE]", "8")
                                    .replaceAll("[O]", "0");
                    rmbInfo.setMoneyNo(foundNumberFixed);
                }

            } else {
                // 不是同一币值
                rmbInfo.setAmount(-1L); // 刷新币值
                // Reached when this frame's value, including -1 for no match, differs from the
                // held amount. Example: frames reading 100, 100, 50 set the amount to 100, then
                // run OCR, then reset the amount to -1.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTxtTip != null) {
                            mTxtTip.setText(R.string.text_scan_tip);
                        }
                    }
                });
            }
        } else {
            // 首次检测到币面图案，记录币值，不识别序列号
            if (rmbValue > 0) {
                // rmbValue is -1 when no sampled pixel matched, so such a frame leaves the amount
                // unset.
                rmbInfo.setAmount(rmbValue);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTxtTip != null) {
                        mTxtTip.setText(R.string.text_scan_tip);
                    }
                }
            });
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Runs on the UI thread after doInBackground. The camera is released before the result
        // screen starts, and the T_Money travels as a Parcelable extra.
        if (!rmbInfo.getMoneyNo().equals("") && rmbInfo.getAmount() > 0) {
            camUtil.releaseCamera();
            //SCAN OK
            Intent intentToScanResult = new Intent(activity, ScanResultActivity.class);
            Bundle args = new Bundle();
            args.putParcelable("rmbInfo", rmbInfo);
            intentToScanResult.putExtras(args);
            activity.startActivity(intentToScanResult);
        }

        isTaskRunning = false;

        // 清除内存占用
        this.data = null;
        this.bitmapSrcCropped = null;
        // bitmapNumber and bitmapEmblem are null if JPEG compression failed in bytes2BmpAndModify.
        if (bitmapNumber != null) {
            bitmapNumber.recycle();
            bitmapEmblem.recycle();
        }
        System.gc();
    }

    private void bytes2BmpAndModify() {
        // NV21 bytes carry no dimensions, so the preview size is needed to wrap them. The frame is
        // re-encoded as JPEG at quality 100 so that BitmapFactory can decode it.
        Camera camera = camUtil.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize(); //获取预览大小
        final int w = size.width;  //宽度
        final int h = size.height;
        final YuvImage image = new YuvImage(data, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
        // On failure all three bitmaps stay null, which doInBackground detects through
        // bitmapEmblem.
        if (!image.compressToJpeg(new Rect(0, 0, w, h), 100, os)) {
            return;
        }
        byte[] tmp = os.toByteArray();
        Bitmap bitmapSrc = BitmapFactory.decodeByteArray(tmp, 0, tmp.length); //原图片位图对象

        int rotateDegress = camUtil.getCameraRotateDegrees();
        int srcWidth = w;
        int srcHeight = h;

        if (rotateDegress != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotateDegress);
            bitmapSrc = Bitmap.createBitmap(bitmapSrc, 0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight(), matrix, true);

            // A turn of 90 or 270 degrees swaps the sides, so the size is read back from the
            // rotated bitmap.
            srcWidth = bitmapSrc.getWidth();
            srcHeight = bitmapSrc.getHeight();
        }

        // 按比例截取图片中间区域
        int cropWidth = (int) (srcWidth * camUtil.getCropWidthPercent());
        // Example: for a rotated 720x1280 frame and a width percent of 0.8, cropWidth is 576 and
        // the crop starts at x=(720-576)/2=72, which keeps it centred.
        int cropHeight = (int) (srcHeight * camUtil.getCropHeightPercent());
        bitmapSrcCropped = Bitmap.createBitmap(bitmapSrc, (srcWidth - cropWidth) / 2, (srcHeight - cropHeight) / 2, cropWidth, cropHeight);

        // 获取纸币下方区域用于检测序列号
        int x, y;
        // The serial strip starts at 60% of the crop height and is 40% high. Both values are
        // truncated, so their sum never exceeds cropHeight and the strip stays inside the bitmap.
        // The band from 40% to 60% belongs to neither strip.
        bitmapNumber = Bitmap.createBitmap(bitmapSrcCropped, 0, (int) (cropHeight * 0.6), cropWidth, (int) (cropHeight * 0.4));
        // 获取纸币上方区域用于检测图案
        bitmapEmblem = Bitmap.createBitmap(bitmapSrcCropped, 0, 0, cropWidth, (int) (cropHeight * 0.4));

        // 灰度化+亮度调节
        for (x = 0; x < bitmapNumber.getWidth(); x++) {
            for (y = 0; y < bitmapNumber.getHeight(); y++) {
                int col = bitmapNumber.getPixel(x, y);

                int alpha = col & 0xFF000000;

                // 调整亮度
                int red = (col & 0x00FF0000) >> 16;
                int green = (col & 0x0000FF00) >> 8;
                int blue = col & 0x000000FF;
                int bright_degree = 30;
                double multiple = 1.1;
                // Each channel becomes 1.1×value+30, capped at 255: red 100 gives 140, and red 220
                // gives 272, capped to 255. Inputs are never negative, so no lower bound is
                // needed.
                red = (int) ((multiple * red) + bright_degree);
                green = (int) ((multiple * green) + bright_degree);
                blue = (int) ((multiple * blue) + bright_degree);
                red = red >= 255 ? 255 : red;
                green = green >= 255 ? 255 : green;
                blue = blue >= 255 ? 255 : blue;

                // 转灰度
                int gray = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                // The grey weights add up to 1, so grey stays within 255; it is written to all
                // three channels and alpha is kept.
                int grayPixel = alpha | (gray << 16) | (gray << 8) | gray;

                bitmapNumber.setPixel(x, y, grayPixel);
            }
        }

        // 中值转换
        int temp[] = new int[9];
        // Border rows and columns are skipped so the 3x3 window stays inside the bitmap. Because
        // the pixels are already grey, the red channel alone carries the value.
        for (x = 1; x < bitmapNumber.getWidth() - 1; x++) {
            for (y = 1; y < bitmapNumber.getHeight() - 1; y++) {
                temp[0] = (bitmapNumber.getPixel(x - 1, y - 1) & 0x00FF0000) >> 16;
                temp[1] = (bitmapNumber.getPixel(x, y - 1) & 0x00FF0000) >> 16;
                temp[2] = (bitmapNumber.getPixel(x + 1, y - 1) & 0x00FF0000) >> 16;

                temp[3] = (bitmapNumber.getPixel(x - 1, y) & 0x00FF0000) >> 16;
                temp[4] = (bitmapNumber.getPixel(x, y) & 0x00FF0000) >> 16;
                temp[5] = (bitmapNumber.getPixel(x + 1, y) & 0x00FF0000) >> 16;

                temp[6] = (bitmapNumber.getPixel(x - 1, y + 1) & 0x00FF0000) >> 16;
                temp[7] = (bitmapNumber.getPixel(x, y + 1) & 0x00FF0000) >> 16;
                temp[8] = (bitmapNumber.getPixel(x + 1, y + 1) & 0x00FF0000) >> 16;

                Arrays.sort(temp);

                // After sorting, index 4 of the nine samples is the median, which removes isolated
                // bright or dark specks; the output is forced opaque.
                int gray = temp[4];
                bitmapNumber.setPixel(x, y, 0xFF000000 | (gray << 16) | (gray << 8) | gray);
            }
        }
        // Only the full frame is freed here; the strips are recycled in onPostExecute.
        bitmapSrc.recycle();
    }

    /**
     * 根据表达式获取匹配到的字符串
     * @param text  文本
     * @param regEx 正则表达式
     * @return 匹配到的字符串
     */
    private String getMatchedText(String text, String regEx) {
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(text);
        // Returns only the first match, or null when there is none, which includes an empty text.
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    /**
     * 获取当前币面的币值，根据像素比例进行判断
     *
     * @return 币值
     */
    private Long getRmbValue() {

        long time = System.currentTimeMillis();

        // Besides deciding the value, this call writes a debug PNG of the sampled patch and
        // appends the counts to a log file.
        saveCroppedEmblemImageToLocal(time);
        Map<Long, Integer> valueSuccessTimes = new TreeMap<Long, Integer>();
        valueSuccessTimes.put(1L, 0);
        valueSuccessTimes.put(5L, 0);
        valueSuccessTimes.put(10L, 0);
        valueSuccessTimes.put(20L, 0);
        valueSuccessTimes.put(50L, 0);
        valueSuccessTimes.put(100L, 0);

        // Samples a 21x16 block at x 100..120, y 100..115 of the emblem strip; points outside a
        // smaller bitmap are skipped.
        for (int x = 100; x <= 120; x++) {
            for (int y = 100; y <= 115; y++) {
                int color;
                try {
                    color = bitmapEmblem.getPixel(x, y);
                } catch (IllegalArgumentException e) {
                    // 当x超出范围时会抛出非法参数异常
                    continue;
                }

                int r = (color & 0x00FF0000) >> 16;
                int g = (color & 0x0000FF00) >> 8;
                int b = color & 0x000000FF;

                // 根据像素颜色值判断币值
                long value = getValueOfColor(r, g, b);
                if (value > 0) {
                    valueSuccessTimes.put(value, valueSuccessTimes.get(value) + 1);
                }
            }
        }

        // 按符合当前颜色比例次数排序
        List<Map.Entry<Long, Integer>> entryList = new ArrayList<Map.Entry<Long, Integer>>(
                valueSuccessTimes.entrySet()
        );
        // Entries start in ascending denomination order from the TreeMap and the sort is stable,
        // so a tie goes to the smaller note: counts of 50=40 and 100=40 return 50.
        Collections.sort(entryList, new Comparator<Map.Entry<Long, Integer>>() {
            @Override
            public int compare(Map.Entry<Long, Integer> longIntegerEntry, Map.Entry<Long, Integer> t1) {
                return t1.getValue().compareTo(longIntegerEntry.getValue()); // 逆序
            }
        });

        writeScanInfoToText(System.currentTimeMillis() + ":" + entryList.toString() + "\n");

        Map.Entry<Long, Integer> maxSuccessValueEntry = entryList.get(0);
        // A top count of 0 means no pixel matched, giving -1.
        return maxSuccessValueEntry.getValue() > 0 ? maxSuccessValueEntry.getKey() : -1;
    }

    /**
     * 根据给定颜色的r、g、b值，判断当前颜色配比是哪个面值的纸币
     *
     * @param r 像素R值
     * @param g 像素G值
     * @param b 像素B值
     * @return 纸币面值
     */
    private long getValueOfColor(int r, int g, int b) {
        long value;
        float[][] rangeArr;

        // Denominations are tried from 100 down to 1 and the first whose ranges hold wins, so
        // where ranges overlap the higher note takes the pixel.
        for (int i = 0; i < 6; i++) {
            switch (i) {
                case 0:
                    value = 100;
                    rangeArr = Constants.RMB_100_COLOR_RATIO_RANGE;
                    break;
                case 1:
                    value = 50;
                    rangeArr = Constants.RMB_50_COLOR_RATIO_RANGE;
                    break;
                case 2:
                    value = 20;
                    rangeArr = Constants.RMB_20_COLOR_RATIO_RANGE;
                    break;
                case 3:
                    value = 10;
                    rangeArr = Constants.RMB_10_COLOR_RATIO_RANGE;
                    break;
                case 4:
                    value = 5;
                    rangeArr = Constants.RMB_5_COLOR_RATIO_RANGE;
                    break;
                case 5:
                    value = 1;
                    rangeArr = Constants.RMB_1_COLOR_RATIO_RANGE;
                    break;
                default:
                    return -1;
            }

            // 事先判断分母不能为0
            if (g != 0 && b != 0) {
                // rangeArr[0] bounds r/g and rangeArr[1] bounds g/b, both exclusively; a pixel
                // with g or b of 0 matches nothing.
                if ((((float) r / g > rangeArr[0][0] && (float) r / g < rangeArr[0][1])
                        && ((float) g / b > rangeArr[1][0] && (float) g / b < rangeArr[1][1]))) {
                    return value;
                }
            }
        }

        return -1; //返回无效值
    }

    /**
     * 保存已截取中间面值部分的图片到本地
     */
    private void saveCroppedEmblemImageToLocal(long time) {
        try {
            File imgFile = new File(Constants.DIR_IMAGE_CACHE_STORAGE,
                    "emblem_" + time + ".png");

            if (imgFile.exists()) {
                imgFile.delete();
            }
            imgFile.createNewFile();

            // Saves the 20x15 patch at (100,100); if the strip is too small, createBitmap throws
            // and the catch only logs it. The file name carries the frame time, so each frame adds
            // a new file.
            Bitmap bitmapEmblemCropped = Bitmap.createBitmap(bitmapEmblem, 100, 100, 20, 15);
            OutputStream output = new FileOutputStream(imgFile);
            bitmapEmblemCropped.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeScanInfoToText(String text) {
        try {
            // Opens in append mode, so each frame adds one line of the form "millis:[50=40,
            // 100=40, ...]".
            FileWriter fw = new FileWriter(Constants.DIR_IMAGE_CACHE_STORAGE + "/emblem_scaninfo.txt", true);
            BufferedWriter buf = new BufferedWriter(fw);

            buf.write(text);

            buf.flush();
            fw.flush();
            buf.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存已截取序列号部分的图片到本地，用于OCR识别
     *
     * @return 图片文件对象
     */
    private File saveSrcNumberImageToLocal() {
        File imgFile = null;

        try {
            // The same file name is reused and overwritten on every OCR attempt.
            imgFile = new File(Constants.DIR_IMAGE_CACHE_STORAGE,
                    "scan_image_cache.png");

            if (imgFile.exists()) {
                imgFile.delete();
            }
            imgFile.createNewFile();

            OutputStream output = new FileOutputStream(imgFile);
            bitmapNumber.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on any failure, and that null goes straight to the OCR call.
            imgFile = null;
        }

        return imgFile;
    }
}
