/*
 * Serializable bean wrapping a single int showModel, which is 0 when built with the no-argument
 * constructor.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

public class TestModelUIBean implements Serializable {

    private static final long serialVersionUID = 2441779047489359484L;
    private int showModel;

    public TestModelUIBean() {
    }

    public TestModelUIBean(int showModel) {
        this.showModel = showModel;
    }

    public int getShowModel() {
        return showModel;
    }

    public void setShowModel(int showModel) {
        this.showModel = showModel;
    }

    @Override
    public String toString() {
        return "TestModelUIBean{" +
                "showModel=" + showModel +
                '}';
    }
}
