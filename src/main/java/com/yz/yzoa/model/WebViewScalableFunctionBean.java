/*
 * Function bean carrying two string flags for page zoom on top of FunctionBaseBean's shared
 * fields; both values are strings, not booleans.
 */
package com.yz.yzoa.model;

/**
 * JS设置网页缩放参数：scalable 是否可缩放，displayZoomControls 是否显示缩放按钮
 */
public class WebViewScalableFunctionBean extends FunctionBaseBean {

    private static final long serialVersionUID = 1L;

    private String scalable;
    private String displayZoomControls;

    public String getScalable() {
        return scalable;
    }

    public String getDisplayZoomControls() {
        return displayZoomControls;
    }
}
