/*
 * Shows the result of submitting a scanned banknote record. A T_Money is read from the "rmbInfo"
 * extra, its amount is multiplied by 100, and it is submitted with the current user token. The
 * screen then shows either a success line with value, credit and scan count, or an error. On
 * success the server's record id is stored in rmbInfo and a comment area appears, and a comment is
 * posted with that id. Each request's callback carries a request code, and onActivityResult
 * repeats the matching request when that code returns RESULT_OK.
 */
package com.evnono.creditstore.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.T_Money;

import java.util.Map;

public class ScanResultActivity extends CustomAppCompatActivity {
    /**
     * Request codes passed into the network callbacks and matched in onActivityResult: 1001
     * repeats the scan submission, and 1002 repeats the comment.
     */
    private final int REQUEST_CODE_LOGIN = 1001;
    private final int REQUEST_CODE_LOGIN_THEN_LEAVE_COMMENT = 1002;
    @BindView(R.id.txt_rmb_scan_result) TextView mTxtRmbScanResult;
    @BindView(R.id.img_rmb_result) ImageView mImgRmbResult;
    @BindView(R.id.edt_comment) EditText mEdtComment;
    @BindView(R.id.btn_submit_comment) Button mBtnSubmitComment;
    @BindView(R.id.layout_comment) LinearLayout mLayoutComment;

    /**
     * rmbInfo is shared by every request: after loading its amount is in units scaled by 100, and
     * the server's id is stored in it on success.
     */
    private T_Money rmbInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);

        ButterKnife.bind(this);
        initUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // Any result other than RESULT_OK for the scan submission closes the screen, since
                // there is nothing to show.
                if(resultCode == RESULT_OK)
                    getScanResult();
                else
                    finish();
                break;
            case REQUEST_CODE_LOGIN_THEN_LEAVE_COMMENT:
                // With no break, this code also goes on to super.onActivityResult.
                if(resultCode == RESULT_OK)
                    leaveCommentToMoney();
                // falls through
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void initUI() {
        setTitle(R.string.title_scan_result);
        // The record must be loaded before getScanResult runs, because the submission reads
        // rmbInfo.
        loadRmbInfoFromArgs();
        getScanResult();
    }

    private void getScanResult() {
        // A spinner that the user cannot cancel blocks the screen until doPending dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        NetworkControl.getInstance().submitMoneyScanResult(rmbInfo, UserInfoControl.getUserToken(),
                new NetworkControl.OnNetworkRequestCallback(this, REQUEST_CODE_LOGIN){
            @Override
            public void doPending(int resultCode, String errMsg, Object data) {
                // The base class handling runs first, then the dialog is dismissed.
                super.doPending(resultCode, errMsg, data);
                progressDialog.dismiss();
            }

            @Override
            public void doNext(int resultCode, String errMsg, Object data) {
                if(resultCode == 200 && data != null) {
                    // data is expected to be a map whose "id" and "times" entries are Long values.
                    Map<String, Object> dataMap = (Map<String, Object>) data;
                    Long id = (Long) dataMap.get("id");
                    // Only a positive id counts as an accepted scan. Zero or a negative id shows
                    // the network error, even with status 200.
                    if(id > 0) {
                        rmbInfo.setId(id);
                        Long times = (Long) dataMap.get("times");

                        mImgRmbResult.setImageResource(R.drawable.ic_done_24dp);
                        // Example: an extra amount of 100 becomes 10000 after loading, so rmbValue
                        // is 100 and the credit shown is 1000. The integer division drops any
                        // remainder.
                        long rmbValue = rmbInfo.getAmount() / 100;
                        // The placeholders in the resource string are replaced textually, and
                        // times is printed as returned.
                        mTxtRmbScanResult.setText(getString(R.string.text_rmb_scan_result)
                                .replace("!rmbValue!", ""+ rmbValue)
                                .replace("!gotCredit!", ""+(int)(rmbValue * 10f))
                                .replace("!scannedCount!", ""+times));
                        mLayoutComment.setVisibility(View.VISIBLE);
                    } else {
                        mImgRmbResult.setImageResource(R.drawable.ic_error_24dp);
                        mTxtRmbScanResult.setText(R.string.msg_error_network);
                    }
                } else {
                    mImgRmbResult.setImageResource(R.drawable.ic_error_24dp);
                    // One specific server message, for a duplicate number, selects the
                    // already-scanned text. Every other failure shows the generic network error.
                    if("号码重复".equals(errMsg))
                        mTxtRmbScanResult.setText(R.string.msg_error_ever_scanned);
                    else
                        mTxtRmbScanResult.setText(R.string.msg_error_network);
                }
            }
        });
    }

    private void loadRmbInfoFromArgs() {
        try{
            // A missing extras bundle or a missing parcelable leads to the NullPointerException
            // caught below.
            rmbInfo = getIntent().getExtras().getParcelable("rmbInfo");
            // Example: 50 becomes 5000. getScanResult divides by 100 again for display.
            rmbInfo.setAmount(rmbInfo.getAmount() * 100);
        } catch (NullPointerException e) {
            // no money args
            e.printStackTrace();
            Toast.makeText(this, "Illegal Calling", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @OnClick({R.id.img_rmb_result, R.id.btn_submit_comment})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_rmb_result:
                finish();
                break;
            case R.id.btn_submit_comment:
                // An empty comment is stopped here with a hint. leaveCommentToMoney checks again
                // because onActivityResult calls it directly.
                if(!mEdtComment.getText().toString().equals("")) {
                    leaveCommentToMoney();
                } else
                    Toast.makeText(this, R.string.text_fill_comment, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void leaveCommentToMoney() {
        String comment = mEdtComment.getText().toString();
        Long id = rmbInfo.getId();
        String token = UserInfoControl.getUserToken();
        // An id of 0 or less means no scan was accepted, so the screen just closes without
        // sending.
        if(comment.equals("") || id <= 0) {
            finish();
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.msg_submitting));
        progressDialog.setCancelable(false);
        progressDialog.show();

        NetworkControl.getInstance().leaveCommentToMoney(comment, id, token,
                new NetworkControl.OnNetworkRequestCallback(this, REQUEST_CODE_LOGIN_THEN_LEAVE_COMMENT){
            @Override
            public void doPending(int resultCode, String errMsg, Object data) {
                super.doPending(resultCode, errMsg, data);
                progressDialog.dismiss();
            }

            @Override
            public void doNext(int resultCode, String errMsg, Object data) {
                if(resultCode == 200) {
                    Toast.makeText(ScanResultActivity.this, R.string.text_submit_success, Toast
                            .LENGTH_SHORT).show();
                    // The screen closes only on success; on failure it stays open so the comment
                    // can be resent.
                    finish();
                } else {
                    Toast.makeText(ScanResultActivity.this, R.string.text_network_error, Toast
                            .LENGTH_SHORT).show();
                }
            }
        });
    }
}
