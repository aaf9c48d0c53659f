/*
 * Sends an image file as a multipart POST to the OCR Space parse endpoint and returns the
 * recognised text with all spaces and newlines removed. The request blocks the calling thread. The
 * base URL comes from the creditstore.server system property, and any failure yields an empty
 * string.
 */
package com.evnono.creditstore.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.Map;

import okhttp3.Response;

/**
 * @Description OCR Space扫描图片服务
 */
public class OCRSpaceScanUtil {

    public static String doOCRScan(File imgFile){
        Log.i("ocr", "开始上传图片进行识别(OCR Space)");
        // Stays empty when the exit code is rejected or any exception occurs.
        String result = "";
        try {
            // execute() runs the request synchronously on the current thread.
            Response res = OkHttpUtils.post()
                    .url(System.getProperty("creditstore.server", "https://api.ocr.space") + "/parse/image")
                    .addParams("apikey", "YOUR_OCR_SPACE_API_KEY")
                    .addFile("file", imgFile.getName(), imgFile)
                    .build()
                    .execute();

            String resStr = res.body().string();
            Map<String, Object> resMap = JSON.parseObject(resStr, Map.class);
            Integer code = (Integer) resMap.get("OCRExitCode");
            // Only exit codes 1 and 2 lead to reading results; any other code logs the failure and
            // returns the empty string.
            if(code == 1 || code == 2) {
                JSONArray textArr = (JSONArray) resMap.get("ParsedResults");
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < textArr.size(); i++) {
                    JSONObject obj = textArr.getJSONObject(i);
                    Integer parseCode = obj.getInteger("FileParseExitCode");
                    // Only entries whose FileParseExitCode is 1 contribute, and their texts are
                    // joined with no separator.
                    if (parseCode == 1) {
                        sb.append(obj.getString("ParsedText"));
                    }
                }
                Log.i("ocr", sb.toString());
                // For example, "AB 12\nC" becomes "AB12C".
                result = sb.toString().replace(" ", "").replace("\n", "");
            } else {
                Log.i("ocr", "扫描失败");
            }
        } catch (Exception error){
            error.printStackTrace();
        }

        return result;
    }
}
