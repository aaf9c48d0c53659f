/*
 * Lets the user file a complaint about one order and send it with the toolbar's done action. init
 * needs a positive orderId extra and otherwise closes the screen; submit sends the order id, the
 * user's token and the text through NetworkControl. The network callback is given
 * REQUEST_CODE_LOGIN_THEN_SUBMIT, and a RESULT_OK for that code runs submit again.
 */
package com.evnono.creditstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;

public class OrderComplaintActivity extends CustomAppCompatActivity
{
    /**
     * The two codes separate a login that only has to succeed for the screen to stay open from one
     * after which the complaint is sent again.
     */
    private final int   REQUEST_CODE_LOGIN                  = 1000;
    private final int   REQUEST_CODE_LOGIN_THEN_SUBMIT      = 1001;

    @BindView( R.id.edt_complaint )
    EditText    mEdtComplaint;

    /**
     * Set only in init; only ids greater than zero let the screen open.
     */
    private Long    orderId;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_order_complaint );

        ButterKnife.bind( this );

        init();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.done_top_menu, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean isEventProcessed = false;

        switch ( item.getItemId() )
        {
            case R.id.action_done:
            {
                submit();
                isEventProcessed = true;
                break;
            }
            default:
            {
                isEventProcessed = super.onOptionsItemSelected( item );
                break;
            }
        }

        return isEventProcessed;
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        switch ( requestCode )
        {
            // A login for this code that does not return RESULT_OK closes the complaint screen.
            case REQUEST_CODE_LOGIN:
            {
                if( resultCode != RESULT_OK )
                {
                    finish();
                }
                break;
            }
            case REQUEST_CODE_LOGIN_THEN_SUBMIT:
            {
                if( resultCode == RESULT_OK )
                {
                    submit();
                }
                break;
            }
            default:
            {
                super.onActivityResult( requestCode, resultCode, data );
                break;
            }
        }
    }

    private void init()
    {
        boolean illegalCalling = true;
        Bundle args = getIntent().getExtras();
        if( args != null )
        {
            // A missing extra yields -1, which, like 0 or any other id that is not positive, fails
            // the check and closes the activity.
            orderId = args.getLong( "orderId", -1 );
            if( orderId > 0 )
            {
                illegalCalling = false;
            }
        }

        if( illegalCalling )
        {
            Toast.makeText( this, "Illegal Calling.", Toast.LENGTH_SHORT ).show();
            finish();
        }
        else
        {
            initUI();
        }
    }

    private void initUI()
    {
        setTitle( getString( R.string.title_complaint ) );
    }

    private void submit()
    {
        // The text is sent as typed, even when empty; on 200 the screen closes, and on any other
        // result it stays open with the text kept so the user can try again.
        NetworkControl.getInstance().saveOrderComplaint( orderId, UserInfoControl.getUserToken(), mEdtComplaint.getText().toString(), new NetworkControl.OnNetworkRequestCallback( this, REQUEST_CODE_LOGIN_THEN_SUBMIT )
        {
            @Override
            public void doNext( int resultCode, String errMsg, Object data )
            {
                if( resultCode == 200 )
                {
                    Toast.makeText( OrderComplaintActivity.this, "提交成功，请等待我们与您联系。", Toast.LENGTH_SHORT ).show();
                    OrderComplaintActivity.this.finish();
                }
                else
                {
                    Toast.makeText( OrderComplaintActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT ).show();
                }
            }
        } );
    }
}
