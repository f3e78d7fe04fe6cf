/*
 * Request body for the contacts tree; the root ID is set once in the constructor, and there is no
 * getter.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 通讯录请求参数：rootId 根部门ID
 */
public class GetDepartAndUserDatasParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rootId;

    public GetDepartAndUserDatasParams(String rootId) {
        this.rootId = rootId;
    }
}
