/*
 * Base class for the page-to-native parameter beans, holding the tag that the result echoes back;
 * subclasses such as the two download beans add their own fields.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * JS调用原生方法的参数基类：tag 为JS回调时带回的标记
 */
public class FunctionBaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
