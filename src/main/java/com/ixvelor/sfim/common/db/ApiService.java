/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface whose implementation Retrofit
 * generates at runtime. Each method pairs an HTTP verb and path with how its arguments travel: a
 * JSON body, the query string, a form field, a multipart part or a full URL. Each returns an
 * RxJava Observable of the parsed response. Most responses are wrapped in BaseEntity, while a few
 * use BaseEntityForOld or a bare model, and postRaw leaves the JSON untyped. Relative paths
 * resolve against the base URL of the Retrofit instance, and paths that begin with a slash resolve
 * from that host's root instead. Several fsserver endpoints also carry appkey and appsecret as
 * query parameters.
 */
package com.ixvelor.sfim.common.db;

import com.google.gson.JsonElement;
import com.ixvelor.sfim.avchat.model.MeetingAuthBean;
import com.ixvelor.sfim.avchat.model.MeetingAuthParams;
import com.ixvelor.sfim.bossonline.model.BossConfigBean;
import com.ixvelor.sfim.bossonline.model.BossOnlineMomentsWrapper;
import com.ixvelor.sfim.bossonline.model.PublishMsgRequestWrapper;
import com.ixvelor.sfim.bossonline.model.UploadMediaResult;
import com.ixvelor.sfim.common.eventbus.ecp.EcpRemindEvent;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.http.model.BaseEntityForOld;
import com.ixvelor.sfim.common.model.NewInformation;
import com.ixvelor.sfim.common.model.NewInformationRequest;
import com.ixvelor.sfim.common.model.RequestWrapper;
import com.ixvelor.sfim.company.model.ChangeCompanyParams;
import com.ixvelor.sfim.company.model.CompanyConfigInfo;
import com.ixvelor.sfim.company.model.CompanyInfo;
import com.ixvelor.sfim.company.model.CompanyParams;
import com.ixvelor.sfim.company.model.InvitingMembersParams;
import com.ixvelor.sfim.companycontact.bean.ContactBean;
import com.ixvelor.sfim.companycontact.bean.DeptContactBean;
import com.ixvelor.sfim.companycontact.bean.HttpDeptsBean;
import com.ixvelor.sfim.contact.model.AddBuddyParams;
import com.ixvelor.sfim.contact.model.AttentionParams;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.DeleteBuddyParams;
import com.ixvelor.sfim.contact.model.DeleteExternalBuddyParams;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByUserIdParams;
import com.ixvelor.sfim.contact.model.ReplyRequestAddExternalBuddyParams;
import com.ixvelor.sfim.contact.model.RequestAddExternalBuddyParams;
import com.ixvelor.sfim.information.model.ApplicationMessageQueryParams;
import com.ixvelor.sfim.information.model.InformationListQueryParams;
import com.ixvelor.sfim.information.model.NewInformationWrapper;
import com.ixvelor.sfim.information.model.UpdateInformationSettingParams;
import com.ixvelor.sfim.login.model.AreaCodeParams;
import com.ixvelor.sfim.login.model.AreaCodeWrapper;
import com.ixvelor.sfim.login.model.ChangeMobileParams;
import com.ixvelor.sfim.login.model.CheckSmsParams;
import com.ixvelor.sfim.login.model.LoginParams;
import com.ixvelor.sfim.login.model.LoginUserInfo;
import com.ixvelor.sfim.login.model.ModifyOrCheckPwdParams;
import com.ixvelor.sfim.login.model.RecoverPasswordParams;
import com.ixvelor.sfim.login.model.RegisterParams;
import com.ixvelor.sfim.login.model.SendSmsParams;
import com.ixvelor.sfim.main.model.AddressBean;
import com.ixvelor.sfim.main.model.ApplicationMessageWrapper;
import com.ixvelor.sfim.main.model.QuestionBean;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.me.model.EmailBean;
import com.ixvelor.sfim.me.model.PersonInfoBean;
import com.ixvelor.sfim.me.model.PhoneBean;
import com.ixvelor.sfim.meeting.model.UpdateTaskOperatorParams;
import com.ixvelor.sfim.notification.model.GroupApplyCheckParams;
import com.ixvelor.sfim.notification.model.GroupApplyDetailResultBean;
import com.ixvelor.sfim.search.model.SearchExternalContactParams;
import com.ixvelor.sfim.session.model.EvaluateQuestionParams;
import com.ixvelor.sfim.session.model.RecommendQuestionParams;
import com.ixvelor.sfim.setting.model.ModifyPrivacyParams;
import com.ixvelor.sfim.setting.model.PrivacySetting;
import com.ixvelor.sfim.team.model.AddMembersRequest;
import com.ixvelor.sfim.team.model.AddTeamMemberResponse;
import com.ixvelor.sfim.team.model.ChangeTeamOwnerRequest;
import com.ixvelor.sfim.team.model.CreateTeamRequest;
import com.ixvelor.sfim.team.model.CreateTeamResponse;
import com.ixvelor.sfim.team.model.DismissTeamRequest;
import com.ixvelor.sfim.team.model.KickMembersRequest;
import com.ixvelor.sfim.team.model.QuitTeamRequest;
import com.ixvelor.sfim.team.model.ScanPullRequestParam;
import com.ixvelor.sfim.team.model.UpdateTeamRequest;
import com.ixvelor.sfim.xcbean.MeBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * <p>Title:调用接口</p>
 */

public interface ApiService {

    //用戶信息
    @GET("services/user/detail/select")
    Observable<BaseEntity<MeBean>> getUserDetail();

    //查询消息列表
    @POST("fsserver/bossOnline/findMsgList")
    Observable<BaseEntity<BossOnlineMomentsWrapper>> findBossMessages(@Query("pageNo") int pageNum, @Query("pageSize") int pageSize
            , @Query("msgType") String musType, @Query("appkey") String appKey, @Query("appsecret") String appSecret);

    //解散企业
    @GET("services/company/delete")
    Observable<BaseEntity<MeBean>> deleteCompany(@Query("companyId") long companyId);

    //验证该手机号码是否存在于当前企业
    @GET("services/user/mobile/in/company")
    Observable<BaseEntity> checkMobileInCompany(@Query("companyId") long companyId,
                                       @Query("mobile") String mobile);


    /**
     * The wrapper is serialized as the request body while the two credentials go into the query
     * string; the raw BaseEntity return binds no payload type, so only the envelope itself is
     * parsed.
     */
    @POST("fsserver/bossOnline/publishMsg")
    Observable<BaseEntity> publishBossMessage(@Body PublishMsgRequestWrapper wrapper,
                                     @Query("appkey") String appKey, @Query("appsecret") String appSecret);

    /**
     * 更新隐私设置
     */
    @POST("uuc-proxy/api/v1/privacy/setting")
    Observable<BaseEntity> updatePrivacySetting(@Body RequestWrapper<ModifyPrivacyParams> request);

    //更换主企业
    @POST("services/company/change/default")
    Observable<BaseEntity<MeBean>> changeDefaultCompany(@Body ChangeCompanyParams paramsBean);

    //创建企业
    @POST("services/company/create")
    Observable<BaseEntity<MeBean>> createCompany(@Body CompanyParams paramsBean);

    //录入企业成员信息
    @POST("services/user/batchadd/to/company")
    Observable<BaseEntity> batchAddMembersToCompany(@Body InvitingMembersParams paramsBean);

    //获取企业账号下部门成员数据
    @POST("services/dept/all/members")
    Observable<BaseEntity<List<ContactBean>>> listDeptMembers(@Body HttpDeptsBean httpDeptsBean);

    //添加同事
    @POST("services/user/colleague/add")
    Observable<BaseEntity<Boolean>> addColleague(@Body AddBuddyParams paramsBean);

    //同事关注状态变更
    @POST("services/user/colleague/attention")
    Observable<BaseEntity<Boolean>> attentionColleague(@Body AttentionParams paramsBean);

    //删除同事
    @POST("services/user/colleague/delete")
    Observable<BaseEntity<Boolean>> deleteColleague(@Body DeleteBuddyParams paramsBean);

    //国家区号查询
    @POST("auth/countrys")
    Observable<BaseEntity<AreaCodeWrapper>> fetchAreaCodes(@Body AreaCodeParams paramsBean);

    //修改手机号码
    @POST("services/user/mobile/update")
    Observable<BaseEntity<Boolean>> updateMobile(@Body ChangeMobileParams paramsBean);

    //验证短信验证码
    @POST("services/user/sms/check")
    Observable<BaseEntity> checkSmsCode(@Body CheckSmsParams paramsBean);

    //登录
    @POST("user/auth/login")
    Observable<BaseEntity<LoginUserInfo>> login(@Body LoginParams paramsBean);

    //校验密码
    @POST("services/user/password/check")
    Observable<BaseEntity<Boolean>> checkPassword(@Body ModifyOrCheckPwdParams paramsBean);


    //密码重设
    @POST("auth/user/password/update")
    Observable<BaseEntity> recoverPassword(@Body RecoverPasswordParams paramsBean);

    //用户注册
    @POST("auth/user/register")
    Observable<BaseEntity> registerUser(@Body RegisterParams paramsBean);

    //验证码发送
    @POST("services/user/sms/send")
    Observable<BaseEntity> sendSmsCode(@Body SendSmsParams paramsBean);

    //更改邮箱
    @POST("services/user/email/update")
    Observable<BaseEntity<Boolean>> updateEmail(@Body EmailBean paramsBean);

    //更改个人信息
    @POST("services/user/info/update")
    Observable<BaseEntity<Boolean>> updatePersonInfo(@Body PersonInfoBean paramsBean);

    //更改电话号码
    @POST("services/user/phone/update")
    Observable<BaseEntity<Boolean>> updatePhone(@Body PhoneBean paramsBean);

    /**
     * The leading slash makes this path resolve from the host root, dropping any path segment in
     * the base URL. The response uses BaseEntityForOld, a different envelope from the rest of this
     * interface.
     */
    @POST("/sms/mtask/updateOperator/mobile")
    Observable<BaseEntityForOld> updateTaskOperator(@Body UpdateTaskOperatorParams paramsBean);

    /**
     * Sent as an application/x-www-form-urlencoded body holding the single field account. The
     * response is read straight into EcpRemindEvent, with no BaseEntity envelope around it.
     */
    @FormUrlEncoded
    @POST("ecp/mobile/bpmffy/task/getPendingContent.ht")
    Observable<EcpRemindEvent> getPendingContent(@Field("account") String account);

    /**
     * Retrofit uses the url argument in place of a declared path, so an absolute URL may point at
     * any host. The body can be any object the converter accepts, and the reply stays a
     * JsonElement for the caller to interpret.
     */
    @POST
    Observable<JsonElement> postRaw(@Url String url, @Body Object paramsBean);

    /**
     * Uses a root-relative path and posts no body, only the two query credentials; ServicesBean is
     * parsed as the whole response rather than inside an envelope.
     */
    @POST("/fsserver/microservices/service/user/get")
    Observable<ServicesBean> getServices(@Query("appkey") String appKey, @Query("appsecret") String appSecret);

    /**
     * The body is a ready-made String rather than a model object, and appkey and appsecret ride in
     * the query string.
     */
    @POST("fsserver/bossOnline/app/getBossConfig")
    Observable<BaseEntity<BossConfigBean>> getBossConfig(@Body String paramsBean,
                                                @Query("appkey") String appKey, @Query("appsecret") String appSecret);

    /**
     * Multipart upload of exactly one part. The caller builds the MultipartBody.Part, including
     * its field name, file name and media type, and the payload comes back as a String.
     */
    @Multipart
    @POST("services/user/headImage/update")
    Observable<BaseEntity<String>> uploadHeadImage(@Part MultipartBody.Part file);

    /**
     * Same single-part upload as uploadHeadImage but against fsserver, so the query credentials
     * are added and the result parses into UploadMediaResult.
     */
    @Multipart
    @POST("fsserver/file/uploadImg")
    Observable<BaseEntity<UploadMediaResult>> uploadImage(@Part MultipartBody.Part file,
                                                 @Query("appkey") String appKey, @Query("appsecret") String appSecret);

    //获取加入的企业列表
    @GET("services/user/companys")
    Observable<BaseEntity<List<CompanyInfo>>> getCompanies();

    //退出企业
    @GET("services/company/leave")
    Observable<BaseEntity<MeBean>> leaveCompany(@Query("companyId") long companyId);

    //创建群组
    @POST("uuc-proxy/api/v1/team/create_pull")
    Observable<BaseEntity<CreateTeamResponse>> createTeam(@Body RequestWrapper<CreateTeamRequest> request);

    //设置为普通同事
    @POST("services/user/colleague/ordinary")
    Observable<BaseEntity<Boolean>> setColleagueOrdinary(@Body AttentionParams params);

    //专用于修改密码的接口
    @POST("services/user/password/update")
    Observable<BaseEntity<Boolean>> updatePassword(@Body ModifyOrCheckPwdParams params);

    /**
     * The only input is a String body, and the reply is a raw BaseEntity with no typed payload.
     */
    @POST("user/auth/logout")
    Observable<BaseEntity> logout(@Body String params);

    /**
     * A POST without a body; the target is identified only by the uuid query parameter next to the
     * credentials.
     */
    @POST("fsserver/bossOnline/delMsg")
    Observable<BaseEntity> deleteBossMessage(@Query("uuid") String uuid, @Query("appkey") String appKey, @Query("appsecret") String appSecret);

    /**
     * Takes no arguments, so the server works out whose list to return from the request itself,
     * and the payload is a list of Buddy.
     */
    @GET("services/user/colleagues")
    Observable<BaseEntity<List<Buddy>>> getColleagues();

    /**
     * The department is selected by the deptId query parameter, and the payload is a single
     * DeptContactBean rather than a list.
     */
    @GET("services/dept/members/simple")
    Observable<BaseEntity<DeptContactBean>> getDeptSimpleMembers(@Query("deptId") long deptId);

    //添加成员
    @POST("uuc-proxy/api/v1/team/pull")
    Observable<BaseEntity<AddTeamMemberResponse>> pullTeamMembers(@Body RequestWrapper<AddMembersRequest> request);

    //获取企业配置信息
    @GET("services/company/property")
    Observable<BaseEntity<List<CompanyConfigInfo>>> getCompanyProperty(@Query("configType") String configType);

    //查询隐私设置
    @POST("uuc-proxy/api/v1/privacy/query")
    Observable<BaseEntity<PrivacySetting>> getPrivacySetting();

    //根据用户id获取用户所在部门id
    @GET("services/dept/member/depts")
    Observable<BaseEntity<List<Long>>> getMemberDepts(@Query("userId") long userId);

    //扫描二维码群组进群接口
    @POST("uuc-proxy/api/v1/team/scan_pull")
    Observable<BaseEntity<CreateTeamResponse>> scanPullTeam(@Body RequestWrapper<ScanPullRequestParam> request);

    /**
     * Although this is a POST, the remark is sent in the query string and not in a body, so it is
     * URL-encoded into the request line.
     */
    @POST("services/user/remark/update")
    Observable<BaseEntity<Boolean>> updateRemark(@Query("remark") String remark);

    /**
     * A bodyless POST whose payload is parsed as a list of ExternalBuddy, the same type the user
     * lookup calls below return.
     */
    @POST("uuc-proxy/api/v1/friendship/friendList")
    Observable<BaseEntity<List<ExternalBuddy>>> getFriendList();

    /**
     * Like the other uuc-proxy team calls, the parameters are nested in RequestWrapper before
     * serialization, and only the envelope is typed in the reply.
     */
    @POST("uuc-proxy/api/v1/team/kick")
    Observable<BaseEntity> kickTeamMembers(@Body RequestWrapper<KickMembersRequest> request);

    /**
     * A GET with no parameters; the reply is an untyped BaseEntity.
     */
    @GET("robot/robot/greeting")
    Observable<BaseEntity> getGreeting();

    /**
     * Follows the same RequestWrapper-in, raw-BaseEntity-out pattern as kickTeamMembers.
     */
    @POST("uuc-proxy/api/v1/team/remove")
    Observable<BaseEntity> dismissTeam(@Body RequestWrapper<DismissTeamRequest> request);

    /**
     * The payload is parsed as a list of Buddy, the same type getColleagues returns.
     */
    @GET("robot/robot/getRobotInfo")
    Observable<BaseEntity<List<Buddy>>> getRobotInfo();

    /**
     * Parameters travel in a RequestWrapper body, and only the envelope is parsed from the reply.
     */
    @POST("uuc-proxy/api/v1/team/changeOwner")
    Observable<BaseEntity> changeTeamOwner(@Body RequestWrapper<ChangeTeamOwnerRequest> request);

    /**
     * A bodyless POST whose payload is a single GroupApplyDetailResultBean.
     */
    @POST("uuc-proxy/api/v1/team/applyList")
    Observable<BaseEntity<GroupApplyDetailResultBean>> getTeamApplyList();

    /**
     * Same wrapped-body pattern as the other team calls, with no typed payload in the reply.
     */
    @POST("uuc-proxy/api/v1/team/leave")
    Observable<BaseEntity> leaveTeam(@Body RequestWrapper<QuitTeamRequest> request);

    /**
     * Root-relative path; the response is parsed directly into QuestionBean without a BaseEntity
     * envelope.
     */
    @GET("/fsserver/api/v1/question/manage/listAll")
    Observable<QuestionBean> listAllQuestions();

    /**
     * Wrapped request body; the reply is typed only as far as the envelope.
     */
    @POST("uuc-proxy/api/v1/team/update")
    Observable<BaseEntity> updateTeam(@Body RequestWrapper<UpdateTeamRequest> request);

    /**
     * Root-relative path; AddressBean is the whole response rather than the payload of an
     * envelope.
     */
    @GET("/fsserver/api/v1/consumer/service/config")
    Observable<AddressBean> getConsumerServiceConfig();

    /**
     * Relative path, so it resolves under the base URL's path.
     */
    @POST("uuc-proxy/api/v1/user/getUserList")
    Observable<BaseEntity<List<ExternalBuddy>>> getUsersByAccid(@Body RequestWrapper<GetBuddyDetailByAccidParams> request);

    /**
     * Same uuc-proxy family as getUsersByAccid, but the leading slash makes it resolve from the
     * host root instead of under the base URL's path.
     */
    @POST("/uuc-proxy/api/v1/user/getUserListByUserId")
    Observable<BaseEntity<List<ExternalBuddy>>> getUsersByUserId(@Body RequestWrapper<GetBuddyDetailByUserIdParams> request);

    /**
     * This call and the two after it share one shape: a RequestWrapper body and an untyped
     * BaseEntity reply.
     */
    @POST("uuc-proxy/api/v1/friendship/apply")
    Observable<BaseEntity> applyFriend(@Body RequestWrapper<RequestAddExternalBuddyParams> request);

    @POST("uuc-proxy/api/v1/friendship/delete")
    Observable<BaseEntity> deleteFriend(@Body RequestWrapper<DeleteExternalBuddyParams> request);

    @POST("uuc-proxy/api/v1/friendship/approve")
    Observable<BaseEntity> approveFriend(@Body RequestWrapper<ReplyRequestAddExternalBuddyParams> request);

    /**
     * The search parameters go in a wrapped body, and the matches come back as a list of
     * ExternalBuddy.
     */
    @POST("uuc-proxy/api/v1/user/query")
    Observable<BaseEntity<List<ExternalBuddy>>> queryUsers(@Body RequestWrapper<SearchExternalContactParams> request);

    /**
     * Robot endpoint taking a wrapped body; the reply's payload is left untyped.
     */
    @POST("robot/robot/recommendQuestion")
    Observable<BaseEntity> recommendQuestion(@Body RequestWrapper<RecommendQuestionParams> request);

    /**
     * Same shape as recommendQuestion, with EvaluateQuestionParams inside the wrapper.
     */
    @POST("robot/robot/evaluate")
    Observable<BaseEntity> evaluateQuestion(@Body RequestWrapper<EvaluateQuestionParams> request);

    /**
     * Paging and filter parameters travel inside the wrapped body, not in the query string, and
     * the payload is a NewInformationWrapper.
     */
    @POST("fsserver/api/v1/news/list")
    Observable<BaseEntity<NewInformationWrapper>> listNews(@Body RequestWrapper<InformationListQueryParams> request);

    /**
     * The query parameters are wrapped in the body, and the payload parses into
     * ApplicationMessageWrapper.
     */
    @POST("fsserver/new/msgs/list")
    Observable<BaseEntity<ApplicationMessageWrapper>> listNewMessages(@Body RequestWrapper<ApplicationMessageQueryParams> request);

    /**
     * A settings change sent as a wrapped body; only the envelope is typed in the reply.
     */
    @POST("fsserver/api/v1/news/setting/update")
    Observable<BaseEntity> updateNewsSetting(@Body RequestWrapper<UpdateInformationSettingParams> request);

    /**
     * The wrapper holds a list of NewInformationRequest, so several items go in one call, and a
     * list of NewInformation comes back.
     */
    @POST("fsserver/api/v1/mp/sync")
    Observable<BaseEntity<List<NewInformation>>> syncNews(@Body RequestWrapper<List<NewInformationRequest>> request);

    /**
     * The reply payload is a list of MeetingAuthBean, even though a single MeetingAuthParams is
     * sent.
     */
    @POST("fsserver/video/meeting/auth")
    Observable<BaseEntity<List<MeetingAuthBean>>> authMeeting(@Body RequestWrapper<MeetingAuthParams> request);

    /**
     * Wrapped GroupApplyCheckParams body; the reply is an untyped BaseEntity.
     */
    @POST("uuc-proxy/api/v1/team/groupCheck")
    Observable<BaseEntity> checkGroupApply(@Body RequestWrapper<GroupApplyCheckParams> request);

    /**
     * The body is a RequestWrapper around a plain list of Long ids rather than a parameter object.
     */
    @POST("uuc-proxy/api/v1/team/delAll")
    Observable<BaseEntity> delAllTeams(@Body RequestWrapper<List<Long>> request);
}
