package com.evnono.creditstore.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;

/**
 * 物流信息：shows the express company and number passed as the extras expressCompanyName and
 * expressNum. No tracking endpoint exists, so nothing is fetched.
 */
public class ExpressActivity extends CustomAppCompatActivity {

    @BindView(R.id.txt_express_company)
    TextView mTxtExpressCompany;
    @BindView(R.id.txt_express_num)
    TextView mTxtExpressNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        ButterKnife.bind(this);

        setTitle(R.string.title_express);
        // A missing extra shows as empty text.
        Bundle args = getIntent().getExtras();
        String companyName = args == null ? null : args.getString("expressCompanyName");
        String expressNum = args == null ? null : args.getString("expressNum");
        mTxtExpressCompany.setText(getString(R.string.text_express_company) + (companyName == null ? "" : companyName));
        mTxtExpressNum.setText(getString(R.string.text_express_num) + (expressNum == null ? "" : expressNum));
    }
}
