package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IM SDK: the entry point. getService returns one in-memory instance per service
 * class. The deliver* methods are the server's side: a test or a run hands incoming data to the
 * client through them.
 */
public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
    private static Context context;
    private static SDKOptions options;
    private static NimStrings strings;
    private static boolean notificationEnabled = true;
    private static Observer<TeamMember> teamJoins;

    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        // An application starts a fresh SDK: nothing stays from an earlier one, above all not its observers, which
        // would handle each message once more.
        synchronized (NIMClient.class) {
            services.clear();
        }
        NIMClient.context = context == null ? null : context.getApplicationContext();
        NIMClient.options = options == null ? new SDKOptions() : options;
        if (loginInfo != null) {
            getService(AuthService.class).login(loginInfo);
        }
    }

    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no such service: " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return clazz.cast(service);
    }

    public static StatusCode getStatus() {
        return getService(AuthService.class).getStatus();
    }

    public static void toggleNotification(boolean on) {
        // The flag is only stored here and nothing in this stub reads it, so messages arrive the
        // same way with it off, whereas in the SDK this call turns status bar notifications for
        // new messages on or off.
        notificationEnabled = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        if (options != null) {
            options.statusBarNotificationConfig = config;
        }
    }

    public static void updateStrings(NimStrings strings) {
        NIMClient.strings = strings;
    }

    /** The application context given to init, or null before init. */
    public static Context getContext() {
        return context;
    }

    /**
     * Server side: an incoming message reaches the client (stored, recent contact updated, receive
     * observers told). Build it with MessageBuilder, as the sender would, then set the sender:
     * for P2P the session id is the sender's account, e.g.
     * {@code m = MessageBuilder.createTextMessage("alice", SessionTypeEnum.P2P, "hi"); m.setFromAccount("alice");}
     */
    public static void deliverIncoming(IMMessage message) {
        getService(MsgService.class).receiveMessage(message);
    }

    /** Server side: an incoming custom notification reaches the client. */
    public static void deliverCustomNotification(CustomNotification notification) {
        getService(MsgService.class).receiveCustomNotification(notification);
    }

    /**
     * Server side: a custom notification for the account. It reaches the client when that account is logged in;
     * one not limited to online users (setSendToOnlineUserOnly(false)) waits for that account's next login.
     */
    public static void deliverCustomNotification(CustomNotification notification, String account) {
        getService(MsgService.class).receiveCustomNotification(notification, account);
    }

    /** Server side: the sender of a message the client holds revoked it (revoke observers told). */
    public static void deliverRevoke(IMMessage message) {
        getService(MsgService.class).receiveRevoke(message);
    }

    /** Server side: a team the account is in, with its members, reaches the client. */
    public static void deliverTeam(Team team, List<TeamMember> members) {
        getService(TeamService.class).putTeam(team, members);
    }

    /**
     * Server side: the server hears of each member the IM service adds by itself (a passed application, a join
     * to a team anyone may join, an accepted invitation), so its member list and the IM service's stay one.
     */
    public static void observeTeamJoins(Observer<TeamMember> server) {
        teamJoins = server;
    }

    /** The IM service added the member; the server hears of it. */
    public static void teamJoined(TeamMember member) {
        if (teamJoins != null) {
            teamJoins.onEvent(member);
        }
    }

    /** Server side: another account applies to join the team from its own client (TeamService.apply). */
    public static void deliverTeamApply(String teamId, String account, String postscript) {
        getService(TeamService.class).apply(teamId, account, postscript);
    }
}
