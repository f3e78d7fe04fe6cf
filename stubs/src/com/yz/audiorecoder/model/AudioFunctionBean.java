// Stand-in for com.yz.audiorecoder.model.AudioFunctionBean of the audio recorder library, which is not served:
// the bean of the web page's "audioFunction" call (businessJson {maxLength, minLength} in ms), parsed by OaWebHelper.parseAudioFunction.
package com.yz.audiorecoder.model;

public class AudioFunctionBean {

    private int maxLength;
    private int minLength;
    private String voiceUploadUrl;
    private String tag;

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public String getVoiceUploadUrl() {
        return voiceUploadUrl;
    }

    public void setVoiceUploadUrl(String voiceUploadUrl) {
        this.voiceUploadUrl = voiceUploadUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
