/*
 * Response of the device-binding check. All three values are strings, including the numeric flags,
 * so comparisons must be made against text such as "1".
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 设备绑定验证结果
 * equipmentValidation：0 不需验证，1 需要验证
 * haveVerifiedEquipment：1 设备已验证
 */
public class CheckBindStatusBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;
    private String equipmentValidation;
    private String haveVerifiedEquipment;

    public String getMessage() {
        return message;
    }

    /**
     * Returns the raw string; "0" and "1" are the only values the class comment defines.
     */
    public String getEquipmentValidation() {
        return equipmentValidation;
    }

    public String getHaveVerifiedEquipment() {
        return haveVerifiedEquipment;
    }
}
