// Stand-in for com.baidu.location.LocationClient of the Baidu location SDK, which is not served. Written from the
// app's caller manager/LocationHelper: new LocationClient(application), (un)registerLocationListener, setLocOption,
// isStarted, start, stop. It reports the position Android's LocationManager gives (satellite and/or network, as the
// option's mode says), converted from WGS-84 into the option's coordinate type, with the address from the
// Geocoder when asked for. A cached fix younger than the option's cache time-out is reported at once. The callers
// set their own time-out and call stop() when it passes.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started = false;
    /** Counts starts, so that late answers of an earlier start are dropped. */
    private volatile int session = 0;
    private boolean delivered = false;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onSystemLocation(location, false);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public boolean isStarted() {
        return started;
    }

    /** Starts locating. Must be called on a thread with a Looper (the main thread). */
    public void start() {
        if (started) return;
        started = true;
        session++;
        delivered = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = providers(lm);
        if (lm == null || providers.isEmpty()) {
            deliverError();
            return;
        }
        try {
            Location cached = freshCachedLocation(lm, providers);
            if (cached != null) {
                onSystemLocation(cached, true);
                if (option.scanSpan < 1000 && !option.locationNotify) return;
            }
            boolean periodic = option.scanSpan >= 1000;
            for (String provider : providers) {
                long minTime = periodic ? option.scanSpan
                        : (option.locationNotify && LocationManager.GPS_PROVIDER.equals(provider) ? 1000 : 0);
                lm.requestLocationUpdates(provider, minTime, 0f, systemListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            deliverError();
        }
    }

    public void stop() {
        started = false;
        session++;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(systemListener);
        }
    }

    /** The providers the option's mode allows and that are switched on. */
    private List<String> providers(LocationManager lm) {
        List<String> result = new ArrayList<>();
        if (lm == null) return result;
        LocationClientOption.LocationMode mode = option.locationMode;
        boolean gps = mode == LocationClientOption.LocationMode.Device_Sensors
                || (mode == LocationClientOption.LocationMode.Hight_Accuracy && option.openGps);
        boolean network = mode != LocationClientOption.LocationMode.Device_Sensors;
        try {
            if (gps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) result.add(LocationManager.GPS_PROVIDER);
            if (network && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) result.add(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            // a provider the device does not have
        }
        return result;
    }

    private Location freshCachedLocation(LocationManager lm, List<String> providers) {
        if (option.wifiCacheTimeOut <= 0) return null;
        Location best = null;
        for (String provider : providers) {
            Location l = lm.getLastKnownLocation(provider);
            if (l == null) continue;
            long ageMs = (SystemClock.elapsedRealtimeNanos() - l.getElapsedRealtimeNanos()) / 1000000L;
            if (ageMs < 0 || ageMs > option.wifiCacheTimeOut) continue;
            if (best == null || l.getAccuracy() < best.getAccuracy()) best = l;
        }
        return best;
    }

    private void onSystemLocation(Location location, boolean fromCache) {
        if (!started) return;
        boolean once = option.scanSpan < 1000 && !option.locationNotify;
        if (once && delivered) return;
        delivered = true;
        if (once && !fromCache) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) lm.removeUpdates(systemListener);
        }
        final int mySession = session;
        final BDLocation bd = toBDLocation(location, fromCache);
        // Without a Geocoder backend on the device the address stays null here; the Baidu SDK
        // resolves addresses through its own service instead of Android's Geocoder.
        if (option.isNeedAddress && Geocoder.isPresent()) {
            new Thread(() -> {
                bd.setAddrStr(lookUpAddress(location));
                mainHandler.post(() -> deliver(bd, mySession));
            }, "BDLocationAddress").start();
        } else {
            deliver(bd, mySession);
        }
    }

    private BDLocation toBDLocation(Location location, boolean fromCache) {
        BDLocation bd = new BDLocation();
        if (fromCache) {
            bd.setLocType(BDLocation.TypeOffLineLocation);
        } else if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            bd.setLocType(BDLocation.TypeGpsLocation);
        } else {
            bd.setLocType(BDLocation.TypeNetWorkLocation);
        }
        double[] latLng = Coordinates.fromWgs84(location.getLatitude(), location.getLongitude(), option.coorType);
        bd.setLatitude(latLng[0]);
        bd.setLongitude(latLng[1]);
        bd.setCoorType(option.coorType);
        bd.setSpeed(location.getSpeed() * 3.6f);
        bd.setAltitude(location.getAltitude());
        bd.setRadius(location.getAccuracy());
        bd.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime())));
        return bd;
    }

    @SuppressWarnings("deprecation")
    private String lookUpAddress(Location location) {
        try {
            List<Address> list = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                Address a = list.get(0);
                if (a.getMaxAddressLineIndex() >= 0) return a.getAddressLine(0);
            }
        } catch (Exception e) {
            // no address: leave it empty
        }
        return null;
    }

    private void deliverError() {
        final BDLocation bd = new BDLocation();
        bd.setLocType(BDLocation.TypeCriteriaException);
        bd.setCoorType(option.coorType);
        final int mySession = session;
        mainHandler.post(() -> deliver(bd, mySession));
    }

    private void deliver(BDLocation bd, int mySession) {
        if (!started || mySession != session) return;
        List<BDAbstractLocationListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (BDAbstractLocationListener l : copy) {
            l.onReceiveLocation(bd);
        }
    }
}
