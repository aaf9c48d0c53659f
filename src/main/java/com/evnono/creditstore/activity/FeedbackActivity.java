/*
 * Feedback screen with a single done action in the toolbar. Choosing it shows a success toast and
 * closes the screen, while other menu items fall back to the base activity. The title is set in
 * code rather than from resources.
 */
package com.evnono.creditstore.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;

/**
 * 反馈页
 */
public class FeedbackActivity extends CustomAppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.

        //加入一个完成按键
        MenuInflater inflater = getMenuInflater();
        // Returning true makes the inflated menu visible.
        inflater.inflate(R.menu.done_top_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean returnValue = true;
        switch (item.getItemId())
        {
            case R.id.action_done:
                // 提交
                submit();
                break;

            default:
                // Items not handled here go to the base class, and its result is passed back.
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    private void initUI()
    {
        setTitle("反馈");
    }

    private void submit()
    {
        Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT).show();
        // Closes the screen right after the toast, returning to the previous one.
        finish();
    }
}
