/*
 * Builds the account screen: a header with avatar and nickname, a daily sign-in button, two fixed
 * three-row menus, shortcut buttons and a logout action. User data arrives through a listener that
 * the constructor registers with UserInfoControl and onDestroy removes. The listener caches the
 * values in fields so that initUI can show values that arrived before the views were bound. Menu
 * rows are built as icon/text maps for SimpleAdapter, and each list's click handler dispatches on
 * row position, so row order and the switch cases must stay aligned. The update row checks for a
 * new version, reuses or downloads latest.apk, verifies its MD5 against the version record and
 * hands the file to the system installer.
 */
package com.evnono.creditstore.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.AboutActivity;
import com.evnono.creditstore.activity.CreditRecordsActivity;
import com.evnono.creditstore.activity.FavoriteListActivity;
import com.evnono.creditstore.activity.FeedbackActivity;
import com.evnono.creditstore.activity.MainActivity;
import com.evnono.creditstore.activity.MyLocationRecordsActivity;
import com.evnono.creditstore.activity.MyOrderActivity;
import com.evnono.creditstore.activity.ProfileModifyActivity;
import com.evnono.creditstore.activity.ReceiveAddressActivity;
import com.evnono.creditstore.activity.ResetPasswordActivity;
import com.evnono.creditstore.common.Constants;
import com.evnono.creditstore.common.GlobalVariables;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.entity.T_Version;
import com.evnono.creditstore.entity.UserToken;
import com.evnono.creditstore.fragment.base.CustomFragment;
import com.evnono.creditstore.util.FileMD5CalcUtil;
import com.evnono.creditstore.util.VersionChecker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MeFragment extends CustomFragment {

    @BindView(R.id.me_scroll_view)
    NestedScrollView mMeScrollView;
    @BindView(R.id.layout_top_header)
    FrameLayout mLayoutTopHeader;
    @BindView(R.id.img_me_head)
    CircleImageView mImgMeHead;
    @BindView(R.id.txt_me_nickname)
    TextView mTxtMeNickname;
    /**
     * Enabled state mirrors the server's sign-in status: it is set in onResume and again after a
     * successful sign-in.
     */
    @BindView(R.id.btn_sign_in)
    Button mBtnSignIn;
    @BindView(R.id.list_me_shopping_operators)
    ListView mListMeShoppingOperators;
    @BindView(R.id.list_me_app_operators)
    ListView mListMeAppOperators;
    @BindView(R.id.btn_me_credits_records)
    LinearLayout mBtnMeCreditsRecords;
    @BindView(R.id.btn_me_location_records)
    LinearLayout mBtnMeLocationRecords;
    @BindView(R.id.btn_me_password_modify)
    LinearLayout mBtnMePasswordModify;
    @BindView(R.id.btn_logout)
    Button mBtnLogout;

    /**
     * Last nickname received, or the cellphone number when the user record has no nickname; initUI
     * reads it when the view is built.
     */
    private String userNickname;
    /**
     * Relative icon path from the user record; it is appended to the server base URL before
     * Picasso loads it.
     */
    private String iconURL;
    /**
     * Held in a field so the same instance passed to register in the constructor can be passed to
     * unregister in onDestroy.
     */
    private UserInfoControl.OnUserInfoUpdateListener userInfoUpdateListener;

    /**
     * Registering here rather than in onCreateView means updates are received for the whole life
     * of the fragment object, even while it has no view.
     */
    public MeFragment() {
        userInfoUpdateListener = new UserInfoControl.OnUserInfoUpdateListener() {
            @Override
            public void onUserInfoUpdate(T_User newUserInfo) {
                // A null user is ignored here, which leaves the cached nickname and icon as they
                // were.
                if (newUserInfo != null) {
                    userNickname = newUserInfo.getNickname();
                    // Example: a record with a null nickname and a set cellphone shows the
                    // cellphone as the display name.
                    if (userNickname == null) {
                        userNickname = newUserInfo.getCellphone();
                    }
                    // The fields are updated even when the view is absent, so initUI can apply
                    // them later.
                    if (mTxtMeNickname != null)
                        mTxtMeNickname.setText(userNickname);
                    iconURL = newUserInfo.getIcon();
                    if (mImgMeHead != null && iconURL != null) {
                        // The base URL comes from the creditstore.server system property, with the
                        // built-in default as fallback; the two strings are joined with no
                        // separator, so iconURL must carry any leading slash itself.
                        Picasso.with(getContext())
                                .load(System.getProperty("creditstore.server", "http://app.shop.example") + iconURL)
                                .into(mImgMeHead);
                    }
                }
            }
        };
        UserInfoControl.registerUserInfoUpdateListener(userInfoUpdateListener);
    }

    /**
     * Factory used in place of the constructor; it passes no arguments.
     */
    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Binding must come before init, because initUI dereferences the injected views.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status request is sent only when MainActivity's recorded tab tag is meFragment, so
        // resuming while another tab is selected makes no network call.
        if (GlobalVariables.mainActivityCurrentSelectedFragmentTag.equals("meFragment")) {
            NetworkControl.getInstance().getSignInStatus(
                    UserInfoControl.getUserToken(),
                    new NetworkControl.OnNetworkRequestCallback(getActivity(), 1001) {
                        @Override
                            public void doNext(int resultCode, String errMsg, Object data) {
                            // Only a 200 result changes the button; data is then cast to Integer,
                            // where 1 disables the button, 0 enables it and any other value leaves
                            // it unchanged.
                            if (resultCode == 200) {
                                Integer result = (Integer) data;
                                if (result == 1) {
                                    mBtnSignIn.setEnabled(false);
                                } else if (result == 0) {
                                    mBtnSignIn.setEnabled(true);
                                }
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in the constructor, so the listener registered for this
        // instance is removed when the fragment is destroyed.
        UserInfoControl.unregisterUserInfoUpdateListener(userInfoUpdateListener);
    }

    private void init() {
        initUI();
    }

    private void initUI() {
        // Shows whatever the listener cached before the view existed; either value may still be
        // null if no update has arrived yet.
        mTxtMeNickname.setText(userNickname);
        if (iconURL != null) {
            Picasso.with(getContext()).load(System.getProperty("creditstore.server", "http://app.shop.example") + iconURL).into(mImgMeHead);
        }
        // Both menus use the me_list_item row layout and map the same two keys onto its icon and
        // text views.
        SimpleAdapter shoppingOperationsAdapter = new SimpleAdapter(
                getContext(),
                getShoppingOperatorsData(),
                R.layout.me_list_item,
                new String[] { "icon", "text" },
                new int[] { R.id.me_list_item_icon, R.id.me_list_item_text }
        );
        mListMeShoppingOperators.setAdapter(shoppingOperationsAdapter);
        // Each list gets an explicit height of (row height + divider) × row count, so all rows
        // show inside the NestedScrollView without the list scrolling on its own. The cast
        // truncates the sum before multiplying: a 48.5 px row plus a 1 px divider gives 49, and 49
        // times 3 rows is 147 px.
        ViewGroup.LayoutParams shoppingOperatorsParams = mListMeShoppingOperators.getLayoutParams();
        shoppingOperatorsParams.height
                = (int) (getResources().getDimension(R.dimen.me_list_item_height) + mListMeShoppingOperators.getDividerHeight())
                    * shoppingOperationsAdapter.getCount();
        mListMeShoppingOperators.setLayoutParams(shoppingOperatorsParams);
        setShoppingOperatorsItemClickListener();

        SimpleAdapter appOperationsAdapter = new SimpleAdapter(
                getContext(),
                getAppOperatorsData(),
                R.layout.me_list_item,
                new String[] { "icon", "text" },
                new int[] { R.id.me_list_item_icon, R.id.me_list_item_text }
        );
        mListMeAppOperators.setAdapter(appOperationsAdapter);
        // Same height rule as the shopping list, using this adapter's count.
        ViewGroup.LayoutParams appOperatorsParams = mListMeAppOperators.getLayoutParams();
        appOperatorsParams.height
                = (int) (getResources().getDimension(R.dimen.me_list_item_height) + mListMeAppOperators.getDividerHeight())
                    * appOperationsAdapter.getCount();
        mListMeAppOperators.setLayoutParams(appOperatorsParams);
        setAppOperatorsItemClickListener();
    }

    /**
     * Row order here fixes the positions handled in setShoppingOperatorsItemClickListener: 0
     * orders, 1 receive addresses, 2 favorites.
     */
    private List<Map<String, Object>> getShoppingOperatorsData() {
        List<Map<String, Object>> data = new ArrayList<>();
        addDataToList(data, R.drawable.me_orders, getString(R.string.text_orders));
        addDataToList(data, R.drawable.me_receive_locations, getString(R.string.text_receive_locations));
        addDataToList(data, R.drawable.me_favorites, getString(R.string.text_favorites));
        return data;
    }

    /**
     * Row order here fixes the positions in setAppOperatorsItemClickListener: 0 about, 1 feedback,
     * 2 update check.
     */
    private List<Map<String, Object>> getAppOperatorsData() {
        List<Map<String, Object>> data = new ArrayList<>();
        addDataToList(data, R.drawable.me_about, getString(R.string.text_me_about));
        addDataToList(data, R.drawable.me_feedback, getString(R.string.text_me_feedback));
        addDataToList(data, R.drawable.me_update, getString(R.string.text_me_update));
        return data;
    }

    /**
     * The keys icon and text must match the from-array given to SimpleAdapter in initUI, which
     * maps them to the row's icon and text views.
     */
    private void addDataToList(List<Map<String, Object>> data, int iconResId, String text) {
        Map<String, Object> dataToAdd = new HashMap<>();
        dataToAdd.put("icon", iconResId);
        dataToAdd.put("text", text);
        data.add(dataToAdd);
    }

    private void setShoppingOperatorsItemClickListener() {
        mListMeShoppingOperators.setOnItemClickListener(new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions that are not listed do nothing; the list has three rows, so every row
                // is covered.
                switch (position) {
                    case 0: // 我的订单，跳转到订单列表Activity
                        Intent intentToOrderList = new Intent(getContext(), MyOrderActivity.class);
                        startActivity(intentToOrderList);
                        break;
                    case 1: {
                        Intent intentToChooseAddress = new Intent(getContext(), ReceiveAddressActivity.class);
                        Bundle args = new Bundle();
                        // The address screen receives requireChoosing set to false in its extras.
                        args.putBoolean("requireChoosing", false);
                        intentToChooseAddress.putExtras(args);
                        startActivity(intentToChooseAddress);
                        break;
                    }
                    case 2:
                        Intent intentToFavorites = new Intent(getContext(), FavoriteListActivity.class);
                        startActivity(intentToFavorites);
                        break;
                }
            }
        });
    }

    private void setAppOperatorsItemClickListener() {
        mListMeAppOperators.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0: {
                        Intent intent = new Intent(getActivity(), AboutActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 2: {
                        // Spinner shown while VersionChecker runs; each of its two callbacks
                        // dismisses it before showing the next dialog.
                        ProgressDialog progressDialog = new ProgressDialog(getContext());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(getString(R.string.msg_checking_update));
                        progressDialog.show();
                        VersionChecker.checkNewVersion(getContext(), new VersionChecker.VersionCheckerCallback() {
                            @Override
                            public void gotNewVersion(T_Version newVersionInfo) {
                                progressDialog.dismiss();
                                // The title appends the version string, and the message places the
                                // remark between the changelog string and the confirm string. The
                                // builder keeps the last setCancelable call, so the true set after
                                // the negative button takes effect and this dialog can be
                                // dismissed with back.
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.title_got_new_version) + newVersionInfo.getVerstr())
                                        .setMessage(getString(R.string.msg_changelog) + newVersionInfo.getRemark() + getString(R.string.msg_confirm_update))
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // A latest.apk from an earlier download is reused
                                                // only when its MD5 equals the version record's
                                                // hash, compared ignoring case. A file that does not
                                                // match, or for which calc yields null, is deleted
                                                // so the download below can write a fresh copy.
                                                File downloadedApkFile = new File(Constants.DIR_DOWNLOAD_STORAGE, "latest.apk");
                                                if (downloadedApkFile.exists()) {
                                                    String downloadedApkFileMd5 = FileMD5CalcUtil.calc(downloadedApkFile);
                                                    if (downloadedApkFileMd5 != null && downloadedApkFileMd5.equalsIgnoreCase(newVersionInfo.getMd5())) {
                                                        installApk(downloadedApkFile);
                                                        // The return skips the download entirely.
                                                        return;
                                                    } else {
                                                        downloadedApkFile.delete();
                                                    }
                                                }
                                                // Horizontal bar with ProgressDialog's default
                                                // maximum of 100, filled from inProgress; it is not
                                                // cancelable by back, so the only way out during a
                                                // download is the Cancel button added below.
                                                final ProgressDialog downloadProgressDialog = new ProgressDialog(getContext());
                                                downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                downloadProgressDialog.setMessage(getString(R.string.msg_downloading));
                                                downloadProgressDialog.setCancelable(false);
                                                // GET to the server's /version/latest with type=0;
                                                // FileCallBack writes the body to latest.apk in the
                                                // download directory, the same file checked above.
                                                RequestCall downloadRequest = OkHttpUtils.get().url(System.getProperty("creditstore.server", "https://app.shop.example") + "/version/latest").addParams("type", "0").build();
                                                downloadRequest.execute(new FileCallBack(Constants.DIR_DOWNLOAD_STORAGE, "latest.apk") {
                                                    @Override
                                                    public void inProgress(float progress, long total, int id) {
                                                        super.inProgress(progress, total, id);
                                                        // progress is a fraction from 0 to 1; for example
                                                        // 0.375 becomes 37 on the bar.
                                                        downloadProgressDialog.setProgress((int) (progress * 100));
                                                    }

                                                    @Override
                                                    public void onError(Call call, Exception e, int id) {
                                                        downloadProgressDialog.dismiss();
                                                        // A call cancelled through the dialog's Cancel
                                                        // button also arrives here; its error dialog is
                                                        // suppressed, so cancelling is silent.
                                                        if (!call.isCanceled()) {
                                                            new AlertDialog.Builder(getContext())
                                                                    .setTitle(R.string.title_error)
                                                                    .setMessage(R.string.msg_download_error)
                                                                    .show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onResponse(File response, int id) {
                                                        downloadProgressDialog.dismiss();
                                                        // The downloaded file gets the same MD5 check as the
                                                        // cached one; on a mismatch it is deleted so it is
                                                        // not reused next time.
                                                        String responseMd5 = FileMD5CalcUtil.calc(response);
                                                        if (responseMd5 != null && responseMd5.equalsIgnoreCase(newVersionInfo.getMd5())) {
                                                            installApk(response);
                                                        } else {
                                                            response.delete();
                                                            new AlertDialog.Builder(getContext())
                                                                    .setTitle(R.string.title_error)
                                                                    .setMessage(R.string.msg_download_error)
                                                                    .show();
                                                        }
                                                    }
                                                });
                                                // The button is added after execute but before show;
                                                // its handler captures downloadRequest, and
                                                // cancelling that request leads to onError above.
                                                downloadProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        downloadRequest.cancel();
                                                    }
                                                });
                                                downloadProgressDialog.show();
                                            }

                                            // Declared inside the positive-button listener so that
                                            // both the cached-file path and the download callback
                                            // can call it.
                                            private void installApk(File apkFile) {
                                                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                                                    Uri uri = FileProvider.getUriForFile(getContext(), "com.evnono.creditstore", apkFile);
                                                    Intent intent=new Intent(Intent.ACTION_VIEW, uri);
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    MeFragment.this.startActivity(intent);
                                                } else {
                                                    // Builds the path from the download directory and
                                                    // latest.apk instead of using apkFile; both callers
                                                    // pass that same file, so the result is the same.
                                                    Uri uri = Uri.fromFile(new File(Constants.DIR_DOWNLOAD_STORAGE, "latest.apk"));
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                                    MeFragment.this.startActivity(intent);
                                                }
                                            }
                                        })
                                    .setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setCancelable(true)
                                    .show();
                            }

                            @Override
                            public void noNewVersion() {
                                // The spinner is dismissed before the up-to-date notice appears.
                                progressDialog.dismiss();
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("检查新版本")
                                        .setMessage("该版本已经是最新版本。")
                                        .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setCancelable(true)
                                        .show();
                            }
                        });
                        break;
                    }
                }
            }
        });
    }

    /**
     * ButterKnife routes clicks on these six views here, and the switch dispatches on the view id.
     */
    @OnClick({R.id.layout_top_header, R.id.btn_sign_in, R.id.btn_me_credits_records, R.id.btn_me_location_records, R.id.btn_me_password_modify, R.id.btn_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_top_header: {  // 完善个人信息
                startActivity(new Intent(getContext(), ProfileModifyActivity.class));
                break;
            }
            case R.id.btn_sign_in: { // 签到
                NetworkControl.getInstance().signIn(
                        UserInfoControl.getUserToken(),
                        new NetworkControl.OnNetworkRequestCallback(getActivity(), 1001) {
                            @Override
                            public void doNext(int resultCode, String errMsg, Object data) {
                                // 200 means the sign-in succeeded, and the button is disabled so
                                // it cannot be pressed again.
                                if (resultCode == 200) {
                                    Toast.makeText(getContext(), "签到成功", Toast.LENGTH_SHORT).show();
                                    mBtnSignIn.setEnabled(false);
                                } else if (resultCode == 300) {
                                    if (errMsg.equals("今日已签到!")) {
                                        Toast.makeText(getContext(), "今日已签到", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), R.string.text_network_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                );
                break;
            }
            case R.id.btn_me_credits_records: {   // 历史积分记录
                startActivity(new Intent(getContext(), CreditRecordsActivity.class));
                break;
            }
            case R.id.btn_me_location_records: { // 历史位置记录
                startActivity(new Intent(getContext(), MyLocationRecordsActivity.class));
                break;
            }
            case R.id.btn_me_password_modify: {    // 重置密码
                Intent intentToResetPassword = new Intent(getActivity(), ResetPasswordActivity.class);
                // Launched through the activity, so the 1002 result goes to the host activity's
                // onActivityResult rather than to this fragment's.
                getActivity().startActivityForResult(intentToResetPassword, 1002);
                break;
            }
            case R.id.btn_logout: { // 退出登录
                // logout runs only after the user confirms in this dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.dialog_title_confirm_logout)
                        .setMessage(R.string.msg_confirm_logout)
                        .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                logout();
                            }
                        })
                        .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .show();
                break;
            }
        }
    }

    /**
     * Clears the local session, resets the screen and tells the server. The steps after the
     * transaction run right away, because executeTransactionAsync performs the deletion on a
     * background thread.
     */
    private void logout() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Only the first UserToken row and the first T_User row are removed; each lookup
                // tolerates an empty table.
                UserToken tokenEntity = realm.where(UserToken.class).findFirst();
                if (tokenEntity != null) {
                    tokenEntity.deleteFromRealm();
                }
                T_User userEntity = realm.where(T_User.class).findFirst();
                if (userEntity != null) {
                    userEntity.deleteFromRealm();
                }
            }
        });
        // Sends a null user to registered listeners; this fragment's own listener skips null
        // values.
        UserInfoControl.notifyUserInfoUpdated(null);
        // Scrolls back to the top, then sends message 1 to MainActivity's handler; the cast
        // requires the host to be MainActivity.
        mMeScrollView.scrollTo(0, 0);
        ((MainActivity)getActivity()).mHandler.sendEmptyMessage(1);
        // The server logout passes null as its callback, so the result of that call is not acted
        // on.
        NetworkControl.getInstance().logout(UserInfoControl.getUserToken(), null);
    }

}
