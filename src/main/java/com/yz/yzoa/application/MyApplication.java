package com.yz.yzoa.application;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The Application the manifest names: Tinker loads any installed patch, then hands every
 * lifecycle call on to MyApplicationLike.
 */
public class MyApplication extends TinkerApplication {

    public MyApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.yz.yzoa.application.MyApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
