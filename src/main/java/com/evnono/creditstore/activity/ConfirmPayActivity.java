/*
 * Lets the user pay one unpaid order through Alipay. init checks the launching intent's
 * payDestination and orderId, getOrderTotalCost loads the order and shows its total, and pay asks
 * the server for the order string and then runs the Alipay PayTask on a worker thread. The SDK
 * result comes back to mPaymentResultHandler on the main thread, which checks the status and the
 * response signature, shows a toast and finishes with RESULT_OK carrying resultStatus. totalCash
 * and paymentMethod are shared state: pay refuses to go on until the order load has set a positive
 * total, and only the Alipay choice is acted on.
 */
package com.evnono.creditstore.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alipay.sdk.app.PayTask;
import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.AlipayPayResult;
import com.evnono.creditstore.entity.vo.T_OrderVo;
import com.evnono.creditstore.util.SHA1WithRSAUtil;

import java.text.DecimalFormat;
import java.util.Map;

public class ConfirmPayActivity extends CustomAppCompatActivity {

    /**
     * Values stored in paymentMethod by the radio group listener; pay acts only on
     * PAYMENT_METHOD_ALIPAY and answers the WeChat value with the unsupported-method toast.
     */
    private static final int PAYMENT_METHOD_ALIPAY = 4001;//Pay method:Alipay
    private static final int PAYMENT_METHOD_WECHAT_PAY = 4002;//Pay method:WeChat
    /**
     * The only payDestination init accepts; callers must put it together with a positive orderId
     * in the extras, or the activity closes at once.
     */
    public static final int PAY_DESTINATION_PAY = 3001;//Pay destination: pay for order that should be pay

    @BindView(R.id.txt_cash)
    TextView mTxtCash;
    @BindView(R.id.grp_payment_method)
    RadioGroup mGrpPaymentMethod;
    @BindView(R.id.rdo_alipay)
    RadioButton mRdoAlipay;
    @BindView(R.id.layout_alipay)
    LinearLayout mLayoutAlipay;
    @BindView(R.id.rdo_wechat_pay)
    RadioButton mRdoWechatPay;
    @BindView(R.id.layout_wechat_pay)
    LinearLayout mLayoutWechatPay;
    @BindView(R.id.btn_pay)
    Button mBtnPay;

    /**
     * Stays -1 until init reads the extras; any value other than PAY_DESTINATION_PAY counts as an
     * illegal call.
     */
    private int payDestination = -1;//Pay destination
    private int paymentMethod = -1;//Pay method:Alipay, WeChat
    /**
     * Order total in yuan, kept at -1 until getOrderTotalCost succeeds; pay treats any value not
     * above zero as a parameter error, so a tap before the load finishes only shows a toast.
     */
    double totalCash = -1;

    /**
     * Prints at most two decimals and drops trailing zeros, e.g. 12.50 shows as 12.5 and 12.00 as
     * 12.
     */
    private final DecimalFormat costFormat = new DecimalFormat("0.##");

    private final int MSG_PAYMENT_RESULT_ALIPAY = 2001;
    /**
     * Created while the activity is constructed, so it is tied to the main thread's looper and
     * handleMessage may touch views and finish the activity even though the Alipay result is
     * posted from a worker thread.
     */
    private Handler mPaymentResultHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAYMENT_RESULT_ALIPAY: {
                    // msg.obj is the Map returned by PayTask.payV2 in pay; the cast holds because
                    // that is the only sender of this message code.
                    AlipayPayResult payResult = new AlipayPayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //验证签名
                        boolean verify = verifyAlipayResult(payResult.getResult());
                        // A 9000 status whose signature fails verification is shown as pending
                        // rather than as success.
                        if (verify) {
                            // 验签成功
                            Toast.makeText(ConfirmPayActivity.this, R.string.text_pay_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ConfirmPayActivity.this, R.string.text_payment_pending, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                            Toast.makeText(ConfirmPayActivity.this, R.string.text_payment_pending, Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(ConfirmPayActivity.this, R.string.text_operation_cancelled, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Whatever the status, the caller receives RESULT_OK with the raw status
                    // string under the key resultStatus, so it must inspect that value rather than
                    // the result code to learn whether payment went through.
                    Intent returnData = new Intent();
                    Bundle args = new Bundle();
                    args.putString("resultStatus", resultStatus);
                    returnData.putExtras(args);
                    setResult(RESULT_OK, returnData);
                    finish();
                    break;
                }
                default: {
                    break;
                }
            }
        }
        //验证支付宝支付返回的签名
        private boolean verifyAlipayResult(String result) {
            // OrderedField keeps the parsed key order; the nested alipay_trade_app_pay_response
            // object is then serialized again with SortField, so the string handed to verify has
            // its keys in a fixed sorted order.
            JSONObject json = JSON.parseObject(result, Feature.OrderedField);
            JSONObject alipayResultJson = json.getJSONObject("alipay_trade_app_pay_response");
            String payResponseStr = JSON.toJSONString(alipayResultJson.getInnerMap(),SerializerFeature.SortField);
            // JSON.toJSONString yields the text null when there is nothing to serialize, and that
            // case is reported as unverified.
            if(!payResponseStr.equals("null")) {
                //获取返回的签名
                String sign = json.getString("sign");
                // Only an RSA sign_type is checked against the embedded public key; a missing sign
                // or any other sign type returns false, which the handler shows as pending.
                if (sign != null && json.getString("sign_type").equals("RSA")) {
                    boolean result1 = SHA1WithRSAUtil.verify("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB", payResponseStr, sign);
                    return result1;
                }
            }
            return false;
        }
    };

    /**
     * Set by init from the extras; after a successful init it is always positive, and both the
     * order detail fetch and the Alipay request send it.
     */
    Long orderId;



    /**
     * Handed to the order detail callback and matched in onActivityResult to rerun the fetch after
     * a login result.
     */
    private final int REQUEST_CODE_LOGIN_THEN_GET_ORDER_DETAIL = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pay);
        ButterKnife.bind(this);

        init();
    }

    /**
     * A RESULT_OK for the detail request code reloads the total; any other result for that code
     * closes the activity, and other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_LOGIN_THEN_GET_ORDER_DETAIL:{
                    getOrderTotalCost();
                    break;
                }
                default:break;
            }
        }else {
            if(requestCode == REQUEST_CODE_LOGIN_THEN_GET_ORDER_DETAIL){
                finish();
            }
        }
    }

    private void init() {
        // Starts true and is cleared only when every check passes: extras present, payDestination
        // positive and equal to PAY_DESTINATION_PAY, an orderId key present, and its value above
        // zero.
        boolean illegalCalling = true;
        Bundle args = getIntent().getExtras();
        // The assignment inside the condition stores the destination in the field; a missing key
        // gives -1 and fails the check.
        if(args != null && (payDestination = args.getInt("payDestination", -1)) > 0){
            if(payDestination == PAY_DESTINATION_PAY && args.containsKey("orderId")){
                orderId = args.getLong("orderId", -1);
                if(orderId > 0){
                    illegalCalling = false;
                }
            }
        }
        if(illegalCalling){
            Toast.makeText(this, R.string.text_illegal_calling, Toast.LENGTH_SHORT).show();
            finish();
        }else {
            initUI();
        }
    }

    private void initUI() {
        setTitle(getString(R.string.text_pay));
        mBtnPay.setText(R.string.text_pay);
        // Always true here, since initUI is only reached with a positive orderId.
        if(orderId > 0){
            getOrderTotalCost();
        }
        // The listener is registered before the default check below, so that check fires it and
        // sets paymentMethod to Alipay without any tap.
        mGrpPaymentMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId){
                    case R.id.rdo_alipay:{
                        paymentMethod = PAYMENT_METHOD_ALIPAY;
                        break;
                    }
                    case R.id.rdo_wechat_pay:{
                        paymentMethod = PAYMENT_METHOD_WECHAT_PAY;
                        break;
                    }
                    default:break;
                }
            }
        });
        mGrpPaymentMethod.check(R.id.rdo_alipay);
    }



    /**
     * Loads the order for orderId and sets totalCash; every outcome other than an unpaid order
     * with data closes the activity with a toast.
     */
    private void getOrderTotalCost(){
        NetworkControl.getInstance().getOrderDetail(UserInfoControl.getUserToken(), orderId, new NetworkControl.OnNetworkRequestCallback(this, REQUEST_CODE_LOGIN_THEN_GET_ORDER_DETAIL) {
            @Override
            public void doNext(int resultCode, String errMsg, Object data) {
                if(resultCode == 200){
                    T_OrderVo order = (T_OrderVo) data;
                    if(order != null){
                        // An isCost of 0 means the order still needs paying; any other value shows
                        // the already-paid message and closes the screen.
                        if(order.getIsCost()==0) {
                            // The server cost is divided by 100 into yuan, e.g. 1250 becomes 12.5
                            // and is shown as 12.5 followed by the yuan label.
                            totalCash = (double)order.getTotleCost()/100;
                            mTxtCash.setText(costFormat.format(totalCash)+" "+getString(R.string.text_yuan));
                        }else{
                            Toast.makeText(ConfirmPayActivity.this, R.string.text_already_paid, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }else{
                        Toast.makeText(ConfirmPayActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }else {
                    Toast.makeText(ConfirmPayActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    private void pay(){
        if(totalCash > 0){
            switch (paymentMethod){
                case PAYMENT_METHOD_ALIPAY:{
                    // The spinner cannot be cancelled, which blocks further taps while the server
                    // prepares the Alipay order string.
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.text_loading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // The request code -1 is not handled in onActivityResult, so no retry follows
                    // a login started for this request.
                    NetworkControl.getInstance().payPostFeeAlipay(UserInfoControl.getUserToken(),orderId, new NetworkControl.OnNetworkRequestCallback(this, -1) {
                        @Override
                        public void doPending(int resultCode, String errMsg, Object data) {
                            // The dialog is dismissed only in this override, before the base
                            // pending handling runs; doNext never touches it.
                            progressDialog.dismiss();
                            super.doPending(resultCode, errMsg, data);
                        }

                        @Override
                        public void doNext(int resultCode, String errMsg, Object data) {
                            final String orderInfo = (String) data;
                            // The order string must be present and the status 200; otherwise only
                            // a network error toast is shown and the user may tap pay again.
                            if(resultCode == 200 && orderInfo != null){
                                // payV2 runs on a new thread instead of the main thread, and its
                                // result map is passed back as a message because the toast,
                                // setResult and finish calls in the handler must run on the main
                                // thread.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(ConfirmPayActivity.this);
                                        Map<String, String> result = alipay.payV2(orderInfo, true);

                                        Message msg = new Message();
                                        msg.what = MSG_PAYMENT_RESULT_ALIPAY;
                                        msg.obj = result;
                                        mPaymentResultHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }else {
                                Toast.makeText(ConfirmPayActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                }
                default:{
                    Toast.makeText(this, R.string.text_unsupported_payment_method, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }else {
            Toast.makeText(this, R.string.text_params_error_confirm_pay, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each radio button and the row around it select the same option, so tapping anywhere on a row
     * changes paymentMethod through the group listener.
     */
    @OnClick({R.id.rdo_alipay, R.id.rdo_wechat_pay, R.id.btn_pay, R.id.layout_alipay, R.id.layout_wechat_pay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rdo_alipay:
            case R.id.layout_alipay: {
                mGrpPaymentMethod.check(R.id.rdo_alipay);
                break;
            }
            case R.id.rdo_wechat_pay:
            case R.id.layout_wechat_pay:{
                mGrpPaymentMethod.check(R.id.rdo_wechat_pay);
                break;
            }
            case R.id.btn_pay: {
                pay();
                break;
            }
            default:
                break;
        }
    }

}
