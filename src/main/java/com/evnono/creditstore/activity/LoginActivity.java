/*
 * Runs the login and registration screen, which shows one of two panels at a time and swaps them
 * when the user taps the goto buttons. Input is checked on the device first, and only then passed
 * to NetworkControl for login, SMS code requests or registration. A successful login or
 * registration returns a token, which getUserInfoAndFinish uses to fetch user info, mark the user
 * as logged in and finish with RESULT_OK. After an SMS code request succeeds, a Handler-driven
 * countdown keeps the get-code button disabled until the count runs out, and onDestroy stops that
 * countdown.
 */
package com.evnono.creditstore.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 类描述：用户登录界面
 *
 */
public class LoginActivity extends CustomAppCompatActivity {

    /**
     * The login and registration panels; onClick keeps exactly one of them visible.
     */
    @BindView(R.id.layout_login)
    LinearLayout mLayoutLogin;
    @BindView(R.id.layout_reg)
    LinearLayout mLayoutReg;

    @BindView(R.id.txt_account)
    EditText mTxtAccount;
    @BindView(R.id.txt_password)
    EditText mTxtPassword;
    @BindView(R.id.btn_login)
    Button mBtnLogin;
    @BindView(R.id.btn_forget_password)
    TextView mBtnForgetPassword;

    @BindView(R.id.txt_reg_phone)
    EditText mTxtRegPhone;
    @BindView(R.id.txt_reg_validate_code)
    EditText mTxtRegValidateCode;
    @BindView(R.id.btn_get_validate_code)
    Button mBtnGetValidateCode;
    @BindView(R.id.txt_reg_password)
    EditText mTxtRegPassword;
    @BindView(R.id.btn_reg)
    Button mBtnReg;

    /**
     * Links for switching panels; each one is visible only while the other panel is showing.
     */
    @BindView(R.id.btn_goto_reg)
    LinearLayout mBtnGotoReg;
    @BindView(R.id.btn_goto_login)
    LinearLayout mBtnGotoLogin;

    /**
     * Message codes for resendCountdownHandler: START begins the countdown, COUNT runs one tick on
     * the UI thread, STOP interrupts the worker thread.
     */
    private final int COUNTDOWN_MSG_START = 0;
    private final int COUNTDOWN_MSG_COUNT = 1;
    private final int COUNTDOWN_MSG_STOP = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so handleMessage may touch views. The worker thread therefore only posts COUNT
     * messages and never edits the button itself.
     */
    private Handler resendCountdownHandler = new Handler() {
        private int resendCount;
        private Thread countDownThread;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNTDOWN_MSG_START:
                    mBtnGetValidateCode.setEnabled(false);
                    // With 90 as the start, ticks show the countdown from 90 down to 1, the tick
                    // at 0 re-enables the button, and the next decrement to -1 ends the worker
                    // loop.
                    resendCount = 90;
                    // A second START (get-code tapped twice before the reply) replaces the worker.
                    if (null != countDownThread) {
                        countDownThread.interrupt();
                    }
                    // The thread only reads resendCount, which changes solely on the UI thread in
                    // the COUNT branch, so it ends once enough ticks have run there.
                    countDownThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (resendCount >= 0) {
                                    sendEmptyMessage(COUNTDOWN_MSG_COUNT);
                                    // One tick per second, so the button stays disabled for about
                                    // 90 seconds.
                                    Thread.sleep(1000);
                                }
                            } catch (InterruptedException e) {
                            }
                        }
                    });
                    countDownThread.start();
                    break;

                case COUNTDOWN_MSG_COUNT:
                    // Example: when resendCount is 5, the label reads the resend text followed by
                    // "(5)". At 0 the plain label returns and the button can be clicked again.
                    if (resendCount > 0) {
                        mBtnGetValidateCode.setText(getString(R.string.text_resend_validate_code) + "(" + resendCount + ")");
                    } else {
                        mBtnGetValidateCode.setEnabled(true);
                        mBtnGetValidateCode.setText(R.string.text_resend_validate_code);
                    }
                    resendCount--;
                    break;

                case COUNTDOWN_MSG_STOP:
                    // Interrupting the thread makes its pending Thread.sleep throw
                    // InterruptedException, which the empty catch absorbs, so run() returns and no
                    // more ticks are posted.
                    if (null != countDownThread && !countDownThread.isInterrupted()) {
                        countDownThread.interrupt();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown thread so it does not keep posting messages after the activity is
        // gone.
        resendCountdownHandler.sendEmptyMessage(COUNTDOWN_MSG_STOP);
        super.onDestroy();
    }

    @OnClick({R.id.btn_login,
            R.id.btn_forget_password,
            R.id.btn_goto_reg,
            R.id.btn_get_validate_code,
            R.id.btn_reg,
            R.id.btn_goto_login})
    public void onClick(View view) {
        // Fresh 150 ms fade-out and fade-in animations are built on every click, even for buttons
        // that do not switch panels.
        AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setDuration(150);
        AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setDuration(150);
        switch (view.getId()) {
            case R.id.btn_login: {
                login(mTxtAccount.getText().toString(), mTxtPassword.getText().toString());
            }
            break;

            case R.id.btn_forget_password: {
                Intent gotoForgetPasswordIntent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                startActivity(gotoForgetPasswordIntent);
            }
            break;

            case R.id.btn_get_validate_code: {
                getSMSCode(mTxtRegPhone.getText().toString());
            }
            break;

            case R.id.btn_reg: {
                reg(mTxtRegPhone.getText().toString(), mTxtRegPassword.getText().toString(), mTxtRegValidateCode.getText().toString());
            }
            break;

            case R.id.btn_goto_login: {
                mLayoutReg.startAnimation(hideAnimation);
                mBtnGotoLogin.startAnimation(hideAnimation);

                // The visibility change is applied right after the animation starts, so the panel
                // swap holds even if the animation does not play.
                mLayoutReg.setVisibility(View.GONE);
                mBtnGotoLogin.setVisibility(View.GONE);

                mLayoutLogin.startAnimation(showAnimation);
                mBtnGotoReg.startAnimation(showAnimation);
                mLayoutLogin.setVisibility(View.VISIBLE);
                mBtnGotoReg.setVisibility(View.VISIBLE);

                break;
            }
            case R.id.btn_goto_reg: {
                mLayoutLogin.startAnimation(hideAnimation);
                mBtnGotoReg.startAnimation(hideAnimation);

                mLayoutLogin.setVisibility(View.GONE);
                mBtnGotoReg.setVisibility(View.GONE);

                mLayoutReg.startAnimation(showAnimation);
                mBtnGotoLogin.startAnimation(showAnimation);
                mLayoutReg.setVisibility(View.VISIBLE);
                mBtnGotoLogin.setVisibility(View.VISIBLE);

                break;
            }
        }
    }

    /**
     * Both dialogs are built before validation. The error dialog is shown for a phone number that
     * is not 11 characters after trimming, or for an empty password. The untrimmed phone number is
     * what gets sent.
     */
    private void login(String phoneNum, String password) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.msg_loging_in));
        dialog.setCancelable(false);

        final AlertDialog errMsgDialog = new AlertDialog.Builder(this).setTitle(R.string.title_error)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(true).create();

        if (phoneNum.trim().length() != 11) {
            errMsgDialog.setMessage(getString(R.string.msg_login_phone_num_error));
            errMsgDialog.show();
        } else if (password.length() <= 0) {
            errMsgDialog.setMessage(getString(R.string.msg_login_password_error));
            errMsgDialog.show();
        } else {
            dialog.show();
            // doPending forwards to doNext, so both callback paths share the same result handling.
            NetworkControl.getInstance().login(phoneNum, password, new NetworkControl.OnNetworkRequestCallback(this, -1) {
                @Override
                public void doPending(int resultCode, String errMsg, Object data) {
                    doNext(resultCode, errMsg, data);
                }

                @Override
                public void doNext(int resultCode, String errMsg, Object data) {
                    // 200 means success, with data holding the token that is passed to
                    // getUserInfoAndFinish. 300 means rejected credentials, and any other code is
                    // shown as a network error.
                    if (resultCode == 200) {
                        getUserInfoAndFinish((String) data);
                    } else if (resultCode == 300) {
                        Toast.makeText(LoginActivity.this, "用户名或密码错误，请检查后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    // The spinner is dismissed on every branch. On 200 this happens before the
                    // user-info request completes.
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * The number is sent only when its trimmed length is 11. Otherwise an error dialog is built
     * and shown inline.
     */
    private void getSMSCode(String phoneNum) {
        if (phoneNum.trim().length() != 11) {
            new AlertDialog.Builder(this).setTitle(R.string.title_error)
                    .setMessage(getString(R.string.msg_login_phone_num_error))
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setCancelable(true).show();
        } else {
            NetworkControl.getInstance().sendRegSMSCode(phoneNum, new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
                @Override
                public void doNext(int resultCode, String errMsg, Object data) {
                    // Whatever the result code, the server's errMsg is toasted when it is
                    // non-empty; a null or empty one shows a timeout message unless the code is 200.
                    if (null != errMsg && !errMsg.equals("")) {
                        Toast.makeText(LoginActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    } else if (resultCode != 200) {
                        Toast.makeText(LoginActivity.this, "请求超时，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    // Only a 200 result starts the countdown, so a failed request leaves the
                    // button usable.
                    if (resultCode == 200) {
                        resendCountdownHandler.sendEmptyMessage(COUNTDOWN_MSG_START);
                    }
                }
            });
        }
    }

    /**
     * Uses the same checks as login plus a non-empty validation code. The first failing check
     * picks the error message, and the request is sent only when all checks pass.
     */
    private void reg(String phoneNum, String password, String regValidateCode) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.msg_registering));
        dialog.setCancelable(false);

        final AlertDialog errMsgDialog = new AlertDialog.Builder(this).setTitle(R.string.title_error)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(true).create();

        if (phoneNum.trim().length() != 11) {
            errMsgDialog.setMessage(getString(R.string.msg_login_phone_num_error));
            errMsgDialog.show();
        } else if (password.length() <= 0) {
            errMsgDialog.setMessage(getString(R.string.msg_login_password_error));
            errMsgDialog.show();
        } else if (regValidateCode.length() <= 0) {
            errMsgDialog.setMessage(getString(R.string.msg_reg_validate_code_error));
            errMsgDialog.show();
        } else {
            dialog.show();
            NetworkControl.getInstance().reg(phoneNum, password, regValidateCode, new NetworkControl.OnNetworkRequestCallback(this, -1) {
                @Override
                public void doPending(int resultCode, String errMsg, Object data) {
                    doNext(resultCode, errMsg, data);
                }

                @Override
                public void doNext(int resultCode, String errMsg, Object data) {
                    // getUserInfoAndFinish is asynchronous, so the tutorial activity starts right
                    // away, before the user-info reply arrives and this activity finishes.
                    if (resultCode == 200) {
                        getUserInfoAndFinish((String) data);
                        startActivity(new Intent(LoginActivity.this, AfterRegTutorialActivity.class));
                    } else if (resultCode == 300) {
                        // On 300 the server's errMsg is appended to the failure text.
                        Toast.makeText(LoginActivity.this, "注册失败，" + errMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * This is the shared success path for login and registration. It passes the token to
     * getUserInfo, and only a 200 reply marks the user logged in and closes this screen. Any other
     * reply shows a toast and leaves the activity open.
     */
    private void getUserInfoAndFinish(String token) {
        NetworkControl.getInstance().getUserInfo(token,
                new NetworkControl.OnNetworkRequestCallback(this, -1) {
                    @Override
                    public void doPending(int resultCode, String errMsg, Object data) {
                        doNext(resultCode, errMsg, data);
                    }

                    @Override
                    public void doNext(int resultCode, String errMsg, Object data) {
                        if (resultCode == 200) {
                            // Sets the static login flag in UserInfoControl, which other code may
                            // read.
                            UserInfoControl.loginStatus = 1;
                            // Copies the extras from the intent that started this activity into
                            // the result intent. The caller therefore gets the same extras back
                            // with RESULT_OK.
                            Bundle args = LoginActivity.this.getIntent().getExtras();
                            if (null != args) {
                                Intent intentWithArgs = new Intent();
                                intentWithArgs.putExtras(args);
                                LoginActivity.this.setResult(Activity.RESULT_OK, intentWithArgs);
                            } else {
                                LoginActivity.this.setResult(Activity.RESULT_OK);
                            }
                            LoginActivity.this.finish();
                        } else {
                            Toast.makeText(LoginActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
