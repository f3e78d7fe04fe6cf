/*
 * Push payload body with a message type, two URLs, list parameters and two nested lists. Every
 * field has a getter and a setter, and each class has a no-argument constructor, which lets
 * fastjson build it and fill it by reflection. jsonObject wraps each entry's msgId and callId in a
 * ValueBean, while msgs pairs msgId with a read state; MsgsBean compares by msgId alone, so lists
 * and sets can find a message by its ID.
 */
package com.yz.yzoa.model;

import java.io.Serializable;
import java.util.List;

/**
 * 推送消息的业务内容（MsgDto.JcContent，fastjson解析）
 * msgType：call 待办，undo 撤销
 * url：以“@”分隔，后半部分为打开的页面地址
 * msgs：消息阅读状态列表
 */
public class PushMessageJcContentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msgType;
    private String url;
    private String pcMsgUrl;
    private ListParamsBean listParams;
    private List<JsonObjectBean> jsonObject;
    private List<MsgsBean> msgs;

    /**
     * This empty constructor, and the one on each nested class, lets the parser create the object
     * before calling its setters.
     */
    public PushMessageJcContentBean() {
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPcMsgUrl() {
        return pcMsgUrl;
    }

    public void setPcMsgUrl(String pcMsgUrl) {
        this.pcMsgUrl = pcMsgUrl;
    }

    public ListParamsBean getListParams() {
        return listParams;
    }

    public void setListParams(ListParamsBean listParams) {
        this.listParams = listParams;
    }

    public List<JsonObjectBean> getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(List<JsonObjectBean> jsonObject) {
        this.jsonObject = jsonObject;
    }

    public List<MsgsBean> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<MsgsBean> msgs) {
        this.msgs = msgs;
    }

    /**
     * Declared static, like the other nested classes, so each can be built without an outer
     * instance.
     */
    public static class ListParamsBean implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * isList is a String flag, not a boolean.
         */
        private String isList;

        public ListParamsBean() {
        }

        public String getIsList() {
            return isList;
        }

        public void setIsList(String isList) {
            this.isList = isList;
        }
    }

    public static class JsonObjectBean implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Each entry keeps its IDs one level down in value, which stays null when the entry has no
         * value object.
         */
        private ValueBean value;

        public JsonObjectBean() {
        }

        public ValueBean getValue() {
            return value;
        }

        public void setValue(ValueBean value) {
            this.value = value;
        }
    }

    public static class ValueBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String msgId;
        private String callId;

        public ValueBean() {
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getCallId() {
            return callId;
        }

        public void setCallId(String callId) {
            this.callId = callId;
        }
    }

    public static class MsgsBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String msgId;
        private String readState;

        public MsgsBean() {
        }

        /**
         * Builds a lookup key: with only msgId set, equals matches any MsgsBean that has the same
         * ID, whatever its readState, e.g. msgs.indexOf(new MsgsBean("42")).
         */
        public MsgsBean(String msgId) {
            this.msgId = msgId;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getReadState() {
            return readState;
        }

        /**
         * Changing readState never affects equals or hashCode, so updating it keeps the bean's
         * place in a HashSet.
         */
        public void setReadState(String readState) {
            this.readState = readState;
        }

        /* 以msgId判断是否为同一条消息 */
        @Override
        public boolean equals(Object o) {
            // Identity shortcut; it also makes a bean equal to itself when msgId is null.
            if (this == o) return true;
            // Uses getClass rather than instanceof, so an instance of a subclass never equals a
            // plain MsgsBean.
            if (o == null || getClass() != o.getClass()) return false;
            MsgsBean msgsBean = (MsgsBean) o;
            // readState is ignored, and two beans with no msgId count as equal, e.g. new
            // MsgsBean() equals another new MsgsBean().
            return msgId != null ? msgId.equals(msgsBean.msgId) : msgsBean.msgId == null;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: it hashes msgId only and returns 0 for null, so HashSet and
            // HashMap treat beans that share an ID as the same key.
            return msgId != null ? msgId.hashCode() : 0;
        }
    }
}
