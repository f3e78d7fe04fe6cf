/*
 * One portal channel item as returned by the server, exposed through getters only. Most fields are
 * strings, including hasRead, so the read state is compared as text; time is the only numeric
 * field, a long.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 门户频道数据
 */
public class GetChannelDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String topic;
    private String author;
    private String hasRead;
    private String imgSrc;
    private String text4;
    private String type;
    /**
     * A long with no unit stated here, left at 0 when the server omits it.
     */
    private long time;

    public String getTitle() {
        return title;
    }

    public String getTopic() {
        return topic;
    }

    public String getAuthor() {
        return author;
    }

    public String getHasRead() {
        return hasRead;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public String getText4() {
        return text4;
    }

    public String getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
