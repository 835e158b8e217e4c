/*
 * Wraps NetEase NIM SDK calls for login, logout, team and member queries, recent contacts and
 * message sending. The results come back later through the caller's listener. CallbackWrapper
 * adapts the SDK's RequestCallback to either an AsyncProgress (complete/fail) or an AsyncCallback
 * (onSuccess/onError). It turns SDK failure codes and exceptions into a CodeException that carries
 * a localized message. Methods that return Object give back CommonHelper.EMPTY_VALUE at once,
 * before any result exists. Member queries remove the current user's entry before delivering, and
 * sendMessage attaches a push payload before handing the message to the SDK.
 */
package com.ixvelor.sfim.common.db;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.util.CodeException;

/**
 * 云信 SDK 请求的封装，结果通过监听器回调给上层
 */
public final class NimServices {

    // 持有监听器，把请求结果和异常传递到上层逻辑
    private static class CallbackWrapper<T> implements RequestCallback<T> {
        // 用于提供给上层使用的接口
        private AsyncCallback<T> listener;
        // 用于有返回值的请求方法的监听器
        private AsyncProgress<T> dataListener;

        /**
         * Each constructor sets only one of the two listeners and leaves the other null, so every
         * result reaches exactly one listener.
         */
        public CallbackWrapper(AsyncCallback<T> l){
            this.listener = l;
        }

        public CallbackWrapper(AsyncProgress<T> l) {
            this.dataListener = l;
        }

        @Override
        public void onSuccess(T param) {
            // 实现回调
            if (dataListener != null) {
                dataListener.complete(param);
            }
            if (listener != null) {
                listener.onSuccess(param);
            }
        }

        @Override
        public void onFailed(int code) {
            // Every branch of the switch overwrites this value: 302, 403 and 404 map to
            // login_failed, 408 to network_is_not_available, and any other code to system_busy.
            // For example, 408 yields CodeException("408", the network message).
            int msgId = R.string.login_failed;
            switch (code) {
                case 302:
                    msgId = R.string.login_failed;
                    break;
                case 403:
                case 404:
                    msgId = R.string.login_failed;
                    break;
                case 408:
                    msgId = R.string.network_is_not_available;
                    break;
                default:
                    msgId = R.string.system_busy;
            }
            final String errMsg = NimApplication.getInstance().getString(msgId);
            CodeException e = new CodeException(String.valueOf(code), errMsg);
            // 回调异常
            if (dataListener != null) {
                dataListener.fail(e);
            }
            if (listener != null) {
                listener.onError(e);
            }
        }

        @Override
        public void onException(Throwable exception) {
            // Exceptions use the code "-1" and the generic busy message, and keep the original
            // throwable as the cause.
            final String errMsg = NimApplication.getInstance().getString(R.string.system_busy);
            CodeException e = new CodeException(String.valueOf(-1), errMsg, exception);
            // 回调异常
            if (dataListener != null) {
                dataListener.fail(e);
            }
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    // 用户登录
    public static Object login(LoginInfo info, AsyncProgress<LoginInfo> listener) {
        // Returns before login completes; the LoginInfo arrives through listener.complete or the
        // failure through listener.fail.
        NIMClient.getService(AuthService.class).login(info).setCallback(new CallbackWrapper<>(listener));
        return CommonHelper.EMPTY_VALUE;
    }

    public static Object queryMembers(String teamId, AsyncProgress<List<TeamMember>> listener) {
        // 过滤群中自己
        RequestCallback<List<TeamMember>> callback = new CallbackWrapper<List<TeamMember>>(listener) {
            @Override
            public void onSuccess(List<TeamMember> param) {
                onMembersLoaded(param);
            }

            public void onMembersLoaded(final List<TeamMember> members) {
                // 去掉自己
                super.onSuccess(excludeSelf(members));
            }
        };

        // 请求数据
        NIMClient.getService(TeamService.class).queryMemberList(teamId)
                // 设置回调
                .setCallback(callback);
        return CommonHelper.EMPTY_VALUE;
    }

    public static Object queryTeamsById(List<String> teamIds, AsyncProgress<List<Team>> listener) {
        NIMClient.getService(TeamService.class).queryTeamListById(teamIds)
                .setCallback(new CallbackWrapper<>(listener));
        return CommonHelper.EMPTY_VALUE;
    }


    public static Object queryRecentContacts(AsyncProgress<List<RecentContact>> listener) {
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new CallbackWrapper<>(listener));
        return CommonHelper.EMPTY_VALUE;
    }

    /**
     * Sent without a callback, so nothing reports when logout finishes.
     */
    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
    }

    /**
     * Same request as login, but for AsyncCallback listeners and with no return value.
     */
    public static void login(LoginInfo info, AsyncCallback<LoginInfo> listener) {
        NIMClient.getService(AuthService.class).login(info).setCallback(new CallbackWrapper<>(listener));
    }

    /**
     * Builds {extData: {msgType: "IM", jumpParam: {sessionId, sessionType}}} as the message's push
     * payload. For a P2P message, sessionId is the current user's accid rather than the message's
     * session id, so a current user must be set. Team sessions use the message's own session id.
     */
    private static void attachJumpPayload(final IMMessage message) {
        // 推送的Payload
        Map<String, Object> payload = new HashMap<>();
        Map<String, Object> extData = new HashMap<>();
        payload.put("extData", extData);
        extData.put("msgType", "IM");
        Map<String, Object> jumpParam = new HashMap<>();
        SessionTypeEnum sessionType = message.getSessionType();
        jumpParam.put("sessionId", sessionType == SessionTypeEnum.P2P
                ? AccountManager.getCurrentUser().accid
                : message.getSessionId());
        jumpParam.put("sessionType", sessionType.getValue());
        extData.put("jumpParam", jumpParam);

        // 挂载
        message.setPushPayload(payload);
    }

    // 发送消息
    public static void sendMessage(IMMessage message, boolean resend) {
        // 处理消息推送的相关逻辑
        attachJumpPayload(message);

        // 开始发送
        NIMClient.getService(MsgService.class).sendMessage(message, resend);
    }

    /**
     * Same query and filtering as the AsyncProgress overload, but it delivers to an AsyncCallback
     * and returns nothing.
     */
    @Deprecated
    public static void queryMembers(String teamId, AsyncCallback<List<TeamMember>> listener) {
        // 过滤群中自己
        RequestCallback<List<TeamMember>> callback = new CallbackWrapper<List<TeamMember>>(listener) {
            @Override
            public void onSuccess(List<TeamMember> param) {
                onMembersLoaded(param);
            }

            public void onMembersLoaded(final List<TeamMember> members) {
                // 去掉自己
                super.onSuccess(excludeSelf(members));
            }
        };

        // 请求数据
        NIMClient.getService(TeamService.class).queryMemberList(teamId)
                .setCallback(callback);
    }

    // 排除自己
    private static List<TeamMember> excludeSelf(List<TeamMember> list) {
        // A null list is returned as null, and without a current user the list passes through
        // unchanged. The match uses agentAccount, not accid.
        if (list != null) {
            MeBean acc = AccountManager.getCurrentUser();
            if (acc != null) {
                for (TeamMember member : list) {
                    if (member.getAccount().equals(acc.agentAccount)) {
                        // The list is changed in place. The break right after remove is required:
                        // continuing the for-each loop after a removal would throw
                        // ConcurrentModificationException. Because of it, only the first matching
                        // member is removed.
                        list.remove(member);
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns nothing; the Team arrives through listener.complete, and errors through fail as
     * mapped by CallbackWrapper.
     */
    public static void queryTeam(String teamId, AsyncProgress<Team> listener) {
        NIMClient.getService(TeamService.class).queryTeam(teamId)
                .setCallback(new CallbackWrapper<>(listener));
    }
}
