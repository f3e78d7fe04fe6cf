/*
 * Portal column as returned by the server: a name, a template type string and a list of data
 * sources, each a DsListBean that names its channel, ID and display name. Every member is
 * read-only, so the values come from deserialization; dsList has no initializer and stays null
 * when the server omits it.
 */
package com.yz.yzoa.model;

import java.io.Serializable;
import java.util.List;

/**
 * 门户栏目：temptype 为展示模板，dsList 为栏目下的数据源
 */
public class GetMyPortalBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String temptype;
    private List<DsListBean> dsList;

    public String getName() {
        return name;
    }

    public String getTemptype() {
        return temptype;
    }

    public List<DsListBean> getDsList() {
        return dsList;
    }

    /**
     * Declared static, so it can be deserialized without an outer instance.
     */
    public static class DsListBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String channelId;
        private String dsid;
        private String dsname;

        public String getChannelId() {
            return channelId;
        }

        public String getDsid() {
            return dsid;
        }

        public String getDsname() {
            return dsname;
        }
    }
}
