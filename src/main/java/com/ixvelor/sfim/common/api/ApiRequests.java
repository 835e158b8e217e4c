/*
 * Wraps each server endpoint the app calls as one method that returns a Handle and reports to a
 * ResultCallback. Each method first builds its request data, either a params object with fields
 * copied from the arguments, often placed in RequestWrapper.content, or plain arguments. It then
 * gives execute an anonymous Producer, whose start turns the service's Observable into a
 * Cancellable through subscribeWithCallback bound to the emitter. Service instances come from
 * getSfApiService or getXcApiService inside start, except the ECP reminder call, which builds its
 * own service. callWithProxy takes the other path, through subscribeCallback, which sends values
 * and errors straight to one of three callback kinds. The class keeps no fields, so calls share no
 * mutable state and can be made in any order.
 */
package com.ixvelor.sfim.common.api;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.ixvelor.sfim.bossonline.model.BossConfigBean;
import com.ixvelor.sfim.bossonline.model.BossOnlineMomentsWrapper;
import com.ixvelor.sfim.bossonline.model.PublishMsgRequestWrapper;
import com.ixvelor.sfim.bossonline.model.UploadMediaResult;
import com.ixvelor.sfim.common.db.ApiService;
import com.ixvelor.sfim.common.eventbus.ecp.EcpRemindEvent;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.http.model.BaseEntityForOld;
import com.ixvelor.sfim.common.model.NewInformation;
import com.ixvelor.sfim.common.model.NewInformationRequest;
import com.ixvelor.sfim.common.model.RequestWrapper;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.company.model.ChangeCompanyParams;
import com.ixvelor.sfim.company.model.CompanyConfigInfo;
import com.ixvelor.sfim.company.model.CompanyInfo;
import com.ixvelor.sfim.company.model.CompanyMemberInfo;
import com.ixvelor.sfim.company.model.CompanyParams;
import com.ixvelor.sfim.company.model.InvitingMembersParams;
import com.ixvelor.sfim.companycontact.bean.DeptContactBean;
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
import com.ixvelor.sfim.login.model.AreaCodeInfo;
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
import com.ixvelor.sfim.login.model.SmsType;
import com.ixvelor.sfim.main.model.ApplicationMessageWrapper;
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

import com.zenrinex.baselibrary.request.RequestInterceptor.RequestCallback2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.task.LifecycleTask.Cancellable;
import evvirel.commons.task.LifecycleTask.Emitter;
import evvirel.commons.task.LifecycleTask.Handle;
import evvirel.commons.task.LifecycleTask.Producer;
import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;

/**
 * 请求业务封装，每个方法对应一个接口请求。
 */
public class ApiRequests extends ApiClient {

    /**
     * Relies on ApiClient's no-argument setup; the Activity and Fragment constructors below hand
     * their owner to the matching ApiClient constructor instead.
     */
    public ApiRequests() {
        super();
    }

    public ApiRequests(Activity context) {
        super(context);
    }

    public ApiRequests(Fragment context) {
        super(context);
    }

    /**
     * 根据回调类型对请求进行订阅，返回用于取消订阅的Cancellable对象
     */
    private static Cancellable subscribeCallback(Observable<?> request, final Object callback,
                                                 final Type type) {
        // A null callback is accepted: the request is still subscribed and its values and errors
        // are dropped. Any other object must be an AsyncProgress, AsyncCallback or
        // RequestCallback2, or IllegalArgumentException is thrown before anything is subscribed.
        if(callback != null) {
            final boolean isProxy = callback instanceof AsyncProgress;
            if(!isProxy && !(callback instanceof AsyncCallback) && !(callback instanceof RequestCallback2)) {
                throw new IllegalArgumentException("callback should be AsyncProxy or AsyncCallback or NetDriver.NetCallback.");
            }
        }

        // subscribeRequest gets the request, this observer and the response type. onSubscribe and
        // onComplete are empty, so the callback only ever hears of a value or an error.
        final Disposable disposable = subscribeRequest(request, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object value) {
                if(callback != null) {
                    // AsyncProgress is tested first, so an object that is both an AsyncProgress
                    // and an AsyncCallback gets complete(value) and never onSuccess. Whatever
                    // falls through passed the type check above, so the final cast to
                    // RequestCallback2 holds. For example, an AsyncCallback whose request emits v
                    // receives onSuccess(v).
                    if(callback instanceof AsyncProgress) {
                        ((AsyncProgress) callback).complete(value);
                    } else if(callback instanceof AsyncCallback) {
                        ((AsyncCallback) callback).onSuccess(value);
                    } else {
                        ((RequestCallback2) callback).onNext(value);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if(callback != null) {
                    // Errors are routed in the same order as values: fail for AsyncProgress, then
                    // onError for AsyncCallback, then onError for RequestCallback2. The same
                    // callback object therefore always sees success and failure through one
                    // interface pair.
                    if(callback instanceof AsyncProgress) {
                        ((AsyncProgress) callback).fail(e);
                    } else if(callback instanceof AsyncCallback) {
                        ((AsyncCallback) callback).onError(e);
                    } else {
                        ((RequestCallback2) callback).onError(e);
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        }, type);

        // The returned Cancellable only disposes the subscription made above, which cuts this
        // observer off from the request; it does nothing else with the callback.
        Cancellable closeable = new Cancellable() {
            @Override
            public void cancel() {
                disposable.dispose();
            }
        };
        return closeable;
    }

    /**
     * 获取区号列表
     */
    public Handle queryAreaCodes(final int pageNum, final int pageSize,
                                 ResultCallback<BaseEntity<AreaCodeWrapper>> mResultCallback) {
        // The paging values are copied into a new AreaCodeParams before the producer exists, so
        // the body is fixed at call time. For example, queryAreaCodes(2, 20, cb) sends pageNum 2
        // and pageSize 20 unchanged; no range check happens here.
        final AreaCodeParams params = new AreaCodeParams();
        params.pageNum = pageNum;
        params.pageSize = pageSize;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // Area codes, password recovery and registration are the three calls in this class
                // made through getXcApiService; the rest use getSfApiService, apart from
                // getEcpRemind.
                return subscribeWithCallback(getXcApiService().fetchAreaCodes(params), emitter);
            }
        }, mResultCallback);
    }

    /**
     * 校验该手机号码是否已经存在该公司中
     */
    public Handle checkEntry(final long id, final String mobile,
                                 ResultCallback<BaseEntity<Boolean>> mResultCallback) {
        // No params object is built: the company id and the mobile number go to
        // checkMobileInCompany as two separate arguments, and the Boolean inside BaseEntity
        // carries the reply.
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().checkMobileInCompany(id, mobile), emitter);
            }
        }, mResultCallback);
    }

    /**
     * 添加员工到公司
     */
    public Handle inviteMembers(final long companyId, final List<CompanyMemberInfo> companyMemberInfos,
                                ResultCallback<BaseEntity<Boolean>> mResultCallback) {
        // The caller's list is stored by reference, not copied, so changing it after this call but
        // before the body is written can change what is sent.
        final InvitingMembersParams params = new InvitingMembersParams();
        params.companyId = companyId;
        params.list = companyMemberInfos;

        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().batchAddMembersToCompany(params), emitter);
            }
        }, mResultCallback);
    }

    /**
     * 解散企业
     */
    public Handle deleteCompany(final long companyId, ResultCallback<BaseEntity<MeBean>> mResultCallback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // Only the id is sent; the reply is a BaseEntity holding a MeBean, the same result
                // type that exitCompany, changeCompany and createCompany use.
                return subscribeWithCallback(getSfApiService().deleteCompany(companyId), emitter);
            }
        }, mResultCallback);
    }

    /**
     * 发布消息
     */
    public Handle publishMessage(final PublishMsgRequestWrapper message, ResultCallback<BaseEntity> mResultCallback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The message goes to publishBossMessage with two constant string arguments;
                // findBossMessages, uploadImage, getBossConfig and deleteBossMessage are called
                // with the same pair.
                return subscribeWithCallback(getSfApiService().publishBossMessage(message, "APP_KEY_PLACEHOLDER", "APP_SECRET_PLACEHOLDER"), emitter);
            }
        }, mResultCallback);
    }

    /**
     * 获取公司属性列表
     */
    public Handle getCompanyConfig(CompanyConfigInfo.CompanyConfigType type, ResultCallback<BaseEntity<List<CompanyConfigInfo>>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // type.toString() runs inside start, so a null type throws only when the producer
                // starts, not when getCompanyConfig is called.
                return subscribeWithCallback(getSfApiService().getCompanyProperty(type.toString()), emitter);
            }
        }, callback);
    }

    /**
     * 删除联系人
     */
    public Handle deleteExternalBuddy(DeleteExternalBuddyParams content, ResultCallback<BaseEntity> callback) {
        // As in every RequestWrapper method here, the caller's params become wrapper.content, and
        // the service receives the wrapper, not the bare params.
        final RequestWrapper<DeleteExternalBuddyParams> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().deleteFriend(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 根据accid查询联系人详情
     */
    public Handle getBuddyDetailByAccid(GetBuddyDetailByAccidParams content,
                                    ResultCallback<BaseEntity<List<ExternalBuddy>>> callback) {
        final RequestWrapper<GetBuddyDetailByAccidParams> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The accid lookup goes to getUsersByAccid; the reply is a list of ExternalBuddy,
                // the same type the userId lookup and the contact search return.
                return subscribeWithCallback(getSfApiService().getUsersByAccid(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 根据userId查询联系人详情
     */
    public Handle getBuddyDetailByUserId(GetBuddyDetailByUserIdParams content,
                                  ResultCallback<BaseEntity<List<ExternalBuddy>>> callback) {
        final RequestWrapper<GetBuddyDetailByUserIdParams> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The userId lookup goes to getUsersByUserId and differs from the accid lookup
                // only in its params type and service call.
                return subscribeWithCallback(getSfApiService().getUsersByUserId(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 处理好友请求
     */
    public Handle replyExternalBuddyRequest(ReplyRequestAddExternalBuddyParams content, ResultCallback<BaseEntity> callback) {
        final RequestWrapper<ReplyRequestAddExternalBuddyParams> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The reply to a friend request is sent through approveFriend; the answer itself
                // is whatever the caller put into the params.
                return subscribeWithCallback(getSfApiService().approveFriend(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 申请添加好友
     */
    public Handle requestAddExternalBuddy(RequestAddExternalBuddyParams content, ResultCallback<BaseEntity> callback) {
        final RequestWrapper<RequestAddExternalBuddyParams> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The add request goes to applyFriend; the reply is read only as a plain
                // BaseEntity.
                return subscribeWithCallback(getSfApiService().applyFriend(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 获取申请消息列表
     */
    public Handle queryApplicationMessages(ApplicationMessageQueryParams content, ResultCallback<BaseEntity<ApplicationMessageWrapper>> callback) {
        final RequestWrapper<ApplicationMessageQueryParams> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The query params are wrapped and sent to listNewMessages; paging or filtering
                // lives entirely in the caller's ApplicationMessageQueryParams.
                return subscribeWithCallback(getSfApiService().listNewMessages(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 查询资讯消息列表
     */
    public Handle queryInformationList(InformationListQueryParams content, ResultCallback<BaseEntity<NewInformationWrapper>> callback) {
        final RequestWrapper<InformationListQueryParams> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The information list query goes to listNews and comes back as a
                // NewInformationWrapper inside BaseEntity.
                return subscribeWithCallback(getSfApiService().listNews(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 修改资讯消息设置
     */
    public Handle updateInformationSetting(UpdateInformationSettingParams content, ResultCallback<BaseEntity> callback) {
        final RequestWrapper<UpdateInformationSettingParams> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The setting change goes to updateNewsSetting; only success or failure comes
                // back, as a plain BaseEntity.
                return subscribeWithCallback(getSfApiService().updateNewsSetting(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 更改邮箱
     */
    public Handle updateEmail(EmailBean emailBean, ResultCallback<BaseEntity<Boolean>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The EmailBean is passed to updateEmail unwrapped, unlike the contact and team
                // calls, which use RequestWrapper.
                return subscribeWithCallback(getSfApiService().updateEmail(emailBean), emitter);
            }
        }, callback);
    }

    /**
     * 修改个人信息
     */
    public Handle updatePersonInfo(PersonInfoBean personInfoBean,
                                   ResultCallback<BaseEntity<Boolean>> callback) {

        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // Like updateEmail, the bean goes to the service as is, with no wrapper and no
                // copying of fields.
                return subscribeWithCallback(getSfApiService().updatePersonInfo(personInfoBean), emitter);
            }
        }, callback);
    }

    /**
     * 更改电话
     */
    public Handle updatePhone(PhoneBean phoneBean, ResultCallback<BaseEntity<Boolean>> callback) {
        // The local copy only gives the inner class a variable to capture; phoneBean is never
        // reassigned, so both names point to the same object.
        final PhoneBean phone = phoneBean;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().updatePhone(phone), emitter);
            }
        }, callback);
    }

    /**
     * 检查用户是否已经申请加群
     */
    public Handle checkGroupApply(GroupApplyCheckParams content, ResultCallback<BaseEntity<GroupApplyDetailResultBean>> callback) {
        final RequestWrapper<GroupApplyCheckParams> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The check goes to checkGroupApply; the reply type GroupApplyDetailResultBean is
                // the same one used by getGroupApplyDetails and getGroupApplyList.
                return subscribeWithCallback(getSfApiService().checkGroupApply(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 搜索外部通讯录用户
     */
    public Handle searchExternalContact(SearchExternalContactParams content, ResultCallback<BaseEntity<List<ExternalBuddy>>> callback) {
        final RequestWrapper<SearchExternalContactParams> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The search params are wrapped and sent to queryUsers; results come back as a
                // list of ExternalBuddy.
                return subscribeWithCallback(getSfApiService().queryUsers(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 给问题评分
     */
    public Handle evaluateQuestion(EvaluateQuestionParams content, ResultCallback<BaseEntity> callback) {
        final RequestWrapper<EvaluateQuestionParams> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The rating params are wrapped and sent to evaluateQuestion; only a plain
                // BaseEntity comes back.
                return subscribeWithCallback(getSfApiService().evaluateQuestion(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 推荐问题
     */
    public Handle recommendQuestion(RecommendQuestionParams content, ResultCallback<BaseEntity> callback) {
        final RequestWrapper<RecommendQuestionParams> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The recommendation goes to recommendQuestion in the same wrapped form as
                // evaluateQuestion.
                return subscribeWithCallback(getSfApiService().recommendQuestion(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 更改隐私设置
     */
    public Handle modifyPrivacy(ModifyPrivacyParams content, ResultCallback<BaseEntity> callback) {
        final RequestWrapper<ModifyPrivacyParams> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The privacy change is sent wrapped to updatePrivacySetting; getPrivacySetting
                // below reads the setting back without any params.
                return subscribeWithCallback(getSfApiService().updatePrivacySetting(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 群聊添加新成员
     */
    public Handle addTeamMembers(AddMembersRequest content, ResultCallback<BaseEntity<AddTeamMemberResponse>> callback) {
        final RequestWrapper<AddMembersRequest> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // Adding members is sent to pullTeamMembers, and the reply is parsed as
                // AddTeamMemberResponse.
                return subscribeWithCallback(getSfApiService().pullTeamMembers(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 转让群主
     */
    public Handle changeTeamOwner(ChangeTeamOwnerRequest content, ResultCallback<BaseEntity> callback) {
        final RequestWrapper<ChangeTeamOwnerRequest> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The new owner is described by the caller's ChangeTeamOwnerRequest; the service
                // call is changeTeamOwner.
                return subscribeWithCallback(getSfApiService().changeTeamOwner(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 创建群组，创建之后返回群ID
     */
    public Handle createTeam(CreateTeamRequest content, ResultCallback<BaseEntity<CreateTeamResponse>> callback) {
        final RequestWrapper<CreateTeamRequest> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The reply type CreateTeamResponse is shared with scanPullRequest, so both paths
                // yield the same group result.
                return subscribeWithCallback(getSfApiService().createTeam(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 解散群组
     */
    public Handle dismissTeam(DismissTeamRequest content, ResultCallback<BaseEntity> callback) {
        final RequestWrapper<DismissTeamRequest> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // Dismissal is sent wrapped to dismissTeam; no result body is typed.
                return subscribeWithCallback(getSfApiService().dismissTeam(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 移除群成员
     */
    public Handle kickTeamMembers(KickMembersRequest content, ResultCallback<BaseEntity> callback) {
        final RequestWrapper<KickMembersRequest> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The members to remove come only from the caller's KickMembersRequest, sent to
                // kickTeamMembers.
                return subscribeWithCallback(getSfApiService().kickTeamMembers(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 退出群聊
     */
    public Handle quitTeam(QuitTeamRequest content, ResultCallback<BaseEntity> callback) {
        final RequestWrapper<QuitTeamRequest> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // Quitting is sent to the service's leaveTeam call.
                return subscribeWithCallback(getSfApiService().leaveTeam(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 扫码拉群
     */
    public Handle scanPullRequest(ScanPullRequestParam content, ResultCallback<BaseEntity<CreateTeamResponse>> callback) {
        final RequestWrapper<ScanPullRequestParam> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // Scanning to join or create a group goes to scanPullTeam and returns
                // CreateTeamResponse, the same type createTeam returns.
                return subscribeWithCallback(getSfApiService().scanPullTeam(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 修改群信息
     */
    public Handle updateTeam(UpdateTeamRequest content, ResultCallback<BaseEntity> callback) {
        final RequestWrapper<UpdateTeamRequest> wrapper = new RequestWrapper<>();
        wrapper.content = content;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // Group info changes are sent wrapped to updateTeam; only success or failure comes
                // back.
                return subscribeWithCallback(getSfApiService().updateTeam(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 修改个人头像
     */
    public Handle uploadImage(File file, ResultCallback<BaseEntity<String>> callback) {
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/*"), file);

        // MultipartBody.Part is used to send also the actual file name
        final MultipartBody.Part part =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // uploadHeadImage gets the part alone; uploadBossMedia builds the same kind of
                // part but sends it to uploadImage with the constant pair.
                return subscribeWithCallback(getSfApiService().uploadHeadImage(part), emitter);
            }
        }, callback);
    }

    /**
     * 创建公司
     */
    public Handle createCompany(String name, long scaleId, long tradeId, String description,
                                     List<CompanyMemberInfo> users, ResultCallback<BaseEntity<MeBean>> callback) {
        // Each argument is copied into one CompanyParams; users is kept by reference, as in
        // inviteMembers.
        final CompanyParams params = new CompanyParams();
        params.name = name;
        params.scaleId = scaleId;
        params.tradeId = tradeId;
        params.description = description;
        params.users = users;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().createCompany(params), emitter);
            }
        }, callback);
    }

    /**
     * 通过代理回调结果
     */
    public <T1, T2> Handle callWithProxy(final String path, final T1 param, final Type type, final RequestCallback2<T2> callback) {
        // Here start ignores the emitter: subscribeCallback subscribes postRaw(path, param) itself
        // and delivers values and errors to callback through its own observer, with type handed on
        // for parsing the reply. path picks the endpoint when the call is made, and param is
        // posted as given.
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeCallback(getSfApiService().postRaw(path, param), callback, type);
            }
        }, new ResultCallback<T2>() {
            // The ResultCallback given to execute forwards both outcomes to the same
            // RequestCallback2, so the caller handles a single callback either way.
            @Override
            public void onSuccess(T2 result) {
                callback.onNext(result);
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /**
     * 验证短信验证码
     */
    public Handle checkSmsCode(String telphone, String smsCode, SmsType smsType, String imageCode, ResultCallback<BaseEntity<List<AreaCodeInfo>>> callback) {
        // smsType.toString() runs here at call time, so a null smsType throws before execute,
        // unlike getCompanyConfig, which converts its enum inside start.
        final CheckSmsParams params = new CheckSmsParams();
        params.telphone = telphone;
        params.smsCode = smsCode;
        params.type = smsType.toString();
        params.imageCode = imageCode;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().checkSmsCode(params), emitter);
            }
        }, callback);
    }

    /**
     * 发送短信验证码
     */
    public Handle sendSmsCode(String telphone, String countryCode, SmsType smsType, ResultCallback<BaseEntity<List<AreaCodeInfo>>> callback) {
        // As in checkSmsCode, the type string is taken from smsType immediately; countryCode and
        // telphone are sent as given.
        final SendSmsParams params = new SendSmsParams();
        params.telphone = telphone;
        params.countryCode = countryCode;
        params.type = smsType.toString();
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().sendSmsCode(params), emitter);
            }
        }, callback);
    }

    /**
     * 登陆
     */
    public Handle login(String userName, String password, String deviceId, String countryCode, String imageCode, ResultCallback<BaseEntity<LoginUserInfo>> callback) {
        // ch is always the constant APP for logins made here; the other five fields are copied
        // unchanged.
        final LoginParams params = new LoginParams();
        params.userName = userName;
        params.deviceId = deviceId;
        params.password = password;
        params.countryCode = countryCode;
        params.ch = "APP";
        params.imageCode = imageCode;

        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().login(params), emitter);
            }
        }, callback);
    }

    /**
     * 找回密码
     */
    public Handle recoverPassword(String telphone, String password, String smsCode, String imageCode, ResultCallback<BaseEntity> callback) {
        // All four fields are copied into RecoverPasswordParams, and the request goes through
        // getXcApiService, as registration does.
        final RecoverPasswordParams params = new RecoverPasswordParams();
        params.telphone = telphone;
        params.smsCode = smsCode;
        params.password = password;
        params.imageCode = imageCode;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getXcApiService().recoverPassword(params), emitter);
            }
        }, callback);
    }

    /**
     * 更新电话
     */
    public Handle changeMobile(String telphone, String smsCode, String imageCode, ResultCallback<BaseEntity<Boolean>> callback) {
        // The three fields are sent to updateMobile; the reply is a Boolean inside BaseEntity.
        final ChangeMobileParams params = new ChangeMobileParams();
        params.smsCode = smsCode;
        params.telphone = telphone;
        params.imageCode = imageCode;

        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().updateMobile(params), emitter);
            }
        }, callback);
    }

    /**
     * 修改密码
     */
    public Handle modifyPassword(String newPassword, String imageCode, ResultCallback<BaseEntity<Boolean>> callback) {
        // modifyPassword and checkPassword fill the same ModifyOrCheckPwdParams with a password
        // and an image code; this method sends it to the service's checkPassword call.
        final ModifyOrCheckPwdParams params = new ModifyOrCheckPwdParams();
        params.password = newPassword;
        params.imageCode = imageCode;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().checkPassword(params), emitter);
            }
        }, callback);
    }

    /**
     * 修改任务执行人
     * @param taskId 任务ID
     * @param list 任务执行人信息
     */
    public Handle updateTaskExecutors(String taskId, List<UpdateTaskOperatorParams.ExecutorInfo> list, ResultCallback<BaseEntityForOld> mResultCallback) {
        // This is the one method here whose callback takes BaseEntityForOld rather than
        // BaseEntity; the executor list is kept by reference.
        final UpdateTaskOperatorParams params = new UpdateTaskOperatorParams();
        params.taskId = taskId;
        params.executors = list;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().updateTaskOperator(params), emitter);
            }
        }, mResultCallback);
    }

    /**
     * 获取ECP待办提醒
     */
    public Handle getEcpRemind(final String userKey, ResultCallback<EcpRemindEvent> mResultCallback) {
        // The ECP service is created from CurrentOperatorHolder.current's ECP base when
        // getEcpRemind is called, not when start runs, so a later change of the current operator
        // does not redirect this request. The reply is an EcpRemindEvent, not a BaseEntity.
        final ApiService service = createService(CurrentOperatorHolder.current.getNormalEcpBase());
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(service.getPendingContent(userKey), emitter);
            }
        }, mResultCallback);
    }

    /**
     * 同步消息
     */
    public Handle queryNewInformation(List<NewInformationRequest> newInformationRequest, ResultCallback<BaseEntity<List<NewInformation>>> callback) {
        // The list itself is the wrapper's content, so syncNews receives a RequestWrapper holding
        // the list.
        final RequestWrapper<List<NewInformationRequest>> wrapper = new RequestWrapper<>();
        wrapper.content = newInformationRequest;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().syncNews(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 获取个人信息
     */
    public Handle getSelfInfo(ResultCallback<BaseEntity<MeBean>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // getUserDetail takes no arguments; the reply is a MeBean inside BaseEntity.
                return subscribeWithCallback(getSfApiService().getUserDetail(), emitter);
            }
        }, callback);
    }

    /**
     * 获取boss在线消息
     */
    public Handle getBossOnlineMoments(final int pageNum, final int pageSize, ResultCallback<BaseEntity<BossOnlineMomentsWrapper>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The paging values go with the fixed type string bossOnline and the constant pair
                // to findBossMessages; for example, pageNum 1 and pageSize 10 are passed through
                // unchanged.
                return subscribeWithCallback(getSfApiService().findBossMessages(pageNum, pageSize, "bossOnline", "APP_KEY_PLACEHOLDER", "APP_SECRET_PLACEHOLDER"), emitter);
            }
        }, callback);
    }

    /**
     * 切换默认企业
     */
    public Handle changeCompany(long companyId, ResultCallback<BaseEntity<MeBean>> callback) {
        // setDefault is always true, so each call asks for the given company to become the default
        // one.
        final ChangeCompanyParams params = new ChangeCompanyParams();
        params.companyId = companyId;
        params.setDefault = true;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().changeDefaultCompany(params), emitter);
            }
        }, callback);
    }

    /**
     * 上传Boss上传媒体
     */
    public Handle uploadBossMedia(File file, ResultCallback<BaseEntity<UploadMediaResult>> callback) {
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/*"), file);

        // MultipartBody.Part is used to send also the actual file name
        final MultipartBody.Part part =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // The part is built the same way as in uploadImage, so a null file also fails here before
        // execute.
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The media part goes to uploadImage with the constant pair, and the reply is
                // parsed as UploadMediaResult.
                return subscribeWithCallback(getSfApiService().uploadImage(part, "APP_KEY_PLACEHOLDER", "APP_SECRET_PLACEHOLDER"), emitter);
            }
        }, callback);
    }

    /**
     * 注册新用户（短信验证码）
     */
    public Handle register(String telphone, String password, String smsCode, String countryCode, String imageCode, ResultCallback<BaseEntity> callback) {
        // source is fixed to android; the other five fields are copied unchanged, and the request
        // goes through getXcApiService.
        final RegisterParams params = new RegisterParams();
        params.telphone = telphone;
        params.password = password;
        params.smsCode = smsCode;
        params.countryCode = countryCode;
        params.imageCode = imageCode;
        params.source = "android";

        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getXcApiService().registerUser(params), emitter);
            }
        }, callback);
    }

    /**
     * 验证密码
     */
    public Handle checkPassword(String password, String imageCode, ResultCallback<BaseEntity<Boolean>> callback) {
        final ModifyOrCheckPwdParams params = new ModifyOrCheckPwdParams();
        params.password = password;
        params.imageCode = imageCode;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // This method sends the ModifyOrCheckPwdParams to the service's updatePassword
                // call, while modifyPassword above sends the same kind of object to checkPassword.
                return subscribeWithCallback(getSfApiService().updatePassword(params), emitter);
            }
        }, callback);
    }

    /**
     * 注销登陆：请求服务器删除该 key（登录 token）
     */
    public Handle fetchByKey(final String key, ResultCallback callback) {
        // The key goes to the service's logout call; the ResultCallback is raw, so the result is
        // untyped here.
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().logout(key), emitter);
            }
        }, callback);
    }

    /**
     * 根据申请ID列表查询多个群申请消息。
     */
    public Handle getGroupApplyDetails(List<Long> applyIds, ResultCallback<BaseEntity<GroupApplyDetailResultBean>> callback) {
        // The id list becomes the wrapper's content and is sent through the service's delAllTeams
        // call.
        final RequestWrapper<List<Long>> wrapper = new RequestWrapper<>();
        wrapper.content = applyIds;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().delAllTeams(wrapper), emitter);
            }
        }, callback);
    }

    /**
     * 查询用户所在的所有公司。
     */
    public Handle getCompanyList(ResultCallback<BaseEntity<List<CompanyInfo>>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // getCompanies takes no arguments and returns a list of CompanyInfo.
                return subscribeWithCallback(getSfApiService().getCompanies(), emitter);
            }
        }, callback);
    }

    /**
     * 退出企业
     */
    public Handle exitCompany(final long companyId, ResultCallback<BaseEntity<MeBean>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // Only the company id goes to leaveCompany; the reply is a MeBean, as with
                // deleteCompany.
                return subscribeWithCallback(getSfApiService().leaveCompany(companyId), emitter);
            }
        }, callback);
    }

    /**
     * 校验当前账号是否在该公司中
     */
    public Handle verifyAccount(String account, ResultCallback<BaseEntity<Boolean>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The account string is passed unchanged to the service's updateRemark call, and a
                // Boolean comes back.
                return subscribeWithCallback(getSfApiService().updateRemark(account), emitter);
            }
        }, callback);
    }

    /**
     * 获取同事关系列表
     */
    public Handle getBuddyList(ResultCallback<BaseEntity<List<Buddy>>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // getColleagues takes no arguments and returns a list of Buddy, the same type
                // getBuddies returns.
                return subscribeWithCallback(getSfApiService().getColleagues(), emitter);
            }
        }, callback);
    }

    /**
     * 关注好友
     */
    public Handle followFriend(long friendId, ResultCallback<BaseEntity<Boolean>> callback) {
        // followFriend and unfollowFriend build the same AttentionParams holding only friendId;
        // this one sends it to attentionColleague.
        final AttentionParams params = new AttentionParams();
        params.friendId = friendId;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().attentionColleague(params), emitter);
            }
        }, callback);
    }

    /**
     * 获取Boss在线的配置内容
     */
    public Handle getBossConfig(String key, ResultCallback<BaseEntity<BossConfigBean>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // key goes to getBossConfig unchanged, together with the constant pair used by the
                // other boss calls.
                return subscribeWithCallback(getSfApiService().getBossConfig(key, "APP_KEY_PLACEHOLDER", "APP_SECRET_PLACEHOLDER"), emitter);
            }
        }, callback);
    }

    /**
     * 获取隐私设置内容
     */
    public Handle getPrivacySetting(ResultCallback<BaseEntity<PrivacySetting>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // getPrivacySetting takes no arguments; changes go through modifyPrivacy instead.
                return subscribeWithCallback(getSfApiService().getPrivacySetting(), emitter);
            }
        }, callback);
    }

    /**
     * 取消关注好友
     */
    public Handle unfollowFriend(long friendId, ResultCallback<BaseEntity<Boolean>> callback) {
        final AttentionParams params = new AttentionParams();
        params.friendId = friendId;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The same AttentionParams as in followFriend are sent, but to
                // setColleagueOrdinary.
                return subscribeWithCallback(getSfApiService().setColleagueOrdinary(params), emitter);
            }
        }, callback);
    }

    /**
     * MDM绑定设备
     */
    public Handle linkDevice(String deviceId, ResultCallback<BaseEntity> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // deviceId is passed to the service's deleteBossMessage call with the shared
                // constant pair.
                return subscribeWithCallback(getSfApiService().deleteBossMessage(deviceId, "APP_KEY_PLACEHOLDER", "APP_SECRET_PLACEHOLDER"), emitter);
            }
        }, callback);
    }

    /**
     * 获取外部好友列表
     */
    public Handle getExternalBuddies(ResultCallback<BaseEntity<List<ExternalBuddy>>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // getFriendList takes no arguments and returns a list of ExternalBuddy.
                return subscribeWithCallback(getSfApiService().getFriendList(), emitter);
            }
        }, callback);
    }

    /**
     * 清空列表
     */
    public Handle clearBuddyRequests(ResultCallback<BaseEntity> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The service's getGreeting call takes no arguments, and its reply is read only as
                // a plain BaseEntity.
                return subscribeWithCallback(getSfApiService().getGreeting(), emitter);
            }
        }, callback);
    }

    /**
     * 添加同事
     */
    public Handle addBuddy(long friendId, ResultCallback<BaseEntity<Boolean>> callback) {
        // AddBuddyParams carries only friendId and is sent to addColleague; deleteBuddy mirrors
        // this with DeleteBuddyParams and deleteColleague.
        final AddBuddyParams params = new AddBuddyParams();
        params.friendId = friendId;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(getSfApiService().addColleague(params), emitter);
            }
        }, callback);
    }

    /**
     * 获取机器人列表
     */
    public Handle getBuddies(ResultCallback<BaseEntity<List<Buddy>>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // getRobotInfo takes no arguments, and its reply is parsed as a list of Buddy.
                return subscribeWithCallback(getSfApiService().getRobotInfo(), emitter);
            }
        }, callback);
    }

    /**
     * 删除同事
     */
    public Handle deleteBuddy(long friendId, ResultCallback<BaseEntity<Boolean>> callback) {
        final DeleteBuddyParams params = new DeleteBuddyParams();
        params.friendId = friendId;
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The id is wrapped in DeleteBuddyParams and sent to deleteColleague, and a
                // Boolean comes back.
                return subscribeWithCallback(getSfApiService().deleteColleague(params), emitter);
            }
        }, callback);
    }

    /**
     * 获取群申请信息。
     */
    public Handle getGroupApplyList(ResultCallback<BaseEntity<GroupApplyDetailResultBean>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // getTeamApplyList takes no arguments and shares its result type with
                // checkGroupApply.
                return subscribeWithCallback(getSfApiService().getTeamApplyList(), emitter);
            }
        }, callback);
    }

    /**
     * 获取部门通讯录
     */
    public Handle getDeptContact(long companyDeptId, ResultCallback<BaseEntity<DeptContactBean>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The department id is the only argument to getDeptSimpleMembers, and the reply is
                // a DeptContactBean.
                return subscribeWithCallback(getSfApiService().getDeptSimpleMembers(companyDeptId), emitter);
            }
        }, callback);
    }

}
