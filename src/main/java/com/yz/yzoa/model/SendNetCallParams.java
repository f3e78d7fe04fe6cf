/*
 * Parameter object whose Gson @SerializedName annotations map each Java field to a capitalized
 * JSON key (RecipientList, SendContent, CallSms, CallIDs, SlaveList). The list fields are stored
 * and returned by reference, so a caller that keeps a list after calling a setter can still change
 * what gets serialized. Entries of slaveList are SlaveListBean objects, which carry no annotations
 * and therefore use their Java field names as JSON keys.
 */
package com.yz.yzoa.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 群呼参数实体
 */
public class SendNetCallParams implements Serializable {

    /**
     * Fixed Java serialization id; it has no effect on the Gson JSON form.
     */
    private static final long serialVersionUID = 1262469908583395432L;

    /**
     * The JSON key comes from the annotation, so renaming the Java field leaves the wire format
     * unchanged, while editing the annotation string changes the key.
     */
    @SerializedName("RecipientList")
    private List<String> recipientList;
    @SerializedName("SendContent")
    private String sendContent;
    /**
     * Primitive int, so when Gson reads JSON without a CallSms key the value stays at its default
     * of 0.
     */
    @SerializedName("CallSms")
    private int callSms;
    @SerializedName("CallIDs")
    private List<String> callIDs;
    /**
     * Null unless set; each element is serialized with its own field names as keys, for example
     * strfileId with a lowercase f next to strFileType.
     */
    @SerializedName("SlaveList")
    private List<SlaveListBean> slaveList;


    public List<String> getCallIDs() {
        return callIDs;
    }

    public void setCallIDs(List<String> callIDs) {
        this.callIDs = callIDs;
    }


    public List<String> getRecipientList() {
        return recipientList;
    }

    public void setRecipientList(List<String> recipientList) {
        this.recipientList = recipientList;
    }

    public String getSendContent() {
        return sendContent;
    }

    public void setSendContent(String sendContent) {
        this.sendContent = sendContent;
    }

    public int getCallSms() {
        return callSms;
    }

    public void setCallSms(int callSms) {
        this.callSms = callSms;
    }

    public List<SlaveListBean> getSlaveList() {
        return slaveList;
    }

    public void setSlaveList(List<SlaveListBean> slaveList) {
        this.slaveList = slaveList;
    }

    /**
     * Lists are printed through List.toString, which in turn calls SlaveListBean.toString for
     * every attachment entry.
     */
    @Override
    public String toString() {
        return "SendNetCallParams{" +
                "callIDs=" + callIDs +
                ", recipientList=" + recipientList +
                ", sendContent='" + sendContent + '\'' +
                ", callSms=" + callSms +
                ", slaveList=" + slaveList +
                '}';
    }

    /**
     * Six String values per entry, with no annotations, so Gson uses the field names as keys
     * exactly as spelled here.
     */
    public static class SlaveListBean {

        private String strfileId;
        private String strFileType;
        private String strFileValue;
        private String strFileName;
        private String uploadType;
        private String saveFile;

        public String getStrfileId() {
            return strfileId;
        }

        public void setStrfileId(String strfileId) {
            this.strfileId = strfileId;
        }

        public String getStrFileType() {
            return strFileType;
        }

        public void setStrFileType(String strFileType) {
            this.strFileType = strFileType;
        }

        public String getStrFileValue() {
            return strFileValue;
        }

        public void setStrFileValue(String strFileValue) {
            this.strFileValue = strFileValue;
        }

        public String getStrFileName() {
            return strFileName;
        }

        public void setStrFileName(String strFileName) {
            this.strFileName = strFileName;
        }

        public String getUploadType() {
            return uploadType;
        }

        public void setUploadType(String uploadType) {
            this.uploadType = uploadType;
        }

        public String getSaveFile() {
            return saveFile;
        }

        public void setSaveFile(String saveFile) {
            this.saveFile = saveFile;
        }

        @Override
        public String toString() {
            return "SlaveListBean{" +
                    "strfileId='" + strfileId + '\'' +
                    ", strFileType='" + strFileType + '\'' +
                    ", strFileValue='" + strFileValue + '\'' +
                    ", strFileName='" + strFileName + '\'' +
                    ", uploadType='" + uploadType + '\'' +
                    ", saveFile='" + saveFile + '\'' +
                    '}';
        }
    }
}
