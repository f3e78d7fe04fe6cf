/*
 * Wraps a list of module items. The list is stored and returned by reference, so changes made
 * through either side show in this object.
 */
package com.yz.yzoa.model;

import java.io.Serializable;
import java.util.List;

public class GetModulesBean implements Serializable {

    private static final long serialVersionUID = 5029290363451532817L;
    private List<WebItemBean> moduleInfo;

    public List<WebItemBean> getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(List<WebItemBean> moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    @Override
    public String toString() {
        return "GetModulesBean{" +
                "moduleInfo=" + moduleInfo +
                '}';
    }
}
