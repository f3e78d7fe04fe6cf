/*
 * A pair of int bounds fixed at construction; only min has a getter, and nothing checks that min
 * does not exceed max.
 */
package com.yz.yzoa.model;

/**
 * 最小值和最大值
 */
public class MinMaxBean {

    private int min;
    private int max;

    public MinMaxBean(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }
}
