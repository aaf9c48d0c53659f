/*
 * Shows the logged-in user's current credits and two paged lists of credit records, income under
 * tab 0 and spending under tab 1. onCreate checks login first; init then builds, for each tab
 * index, a Pagination, a filter whose type equals the index, a backing list, a SimpleAdapter and
 * an AutoLoadListView, and requests the first page of each. Scrolling to the end advances that
 * tab's page and fetches again, appending rows. When the server reports an expired token, the
 * login screen is opened carrying the tab position, and onActivityResult retries that tab after a
 * successful login.
 */
package com.evnono.creditstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.T_AmountLog;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.util.Pagination;
import com.evnono.creditstore.view.AutoLoadListView;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditRecordsActivity extends CustomAppCompatActivity {

    @BindView(R.id.txt_current_credits)
    TextView mTxtCurrentCredits;
    @BindView(R.id.tab_credit_records)
    TabLayout mTabCreditRecords;
    @BindView(R.id.pager_credit_records)
    ViewPager mPagerCreditRecords;

    /**
     * Filled from the first stored T_User's grade in init; stays 0 if none is stored.
     */
    long userCurrentCredits = 0;


    /**
     * These five arrays run in parallel and are indexed by tab position, 0 or 1, which also
     * matches the pager adapter's positions and tab titles.
     */
    Pagination<T_AmountLog>[] paginations = new Pagination[2];
    T_AmountLog[] searchFilters = new T_AmountLog[2];
    List<Map<String, Object>>[] records = new List[2];
    SimpleAdapter[] adapters = new SimpleAdapter[2];
    AutoLoadListView[] listViews = new AutoLoadListView[2];


    /**
     * REQUEST_CODE_LOGIN answers the login check in onCreate; the second code answers a login
     * started after a token expiry during a fetch.
     */
    private final int REQUEST_CODE_LOGIN = 1001;
    private final int REQUEST_CODE_LOGIN_THEN_GET_CREDIT_RECORDS = 1002;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_records);
        ButterKnife.bind(this);

        // init runs only when already logged in; otherwise it waits for the login result in
        // onActivityResult, which finishes the screen if login is cancelled.
        if(pendingLogin()){
            init();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_CODE_LOGIN:{
                if(resultCode == RESULT_OK){
                    init();
                }else {
                    finish();
                }
                break;
            }
            case REQUEST_CODE_LOGIN_THEN_GET_CREDIT_RECORDS:{
                if(resultCode == RESULT_OK){
                    // The position was stored by doPending before the login, so only the tab that
                    // failed is fetched again, at its current page.
                    Bundle args = data.getExtras();
                    if(args != null && args.containsKey("currentInitializingPosition")){
                        int currentInitializingPosition = args.getInt("currentInitializingPosition");
                        doGetCreditRecords(currentInitializingPosition);
                    }
                }
                break;
            }
            default:{
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    private void init() {
        Realm realm = Realm.getDefaultInstance();
        T_User userInfo = realm.where(T_User.class).findFirst();
        if(userInfo != null){
            userCurrentCredits = userInfo.getGrade();
        }
        realm.close();

        // records.length is 2, so each pass sets up one tab.
        for (int i = 0; i < records.length; i++) {
            paginations[i] = new Pagination<T_AmountLog>();
            searchFilters[i] = new T_AmountLog();
            // The type sent with the request equals the tab index, which is what makes tab 0 and
            // tab 1 return different records.
            searchFilters[i].setType(i);

            records[i] = new ArrayList<>();
            // The key order in the from array matches the view order in the to array: cause, date
            // and gotValue fill the item's cause, date and value text views.
            adapters[i] = new SimpleAdapter(this, records[i], R.layout.credit_record_item, new String[]{"cause", "date", "gotValue"}, new int[]{R.id.txt_credit_record_item_cause, R.id.txt_credit_record_item_date, R.id.txt_credit_record_got_value});
            listViews[i] = new AutoLoadListView(this);
            listViews[i].setAdapter(adapters[i]);
            final int position = i;
            listViews[i].setOnLoadmoreListener(new AutoLoadListView.IonLoadMore() {
                @Override
                public void onLoadMore() {
                    // The page number is raised before the request, and doNext replaces the
                    // pagination with the server's copy, so totalPage stays current; at the last
                    // page only the loading flag is cleared.
                    if(paginations[position].getPageNum() < paginations[position].getTotalPage()){
                        paginations[position].setPageNum(paginations[position].getPageNum() + 1);
                        doGetCreditRecords(position);
                    }else{
                        listViews[position].setLoading(false);
                    }
                }
            }, this);
            listViews[i].setLoading(false);

            // Each tab's first page is requested here, before the pager is attached in initUI.
            doGetCreditRecords(i);
        }
        initUI();
    }

    private void doGetCreditRecords(final int position) {
        NetworkControl.getInstance().getCreditRecords(
                paginations[position],
                searchFilters[position],
                UserInfoControl.getUserToken(),
                new NetworkControl.OnNetworkRequestCallback(this, REQUEST_CODE_LOGIN_THEN_GET_CREDIT_RECORDS) {
                    @Override
                    public void doPending(int resultCode, String errMsg, Object data) {
                        // 301 marks the token as expired: loginStatus is set to -1, which
                        // pendingLogin shows as expired, and this tab's position travels with the
                        // login request so the matching branch in onActivityResult can retry it.
                        if (resultCode == 301) {
                            //got token expired
                            UserInfoControl.loginStatus = -1;

                            Bundle args = new Bundle();
                            args.putInt("currentInitializingPosition", position);
                            UserInfoControl.pendingLogin(getActivity(), this.getLoginRequestCode(), args);
                        } else {
                            // Any other status is handled the same way as a direct result.
                            doNext(resultCode, errMsg, data);
                        }
                    }
                    @Override
                    public void doNext(int resultCode, String errMsg, Object data) {
                        if(resultCode == 200){
                            listViews[position].setLoading(false);

                            // The returned Pagination replaces the local one, and its page of data
                            // is appended to the existing rows, so earlier pages stay in the list.
                            paginations[position] = (Pagination<T_AmountLog>) data;
                            records[position].addAll(convertToAdapterListData(paginations[position].getData(), position));
                            adapters[position].notifyDataSetChanged();
                        }else{
                            // Load-more can run again and asks for a page that failed once more.
                            listViews[position].setLoading(false);
                            if(paginations[position].getPageNum() > 1){
                                paginations[position].setPageNum(paginations[position].getPageNum() - 1);
                            }
                            Toast.makeText(CreditRecordsActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    private void initUI() {
        setTitle("积分记录");
        mTxtCurrentCredits.setText(String.valueOf(userCurrentCredits));

        mPagerCreditRecords.setAdapter(new RecordsListPagerAdapter());
        mTabCreditRecords.setupWithViewPager(mPagerCreditRecords);
    }

    private boolean pendingLogin(){
        boolean result = false;

        // A positive loginStatus means logged in; -1 adds an expired-token toast, and any other
        // value opens the login screen without a message.
        if(UserInfoControl.loginStatus > 0){
            //have logged in
            result = true;
        }else{
            //not login
            if(UserInfoControl.loginStatus == -1){
                Toast.makeText(this, R.string.msg_token_expired, Toast.LENGTH_SHORT).show();
            }

            Intent intentToLogin = new Intent(this, LoginActivity.class);
            startActivityForResult(intentToLogin, REQUEST_CODE_LOGIN);
        }
        return result;
    }

    private List<Map<String, Object>> convertToAdapterListData(List<T_AmountLog> source, int adapterPosition){
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        for (T_AmountLog entity : source) {
            // Tab 0 rows are positive and tab 1 rows negative, e.g. a count of 50 shows as +50
            // under income and -50 under spending.
            long value = adapterPosition == 0? 1 : -1;
            value *= entity.getCount();
            dataList.add(generateCreditRecordData(entity.getRemark(), entity.getCreatetime().getTime(), value));
        }
        return dataList;
    }

    private Map<String, Object> generateCreditRecordData(String cause, long date, long gotValue){
        Map<String, Object> data = new HashMap<>();
        data.put("cause", cause);
        // Dates use the device's default time zone and show only the day.
        data.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date));
        // Values of zero or more get a plus sign, so 0 prints as +0; negatives already carry their
        // minus.
        data.put("gotValue", ((gotValue >= 0)?"+":"")+gotValue);
        return data;
    }




    /**
     * Serves the list views that init already built, by position, so pages are never created from
     * scratch; titles come from tabs in the same index order.
     */
    private class RecordsListPagerAdapter extends PagerAdapter{
        private String[] tabs = new String[]{"收入", "支出"};

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listViews[position]);
            return listViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeViewAt(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
