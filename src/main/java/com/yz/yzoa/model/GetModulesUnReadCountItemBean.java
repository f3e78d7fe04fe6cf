/*
 * Pairs a module id with its unread count. Equality and hash use moduId alone, so a set holds at
 * most one entry per module.
 */
package com.yz.yzoa.model;

import java.io.Serializable;
import java.util.Objects;

public class GetModulesUnReadCountItemBean implements Serializable{


    private static final long serialVersionUID = 3322584979527861812L;

    private String moduId;
    /**
     * null:未知，0：全部已读 其他：具体未读数量
     */
    private Integer unReadCount;

    public GetModulesUnReadCountItemBean(String moduId) {
        this.moduId = moduId;
    }

    public String getModuId() {
        return moduId;
    }

    public void setModuId(String moduId) {
        this.moduId = moduId;
    }

    /**
     * null:未知，0：全部已读 其他：具体未读数量
     */
    public Integer getUnReadCount() {
        return unReadCount;
    }

    /**
     * null:未知，0：全部已读 其他：具体未读数量
     */
    public void setUnReadCount(Integer unReadCount) {
        this.unReadCount = unReadCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GetModulesUnReadCountItemBean that = (GetModulesUnReadCountItemBean) o;
        // Counts are ignored here, so items for the same module with different counts are equal. A
        // HashSet keeps the first one added, and replacing a count means removing the old item and
        // then adding the new one.
        return moduId.equals(that.moduId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(moduId);
    }

    @Override
    public String toString() {
        return "GetModulesUnReadCountItemBean{" +
                "moduId='" + moduId + '\'' +
                ", unReadCount=" + unReadCount +
                '}';
    }
}
