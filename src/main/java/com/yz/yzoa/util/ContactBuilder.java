/*
 * Turns user and department records into ContactsBean tree nodes for the contact list. Users
 * become leaves whose parent is their department, and departments become inner nodes whose parent
 * is their parent department. It also provides helpers for download and image preview parameters,
 * for file names taken from paths or links, and for UTF-8 URL encoding. In the two node builders a
 * null list gives an empty result and null entries are skipped.
 */
package com.yz.yzoa.util;

import android.net.Uri;
import android.text.TextUtils;

import com.yz.yzoa.model.ContactsBean;
import com.yz.yzoa.model.DepartmentBean;
import com.yz.yzoa.model.DownLoadFileFunctionBean;
import com.yz.yzoa.model.ShowImageFunctionBean;
import com.yz.yzoa.model.UploadFileBean;
import com.yz.yzoa.model.UserBean;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 通讯录列表构建，以及文件名、参数编码等辅助方法
 */
public class ContactBuilder {

    /**
     * 由人员构建通讯录节点（叶子节点），已选人员标记为选中
     *
     * @param users    人员列表
     * @param selected 已选人员，可为null
     */
    public static List<ContactsBean> buildUserContacts(List<UserBean> users, List selected) {
        List<ContactsBean> contacts = new ArrayList<>();
        if (users == null) {
            return contacts;
        }
        for (UserBean user : users) {
            if (user == null) {
                continue;
            }
            ContactsBean bean = new ContactsBean();
            bean.setmId(user.getUserID());
            bean.setmPid(user.getDeptId());
            bean.setmName(user.getUserName());
            bean.setuBean(user);
            bean.setLeaf(true);
            bean.setSelected(isSelected(user, selected));
            contacts.add(bean);
        }
        return contacts;
    }

    /**
     * Matches by user ID only, through TextUtils.equals so null IDs compare without error; entries
     * of other types in the raw list are ignored.
     */
    private static boolean isSelected(UserBean user, List selected) {
        if (selected == null) {
            return false;
        }
        for (Object item : selected) {
            if (item instanceof UserBean && TextUtils.equals(((UserBean) item).getUserID(), user.getUserID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 由部门构建通讯录节点，登录人员所在的部门（及其上级部门）排在前面
     *
     * @param departments 部门列表
     * @param userDeptIds 登录人员所在部门及其上级部门的ID
     */
    public static List<ContactsBean> buildDepartmentContacts(List<DepartmentBean> departments, Set<String> userDeptIds) {
        // Each list keeps input order within its group, and appending others after first moves the
        // login user's departments to the front. Example: [A, B, C] with ids {C} gives [C, A, B].
        List<ContactsBean> first = new ArrayList<>();
        List<ContactsBean> others = new ArrayList<>();
        if (departments == null) {
            return first;
        }
        for (DepartmentBean department : departments) {
            if (department == null) {
                continue;
            }
            ContactsBean bean = new ContactsBean();
            bean.setmId(department.getDeptID());
            bean.setmPid(department.getDeptParentID());
            bean.setmName(department.getDeptName());
            bean.setdBean(department);
            bean.setLeaf(false);
            if (userDeptIds != null && userDeptIds.contains(department.getDeptID())) {
                first.add(bean);
            } else {
                others.add(bean);
            }
        }
        first.addAll(others);
        return first;
    }

    /**
     * 附件的下载参数
     */
    public static DownLoadFileFunctionBean buildDownloadParams(UploadFileBean uploadFileBean) {
        DownLoadFileFunctionBean bean = new DownLoadFileFunctionBean();
        bean.setFileID(uploadFileBean.getAttachmentId());
        bean.setFileName(uploadFileBean.getFileName());
        return bean;
    }

    /**
     * 图片预览参数
     *
     * @param images 图片附件
     * @param index  当前展示的位置
     */
    public static ShowImageFunctionBean buildImagePreviewParams(List<UploadFileBean> images, int index) {
        ArrayList<String> urls = new ArrayList<>();
        // URLs follow the order of images, so index points into the same list; the index is passed
        // on as a string.
        for (UploadFileBean image : images) {
            urls.add(image.getLocalUrl());
        }
        return new ShowImageFunctionBean(String.valueOf(index), urls);
    }

    /**
     * 路径或链接中的文件名（最后一段，不含参数）
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // The fileName search starts at the '?', so a 'fileName=' earlier in the path is not used.
        int query = path.indexOf('?');
        int name = path.indexOf("fileName=", query);
        if (query >= 0 && name >= 0) {
            // download.action?attachmentId=..&fileName=..: the name the server gives the file
            String value = path.substring(name + "fileName=".length());
            // The value ends at the next '&'. Example: 'x?id=7&fileName=a%20b.txt&t=1' gives 'a
            // b.txt'.
            return Uri.decode(value.contains("&") ? value.substring(0, value.indexOf('&')) : value);
        }
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // Without a '/', lastIndexOf returns -1 and the whole string is the name. Example:
        // 'dir/b.pdf?v=2' gives 'b.pdf'.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 不含扩展名的文件名
     */
    public static String getFileNameWithoutExtension(String path) {
        String fileName = getFileName(path);
        int index = fileName.lastIndexOf('.');
        // index > 0 keeps a name that only starts with a dot, such as '.hidden', whole.
        return index > 0 ? fileName.substring(0, index) : fileName;
    }

    /**
     * 扩展名（不含点）
     */
    public static String getFileExtension(String path) {
        String fileName = getFileName(path);
        int index = fileName.lastIndexOf('.');
        // A name without a dot has no extension; '.hidden' yields 'hidden' and 'a.tar.gz' yields
        // 'gz'.
        return index >= 0 ? fileName.substring(index + 1) : "";
    }

    /**
     * URL编码（UTF-8）
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // This is form encoding, so spaces become '+' rather than '%20'.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If encoding fails, the value comes back unencoded.
        return value;
    }
}
