/*
 * Runs one location request at a time through a LocationService, stores the result, and offers a
 * great-circle distance helper. initLocation must be called first: it keeps the context, registers
 * the listener and applies the default client options. start then begins a request, and the
 * listener saves the province and city to preferences, saves the position and coordinates through
 * Utils, and stops the service after any non-null result. stop halts the service, and close also
 * removes the listener. locationState records idle, in progress and done across these calls.
 */
package com.brilanex.heartbeat.app.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.brilanex.heartbeat.app.common.Utils;

public class LocationUtils {
    public static final String TAG = "LocationUtils";
    private LocationService locationService;
    private Context longContext;
    /**
     * Values of locationState: start sets DOING, a saved fix sets DONE, and an error result, stop
     * or initLocation sets IDEL.
     */
    private static final int LOCATION_IDEL = 0;    //未开始状态
    private static final int LOCATION_DOING = 1;   //定位中
    private static final int LOCATION_DONE = 2;    //定位结束
    private int locationState;

    /**
     * Gets the results of each request started by start; it writes through longContext, so
     * initLocation must have run before any result arrives.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        /**
         * 定位请求回调函数
         * @param location 定位结果
         */
        public void onReceiveLocation(BDLocation location) {
            Log.i(TAG, "onReceiveLocation: location " + location);
            if (null != location) {
                Log.i(TAG, "LocType:" + location.getLocType() + " LocTypeDescription: " + location.getLocTypeDescription());
                // Only a GPS, network or offline fix is persisted; every error result is not.
                if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation
                        || location.getLocType() == BDLocation.TypeOffLineLocation){
                    //记录定位经纬度和位置信息
                    String province= location.getProvince();
                    String city = location.getCity();
                    // Joins city and street with a dot, so a city "A" on street "B" is stored as
                    // "A.B".
                    String position = location.getCity() + "." +location.getStreet();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    Log.i(TAG, "onReceiveLocation: " + province + city);
                    // NetClient.putUserInfoToParams reads provinceOfGPS and cityOfGPS back from
                    // this same preferences file on login, registration and code requests.
                    SharedPreferences sp = longContext.getSharedPreferences("unsupport_area", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("provinceOfGPS", province);
                    editor.putString("cityOfGPS", city);
                    editor.commit();
                    //保存位置信息和经纬度
                    Utils.putValue(longContext, "position", position);
                    // The coordinates are narrowed from double to float for storage, so reading
                    // them back gives about seven significant digits.
                    Utils.putFloatValue(longContext, "latitude", (float) latitude);
                    Utils.putFloatValue(longContext, "longitude", (float) longitude);
                    locationState = LOCATION_DONE;
                }else {
                    locationState = LOCATION_IDEL;
                }
                // Stopping after every non-null result, failed or not, makes each start yield at
                // most one stored fix; a null location leaves the service running.
                locationService.stop();
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    /**
     * Must run before start, stop or close, because those calls go through locationService, which
     * is set only here.
     */
    public void initLocation(Context context, LocationService local) {
        longContext = context;
        this.locationService = local;
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationState = LOCATION_IDEL;
    }

    public void start() {
        Log.d(TAG, "start");
        locationService.start();
        locationState = LOCATION_DOING;
    }

    public void stop() {
        locationService.stop();
        locationState = LOCATION_IDEL;
    }

    /**
     * Unlike stop, close leaves locationState as it is, and after it the listener no longer
     * receives results even if start is called again.
     */
    public void close() {
        Log.d(TAG, "close");
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
    }

    //     地球半径，单位为公里
    private static final double EARTH_RADIUS = 6378.137;

    /**
     * Converts degrees to radians, for example 180 becomes pi.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 获取两点间的距离，单位为公里
     */
    public static double GetDistance(double long1, double lat1,
                                     double long2, double lat2) {
        // Haversine formula with longitude passed before latitude in each pair; for (0,0) and
        // (1,0), b is 0.017453 rad, s = 2·asin(sin(0.0087266)) = 0.017453, and times 6378.137
        // gives about 111.32 km.
        double a, b, R;
        R = EARTH_RADIUS;
        lat1 = rad(lat1);
        lat2 = rad(lat2);
        a = lat1 - lat2;
        b = rad(long1 - long2);

        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * R;
        return s;
    }
}
