/*
 * Four constants declared in the order BASEURL, ACCESSTOKEN, PUBLICKEY, USERINFO, which fixes
 * their ordinal values at 0 to 3.
 */
package com.yz.yzoa.model;

/**
 * 写入网页localStorage的数据项
 */
public enum StorageEnum {
    BASEURL,
    ACCESSTOKEN,
    PUBLICKEY,
    USERINFO
}
