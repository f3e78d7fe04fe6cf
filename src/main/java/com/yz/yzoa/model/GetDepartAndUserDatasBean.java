/*
 * Contacts response whose users and departments arrive as JSON text, so each needs a second parse
 * into a list of UserBean or DepartmentBean.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 通讯录数据：users 和 departments 均为JSON字符串
 */
public class GetDepartAndUserDatasBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String users;
    private String departments;

    public String getUsers() {
        return users;
    }

    public String getDepartments() {
        return departments;
    }
}
