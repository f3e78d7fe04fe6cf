/*
 * Adds no fields; it only gives portal responses a distinct type over the same envelope.
 */
package com.yz.yzoa.model;

/**
 * 门户接口返回的通用结构（与BaseResult相同：code、message、data）
 */
public class BaseResult2<T> extends BaseResult<T> {

    private static final long serialVersionUID = 1L;
}
