/*
 * News article detail read from a response: a title, a source, a publish time kept as a string,
 * the body and a list of images. Each ImgBean holds a single source string; img stays null when
 * the field is absent.
 */
package com.yz.yzoa.model;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻详情
 */
public class NewsDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String source;
    private String ptime;
    private String body;
    private List<ImgBean> img;

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getPtime() {
        return ptime;
    }

    public String getBody() {
        return body;
    }

    public List<ImgBean> getImg() {
        return img;
    }

    public static class ImgBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String src;

        public String getSrc() {
            return src;
        }
    }
}
