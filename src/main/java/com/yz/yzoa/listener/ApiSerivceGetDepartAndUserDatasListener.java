/*
 * Delivers one request's outcome in a single call: a code and a message, plus two separate lists,
 * one of people and one of departments.
 */
package com.yz.yzoa.listener;

import com.yz.yzoa.model.DepartmentBean;
import com.yz.yzoa.model.UserBean;

import java.util.List;

/**
 * 通讯录（人员和部门）回调
 */
public interface ApiSerivceGetDepartAndUserDatasListener {

    void onResult(int code, String msg, List<UserBean> users, List<DepartmentBean> departments);
}
