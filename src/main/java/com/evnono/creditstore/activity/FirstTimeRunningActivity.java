/*
 * Startup screen with one button that opens MainActivity and then closes itself.
 */
package com.evnono.creditstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;

public class FirstTimeRunningActivity extends CustomAppCompatActivity
{
    @BindView(R.id.btn_main_activity) Button mBtnMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time_running);

        ButterKnife.bind(this);
    }

    @OnClick(R.id.btn_main_activity)
    public void onClick()
    {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here removes this screen from the back stack, so pressing back on the main
        // screen does not return to it.
        finish();
    }
}
