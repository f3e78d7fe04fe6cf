/*
 * Keeps the app's persisted settings in the Hawk key-value store: the current server base address
 * under "baseUrl", the saved login (address, account, password) under "loginUserInfo", the list of
 * known server addresses under "checkServerUrl", plus the token, user profile, version codes and
 * update flags. The address list is stored as a JSON array string: saveData turns a list into JSON
 * through serializeList, and getList parses it back one element at a time with Gson. The address
 * methods either build a fresh list or read it with getList, change it, and write it back with
 * saveData. The version getters store their default on first read, so later calls see the same
 * value. The login checks compare the saved login against the default address and a fixed account.
 */
package com.yz.yzoa.manager;

import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yz.yzoa.model.GetMobileTypeVersionBean;
import com.yz.yzoa.model.GetTokenBean;
import com.yz.yzoa.model.LoginUserInfoBean;
import com.yz.yzoa.model.QueryByUser;
import com.yz.yzoa.model.UploadPatchFileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存数据管理
 */
public class CacheManager {

    public CacheManager(){

    }

    /**
     * 清除设置过的服务器地址，重置成默认
     */
    public void resetServerUrl(){
        // Deleting the saved login here makes isTestAccount and isNonDefaultLogin both return
        // false until a new login is saved.
        Hawk.delete("baseUrl");
        Hawk.delete("loginUserInfo");
        Hawk.delete("checkServerUrl");
        Hawk.put("baseUrl","http://oa.example:8888/app/");
        List<String> list = new ArrayList<>();
        // The list is filled from the value just stored, so the address list ends up holding
        // exactly one entry, the default address.
        list.add(Hawk.get("baseUrl", ""));
        saveData("checkServerUrl", list);
    }

    /**
     * 删除服务器地址，若为当前登录地址则同时清除登录信息
     * @param url 地址
     */
    public void removeServerUrl(String url){
        // The null is cast to give the default argument a type, so the call returns a
        // LoginUserInfoBean, or null when nothing is stored.
        LoginUserInfoBean loginUserInfo = Hawk.get("loginUserInfo", (LoginUserInfoBean) null);
        // Removing the saved login's address drops the login as well and falls back to the default
        // address.
        if (loginUserInfo != null && TextUtils.equals(loginUserInfo.getUrl(), url)){
            Hawk.delete("loginUserInfo");
            Hawk.put("baseUrl","http://oa.example:8888/app/");
        }else {
            String defaultUrl = "http://oa.example:8888/app/";
            //删除的是当前使用的地址时才重置成默认
            if (!TextUtils.equals(url, defaultUrl) && TextUtils.equals(url, Hawk.get("baseUrl", ""))){
                Hawk.put("baseUrl",defaultUrl);
            }
        }
        // When the key is unset, getList returns the empty list passed in, so removing from it is
        // harmless.
        List<String> list = getList("checkServerUrl", new ArrayList<>(), String.class);
        if (list.contains(url)){
            list.remove(url);
        }
        // If the last address was removed, serializeList stores "", which getList later treats the
        // same as a missing key.
        saveData("checkServerUrl", list);
    }

    /**
     * 缓存服务器地址，登录名和密码
     * @param url 服务器地址
     * @param account 登录名
     * @param password 密码
     */
    public void saveServerInfo(String url, String account, String password){
        // The address and the login are stored together, so removeServerUrl can later match the
        // login by its address.
        Hawk.put("baseUrl", url);
        Hawk.put("loginUserInfo", new LoginUserInfoBean(url, account, password));
        List<String> list = getList("checkServerUrl", new ArrayList<>(), String.class);
        // The contains check keeps each address in the list only once.
        if (!list.contains(url)){
            list.add(url);
        }
        saveData("checkServerUrl", list);
    }

    /**
     * 保存web返回的token及登录信息到本地
     * @param getTokenBean getTokenBean
     */
    public void saveTokenInfo(GetTokenBean getTokenBean, String account, String password){
        // The whole token bean is stored, and getAccessToken reads its access token back.
        Hawk.put("getToken", getTokenBean);
        // The login is tied to whatever address is current, or "" if none has been stored, so the
        // address should be set before this call.
        String url =  Hawk.get("baseUrl", "");
        Hawk.put("loginUserInfo", new LoginUserInfoBean(url, account, password));
        List<String> list = getList("checkServerUrl", new ArrayList<>(), String.class);
        if (!list.contains(url)){
            list.add(url);
        }
        saveData("checkServerUrl", list);
    }

    /**
     * When no token is stored, a freshly built GetTokenBean is used instead, so the result is
     * whatever that bean's access token holds; an exception leaves "".
     */
    public String getAccessToken(){
        String token ="";
        try {
            GetTokenBean getTokenBean = Hawk.get("getToken",
                    new GetTokenBean());
            token = getTokenBean.getAccess_token();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * The first read stores "1.0.4", so later reads and getImageSignature return that value until
     * another value is written under "webVersionCode".
     */
    public String getWebVersionCode(){
        String webVersionCode = Hawk.get("webVersionCode", "");
        if (TextUtils.isEmpty(webVersionCode)){
             webVersionCode = "1.0.4";
            Hawk.put("webVersionCode", webVersionCode);
        }
        return webVersionCode;
    }

    /**
     * With nothing stored, the base version from TinkerManager is used and saved as the starting
     * patch version.
     */
    public String getPatchVersionCode(){
        String patchVersionCode = Hawk.get("patchVersionCode", "");
        if (TextUtils.isEmpty(patchVersionCode)){
            patchVersionCode = TinkerManager.baseVersion;
            Hawk.put("patchVersionCode", patchVersionCode);
        }
        return patchVersionCode;
    }

    /**
     * An empty version is ignored, so this method never clears the stored patch version.
     */
    public void saveLastPatchVersion(String patchVersionCode){
        if (!TextUtils.isEmpty(patchVersionCode)){
            Hawk.put("patchVersionCode", patchVersionCode);
        }
    }

    public UploadPatchFileBean getUpdatePatchFileBean(){
        return Hawk.get("updatePatchFileBean", (UploadPatchFileBean)null);
    }

    public void saveUpdatePatchFileBean(UploadPatchFileBean updatePatchFileBean){
        // A null bean is ignored and the previously stored bean stays in place.
        if (updatePatchFileBean != null){
            Hawk.put("updatePatchFileBean", updatePatchFileBean);
        }
    }

    /**
     * A null or empty list is stored as "", which getList reads back as a missing key.
     */
    public <V> void saveData(String key, List<V> list){
        Hawk.put(key, serializeList(list));
    }

    /**
     * Each array element is turned into an object of type vs by Gson; when nothing or "" is
     * stored, the caller's default list is returned as it is, not a copy. A stored value that is
     * not a JSON array makes the parse throw.
     */
    public <V> List<V> getList(String key, List<V> defulatList, Class<V> vs){
        List<V> resultList = new ArrayList<>();
        String listStr = Hawk.get(key, "");
        if (!TextUtils.isEmpty(listStr)) {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(listStr).getAsJsonArray();
            for (JsonElement element : array) {
                V v = gson.fromJson(element, vs);
                resultList.add(v);
            }
        }else {
            resultList = defulatList;
        }
        return resultList;
    }

    /**
     * Returns "" for a null or empty list; otherwise it builds a JSON array whose element handling
     * is chosen from the first element's class, and any exception while building also leaves the
     * result as "".
     */
    private <K> String serializeList(List<K> sampleList) {
        String json = "";
        if (sampleList == null || sampleList.isEmpty() ) {
            return json;
        }

        // The simple class name selects the branch, e.g. a list of "a" and "b" gives "String",
        // branch 3, and the JSON ["a","b"].
        String clsName = sampleList.get(0).getClass().getSimpleName();
        JsonArray array =  new JsonArray();
        int combine = -1;

        try {
            switch (clsName) {
                case "Boolean":
                    combine = 0;
                    break;
                case "Long":
                    combine = 1;
                    break;
                case "Float":
                    combine = 2;
                    break;
                case "String":
                    combine = 3;
                    break;
                case "Integer":
                    combine = 4;
                    break;
                default:
                    break;
            }
            // Boxed primitives and strings become JSON primitives, while any other type is
            // converted into a JSON tree by Gson.
            switch (combine) {
                case 0:
                    for (int i = 0; i < sampleList.size(); i++) {
                        array.add((Boolean) sampleList.get(i));
                    }
                    break;
                case 1:
                    for (int i = 0; i < sampleList.size(); i++) {
                        array.add((Long) sampleList.get(i));
                    }
                    break;
                case 2:
                    for (int i = 0; i < sampleList.size(); i++) {
                        array.add((Float)sampleList.get(i));
                    }
                    break;
                case 3:
                    for (int i = 0; i < sampleList.size(); i++) {
                        array.add((String)sampleList.get(i));
                    }
                    break;
                case 4:
                    for (int i = 0; i < sampleList.size(); i++) {
                        array.add((Integer)sampleList.get(i));
                    }
                    break;
                default:
                    Gson gson = new Gson();
                    for (int i=0; i < sampleList.size(); i++) {
                        array.add(gson.toJsonTree(sampleList.get(i)));
                    }
            }

            json = array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns the profile's user id, or "" when no "queryByUser" profile is stored.
     */
    public String getUserId(){
        String userUid = "";
        try {
            QueryByUser queryByUser = Hawk.get("queryByUser", (QueryByUser) null);
            if (queryByUser != null){
                userUid = queryByUser.getAppUID();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userUid;
    }

    /**
     * An empty profile name also yields "".
     */
    public String getUserName(){
        String userName = "";
        try {
            QueryByUser queryByUser = Hawk.get("queryByUser", (QueryByUser) null);
            if (queryByUser != null && !TextUtils.isEmpty(queryByUser.getAppUNM())){
                userName = queryByUser.getAppUNM();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userName;
    }

    /**
     * True only when the saved address, account and password all equal the fixed values below;
     * false when nothing is saved.
     */
    public boolean isTestAccount(){
        boolean flag = false;
        try {
            LoginUserInfoBean loginUserInfo = Hawk.get("loginUserInfo", (LoginUserInfoBean) null);
            if (loginUserInfo != null){
                if (TextUtils.equals(loginUserInfo.getUrl(),
                        "http://oa.example:8888/app/")
                        && TextUtils.equals(loginUserInfo.getAccount(), "demo")
                        && TextUtils.equals(loginUserInfo.getPassword(), "PASSWORD_PLACEHOLDER")){
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * False when no login is saved; true when the address differs from the default; at the default
     * address, true unless the account is "demo". Example: the default address with account "demo"
     * gives false, and the default address with any other account gives true.
     */
    public boolean isNonDefaultLogin(){
        boolean flag = true;
        try {
            LoginUserInfoBean loginUserInfo = Hawk.get("loginUserInfo", (LoginUserInfoBean) null);
            if (loginUserInfo == null){
                flag = false;
            }else {
                if (!TextUtils.equals(loginUserInfo.getUrl(), "http://oa.example:8888/app/")){
                    flag = true;
                }else {
                    if (TextUtils.equals(loginUserInfo.getUrl(), "http://oa.example:8888/app/")
                            && !TextUtils.equals(loginUserInfo.getAccount(), "demo")){
                        flag = true;
                    }else {
                        flag = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Falls back to "0" when no profile is stored or its style is empty.
     */
    public String getAttachmentStyle(){
        String attachmentStyle = "0";
        try {
            QueryByUser queryByUser = Hawk.get("queryByUser", (QueryByUser) null);
            if (queryByUser != null && !TextUtils.isEmpty(queryByUser.getAttachmentStyle())){
                attachmentStyle = queryByUser.getAttachmentStyle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachmentStyle;
    }

    public void setAttachmentStyle(String attachmentStyle){
        try {
            // An empty style is normalised to "0" before it is saved.
            if (TextUtils.isEmpty(attachmentStyle)){
                attachmentStyle = "0";
            }
            QueryByUser queryByUser = Hawk.get("queryByUser", (QueryByUser) null);
            // The style is saved only when a profile already exists; otherwise the value is
            // dropped.
            if (queryByUser != null){
                queryByUser.setAttachmentStyle(attachmentStyle);
                Hawk.put("queryByUser", queryByUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAutoLogin(boolean enable){
        Hawk.put("autoLogin", enable);
    }

    public boolean isAutoLogin(){
        // Reads false when never set or after clearAutoLogin deleted the key.
        return Hawk.get("autoLogin", false);
    }

    public void clearAutoLogin(){
        Hawk.delete("autoLogin");
    }

    public void saveMobileTypeVersion(GetMobileTypeVersionBean getMobileTypeVersionBean){
        Hawk.put("mobileTypeVersion", getMobileTypeVersionBean);
    }

    public GetMobileTypeVersionBean getMobileTypeVersion(){
        return Hawk.get("mobileTypeVersion", (GetMobileTypeVersionBean) null);
    }

    /**
     * 离线包更新信息地址
     */
    public String getOfflinePackageUrl(){
        // Appends the path directly, so the base address must end in "/", as the default one does;
        // with no address stored, the result is just the path.
        return Hawk.get("baseUrl", "") + "OASoft/findWebVersion";
    }

    /**
     * patch包更新信息地址
     */
    public String getPatchUrl(){
        return Hawk.get("baseUrl", "") + "OASoft/findPatchVersion";
    }

    /**
     * 图片缓存签名，离线包更新后图标重新加载
     */
    public Object getImageSignature(){
        // Returning the web version code makes the signature change whenever that version changes,
        // so cached icons load again.
        return getWebVersionCode();
    }

    public void setForceUpdate(boolean forceUpdate){
        Hawk.put("webForceUpdate", forceUpdate);
    }

    public void setWebReady(boolean webReady){
        Hawk.put("webReady", webReady);
    }

    public void setNativeUpdateSkippable(boolean skippable){
        Hawk.put("nativeUpdateSkippable", skippable);
    }

    /**
     * Reads false when the key has never been written.
     */
    public boolean isNativeDownloadRequest(){
        return Hawk.get("nativeDownloadRequest", false);
    }
}
