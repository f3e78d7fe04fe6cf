/*
 * Holds a module's reminder entry: its id, display name and state text.
 */
package com.yz.yzoa.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * <p>
 * 功能描述：消息提醒类
 */
public class MessageReminderBean implements Serializable {

    private static final long serialVersionUID = 453256655029446053L;
    private String moduId;
    private String moduName;
    /**
     * State is free text; no allowed values are checked here.
     */
    private String state;

    public String getModuId() {
        return moduId;
    }

    public void setModuId(String moduId) {
        this.moduId = moduId;
    }

    public String getModuName() {
        return moduName;
    }

    public void setModuName(String moduName) {
        this.moduName = moduName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageReminderBean that = (MessageReminderBean) o;
        // Equality rests on moduId alone and ignores name and state. A list's contains or indexOf
        // therefore finds an entry for the same module even when its state differs, and a HashSet
        // keeps one entry per module.
        return moduId.equals(that.moduId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(moduId);
    }

    @Override
    public String toString() {
        return "MessageReminderBean{" +
                "moduId='" + moduId + '\'' +
                ", moduName='" + moduName + '\'' +
                ", state='" + state + '\'' +
                '}';
    }
}
