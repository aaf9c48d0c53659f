package com.evnono.creditstore.activity.base;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.evnono.creditstore.R;

/**
 * 所有Activity的基类：布局中有toolbar时将其设为ActionBar，返回键关闭当前界面
 */
public class CustomAppCompatActivity extends AppCompatActivity {
    /**
     * The title view inside the installed toolbar, or null when there is none. When present,
     * setTitle (and the label shown after onCreate) is written there instead of the action bar.
     */
    private TextView mTxtToolbarTitle;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // A layout without a toolbar (MainActivity, whose fragments own theirs) keeps no action bar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            mTxtToolbarTitle = toolbar.findViewById(R.id.txt_toolbar_title);
            if (mTxtToolbarTitle != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTxtToolbarTitle != null) {
            mTxtToolbarTitle.setText(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 返回按钮
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
