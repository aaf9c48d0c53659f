/*
 * Sends one image file to a remote OCR endpoint as a multipart POST. It returns the recognised
 * text with every space removed, or "" when the call fails or the service reports an error. The
 * request runs synchronously through execute(), so it has to run off the main thread;
 * CameraCaptureTask calls it from doInBackground.
 */
package com.evnono.creditstore.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evnono.creditstore.common.GlobalVariables;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.Map;

import okhttp3.Response;

public class BaiduOCRScanUtil {

    public static String doOCRScan(File img) {

        String ocrResult = "";

        Log.i("ocr", "开始上传到网络进行识别(Baidu)");

        try {
            Response response = OkHttpUtils.post()
                    .url(System.getProperty("creditstore.server", "https://apis.baidu.com") + "/idl_baidu/baiduocrpay/idlocrpaid")
                    .addHeader("apikey", "YOUR_API_KEY")
                    .addParams("fromdevice", "android")
                    .addParams("clientip", GlobalVariables.ipAddr)
                    .addParams("detecttype", "LocateRecognize")
                    .addParams("languagetype", "ENG") // 英文
                    .addParams("imagetype", "2")
                    .addFile("image", "image.jpg", img)
                    .build()
                    .execute();

            String result = response.body().string();

            Map<String, Object> resultMap = JSON.parseObject(result, Map.class);

            // Only errNum "0" counts as success; any other value just logs errMsg. Parse or cast
            // failures land in the catch, which leaves the result "".
            if (((String) resultMap.get("errNum")).equals("0")) {
                JSONArray parsedResults = (JSONArray) resultMap.get("retData");

                StringBuffer allResults = new StringBuffer();
                // Example: retData words "AB 12" and "34567890" join to "AB1234567890" once spaces
                // are removed.
                for (int i = 0; i < parsedResults.size(); i++) {
                    allResults.append(parsedResults.getJSONObject(i).getString("word"));
                }

                Log.i("ocr", allResults.toString().replace(" ", ""));

                ocrResult = allResults.toString().replace(" ", "");

            } else {
                Log.i("ocr", (String) resultMap.get("errMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ocrResult;
    }
}
