// Stand-in for com.baidu.location.BDAbstractLocationListener of the Baidu location SDK, which is not served.
// Written from the app's callers (WebViewCommonBaseActivity, fragment/BaseWebFragment, manager/LocationHelper):
// anonymous subclasses receive each location on the main thread.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
