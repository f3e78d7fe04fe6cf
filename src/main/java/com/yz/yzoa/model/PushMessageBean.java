package com.yz.yzoa.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * <p>
 * 功能描述：消息推送类
 */
public class PushMessageBean implements Serializable {


    /**
     * Fixed so that stored serialized forms stay readable. Changing it breaks older data.
     */
    private static final long serialVersionUID = 8365316831731566249L;
    /**
     * alertTitle : 待办事宜
     * alertBod : 待办事宜 (推送)
     * receivinguUserid : 接收用户ID
     * msgId : 消息ID
     * MsgDto : {"JcFromEmpId":"","OaFromEmpId":"","AppId":"","MsgType":"","AccessToken":"","Iwcode":"","InvokeType":""}
     * messagetype : 0
     */

    private String alertTitle;
    private String alertBod;
    private String receivinguUserid;
    private String msgId;
    /**
     * The field is named MsgDto with a capital, while its setter parameter is msgDto.
     */
    private MsgDtoBean MsgDto;
    /**
     * Defaults to 0 when not set, which is the same value as the example in the note above.
     */
    private int messagetype;
    /**
     * Held as text, and toString leaves it out.
     */
    private String notReadCount;

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getAlertBod() {
        return alertBod;
    }

    public void setAlertBod(String alertBod) {
        this.alertBod = alertBod;
    }

    public String getReceivinguUserid() {
        return receivinguUserid;
    }

    public void setReceivinguUserid(String receivinguUserid) {
        this.receivinguUserid = receivinguUserid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(int messagetype) {
        this.messagetype = messagetype;
    }

    public MsgDtoBean getMsgDto() {
        return MsgDto;
    }

    public void setMsgDto(MsgDtoBean msgDto) {
        MsgDto = msgDto;
    }

    public String getNotReadCount() {
        return notReadCount;
    }

    public void setNotReadCount(String notReadCount) {
        this.notReadCount = notReadCount;
    }

    /**
     * Only msgId decides equality, so repeated deliveries of the same push collapse into one entry
     * in a set. This object's msgId must be non-null when equals is called.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PushMessageBean that = (PushMessageBean) o;
        return msgId.equals(that.msgId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(msgId);
    }

    /**
     * notReadCount is not included in this output.
     */
    @Override
    public String toString() {
        return "PushMessageBean{" +
                "alertTitle='" + alertTitle + '\'' +
                ", alertBod='" + alertBod + '\'' +
                ", receivinguUserid='" + receivinguUserid + '\'' +
                ", msgId='" + msgId + '\'' +
                ", MsgDto=" + MsgDto +
                ", messagetype=" + messagetype +
                '}';
    }

    /**
     * Static nested, so it serializes without an outer PushMessageBean. Every field is held as a
     * String.
     */
    public static class MsgDtoBean implements Serializable{

        private static final long serialVersionUID = -7468933039450378217L;

        private String JcFromEmpId;
        private String OaFromEmpId;
        private String AppId;
        private String MsgType;
        private String AccessToken;
        private String Iwcode;
        private String InvokeType;
        /**
         * Not listed in the example in the note above, but it is set, read and printed like the
         * others.
         */
        private String JcContent;

        public String getJcFromEmpId() {
            return JcFromEmpId;
        }

        public void setJcFromEmpId(String JcFromEmpId) {
            this.JcFromEmpId = JcFromEmpId;
        }

        public String getOaFromEmpId() {
            return OaFromEmpId;
        }

        public void setOaFromEmpId(String OaFromEmpId) {
            this.OaFromEmpId = OaFromEmpId;
        }

        public String getAppId() {
            return AppId;
        }

        public void setAppId(String AppId) {
            this.AppId = AppId;
        }

        public String getMsgType() {
            return MsgType;
        }

        public void setMsgType(String MsgType) {
            this.MsgType = MsgType;
        }

        public String getAccessToken() {
            return AccessToken;
        }

        public void setAccessToken(String AccessToken) {
            this.AccessToken = AccessToken;
        }

        public String getIwcode() {
            return Iwcode;
        }

        public void setIwcode(String Iwcode) {
            this.Iwcode = Iwcode;
        }

        public String getInvokeType() {
            return InvokeType;
        }

        public void setInvokeType(String InvokeType) {
            this.InvokeType = InvokeType;
        }

        public String getJcContent() {
            return JcContent;
        }

        /**
         * The field keeps its capital, while the parameter is lowercase.
         */
        public void setJcContent(String jcContent) {
            JcContent = jcContent;
        }

        @Override
        public String toString() {
            return "MsgDtoBean{" +
                    "JcFromEmpId='" + JcFromEmpId + '\'' +
                    ", OaFromEmpId='" + OaFromEmpId + '\'' +
                    ", AppId='" + AppId + '\'' +
                    ", MsgType='" + MsgType + '\'' +
                    ", AccessToken='" + AccessToken + '\'' +
                    ", Iwcode='" + Iwcode + '\'' +
                    ", InvokeType='" + InvokeType + '\'' +
                    ", JcContent='" + JcContent + '\'' +
                    '}';
        }
    }
}
