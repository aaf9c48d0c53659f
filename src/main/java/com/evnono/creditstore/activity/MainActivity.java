/*
 * Hosts the app's three tab fragments under a bottom bar and runs an update check that can
 * download, verify and install a new APK. init builds the shared FragmentUtils container, adds the
 * fragments under fixed string tags, starts the version check and then wires the tab listeners,
 * which switch fragments and forward pause and resume calls by hand. Login uses request code 1001:
 * message 1 on mHandler resets the UI to the first tab, rebuilds the me fragment, clears
 * UserInfoControl.loginStatus and opens LoginActivity, and a RESULT_OK for 1001 sets the status
 * back to 1.
 */
package com.evnono.creditstore.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.Constants;
import com.evnono.creditstore.common.GlobalVariables;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.T_Version;
import com.evnono.creditstore.fragment.MeFragment;
import com.evnono.creditstore.util.FileMD5CalcUtil;
import com.evnono.creditstore.util.FragmentInitializer;
import com.evnono.creditstore.util.FragmentUtils;
import com.evnono.creditstore.util.VersionChecker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class MainActivity extends CustomAppCompatActivity
{
    /**
     * Bound in onCreate by ButterKnife.bind, so it stays null until setContentView and binding
     * have run.
     */
    @BindView( R.id.bottom_bar_main )
    BottomBar   mBottomBar;

    /**
     * Set in init and shared by the handler and both tab listeners; every fragment is looked up by
     * the string tags used in init, so a tag changed in one place must be changed in all.
     */
    private FragmentUtils fragmentUtils;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views; onActivityResult posts what 1 here instead of doing the reset inline.
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            switch ( msg.what )
            {
                // What 1 puts the UI in a logged-out state: first tab selected, a fresh MeFragment
                // put in place of the old one under the same tag, loginStatus 0, then
                // LoginActivity opened for request code 1001.
                case 1:
                {
                    mBottomBar.selectTabAtPosition( 0 );
                    fragmentUtils.reCreateFragmentByTag( "meFragment", MeFragment.newInstance() );
                    UserInfoControl.loginStatus = 0;

                    Intent gotoLoginIntent = new Intent( MainActivity.this, LoginActivity.class );
                    startActivityForResult( gotoLoginIntent, 1001 );
                    break;
                }
            }
        }
    };

    /**
     * Time of the last back press that showed the exit toast; starting at 0 puts the first press
     * far outside the two-second window.
     */
    private long backBtnLastPressedTime = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        ButterKnife.bind( this );

        init( savedInstanceState );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        mBottomBar.onSaveInstanceState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isEventProcessed = false;
        // Exiting takes two presses within 2000 ms: a press at 10000 ms stores that time, a second
        // at 11500 ms (1500 ms later) kills the process, while one at 12500 ms shows the toast
        // again and restarts the window.
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            if ( ( System.currentTimeMillis() - backBtnLastPressedTime ) < 2000 )
            {
                // Ends the whole process rather than finishing the activity, so no further
                // lifecycle callbacks run.
                android.os.Process.killProcess( android.os.Process.myPid() );
            }
            else
            {
                Toast.makeText( this,"再按一次返回键退出",Toast.LENGTH_SHORT ).show();
                backBtnLastPressedTime = System.currentTimeMillis();
            }

            // Back is consumed in both branches, so the superclass handler is not called for it.
            isEventProcessed = true;
        }
        else
        {
            isEventProcessed = super.onKeyDown(keyCode, event);
        }

        return isEventProcessed;
    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        switch ( requestCode )
        {
            // Result of the LoginActivity opened by the handler: success marks the user logged in,
            // and anything else, including a cancel, selects the first tab again.
            case 1001:
            {
                if( resultCode == RESULT_OK )
                {
                    UserInfoControl.loginStatus = 1;
                }
                else
                {
                    mBottomBar.selectTabAtPosition( 0 );
                }

                break;
            }
            // A successful result for 1002 goes through the handler, which performs the logout
            // reset and opens login.
            case 1002:
            {
                if( resultCode == RESULT_OK )
                {
                    mHandler.sendEmptyMessage( 1 );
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

    private void init( Bundle savedInstanceState )
    {
        // All three tab fragments are placed in this container view.
        fragmentUtils = FragmentUtils.getInstance( this, R.id.layout_fragment_main );

        // The list is read at indexes 0, 1 and 2 below, so it must hold at least three fragments
        // or get throws.
        List<Fragment> fragmentsInitialized = FragmentInitializer.initFragments( this );

        UserInfoControl.init();

        // All three fragments are added in one transaction and the credit store one is made active
        // before the single commit, matching default tab position 0 set in initUI.
        fragmentUtils.beginTransaction();
        fragmentUtils.addFragment( fragmentsInitialized.get( 0 ), "creditStoreFragment" );
        fragmentUtils.addFragment( fragmentsInitialized.get( 1 ), "scanFragment" );
        fragmentUtils.addFragment( fragmentsInitialized.get( 2 ), "meFragment" );
        fragmentUtils.activeFragmentByTag( "creditStoreFragment" );
        fragmentUtils.commit();

        // Check if new version available.
        VersionChecker.checkNewVersion( this, new VersionChecker.VersionCheckerCallback()
        {
            // Called with the server's version record; its MD5 is the check applied to both a
            // cached APK and a fresh download.
            @Override
            public void gotNewVersion( final T_Version newVersionInfo )
            {
                new AlertDialog.Builder( MainActivity.this )
                        .setTitle( getString( R.string.title_got_new_version ) + newVersionInfo.getVerstr() )
                        .setMessage( getString( R.string.msg_changelog ) + newVersionInfo.getRemark() + getString( R.string.msg_confirm_update ) )
                        .setCancelable( false )
                        .setPositiveButton( R.string.text_yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick( DialogInterface dialogInterface, int i )
                            {
                                // A previous download is reused when its MD5 matches the new
                                // version's, compared without regard to case; a mismatch or a null
                                // hash deletes it so the download below starts over.
                                File downloadedApkFile = new File( Constants.DIR_DOWNLOAD_STORAGE, "latest.apk" );
                                if( downloadedApkFile.exists() )
                                {
                                    String downloadedApkFileMd5 = FileMD5CalcUtil.calc( downloadedApkFile );
                                    if( downloadedApkFileMd5 != null && downloadedApkFileMd5.equalsIgnoreCase( newVersionInfo.getMd5() ) )
                                    {
                                        installApk( downloadedApkFile );
                                        return;
                                    }
                                    else
                                    {
                                        downloadedApkFile.delete();
                                    }
                                }

                                // Not cancelable, so during the download the only way out is the
                                // cancel button added below, which cancels the request.
                                final ProgressDialog downloadProgressDialog = new ProgressDialog( MainActivity.this );
                                downloadProgressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
                                downloadProgressDialog.setMessage( getString(R.string.msg_downloading) );
                                downloadProgressDialog.setCancelable( false );

                                // The server base comes from the creditstore.server system
                                // property with a built-in default, and type=0 is sent as a query
                                // parameter.
                                RequestCall downloadRequest = OkHttpUtils.get()
                                        .url( System.getProperty("creditstore.server", "https://app.store.example") + "/version/latest" )
                                        .addParams( "type", "0" )
                                        .build();

                                // Writes the body to the same directory and file name the
                                // cached-file check reads, so a verified download is found again
                                // at the next update prompt.
                                downloadRequest.execute( new FileCallBack( Constants.DIR_DOWNLOAD_STORAGE, "latest.apk" )
                                {
                                    @Override
                                    public void inProgress( float progress, long total, int id )
                                    {
                                        super.inProgress( progress, total, id );
                                        // Progress arrives as a fraction and the dialog's default
                                        // maximum is 100, so 0.42 becomes 42.
                                        downloadProgressDialog.setProgress( ( int )( progress * 100 ) );
                                    }

                                    @Override
                                    public void onError( Call call, Exception e, int id )
                                    {
                                        // Dismissed before the cancel check so the progress dialog
                                        // closes after a cancel as well as after a failure.
                                        downloadProgressDialog.dismiss();

                                        //完成Dialog的被取消不算做异常
                                        if( !call.isCanceled() )
                                        {
                                            new AlertDialog.Builder( MainActivity.this )
                                                    .setTitle( R.string.title_error )
                                                    .setMessage( R.string.msg_download_error )
                                                    .show();
                                        }
                                    }

                                    @Override
                                    public void onResponse( File response, int id )
                                    {
                                        downloadProgressDialog.dismiss();

                                        // The download is installed only if its MD5 matches;
                                        // otherwise the file is removed so the next prompt does
                                        // not reuse it, and the same alert as for a failed request
                                        // is shown.
                                        String responseMd5 = FileMD5CalcUtil.calc( response );
                                        if( responseMd5 != null && responseMd5.equalsIgnoreCase( newVersionInfo.getMd5() ) )
                                        {
                                            installApk( response );
                                        }
                                        else
                                        {
                                            response.delete();

                                            new AlertDialog.Builder( MainActivity.this )
                                                    .setTitle( R.string.title_error )
                                                    .setMessage( R.string.msg_download_error )
                                                    .show();
                                        }
                                    }
                                });

                                // Attached after execute but before show; it only cancels the
                                // request, and the isCanceled check in onError then suppresses the
                                // error alert.
                                downloadProgressDialog.setButton( DialogInterface.BUTTON_NEGATIVE, getString(R.string.text_cancel), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick( DialogInterface dialogInterface, int i )
                                    {
                                        downloadRequest.cancel();
                                    }
                                });

                                downloadProgressDialog.show();
                            }

                            // From Android N on, a file URI handed to another app throws, so the
                            // APK is exposed through the FileProvider with authority
                            // com.evnono.creditstore and read permission is granted to the
                            // receiving app; older versions use a plain file URI with the
                            // package-archive MIME type.
                            private void installApk( File apkFile )
                            {
                                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
                                {
                                    Uri contentUri = FileProvider.getUriForFile( MainActivity.this, "com.evnono.creditstore", apkFile );
                                    Intent intent = new Intent( Intent.ACTION_VIEW, contentUri );
                                    intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                                    startActivity( intent );
                                }
                                else
                                {
                                    Uri uri = Uri.fromFile( new File( Constants.DIR_DOWNLOAD_STORAGE, "latest.apk" ) );
                                    Intent intent = new Intent( Intent.ACTION_VIEW );
                                    intent.setDataAndType( uri, "application/vnd.android.package-archive" );
                                    startActivity( intent );
                                }
                            }
                        })
                        .setNegativeButton( R.string.text_no, new DialogInterface.OnClickListener()
                        {
                            // Declining only closes the prompt; the check runs again the next time
                            // init runs in onCreate.
                            @Override
                            public void onClick( DialogInterface dialogInterface, int i )
                            {
                                dialogInterface.dismiss();
                            }
                        })
                        .setCancelable( true )
                        .show();
            }

            @Override
            public void noNewVersion()
            {
                // Nothing to do.
            }
        });

        initUI();
    }

    private void initUI()
    {
        // Tab 0 matches the credit store fragment made active in init.
        mBottomBar.setDefaultTabPosition( 0 );

        mBottomBar.setOnTabSelectListener( new OnTabSelectListener()
        {
            // Both tags live in the listener and persist across selections; an empty last tag
            // means no tab has been selected yet, so the first selection pauses nothing.
            String lastSelectedFragmentTag = "";
            String currentSelectedFragmentTag = "";

            @Override
            public void onTabSelected( @IdRes int tabId )
            {
                // Read before activeFragmentByTag so that only a fragment that was already added
                // gets the manual onResume below.
                boolean isCurrentFragmentAdded = false;

                fragmentUtils.beginTransaction();
                switch ( tabId )
                {
                    case R.id.bottombar_main_credit_store:
                    {
                        currentSelectedFragmentTag = "creditStoreFragment";
                        isCurrentFragmentAdded = fragmentUtils.isFragmentAdded( currentSelectedFragmentTag );
                        fragmentUtils.activeFragmentByTag( currentSelectedFragmentTag );
                        break;
                    }
                    case R.id.bottombar_main_scan:
                    {
                        currentSelectedFragmentTag = "scanFragment";
                        isCurrentFragmentAdded = fragmentUtils.isFragmentAdded( currentSelectedFragmentTag );
                        fragmentUtils.activeFragmentByTag( "scanFragment" );
                        break;
                    }
                    case R.id.bottombar_main_me:
                    {
                        currentSelectedFragmentTag = "meFragment";
                        isCurrentFragmentAdded = fragmentUtils.isFragmentAdded( currentSelectedFragmentTag );
                        fragmentUtils.activeFragmentByTag( "meFragment" );
                        break;
                    }
                    // An unknown id leaves currentSelectedFragmentTag at its previous value, so
                    // the pause and resume below act on the same fragment.
                    default:
                    {
                        break;
                    }
                }
                // Allowing state loss lets a tab switch commit even after onSaveInstanceState has
                // run, where a plain commit would throw.
                fragmentUtils.commitAllowingStateLoss();

                // Stores the selected tag in GlobalVariables so it can be read outside this
                // listener.
                GlobalVariables.mainActivityCurrentSelectedFragmentTag = currentSelectedFragmentTag;

                // Handle the same operation as the onPause() and onResume() of fragments
                if( !lastSelectedFragmentTag.equals( "" ) )
                {
                    Fragment lastSelectedFragment = fragmentUtils.getFragment( lastSelectedFragmentTag );
                    if ( lastSelectedFragment != null )
                    {
                        lastSelectedFragment.onPause();
                    }
                }

                // For example, going from the me tab to scan pauses the me fragment and then
                // resumes the scan fragment if isFragmentAdded reported it as added.
                if ( isCurrentFragmentAdded )
                {
                    Fragment currentSelectedFragment = fragmentUtils.getFragment( currentSelectedFragmentTag );
                    if ( currentSelectedFragment != null )
                    {
                        currentSelectedFragment.onResume();
                    }
                }

                // Remembered so the next selection knows which fragment to pause.
                lastSelectedFragmentTag = currentSelectedFragmentTag;
            }
        } );

        mBottomBar.setOnTabReselectListener( new OnTabReselectListener()
        {
            @Override
            public void onTabReSelected( @IdRes int tabId )
            {
                // Reselecting a tab scrolls its content to the top, and the scan tab has no case
                // so reselecting it does nothing. Both lookups expect the fragment's view to
                // exist, since getView returns null before it is created.
                switch ( tabId )
                {
                    case R.id.bottombar_main_credit_store:
                    {
                        WebView mWebCreditStore = fragmentUtils.getFragment( "creditStoreFragment" ).getView().findViewById( R.id.web_credit_store );
                        mWebCreditStore.scrollTo( 0, 0 );
                        break;
                    }
                    case R.id.bottombar_main_me:
                    {
                        NestedScrollView meScrollView = fragmentUtils.getFragment( "meFragment" ).getView().findViewById( R.id.me_scroll_view );
                        meScrollView.smoothScrollTo( 0, 0 );
                        break;
                    }
                }
            }
        } );
    }
}
