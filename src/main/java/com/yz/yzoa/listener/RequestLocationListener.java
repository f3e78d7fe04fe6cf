/*
 * Receives an Android Location, and implementers must handle the null that marks a failure.
 */
package com.yz.yzoa.listener;

import android.location.Location;

/**
 * 定位结果回调（失败时为null）
 */
public interface RequestLocationListener {

    void onResult(Location location);
}
