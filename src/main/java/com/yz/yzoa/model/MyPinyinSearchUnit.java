/*
 * Serializable subclass of the pinyin search unit that adds no fields or behavior of its own.
 */
package com.yz.yzoa.model;

import com.pinyin.search.PinyinSearchUnit;

import java.io.Serializable;

/**
 * PinyinSearchUnit的派生类，主要为了可以被序列化，进而通过putExtra来传递
 */
public class MyPinyinSearchUnit extends PinyinSearchUnit implements Serializable {

    private static final long serialVersionUID = -9155007073123100533L;

}
