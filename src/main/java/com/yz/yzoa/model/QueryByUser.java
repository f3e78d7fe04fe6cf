/*
 * Mutable, serializable holder for a group of user-related string values (appUID, appDepM, appUAC,
 * appUNM, changeValue, headPhoto, userImage, attachmentStyle) plus one nested password policy
 * object. Every accessor is a plain get/set pair with no validation or conversion, so each field
 * stays null until its setter runs. The nested policy is stored by reference, so changes made
 * through getPasswordPolicyDto() are seen by every holder of this instance.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

public class QueryByUser implements Serializable {
    /**
     * Fixed serialization id; Java serialization keeps accepting previously serialized instances
     * only while this value stays the same.
     */
    private static final long serialVersionUID = 1357988621568428805L;

    private String appUID;
    private String appDepM;
    private String appUAC;
    private String changeValue;
    private String appUNM;
    private String headPhoto;
    private String userImage;
    private String attachmentStyle;
    /**
     * Null unless set; because the outer class is Serializable, a non-null value is written with
     * it, which works because PasswordPolicyDtoBean also implements Serializable.
     */
    private PasswordPolicyDtoBean passwordPolicyDto;

    public PasswordPolicyDtoBean getPasswordPolicyDto() {
        return passwordPolicyDto;
    }

    public void setPasswordPolicyDto(PasswordPolicyDtoBean passwordPolicyDto) {
        this.passwordPolicyDto = passwordPolicyDto;
    }

    public String getAppUID() {
        return appUID;
    }

    public void setAppUID(String appUID) {
        this.appUID = appUID;
    }

    public String getAppDepM() {
        return appDepM;
    }

    public void setAppDepM(String appDepM) {
        this.appDepM = appDepM;
    }

    public String getAppUAC() {
        return appUAC;
    }

    public void setAppUAC(String appUAC) {
        this.appUAC = appUAC;
    }

    public String getChangeValue() {
        return changeValue;
    }

    public void setChangeValue(String changeValue) {
        this.changeValue = changeValue;
    }

    public String getAppUNM() {
        return appUNM;
    }

    public void setAppUNM(String appUNM) {
        this.appUNM = appUNM;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getAttachmentStyle() {
        return attachmentStyle;
    }

    public void setAttachmentStyle(String attachmentStyle) {
        this.attachmentStyle = attachmentStyle;
    }


    /**
     * Password policy values, all held as Strings, including psLength and the is* flags, so any
     * numeric or boolean use needs parsing and a null check first; being a static nested class it
     * can be created and deserialized without an enclosing QueryByUser.
     */
    public static class PasswordPolicyDtoBean implements Serializable {

        private String psLength;
        private String isLetter;
        private String isSpecialCharacter;
        private String isNumber;
        private String isCapital;
        private String status;

        public String getIsCapital() {
            return isCapital;
        }

        public void setIsCapital(String isCapital) {
            this.isCapital = isCapital;
        }

        public String getIsLetter() {
            return isLetter;
        }

        public void setIsLetter(String isLetter) {
            this.isLetter = isLetter;
        }

        public String getIsNumber() {
            return isNumber;
        }

        public void setIsNumber(String isNumber) {
            this.isNumber = isNumber;
        }

        public String getIsSpecialCharacter() {
            return isSpecialCharacter;
        }

        public void setIsSpecialCharacter(String isSpecialCharacter) {
            this.isSpecialCharacter = isSpecialCharacter;
        }

        public String getPsLength() {
            return psLength;
        }

        public void setPsLength(String psLength) {
            this.psLength = psLength;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
