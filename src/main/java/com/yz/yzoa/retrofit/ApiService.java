package com.yz.yzoa.retrofit;

import com.yz.yzoa.model.BaseResult;
import com.yz.yzoa.model.BaseResult2;
import com.yz.yzoa.model.CheckBindStatusBean;
import com.yz.yzoa.model.CheckBindStatusParams;
import com.yz.yzoa.model.CheckServerSettingBean;
import com.yz.yzoa.model.CheckServerSettingParams;
import com.yz.yzoa.model.GetChannelDataBean;
import com.yz.yzoa.model.GetDepartAndUserDatasBean;
import com.yz.yzoa.model.GetDepartAndUserDatasParams;
import com.yz.yzoa.model.GetMessageInfoBean;
import com.yz.yzoa.model.GetMobileTypeVersionBean;
import com.yz.yzoa.model.GetMobileTypeVersionParams;
import com.yz.yzoa.model.GetModulesBean;
import com.yz.yzoa.model.GetModulesUnReadCountItemBean;
import com.yz.yzoa.model.GetMyPortalBean;
import com.yz.yzoa.model.GetTokenBean;
import com.yz.yzoa.model.MessageListBean;
import com.yz.yzoa.model.MessageReminderBean;
import com.yz.yzoa.model.NewsDetail;
import com.yz.yzoa.model.NewsSummary;
import com.yz.yzoa.model.PublicKeyBean;
import com.yz.yzoa.model.QueryByUser;
import com.yz.yzoa.model.SendNetCallBean;
import com.yz.yzoa.model.SendNetCallParams;
import com.yz.yzoa.model.TestModelUIBean;
import com.yz.yzoa.model.UpdateAttachmentStyleParams;
import com.yz.yzoa.model.UpdateMsgReminderParams;
import com.yz.yzoa.model.UploadPatchFileBean;
import com.yz.yzoa.model.UploadWebFileBean;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * OA服务器接口（相对路径基于缓存的baseUrl）
 */
public interface ApiService {

    /**
     * 获取公钥（{baseUrl}OASoft/findPublicKey）
     */
    @GET
    Observable<List<PublicKeyBean>> fetchPublicKey(@Url String url);

    /**
     * 设备有效验证
     */
    @POST("checkBindStatus")
    Observable<CheckBindStatusBean> checkBindStatus(@Body CheckBindStatusParams params);

    /**
     * 获取token（OAuth2 密码模式）
     */
    @FormUrlEncoded
    @POST("getToken")
    Observable<GetTokenBean> getToken(@FieldMap Map<String, String> params);

    /**
     * 验证服务器设置信息（{baseUrl}OASoft/login/getAppinfo）
     */
    @POST
    Observable<CheckServerSettingBean> checkServerSetting(@Url String url, @Body CheckServerSettingParams params);

    /**
     * 获取登录用户信息
     */
    @GET("queryByUser")
    Observable<QueryByUser> queryByUser(@Header("Authorization") String authorization);

    /**
     * 获取离线包更新信息
     */
    @GET
    Observable<UploadWebFileBean> getOfflinePackageInfo(@Url String url);

    /**
     * 获取Patch包更新信息
     */
    @GET
    Observable<UploadPatchFileBean> getPatchInfo(@Url String url);

    /**
     * 获取安卓包更新信息
     */
    @POST("getMobileTypeVersion")
    Observable<GetMobileTypeVersionBean> getMobileTypeVersion(@Body GetMobileTypeVersionParams params);

    /**
     * 获取通讯录
     */
    @POST("getDepartAndUserDatas")
    Observable<GetDepartAndUserDatasBean> getDepartAndUserDatas(@Header("Authorization") String authorization,
                                                                @Body GetDepartAndUserDatasParams params);

    /**
     * 获取消息列表
     */
    @POST("getMessageList")
    Observable<BaseResult<List<MessageListBean>>> getMessageList(@Body RequestBody body);

    /**
     * 获取消息详情
     */
    @POST("getMessageInfo")
    Observable<GetMessageInfoBean> getMessageInfo(@Header("Authorization") String authorization,
                                                  @Body RequestBody body);

    /**
     * 更新消息状态
     */
    @POST("updateMsgInfo")
    Observable<BaseResult<String>> updateMsgInfo(@Body RequestBody body);

    /**
     * 全部更新消息状态
     */
    @POST("updateAllMsgInfo")
    Observable<BaseResult<String>> updateAllMsgInfo(@Header("Authorization") String authorization,
                                                    @Body RequestBody body);

    /**
     * 获取模块列表
     */
    @GET("getModuleList")
    Observable<BaseResult<GetModulesBean>> getModuleList(@Header("Authorization") String authorization);

    /**
     * 按id获取模块列表
     */
    @GET("getModuleListById")
    Observable<BaseResult<GetModulesBean>> getModuleListById(@Query("id") String id);

    /**
     * 按分组获取模块列表
     */
    @GET("getModuleListByGroup")
    Observable<BaseResult<GetModulesBean>> getModuleListByGroup(@Header("Authorization") String authorization);

    /**
     * 按类型获取模块列表
     */
    @GET
    Observable<BaseResult<GetModulesBean>> getModuleListByType(@Url String url);

    /**
     * 获取未读信息
     */
    @GET("getUnreadCounts")
    Observable<BaseResult<List<GetModulesUnReadCountItemBean>>> getUnreadCounts(@Header("Authorization") String authorization);

    /**
     * 添加应用标记信息
     */
    @POST("addAppInfo")
    Observable<BaseResult<String>> addAppInfo(@Body RequestBody body);

    /**
     * 获取门户列表
     */
    @GET("getPortalInfo")
    Observable<BaseResult2<List<GetMyPortalBean>>> getPortalInfo(@Header("Authorization") String authorization);

    /**
     * 获取channel数据
     */
    @POST("getChannelData")
    Observable<BaseResult2<List<GetChannelDataBean>>> getChannelData(@Header("Authorization") String authorization,
                                                                      @Body RequestBody body);

    /**
     * 协同(走流程)
     */
    @POST("sendNetCall")
    Observable<SendNetCallBean> sendNetCall(@Header("Authorization") String authorization,
                                            @Body SendNetCallParams params);

    /**
     * 获取消息提醒列表
     */
    @GET("getMessageReminders")
    Observable<BaseResult<List<MessageReminderBean>>> getMessageReminders(@Header("Authorization") String authorization);

    /**
     * 更新消息提醒
     */
    @POST("updateMessageReminder")
    Observable<BaseResult<String>> updateMessageReminder(@Header("Authorization") String authorization,
                                                         @Body UpdateMsgReminderParams params);

    /**
     * 更新附件样式
     */
    @POST("updateAttachmentStyle")
    Observable<BaseResult<String>> updateAttachmentStyle(@Header("Authorization") String authorization,
                                                         @Body UpdateAttachmentStyleParams params);

    /**
     * 获取新闻概要（结果以newsId为键）
     */
    @GET("getNewsSummary")
    Observable<Map<String, List<NewsSummary>>> getNewsSummary(@Query("newsId") String newsId,
                                                              @Query("size") int size);

    /**
     * 获取新闻详情（结果以newsId为键）
     */
    @GET("getNewsDetail")
    Observable<Map<String, NewsDetail>> getNewsDetail(@Query("newsId") String newsId);

    /**
     * 获取测试UI测试Model
     */
    @GET
    Observable<BaseResult<TestModelUIBean>> getTestModel(@Url String url);
}
