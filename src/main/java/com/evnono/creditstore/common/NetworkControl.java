/*
 * Groups the app's HTTP calls into one singleton, each method sending a POST form through
 * OkHttpUtils and reading the JSON reply with fastjson. A typical method puts the request time,
 * the token where one is needed and its request values into a map, passes that map to
 * SignUtils.getSgin, and then sends the signature with the same values as form fields. Each
 * request gets a fresh anonymous Callback whose fields carry errCode, errMsg and data from
 * parseNetworkResponse or onError to onAfter, where the caller's callback receives them. Login,
 * registration and user-profile replies are also written to the default Realm and pushed to
 * UserInfoControl. The two nested callback classes decide whether a 301 reply starts a login.
 */
package com.evnono.creditstore.common;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evnono.creditstore.entity.CartItem;
import com.evnono.creditstore.entity.T_Address;
import com.evnono.creditstore.entity.T_AmountLog;
import com.evnono.creditstore.entity.T_Cover;
import com.evnono.creditstore.entity.T_File;
import com.evnono.creditstore.entity.T_Goods;
import com.evnono.creditstore.entity.T_Money;
import com.evnono.creditstore.entity.T_Operator;
import com.evnono.creditstore.entity.T_Order;
import com.evnono.creditstore.entity.T_Sku;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.entity.T_Version;
import com.evnono.creditstore.entity.UserToken;
import com.evnono.creditstore.entity.vo.T_CollectVo;
import com.evnono.creditstore.entity.vo.T_GoodsVo;
import com.evnono.creditstore.entity.vo.T_OrderVo;
import com.evnono.creditstore.util.Pagination;
import com.evnono.creditstore.util.SignUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Holds no request state beyond the singleton reference. Each method builds its own request and
 * its own callback object, so two requests in flight never share errCode or data. Each method's
 * signature fixes which of the two nested callback types it accepts, and that decides whether a
 * 301 reply opens the login screen or reaches doNext unchanged.
 */
public class NetworkControl {
    /**
     * Root of the server endpoints, read once at class load from the system property
     * creditstore.server with a built-in default, and always ending in a slash so that paths can
     * be appended directly. Because it is static final, changing the property after this class has
     * loaded has no effect.
     */
    private static final String HOST_URL = System.getProperty("creditstore.server", "https://app.creditstore.example") + "/";
    /**
     * Prefix for endpoints called without a login, such as login, register, SMS codes, goods
     * queries and the splash cover; logout and goods details also sit under it but carry a token.
     */
    private static final String BASE_URL = HOST_URL + "app/";
    /**
     * Prefix for endpoints that act on the logged-in user. Every method here that targets it also
     * signs and sends a token, and most of them route the result through doPending so that a 301
     * reply can start a login.
     */
    private static final String DO_URL = BASE_URL + "do/";

    /**
     * Created lazily by getInstance; it is the only instance the private constructor ever
     * produces.
     */
    private static NetworkControl instance;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private NetworkControl() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NetworkControl getInstance() {
        if (instance == null)
            instance = new NetworkControl();
        return instance;
    }

    /**
     * 登录
     *
     * @param phoneNum            用户名
     * @param password            密码
     * @param onNetworkRequestCallback 请求完成回调
     */
    public void login(String phoneNum, String password, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // One time stamp is used both inside the signature and as the time form field, so both
        // describe the same instant; reading System.currentTimeMillis twice could give two
        // different values.
        long time = System.currentTimeMillis();
        // The signed map holds exactly the values sent as form fields below: time, username and
        // password. A form field added later without also being put here is left out of what
        // getSgin is given.
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, time);
        params.put("username", phoneNum);
        params.put("password", password);
        String sign = SignUtils.getSgin(params);
        // The tag lets OkHttpUtils cancel this request by the name login. The reply is parsed in
        // parseNetworkResponse, and the results travel to onAfter through the callback's own
        // fields rather than through the return value.
        OkHttpUtils.post()
                .tag("login")
                .url(BASE_URL + "login")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(time))
                .addParams("username", phoneNum)
                .addParams("password", password)
                .build()
                .execute(new Callback<String>() {
                    // These fields belong to this one callback instance. parseNetworkResponse
                    // fills them, onError overwrites the code and message, and onAfter hands all
                    // three to the caller, so they live exactly as long as this request.
                    private int errCode;
                    private String errMsg;
                    private String token;

                    @Override
                    public String parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is read once as a string. fastjson then turns it into a map
                        // whose err_code, err_msg and data keys make up the server's reply
                        // envelope.
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        // The cast unboxes the code. A reply with no err_code throws here, and the
                        // library sends that exception down its failure path, so onError sets the
                        // code to -1 instead.
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        // Only a 200 reply carries the token in data. For any other code the token
                        // stays null. For example, a reply with err_code 500 ends as doNext(500,
                        // its err_msg, null).
                        if (errCode == 200) {
                            token = (String) resultMap.get("data");
                        }
                        return token;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Runs for network failures, for HTTP responses the library does not treat
                        // as successful, and for exceptions thrown while parsing. The code -1
                        // marks the failure for the caller, and the message is set to an empty
                        // string rather than left null.
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The test uses the parsed code rather than the response object.
                        // onResponse is also reached for non-200 replies, because parsing them
                        // throws nothing.
                        if (errCode == 200) {
                            // Opens the default Realm only for this transaction and closes it
                            // straight afterwards, because each getDefaultInstance call has to be
                            // matched by a close.
                            Realm realm = Realm.getDefaultInstance();
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // Removes every stored UserToken before adding the new one, so
                                    // this transaction leaves exactly one token row behind.
                                    if (realm.where(UserToken.class).count() > 0) {
                                        realm.delete(UserToken.class);
                                    }
                                    // The primary key is a random UUID with its four dashes
                                    // stripped, which gives a fresh 32-character hex string for
                                    // each login.
                                    UserToken tokenEntity = realm.createObject(UserToken.class, UUID.randomUUID().toString().replace("-", ""));
                                    tokenEntity.setToken(token);
                                    tokenEntity.setCreateDate(System.currentTimeMillis());
                                    // UserInfoControl is told the new token from inside the
                                    // transaction, before the write commits.
                                    UserInfoControl.updateToken(tokenEntity.getToken());
                                }
                            });
                            realm.close();
                            // The session is marked as logged in only after the token has been
                            // stored. doPending sets the same status to -1 when a 301 reply
                            // arrives.
                            UserInfoControl.loginStatus = 1;
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // The library calls onAfter after onResponse on success and after onError
                        // on failure, so the caller hears about each outcome once. Login calls
                        // doNext directly, which means a 301 code is passed through to the caller
                        // instead of opening a login screen.
                        if (onNetworkRequestCallback != null)
                            onNetworkRequestCallback.doNext(errCode, errMsg, token);
                    }
                });
    }

    /**
     * 注册
     *
     * @param phoneNum              手机号码
     * @param password              密码
     * @param regValidateCode 验证码
     * @param onNetworkRequestCallback   请求完成回调
     */
    public void reg(String phoneNum, String password, String regValidateCode, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // Follows the same signing pattern as login. The phone number is sent twice, once as
        // username and once as cellphone, together with the verification code and the password.
        long time = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, time);
        params.put("username", phoneNum);
        params.put("cellphone", phoneNum);
        params.put("password", password);
        params.put("code", regValidateCode);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .tag("reg")
                .url(BASE_URL + "register")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(time))
                .addParams("username", phoneNum)
                .addParams("cellphone", phoneNum)
                .addParams("password", password)
                .addParams("code", regValidateCode)
                .build()
                .execute(new Callback<String>() {
                    private int errCode;
                    private String errMsg;
                    private String token;

                    @Override
                    public String parseNetworkResponse(Response response, int id) throws Exception {
                        // The envelope is parsed exactly as in login: the err_code cast and the
                        // token read only on a 200 reply behave the same way here.
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            token = (String) resultMap.get("data");
                        }
                        return token;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // On success the new token replaces any stored one, just as after login.
                        // Here an explicit beginTransaction and commitTransaction pair is used
                        // instead of executeTransaction.
                        if (errCode == 200) {
                            Realm realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            if (realm.where(UserToken.class).count() > 0) {
                                realm.delete(UserToken.class);
                            }
                            UserToken tokenEntity = realm.createObject(UserToken.class, UUID.randomUUID().toString().replace("-", ""));
                            tokenEntity.setToken(token);
                            tokenEntity.setCreateDate(System.currentTimeMillis());
                            // Unlike login, UserInfoControl learns the token only after
                            // commitTransaction has returned, and the Realm is closed after that
                            // call.
                            realm.commitTransaction();
                            UserInfoControl.updateToken(tokenEntity.getToken());
                            realm.close();
                            UserInfoControl.loginStatus = 1;
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // As in login, doNext is called directly, so the caller sees every code
                        // unchanged, including 301.
                        if (onNetworkRequestCallback != null)
                            onNetworkRequestCallback.doNext(errCode, errMsg, token);
                    }
                });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(String token, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // Fetches the logged-in user's record, replaces the stored T_User row in Realm with it and
        // notifies UserInfoControl. submitMoneyScanResult also calls this method with a null
        // callback, only to refresh that stored record.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        paramsMap.put("token", token);
        String sign = SignUtils.getSgin(paramsMap);
        OkHttpUtils.post()
                .url(DO_URL + "user/info")
                .addParams("time", currentTime + "")
                .addParams("token", token)
                .addParams("sign", sign)
                .build()
                .execute(new Callback<T_User>() {
                    int errCode;
                    String errMsg;
                    T_User entity;

                    @Override
                    public T_User parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            // The data object is converted straight to T_User. A 200 reply without
                            // a data object throws here, and the request then ends in onError with
                            // code -1.
                            entity = ((JSONObject) resultMap.get("data")).toJavaObject(T_User.class);
                        }
                        return entity;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(final T_User response, int id) {
                        // A null response means the code was not 200, and in that case the stored
                        // user is left untouched.
                        if (response != null) {
                            Realm realm = Realm.getDefaultInstance();
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // Only the first stored T_User is deleted before the copy. The
                                    // table therefore stays at one row as long as it never held
                                    // more than one.
                                    T_User user = realm.where(T_User.class).findFirst();
                                    if (user != null) {
                                        user.deleteFromRealm();
                                    }
                                    // copyToRealm stores a managed copy. The response object
                                    // itself stays unmanaged, and that unmanaged object is what
                                    // UserInfoControl and the caller receive.
                                    realm.copyToRealm(response);
                                }
                            });
                            realm.close();
                            UserInfoControl.notifyUserInfoUpdated(response);
                            // entity already refers to the same object that parseNetworkResponse
                            // returned, so onAfter reports the same object that was just stored.
                            entity = response;
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            // doPending lets a 301 reply start the login flow for the caller's
                            // activity instead of reaching doNext.
                            onNetworkRequestCallback.doPending(errCode, errMsg, entity);
                        }
                    }
                });
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(String token, T_User userInfo, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // The birthday is sent as a yyyy-MM-dd string under birthdayStr, with month and day
        // zero-padded to two digits. The formatter uses the device's default time zone.
        SimpleDateFormat dateStrFormat = new SimpleDateFormat("yyyy-MM-dd");
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put("token", token);
        params.put("icon", userInfo.getIcon());
        params.put("username", userInfo.getUsername());
        params.put("nickname", userInfo.getNickname());
        params.put("remark", userInfo.getRemark());
        params.put("sex", userInfo.getSex());
        if (userInfo.getBirthday() != null)
            params.put("birthdayStr", dateStrFormat.format(userInfo.getBirthday()));
        params.put("constellation", userInfo.getConstellation());
        params.put("province", userInfo.getProvince());
        params.put("city", userInfo.getCity());
        params.put("area", userInfo.getArea());
        String sign = SignUtils.getSgin(params);
        // The form is built step by step rather than in one chain, because each optional profile
        // field is added only when it is set.
        PostFormBuilder form = OkHttpUtils.post()
                .url(DO_URL + "user/save");
        form.addParams("sign", sign);
        form.addParams("time", currentTime + "");
        form.addParams("token", token);
        // Each field is added to the form only when its value is non-null, so an unset field is
        // left out of the request entirely rather than sent as an empty value.
        if (userInfo.getIcon() != null)
            form.addParams("icon", userInfo.getIcon());
        if (userInfo.getUsername() != null)
            form.addParams("username", userInfo.getUsername());
        if (userInfo.getNickname() != null)
            form.addParams("nickname", userInfo.getNickname());
        if (userInfo.getRemark() != null)
            form.addParams("remark", userInfo.getRemark());
        // sex and constellation are objects here, since they are null-checked, and they are sent
        // as their string form.
        if (userInfo.getSex() != null)
            form.addParams("sex", userInfo.getSex() + "");
        if (userInfo.getConstellation() != null)
            form.addParams("constellation", userInfo.getConstellation() + "");
        if (userInfo.getProvince() != null)
            form.addParams("province", userInfo.getProvince());
        if (userInfo.getCity() != null)
            form.addParams("city", userInfo.getCity());
        if (userInfo.getArea() != null)
            form.addParams("area", userInfo.getArea());
        if (userInfo.getBirthday() != null)
            form.addParams("birthdayStr", dateStrFormat.format(userInfo.getBirthday()));
        form.build()
                .execute(new Callback<T_User>() {
                    int errCode;
                    String errMsg;
                    T_User data;

                    @Override
                    public T_User parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            data = ((JSONObject) resultMap.get("data")).toJavaObject(T_User.class);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(final T_User response, int id) {
                        // A non-200 reply parses to null. Returning early leaves Realm and
                        // UserInfoControl unchanged, and onAfter still reports the code and
                        // message.
                        if (response == null) {
                            return;
                        }
                        Realm realm = Realm.getDefaultInstance();
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // This is the same replace-one-row step as in getUserInfo, so the
                                // stored profile becomes whatever the server returned after
                                // saving, not the object that was sent.
                                T_User user = realm.where(T_User.class).findFirst();
                                if (user != null) {
                                    user.deleteFromRealm();
                                }
                                realm.copyToRealm(response);
                            }
                        });
                        realm.close();
                        data = response;
                        UserInfoControl.notifyUserInfoUpdated(response);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            // data is null for non-200 replies and for failures. For a 200 reply
                            // it is the saved user the server returned.
                            onNetworkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });

    }

    /**
     * 获取商品详情
     *
     * @param goodsId
     * @param token
     */
    public void getGoodsDetails(long goodsId, String token, final OnNoPendingLoginNetworkRequestCallback onNetworkRequestCallback) {
        // Goods details can be requested with or without a login. An empty token is left out of
        // both the signed map and the form. A null token throws at token.equals, so callers pass
        // an empty string when nobody is logged in.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        if (!token.equals(""))
            paramsMap.put(SignUtils.PARAMETERNAME_TOKEN, token);
        paramsMap.put("id", goodsId);
        String sign = SignUtils.getSgin(paramsMap);
        PostFormBuilder postForm = OkHttpUtils.post().url(BASE_URL + "goods/details")
                .addParams(SignUtils.PARAMETERNAME_TIME, currentTime + "")
                .addParams("sign", sign)
                .addParams("id", goodsId + "");
        // This check mirrors the earlier one, so the token appears in the form exactly when it was
        // signed.
        if (!token.equals(""))
            postForm.addParams("token", token);
        postForm.build()
                .execute(new Callback<T_GoodsVo>() {
                    String errMsg;
                    int errCode;
                    T_GoodsVo data;

                    @Override
                    public T_GoodsVo parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            JSONObject dataJson = (JSONObject) resultMap.get("data");
                            // An empty data object is treated as no goods, and the caller then
                            // gets code 200 with null data.
                            if (!dataJson.isEmpty()) {
                                data = dataJson.toJavaObject(T_GoodsVo.class);
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    // Nothing happens on success; the result reaches the caller only through
                    // onAfter.
                    @Override
                    public void onResponse(T_GoodsVo response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            // This callback type has no login handling, so a 301 code reaches the
                            // caller as it is.
                            onNetworkRequestCallback.doNext(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 获取用户默认收货地址
     */
    public void getDefaultReceiveAddress(String token, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // Asks for the user's default delivery address. An empty data object in a 200 reply is
        // passed on as null data.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "address/getDefult")
                .addParams("time", String.valueOf(currentTime))
                .addParams("sign", sign)
                .addParams("token", token)
                .build()
                .execute(new Callback<T_Address>() {
                    String errMsg;
                    int errCode;
                    T_Address data;

                    @Override
                    public T_Address parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            JSONObject jsonObj = (JSONObject) resultMap.get("data");
                            // Only a non-empty object is converted. A 200 reply whose data is
                            // missing altogether throws at size() and ends in onError.
                            if (jsonObj.size() > 0) {
                                data = jsonObj.toJavaObject(T_Address.class);
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(T_Address response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            onNetworkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 生成订单
     */
    public void generateOrder(Map<Long, CartItem> preOrder, Long addressId, String token, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // Turns the cart map into a list of id and count pairs, one per entry. The id is the SKU
        // id from the item's goods SKU info and the count is its buy count; the map's own keys are
        // not used.
        List<Map<String, Long>> skuIds = new ArrayList<>();
        for (Map.Entry<Long, CartItem> entry : preOrder.entrySet()) {
            Map<String, Long> skuId = new HashMap<>();
            skuId.put("id", entry.getValue().getGoodsSkuInfo().getId());
            skuId.put("count", entry.getValue().getBuyCount());
            skuIds.add(skuId);
        }
        // fastjson serialises the list. For example, two items give
        // [{"id":12,"count":2},{"id":40,"count":1}], with the key order inside each object free to
        // vary, and an empty cart gives []. The string is signed and sent as the single skuIds
        // field.
        String skuIdsJSON = JSON.toJSONString(skuIds);

        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("skuIds", skuIdsJSON);
        // The address id goes into the signed map as a Long and into the form through
        // String.valueOf.
        params.put("addressId", addressId);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "order/buy")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("skuIds", skuIdsJSON)
                .addParams("addressId", String.valueOf(addressId))
                .build()
                .execute(new Callback<Long>() {
                    int errCode;
                    String errMsg;
                    Long data;

                    @Override
                    public Long parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            // The new order id may be parsed as an Integer or as a Long depending
                            // on its size. Reading it through toString and Long.valueOf gives a
                            // Long either way, for example 42 or 5000000000.
                            data = Long.valueOf(resultMap.get("data").toString());
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Long response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            // data is the new order id on success and null otherwise.
                            onNetworkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 支付订单
     *
     * @param orderId     订单ID
     * @param token       登录TOKEN
     * @param onNetworkRequestCallback 网络请求回调
     */
    public void payOrder(Long orderId, String token, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // Pays one order by id. The reply's data is read as a T_OrderVo.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("orderId", orderId);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "order/pay")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("orderId", String.valueOf(orderId))
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;
                    T_OrderVo data;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            JSONObject jsonObj = (JSONObject) resultMap.get("data");
                            // A 200 reply without a data object throws here and ends in onError
                            // with code -1.
                            data = jsonObj.toJavaObject(T_OrderVo.class);
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            onNetworkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 获取用户所有收货地址
     */
    public void getAddressList(String token, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // Lists all of the user's delivery addresses as T_Address objects, in the order the server
        // sends them.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "address/list")
                .addParams("time", String.valueOf(currentTime))
                .addParams("sign", sign)
                .addParams("token", token)
                .build()
                .execute(new Callback<List<T_Address>>() {
                    int errCode;
                    String errMsg;
                    List<T_Address> data;

                    @Override
                    public List<T_Address> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            // A fresh list is built only for 200 replies. The caller therefore
                            // gets an empty list when a 200 reply has an empty array, and null for
                            // any other code.
                            data = new ArrayList();
                            JSONArray dataArr = (JSONArray) resultMap.get("data");
                            for (Object obj : dataArr)
                                data.add(((JSONObject) obj).toJavaObject(T_Address.class));
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(List<T_Address> response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            onNetworkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 删除用户收货地址
     */
    public void deleteAddress(Long addressId, String token, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // Deletes one address by id. Only the code and message come back, and doPending receives
        // null as data.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("id", addressId);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "address/del")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("id", String.valueOf(addressId))
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        // Nothing but the code and message is read from this reply.
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            onNetworkRequestCallback.doPending(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * 保存用户收货地址
     */
    public void saveAddress(T_Address address, String token, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // A null address id is sent as an empty string in both the signed map and the form; any
        // other id is sent as its number.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("id", address.getId() == null ? "" : address.getId());
        params.put("name", address.getName());
        params.put("phone", address.getPhone());
        params.put("province", address.getProvince());
        params.put("city", address.getCity());
        params.put("area", address.getArea());
        params.put("address", address.getAddress());
        // The default flag goes into the map as its object and into the form through
        // String.valueOf.
        params.put("isdefault", address.getIsdefault());
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "address/save")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("id", address.getId() == null ? "" : String.valueOf(address.getId()))
                .addParams("name", address.getName())
                .addParams("phone", address.getPhone())
                .addParams("province", address.getProvince())
                .addParams("city", address.getCity())
                .addParams("area", address.getArea())
                .addParams("address", address.getAddress())
                .addParams("isdefault", String.valueOf(address.getIsdefault()))
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        // The reply is only checked for its code and message; any data in it is
                        // ignored.
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            onNetworkRequestCallback.doPending(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * 根据商品名称和商品类目ID查询商品列表（分页）
     */
    public void getGoodsListByKeywords(Pagination<T_GoodsVo> page, T_Goods goods,  final OnNoPendingLoginNetworkRequestCallback onNetworkRequestCallback) {
        // Requests one page of goods for the category id and name held in goods. No token is sent,
        // and the page size and page number come from the caller's Pagination.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put("numPerPage", page.getNumPerPage());
        params.put("pageNum", page.getPageNum());
        params.put("categoryId", goods.getCategoryId());
        params.put("name", goods.getName());
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(BASE_URL + "goods/list")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("numPerPage", String.valueOf(page.getNumPerPage()))
                .addParams("pageNum", String.valueOf(page.getPageNum()))
                .addParams("categoryId", String.valueOf(goods.getCategoryId()))
                .addParams("name", goods.getName())
                .build()
                .execute(new Callback<Pagination<T_GoodsVo>>() {
                    int errCode;
                    String errMsg;
                    Pagination<T_GoodsVo> data;

                    @Override
                    public Pagination<T_GoodsVo> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            JSONObject jsonObj = (JSONObject) resultMap.get("data");
                            // The data object is first read into an untyped Pagination for its
                            // paging fields. Its inner list is then rebuilt as T_GoodsVo objects,
                            // because the generic class alone cannot tell fastjson the element
                            // type.
                            data = jsonObj.toJavaObject(Pagination.class);
                            List<T_GoodsVo> goodsVoList = new ArrayList<>();
                            // The typed list replaces the parsed one only when totalCount is above
                            // zero; with totalCount 0 the Pagination keeps whatever list fastjson
                            // read. A missing totalCount throws on unboxing and ends in onError.
                            if (jsonObj.getInteger("totalCount") > 0) {
                                JSONArray dataJSONArray = jsonObj.getJSONArray("data");
                                for (int i = 0; i < dataJSONArray.size(); i++) {
                                    JSONObject obj = dataJSONArray.getJSONObject(i);
                                    goodsVoList.add(obj.toJavaObject(T_GoodsVo.class));
                                }
                                data.setData(goodsVoList);
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Pagination<T_GoodsVo> response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            // Goods browsing uses the no-login callback, so every code, including
                            // 301, reaches doNext.
                            onNetworkRequestCallback.doNext(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 提交扫码结果
     * @param money
     * @param token
     * @param networkRequestCallback
     */
    public void submitMoneyScanResult(T_Money money, String token, final OnNetworkRequestCallback networkRequestCallback) {
        // Sends one scanned T_Money record: its moneyNo, its amount, and the longitude and
        // latitude stored with it.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("moneyNo", money.getMoneyNo());
        params.put("amount", money.getAmount());
        params.put("longitude", money.getLongitude());
        params.put("latitude", money.getLatitude());
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "scan/in")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("moneyNo", money.getMoneyNo())
                .addParams("amount", String.valueOf(money.getAmount()))
                .addParams("longitude", String.valueOf(money.getLongitude()))
                .addParams("latitude", String.valueOf(money.getLatitude()))
                .build()
                .execute(new Callback<Map<String, Object>>() {
                    int errCode;
                    String errMsg;
                    Map<String, Object> data;

                    @Override
                    public Map<String, Object> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            JSONObject dataJson = (JSONObject) resultMap.get("data");
                            // Only id and times are copied out of data, both read as Long, so the
                            // caller receives a two-entry map such as {id=88, times=3}.
                            data = new HashMap();
                            data.put("id", dataJson.getLong("id"));
                            data.put("times", dataJson.getLong("times"));
                        } else {
                            // This branch sets data to null for every non-200 code, so onAfter
                            // never passes on a map from an earlier parse.
                            data = null;
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Map<String, Object> response, int id) {
                        // Every parsed reply, including one with a non-200 code, refreshes the
                        // stored user through getUserInfo. The null callback means that second
                        // request reports nothing back.
                        getUserInfo(token, null);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            // A network failure reaches this point without triggering the refresh,
                            // because onResponse is skipped on that path.
                            networkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 查询订单列表（分页）
     */
    public void getOrderList(Pagination<T_OrderVo> pg, T_Order searchFilter, String token, final OnNetworkRequestCallback networkRequestCallback) {
        // A null type or isCost filter becomes an empty string in both the signed map and the
        // form, so the signed value and the sent value always match.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("numPerPage", pg.getNumPerPage());
        params.put("pageNum", pg.getPageNum());
        params.put("type", searchFilter.getType() == null ? "" : searchFilter.getType());
        params.put("isCost", searchFilter.getIsCost() == null ? "" : searchFilter.getIsCost());
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "order/list")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("numPerPage", String.valueOf(pg.getNumPerPage()))
                .addParams("pageNum", String.valueOf(pg.getPageNum()))
                .addParams("type", searchFilter.getType() == null ? "" : String.valueOf(searchFilter.getType()))
                .addParams("isCost", searchFilter.getIsCost() == null ? "" : String.valueOf(searchFilter.getIsCost()))
                .build()
                .execute(new Callback<Pagination<T_OrderVo>>() {
                    int errCode;
                    String errMsg;
                    Pagination<T_OrderVo> data;

                    @Override
                    public Pagination<T_OrderVo> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            JSONObject jsonObj = (JSONObject) resultMap.get("data");
                            // As with the goods list, the Pagination is read untyped first for its
                            // paging fields.
                            data = jsonObj.toJavaObject(Pagination.class);
                            List<T_OrderVo> orders = new ArrayList<>();
                            // Unlike the goods list, this method always sets a typed list: it
                            // stays empty when totalCount is 0 and holds T_OrderVo objects
                            // otherwise. A missing totalCount still throws on unboxing and ends in
                            // onError.
                            if (jsonObj.getInteger("totalCount") > 0) {
                                JSONArray dataArray = jsonObj.getJSONArray("data");
                                for (int i = 0; i < dataArray.size(); i++) {
                                    JSONObject obj = dataArray.getJSONObject(i);
                                    orders.add(obj.toJavaObject(T_OrderVo.class));
                                }
                            }
                            data.setData(orders);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Pagination<T_OrderVo> response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 完成订单
     */
    public void finishOrder(Long orderId, String token, final OnNetworkRequestCallback networkRequestCallback) {
        // Posts the order id to order/finsh. Only the code and message come back.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("orderId", orderId);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "order/finsh")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("orderId", String.valueOf(orderId))
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doPending(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * 取消订单
     */
    public void cancelOrder(Long orderId, String token, final OnNetworkRequestCallback networkRequestCallback) {
        // Cancels an order by id. As with finishOrder, the result is just the code and message,
        // passed through doPending with null data.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("orderId", orderId);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "order/cancel")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("orderId", String.valueOf(orderId))
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doPending(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * 登出当前用户
     *
     * @param token  登录TOKEN
     * @param onNetworkRequestCallback
     */
    public void logout(String token,  final OnNoPendingLoginNetworkRequestCallback onNetworkRequestCallback) {
        // Logs out under the open prefix while still sending the token. This callback has no login
        // handling, so a 301 reply reaches doNext like any other code.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        paramsMap.put(SignUtils.PARAMETERNAME_TOKEN, token);
        String sign = SignUtils.getSgin(paramsMap);
        OkHttpUtils.post()
                .url(BASE_URL + "logout")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Clears the user and the token in UserInfoControl on any parsed reply,
                        // whatever its code. The Realm rows written at login are not touched here,
                        // and a network failure leaves everything as it was.
                        UserInfoControl.notifyUserInfoUpdated(null);
                        UserInfoControl.updateToken(null);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            // data is always null for logout; the caller only needs the code.
                            onNetworkRequestCallback.doNext(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * 注册时发送短信验证码
     */
    public void sendRegSMSCode(String phoneNum, final OnNoPendingLoginNetworkRequestCallback networkRequestCallback) {
        // Asks the server to send a verification SMS to the phone number. Only the number and the
        // time are signed, and no token is needed.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put("cellphone", phoneNum);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(BASE_URL + "code")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("cellphone", phoneNum)
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doNext(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * 修改密码时发送短信验证码
     */
    public void sendRepassSMSCode(String phoneNum, final OnNoPendingLoginNetworkRequestCallback networkRequestCallback) {
        // Works like sendRegSMSCode but posts to repassCode with a fixed type 1, which goes into
        // the signed map as an integer and into the form as the text 1.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put("cellphone", phoneNum);
        params.put("type", 1);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(BASE_URL + "repassCode")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("cellphone", phoneNum)
                .addParams("type", String.valueOf(1))
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doNext(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * 上传用户头像
     */
    public void uploadUserHeadImg(File headImg, String token, final OnNetworkRequestCallback networkRequestCallback) {
        // Uploads the image as a multipart part named files, sent to HOST_URL without the app
        // prefix. The signature covers only the time and the token, not the file.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(HOST_URL + "file/icon")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addFile("files", headImg.getName(), headImg)
                .build()
                .execute(new Callback<List<T_File>>() {
                    int errCode;
                    String errMsg;
                    List<T_File> data;

                    @Override
                    public List<T_File> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            // The reply's data is a JSON array that is converted item by item into
                            // T_File records. The caller receives them as a list, or null for a
                            // non-200 code.
                            JSONArray dataArray = (JSONArray) resultMap.get("data");
                            data = new ArrayList<>();
                            for (int i = 0; i < dataArray.size(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);
                                data.add(obj.toJavaObject(T_File.class));
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(List<T_File> response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 查询某个用户的账户金额变动记录
     */
    public void getCreditRecords(Pagination<T_AmountLog> pg, T_AmountLog searchFilter, String token, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // Requests one page of the user's amount-change log for the single type taken from
        // searchFilter.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("pageNum", pg.getPageNum());
        params.put("numPerPage", pg.getNumPerPage());
        params.put("type", searchFilter.getType());
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "log/list")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("pageNum", String.valueOf(pg.getPageNum()))
                .addParams("numPerPage", String.valueOf(pg.getNumPerPage()))
                .addParams("type", String.valueOf(searchFilter.getType()))
                .build()
                .execute(new Callback<Pagination<T_AmountLog>>() {
                    int errCode;
                    String errMsg;
                    Pagination<T_AmountLog> data;

                    @Override
                    public Pagination<T_AmountLog> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            JSONObject jsonObj = (JSONObject) resultMap.get("data");
                            data = jsonObj.toJavaObject(Pagination.class);
                            // The inner list is rebuilt as typed T_AmountLog objects with no
                            // totalCount check, so a 200 reply has to include a data array.
                            // Without one, size() throws and the request ends in onError with code
                            // -1.
                            JSONArray recordsJSONArr = jsonObj.getJSONArray("data");
                            List<T_AmountLog> records = new ArrayList<>();
                            for (int i = 0; i < recordsJSONArr.size(); i++) {
                                JSONObject obj = recordsJSONArr.getJSONObject(i);
                                records.add(obj.toJavaObject(T_AmountLog.class));
                            }
                            data.setData(records);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Pagination<T_AmountLog> response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            onNetworkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 添加商品收藏
     */
    public void addToFavorite(Long goodsId, String token, final OnNetworkRequestCallback networkRequestCallback) {
        // Adds a goods item to the favourites by its id. The result is just the code and message,
        // with 301 handled by doPending.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("goodsId", goodsId);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "collect/add")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("goodsId", String.valueOf(goodsId))
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doPending(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * 删除商品收藏
     */
    public void delFromFavorite(Long goodsId, String token, final OnNetworkRequestCallback networkRequestCallback) {
        // The mirror of addToFavorite, posting the same goodsId to collect/del.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("goodsId", goodsId);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "collect/del")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("goodsId", String.valueOf(goodsId))
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doPending(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * 查询某个商品是否已收藏
     */
    public void getGoodsFavoriteStatus(Long goodsId, String token, final OnNoPendingLoginNetworkRequestCallback networkRequestCallback) {
        // Asks whether a goods item is in the favourites. It carries a token but takes the
        // no-login callback, so a 301 code is not turned into a login prompt.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("goodsId", goodsId);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "collect/goods")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("goodsId", String.valueOf(goodsId))
                .build()
                .execute(new Callback<Boolean>() {
                    int errCode;
                    String errMsg;
                    Boolean data;

                    @Override
                    public Boolean parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        // The status is true when data is a non-empty object and false when it is
                        // empty, so {} gives false. The check runs whatever the code, so a reply
                        // with no data object throws and ends in onError with code -1 and data
                        // still null.
                        data = ((JSONObject) resultMap.get("data")).size() > 0;
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Boolean response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doNext(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 查询所有收藏
     */
    public void getUserFavoriteList(Pagination<T_CollectVo> pg, String token, final OnNetworkRequestCallback networkRequestCallback) {
        // Requests one page of the user's favourites. The paging numbers come from the caller's
        // Pagination and are signed with the token.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("pageNum", pg.getPageNum());
        params.put("numPerPage", pg.getNumPerPage());
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "collect/list")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("pageNum", String.valueOf(pg.getPageNum()))
                .addParams("numPerPage", String.valueOf(pg.getNumPerPage()))
                .build()
                .execute(new Callback<Pagination<T_CollectVo>>() {
                    int errCode;
                    String errMsg;
                    Pagination<T_CollectVo> data;

                    @Override
                    public Pagination<T_CollectVo> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            JSONObject jsonObj = (JSONObject) resultMap.get("data");
                            data = jsonObj.toJavaObject(Pagination.class);
                            // As with the credit records, the typed T_CollectVo list is built
                            // without a totalCount check, so a 200 reply without a data array ends
                            // in onError.
                            JSONArray favoritesJSONArr = jsonObj.getJSONArray("data");
                            List<T_CollectVo> favorites = new ArrayList<>();
                            for (int i = 0; i < favoritesJSONArr.size(); i++) {
                                JSONObject obj = favoritesJSONArr.getJSONObject(i);
                                favorites.add(obj.toJavaObject(T_CollectVo.class));
                            }
                            data.setData(favorites);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Pagination<T_CollectVo> response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 重置密码
     */
    public void resetPassword(String username, String validateCode, String newPassword, final OnNoPendingLoginNetworkRequestCallback networkRequestCallback) {
        // Sets a new password for the username using a verification code. No token is sent, and
        // the signed map holds the time, username, code and new password.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put("username", username);
        params.put("code", validateCode);
        params.put("newpass", newPassword);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(BASE_URL + "rewrite")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("username", username)
                .addParams("code", validateCode)
                .addParams("newpass", newPassword)
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doNext(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * 获取当前主机公网IP
     *
     * @param onNetworkRequestCallback
     */
    public void getHostIp(final OnNoPendingLoginNetworkRequestCallback onNetworkRequestCallback) {
        // Looks up the device's public IP through an external lookup service rather than the store
        // server. The base address is read from the same creditstore.server property but with a
        // different default, and the request is not signed.
        OkHttpUtils.post()
                .url(System.getProperty("creditstore.server", "http://ip.taobao.com") + "/service/getIpInfo.php")
                .addParams("ip", "myip")
                .build()
                .execute(new Callback<String>() {
                    String data = "10.10.10.0";
                    // Stays 0 when the request fails, because onError below leaves it unchanged.
                    // Otherwise it is 200 when the lookup's own code was 0, and 300 for any other
                    // code.
                    int errCode;

                    @Override
                    public String parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        JSONObject resultJson = JSON.parseObject(result);
                        // This service reports success with code 0 in its own envelope; that is
                        // mapped to the 200 convention the rest of this class uses.
                        if (resultJson.getIntValue("code") == 0) {
                            data = resultJson.getJSONObject("data").getString("ip");
                            errCode = 200;
                        } else {
                            errCode = 300;
                        }
                        return data;
                    }

                    // A failure leaves errCode at 0 and data at its default, and onAfter still
                    // reports both.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            // errMsg is always null here, because no message field is read from
                            // this service's reply.
                            onNetworkRequestCallback.doNext(errCode, null, data);
                        }
                    }
                });
    }

    /**
     * 获取用户指定时间段扫描记录
     */
    public void getUserScanHistory(Long startTime, Long endTime, String token, final OnNetworkRequestCallback networkRequestCallback) {
        // Fetches the user's scan records between startTime and endTime. Both are sent through
        // String.valueOf with no unit conversion here.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("start", startTime);
        params.put("end", endTime);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "scan/list")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("start", String.valueOf(startTime))
                .addParams("end", String.valueOf(endTime))
                .build()
                .execute(new Callback<List<T_Money>>() {
                    int errCode;
                    String errMsg;
                    List<T_Money> data;

                    @Override
                    public List<T_Money> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            // Each array element becomes a T_Money record. The list is built only
                            // for 200 replies, so other codes give null data.
                            JSONArray dataJsonArr = (JSONArray) resultMap.get("data");
                            data = new ArrayList<>();
                            for (int i = 0; i < dataJsonArr.size(); i++) {
                                JSONObject jsonObj = dataJsonArr.getJSONObject(i);
                                data.add(jsonObj.toJavaObject(T_Money.class));
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(List<T_Money> response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 获取SKU信息
     *
     * @param skuId
     * @param onNetworkRequestCallback
     */
    public void getSkuById(Long skuId, final OnNoPendingLoginNetworkRequestCallback onNetworkRequestCallback) {
        // Reads one SKU by id without a login; neither the signed map nor the form contains a
        // token.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put("skuId", skuId);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(BASE_URL + "goods/sku")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("skuId", String.valueOf(skuId))
                .build()
                .execute(new Callback<T_Sku>() {
                    int errCode;
                    String errMsg;
                    T_Sku data;

                    @Override
                    public T_Sku parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            JSONObject dataJson = (JSONObject) resultMap.get("data");
                            // An empty data object gives null data with code 200, as in
                            // getGoodsDetails.
                            if (!dataJson.isEmpty()) {
                                data = dataJson.toJavaObject(T_Sku.class);
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(T_Sku response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            onNetworkRequestCallback.doNext(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 留言
     */
    public void leaveCommentToMoney(String message, Long moneyId, String token, final OnNetworkRequestCallback networkRequestCallback) {
        // Attaches a message to one scan record identified by moneyId, which is sent as the id
        // field.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("message", message);
        params.put("id", moneyId);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "scan/message")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("message", message)
                .addParams("id", String.valueOf(moneyId))
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doPending(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * 获取当天剩余扫描次数
     */
    public void getAvailableScanTimesToday(String token, final OnNetworkRequestCallback networkRequestCallback) {
        // Reads today's remaining scan count. The raw Callback keeps the count in the data field,
        // and onAfter passes that field on.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "scan/times")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;
                    Integer data;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            // The cast needs the number to have been parsed as an Integer; a value
                            // fastjson parsed as a Long or as a non-number throws here and ends in
                            // onError.
                            data = (Integer) resultMap.get("data");
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 获取签到状态
     */
    public void getSignInStatus(String token, final OnNetworkRequestCallback networkRequestCallback) {
        // Reads the sign-in status as an Integer. It is passed to the caller unchanged, and its
        // values are defined by the server.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "user/issign")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;
                    Integer data;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            // Same Integer cast as in getAvailableScanTimesToday, with the same
                            // failure path for other value types.
                            data = (Integer) resultMap.get("data");
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 每天签到
     */
    public void signIn(String token, final OnNetworkRequestCallback networkRequestCallback) {
        // Performs the sign-in with only the time and the token; the caller learns the outcome
        // from the code and message alone.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "user/sign")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (networkRequestCallback != null) {
                            networkRequestCallback.doPending(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * 获取客户端最新版本信息
     */
    public void checkNewVersion(final OnNoPendingLoginNetworkRequestCallback onNetworkRequestCallback) {
        // Asks for the newest client version with a fixed type 0. Unlike most calls it sends no
        // time, signature or token, and it uses HOST_URL without the app prefix.
        OkHttpUtils.post()
                .url(HOST_URL + "version/latest")
                .addParams("type", "0")
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;
                    T_Version data;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            JSONObject dataJson = (JSONObject) resultMap.get("data");
                            // An empty data object leaves data null, which the caller receives
                            // together with code 200.
                            if (dataJson.size() > 0) {
                                data = dataJson.toJavaObject(T_Version.class);
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            onNetworkRequestCallback.doNext(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 获取当前引导页广告
     */
    public void getSplashAd(final OnNoPendingLoginNetworkRequestCallback onNetworkRequestCallback) {
        // Signed with the time alone, because no user or token is involved.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(BASE_URL + "cover/latest")
                .addParams("time", String.valueOf(currentTime))
                .addParams("sign", sign)
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;
                    T_Cover data;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            JSONObject dataJson = (JSONObject) resultMap.get("data");
                            // Only a non-empty data object becomes a T_Cover. Otherwise data stays
                            // null and parseNetworkResponse still returns null as usual.
                            if (dataJson.size() > 0) {
                                data = dataJson.toJavaObject(T_Cover.class);
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            onNetworkRequestCallback.doNext(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 保存当前订单的用户投诉信息
     *
     * @param orderId   订单ID
     * @param token     登录TOKEN
     * @param content   投诉内容
     * @param onNetworkRequestCallback 网络请求回调
     */
    public void saveOrderComplaint(long orderId, String token, String content, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // Sends complaint text for an order under the details field. A 200 reply returns the saved
        // T_Operator record, or null when data is empty.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("orderId", orderId);
        params.put("details", content);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "operator/save")
                .addParams("time", String.valueOf(currentTime))
                .addParams("sign", sign)
                .addParams("token", token)
                .addParams("orderId", String.valueOf(orderId))
                .addParams("details", content)
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;
                    T_Operator data;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            JSONObject dataJson = (JSONObject) resultMap.get("data");
                            if (dataJson.size() > 0) {
                                data = dataJson.toJavaObject(T_Operator.class);
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            onNetworkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 支付运费
     *
     * @param token     登录TOKEN
     * @param postFeeOrderId    运费订单ID
     * @param onNetworkRequestCallback 网络请求回调
     */
    public void payPostFeeAlipay(String token, Long postFeeOrderId, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // Requests payment data for a postage order id, sent as orderId. The caller receives the
        // reply's data field as a string.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("orderId", postFeeOrderId);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "pay/alipay")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("orderId", String.valueOf(postFeeOrderId))
                .build()
                .execute(new Callback<String>() {
                    int errCode;
                    String errMsg;
                    String data;

                    @Override
                    public String parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            // toString turns whatever the server put in data into text, so an
                            // object arrives as its JSON text and a plain string arrives as
                            // itself. A 200 reply without data throws here and ends in onError.
                            data = resultMap.get("data").toString();
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            onNetworkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 获取指定ID的订单详情
     */
    public void getOrderDetail(String token, Long orderId, final OnNetworkRequestCallback onNetworkRequestCallback) {
        // Fetches one order by id and converts a non-empty data object into a T_OrderVo.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("id", orderId);
        String sign = SignUtils.getSgin(params);
        OkHttpUtils.post()
                .url(DO_URL + "order/details")
                .addParams("sign", sign)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("id", String.valueOf(orderId))
                .build()
                .execute(new Callback<T_OrderVo>() {
                    int errCode;
                    String errMsg;
                    T_OrderVo data;

                    @Override
                    public T_OrderVo parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == 200) {
                            JSONObject dataObj = (JSONObject) resultMap.get("data");
                            // An empty data object means null data with code 200; a missing one
                            // throws and ends in onError with code -1.
                            if (dataObj.size() > 0) {
                                data = dataObj.toJavaObject(T_OrderVo.class);
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(T_OrderVo response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (onNetworkRequestCallback != null) {
                            onNetworkRequestCallback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * 网络请求回调
     */
    public abstract static class OnNetworkRequestCallback {
        /**
         * The Activity used to start the login flow when a 301 reply arrives. This callback keeps
         * a strong reference to it until the request finishes.
         */
        private Activity activity;
        /**
         * Request code handed to UserInfoControl.pendingLogin together with the activity.
         */
        private int loginRequestCode;

        /**
         * Both values are fixed at construction, because doPending may need them only when the
         * reply arrives, long after the request started.
         */
        public OnNetworkRequestCallback(Activity context, int loginRequestCode) {
            activity = context;
            this.loginRequestCode = loginRequestCode;
        }

        public Activity getActivity() {
            return activity;
        }

        public int getLoginRequestCode() {
            return loginRequestCode;
        }

        /**
         * Routes the result of each method that calls it. A 301 code sets the login status to -1
         * and hands the activity and request code to UserInfoControl.pendingLogin, and doNext is
         * not called for that request. Any other code, including -1 for failures, goes straight to
         * doNext.
         */
        public void doPending(int errCode, String errMsg, Object data) {
            // 301: 需要登录
            if (errCode == 301) {
                UserInfoControl.loginStatus = -1;
                UserInfoControl.pendingLogin(activity, loginRequestCode);
            } else {
                doNext(errCode, errMsg, data);
            }
        }

        /**
         * Receives the code, message and data of one request. The data type depends on the method,
         * such as a Long order id from generateOrder or a Pagination from getOrderList, and it is
         * null after a failure.
         */
        public abstract void doNext(int errCode, String errMsg, Object data);
    }

    /**
     * 网络请求回调（不附带登录行为）
     */
    public abstract static class OnNoPendingLoginNetworkRequestCallback {
        /**
         * Used by calls that never open a login screen, such as goods browsing, SMS codes, version
         * checks and logout. Its doNext receives every code unchanged, including 301.
         */
        public abstract void doNext(int errCode, String errMsg, Object data);
    }

}
