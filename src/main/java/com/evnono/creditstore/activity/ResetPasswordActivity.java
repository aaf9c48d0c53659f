/*
 * Lets a user reset a password by phone number. One button asks the server for an SMS code and, on
 * success, locks that button for a 90-second countdown. The other button sends the phone number,
 * code and new password to the server. The countdown runs on a background thread that posts one
 * tick per second to resendCountdownHandler, and the handler updates the button label and
 * decrements the shared counter. A successful reset deletes the stored token and user records in a
 * Realm transaction, notifies listeners with null, requests a server logout and finishes with
 * RESULT_OK.
 */
package com.evnono.creditstore.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.entity.UserToken;

import io.realm.Realm;

public class ResetPasswordActivity extends CustomAppCompatActivity {
    @BindView(R.id.txt_reg_phone) EditText mTxtRegPhone;
    @BindView(R.id.txt_reg_validate_code) EditText mTxtRegValidateCode;
    @BindView(R.id.btn_get_validate_code) Button mBtnGetValidateCode;
    @BindView(R.id.txt_new_password) EditText mTxtNewPassword;
    @BindView(R.id.btn_reset_password) Button mBtnResetPassword;

    /**
     * Message codes for resendCountdownHandler: START disables the button and launches the ticker
     * thread, COUNT is one one-second tick, and STOP interrupts the ticker.
     */
    private final int COUNTDOWN_MSG_START = 0;
    private final int COUNTDOWN_MSG_COUNT = 1;
    private final int COUNTDOWN_MSG_STOP = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage may touch views even though ticks are posted from the
     * ticker thread.
     */
    private Handler resendCountdownHandler = new Handler(){
        // countDownThread is the current ticker, kept so STOP can interrupt it. resendCount is the
        // number of seconds left; the handler writes it and the ticker loop reads it.
        private Thread countDownThread;
        private int resendCount;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case COUNTDOWN_MSG_START:
                    mBtnGetValidateCode.setEnabled(false);
                    // The count starts at 90. Ticks at 90 down to 1 show the number, and the tick
                    // at 0 re-enables the button, so the lockout lasts about 90 seconds.
                    resendCount = 90;
                    // A second START (get-code tapped twice before the reply) replaces the ticker.
                    if(countDownThread != null)
                        countDownThread.interrupt();
                    countDownThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // Only the handler decrements resendCount, so the loop stops after
                                // the tick that takes the count below 0 has been handled.
                                while(resendCount >= 0) {
                                    sendEmptyMessage(COUNTDOWN_MSG_COUNT);
                                    Thread.sleep(1000);
                                }
                            }catch (InterruptedException e){
                                // interrupted
                            }
                        }
                    });
                    countDownThread.start();
                    break;
                case COUNTDOWN_MSG_COUNT:
                    // Example: with resendCount 90 the label gets "(90)" appended. At 0 the button
                    // is enabled again with the plain label, and the decrement to -1 then ends the
                    // ticker loop.
                    if(resendCount > 0)
                        mBtnGetValidateCode.setText(getString(R.string.text_resend_validate_code)
                                +"("+resendCount+")");
                    else {
                        mBtnGetValidateCode.setEnabled(true);
                        mBtnGetValidateCode.setText(R.string.text_resend_validate_code);
                    }
                    resendCount--;
                    break;
                case COUNTDOWN_MSG_STOP:
                    // Interrupting the thread breaks Thread.sleep with an InterruptedException,
                    // which the catch absorbs, so run() returns.
                    if(countDownThread != null && !countDownThread.isInterrupted())
                        countDownThread.interrupt();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // Binding must come after setContentView, because the lookups search the inflated layout.
        ButterKnife.bind(this);
        initUI();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticker so it does not keep posting to the handler after the screen is gone.
        resendCountdownHandler.sendEmptyMessage(COUNTDOWN_MSG_STOP);
        super.onDestroy();
    }

    private void initUI() {
        setTitle(getString(R.string.title_reset_password));
    }

    /**
     * Both buttons route here through the listeners that the binding class attaches.
     */
    @OnClick({R.id.btn_reset_password, R.id.btn_get_validate_code})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_password:
                // The three fields are sent as typed, with no local checks. The callback receives
                // a status code in which 200 means success.
                NetworkControl.getInstance().resetPassword(mTxtRegPhone.getText().toString(),
                        mTxtRegValidateCode.getText().toString(),
                        mTxtNewPassword.getText().toString(), new NetworkControl
                        .OnNoPendingLoginNetworkRequestCallback(){
                    @Override
                    public void doNext(int resultCode, String errMsg, Object data) {
                        if(resultCode == 200) {
                            Toast.makeText(ResetPasswordActivity.this, "重置成功，请使用新密码登录", Toast.LENGTH_SHORT)
                                    .show();
                            // The transaction deletes the first UserToken and the first T_User if
                            // they exist, which clears the locally stored session.
                            Realm realm = Realm.getDefaultInstance();
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    UserToken tokenEntity = realm.where(UserToken.class).findFirst();
                                    if(tokenEntity != null)
                                        tokenEntity.deleteFromRealm();
                                    T_User userEntity = realm.where(T_User.class).findFirst();
                                    if(userEntity != null)
                                        userEntity.deleteFromRealm();
                                }
                            });
                            realm.close();
                            // Passing null as the user info tells listeners that no user is now
                            // loaded.
                            UserInfoControl.notifyUserInfoUpdated(null);
                            NetworkControl.getInstance().logout(UserInfoControl.getUserToken(), null);
                            // RESULT_OK lets the calling activity know that the reset succeeded
                            // before this screen closes.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // The server's errMsg is appended to the failure text as is, and the
                            // screen stays open for another attempt.
                            Toast.makeText(ResetPasswordActivity.this, "重置失败，"+errMsg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
                break;
            case R.id.btn_get_validate_code:
                getSMSCode(mTxtRegPhone.getText().toString());
                break;
        }
    }

    private void getSMSCode(String phoneNum) {
        // check phone number
        if(phoneNum.trim().length()!=11){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_error)
                    .setMessage(getString(R.string.msg_login_phone_num_error))
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
            return;
        }

        NetworkControl.getInstance().sendRepassSMSCode(phoneNum, new NetworkControl.
                OnNoPendingLoginNetworkRequestCallback(){
            @Override
            public void doNext(int resultCode, String errMsg, Object data) {
                // Any non-empty server message is shown, even on success; a null or empty message
                // shows the timeout text, unless the server answered 200.
                if(errMsg != null && !errMsg.equals(""))
                    Toast.makeText(ResetPasswordActivity.this, errMsg, Toast.LENGTH_SHORT)
                            .show();
                else if(resultCode != 200)
                    Toast.makeText(ResetPasswordActivity.this, "请求超时，请稍后再试", Toast
                            .LENGTH_SHORT).show();

                // The resend countdown starts only when the server answered 200.
                if(resultCode == 200)
                    resendCountdownHandler.sendEmptyMessage(COUNTDOWN_MSG_START);
            }
        });
    }
}
