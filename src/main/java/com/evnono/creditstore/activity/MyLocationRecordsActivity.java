/*
 * Shows the user's scan records from the past month as markers on a Baidu map, together with the
 * device's own position. init sets up the map and a LocationClient whose listener centers the map
 * on the first fix and then stops the client, and then loads the history. getUserScanHistory
 * fetches records through NetworkControl and adds one marker per record, each carrying its T_Money
 * record so a click can show its details; a successful login result for REQUEST_CODE_LOGIN loads
 * the history again. The map view's pause, resume and destroy follow the activity's own lifecycle
 * calls.
 */
package com.evnono.creditstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.T_Money;

import java.util.Calendar;
import java.util.List;

public class MyLocationRecordsActivity extends CustomAppCompatActivity
{
    @BindView( R.id.map_view )
    MapView mMapView;

    // 定位相关
    LocationClient mLocClient;
    /**
     * Passed to the network callback and matched in onActivityResult to reload the history after
     * login.
     */
    private final int REQUEST_CODE_LOGIN  = 1001;
    BaiduMap mBaiduMap;
    /**
     * Icon shared by all markers; init loads it before the first fetch that uses it.
     */
    BitmapDescriptor marker;


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_my_location_records );

        ButterKnife.bind( this );

        init();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        switch ( requestCode )
        {
            case REQUEST_CODE_LOGIN:
            {
                if( resultCode == RESULT_OK )
                {
                    getUserScanHistory();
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

    @Override
    protected void onDestroy() {
        // Location updates and the my-location layer are turned off before the map view itself is
        // destroyed.
        super.onDestroy();
        // 退出时停止定位，关闭定位图层
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    private void init()
    {
        // 地图初始化
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // Zoom 18 is set before any fix arrives; the later recentering changes only the center, so
        // this zoom is kept.
        mBaiduMap.setMapStatus( MapStatusUpdateFactory.zoomTo( 18 ) );

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener( new MyLocationListener() );
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps( true );// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        mLocClient.setLocOption(option);
        // start begins delivering fixes to MyLocationListener, which stops the client again once a
        // fix arrives.
        mLocClient.start();

        marker = BitmapDescriptorFactory.fromResource( R.drawable.map_marker );

        // 获取用户扫描记录，并添加记录到地图上作为覆盖物
        getUserScanHistory();

        initUI();
    }

    private void getUserScanHistory()
    {
        // 获取最近一个月的记录
        Long currentTime = System.currentTimeMillis();
        Calendar startTimeCal = Calendar.getInstance();
        startTimeCal.setTimeInMillis( currentTime );
        startTimeCal.add( Calendar.MONTH, -1 );
        Long startTime = startTimeCal.getTimeInMillis();

        // 对Marker的点击事件监听
        mBaiduMap.setOnMarkerClickListener( new BaiduMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick( Marker marker )
            {
                boolean isEventProcessed = false;

                Bundle extraInfo = marker.getExtraInfo();
                if( extraInfo.containsKey( "moneyEntity" ) )
                {
                    T_Money moneyEntity = extraInfo.getParcelable( "moneyEntity" );
                    // The amount is divided by 100 with long division, so 12345 shows as 123.
                    Toast.makeText( MyLocationRecordsActivity.this, "(debug)id:" + moneyEntity.getId() + ",amount:" + moneyEntity.getAmount().longValue() / 100L + ",moneyNo:" + moneyEntity.getMoneyNo(), Toast.LENGTH_SHORT ).show();
                    isEventProcessed = true;
                }

                return isEventProcessed;
            }
        } );

        // The callback is given this activity and REQUEST_CODE_LOGIN; in doNext a result code of
        // 200 means success, with a list of T_Money as data.
        NetworkControl.getInstance().getUserScanHistory( startTime, currentTime, UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback( this, REQUEST_CODE_LOGIN )
        {
            @Override
            public void doNext( int resultCode, String errMsg, Object data )
            {
                if( resultCode == 200 )
                {
                    // Unchecked cast of the callback data; a null list adds no markers.
                    List<T_Money> moneys = ( List<T_Money> )data;
                    if( moneys != null )
                    {
                        for( T_Money money : moneys )
                        {
                            // Each marker carries its record in a bundle under moneyEntity, which
                            // the click listener reads back.
                            Bundle extraInfo = new Bundle();
                            extraInfo.putParcelable( "moneyEntity", money );

                            LatLng point = new LatLng( money.getLatitude(), money.getLongitude() );
                            OverlayOptions overlayOptions = new MarkerOptions()
                                    .position(point)
                                    .icon(marker)
                                    .extraInfo(extraInfo);
                            mBaiduMap.addOverlay( overlayOptions );
                        }
                    }
                }
                else
                {
                    Toast.makeText( MyLocationRecordsActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT ).show();
                }
            }
        } );
    }

    private void initUI()
    {
        setTitle( "我的轨迹" );
    }

    /**
     * 定位SDK监听函数
     */
    private class MyLocationListener implements BDLocationListener
    {
        // 首次定位
        private boolean isFirstLoc = true;

        /**
         * Each fix updates the map's my-location data with the fix radius as accuracy; only the
         * first fix moves the map, and the client is stopped after each one.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation)
        {
            // map view 销毁后不在处理新接收的位置
            if (bdLocation == null || mMapView == null)
                return;

            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .latitude( bdLocation.getLatitude() )
                    .longitude( bdLocation.getLongitude() )
                    .build();
            mBaiduMap.setMyLocationData( locationData );

            // The flag limits the recentering to one time even if more fixes arrive before the
            // stop takes effect.
            if( isFirstLoc )
            {
                isFirstLoc = false;
                LatLng location = new LatLng( bdLocation.getLatitude(), bdLocation.getLongitude() );
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng( location );
                mBaiduMap.animateMapStatus( update );
            }

            // 只定位一次，之后停止定位
            mLocClient.stop();
        }
    }
}
