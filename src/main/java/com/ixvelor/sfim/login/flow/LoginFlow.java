/*
 * Runs the login sequence in three stages. First the login request runs and the returned token and
 * account are stored. Then the user's own profile is fetched and handed to
 * AccountManager.switchAccount. Only after that switch succeeds is the session marked logged in,
 * the loading dialog dismissed, the recent mobile and area code saved and onLoginSuccess called. A
 * failure at any stage reports a stage code to onLoginFailed: 0 for the login request, 1 for the
 * profile fetch, 2 for the account switch. Callers set the static nonPasswordLogin flag beforehand
 * to choose which analytics event name is recorded.
 */
package com.ixvelor.sfim.login.flow;

import android.app.Activity;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.DeviceUtils;
import com.ixvelor.sfim.login.LoginActivity;
import com.ixvelor.sfim.login.model.LoginUserInfo;
import com.ixvelor.sfim.xcbean.MeBean;

import evvirel.commons.task.ResultCallback;

public class LoginFlow {

	/**
	 * Read and then reset to false only on a successful login response, so a failed attempt leaves
	 * it set for the next try.
	 */
	public static boolean nonPasswordLogin;

	public static void login(final Activity activity, String account, String password, final String countryCode, String verifyCode, final LoginActivity.LoginCallback callback) {
		String deviceId = DeviceUtils.getDeviceId(activity);
		new ApiRequests(activity).login(account, password, deviceId, countryCode, verifyCode,
				new ResultCallback<BaseEntity<LoginUserInfo>>() {
					@Override
					public void onSuccess(BaseEntity<LoginUserInfo> args) {
						// Token and account are written before onMeLoaded starts the profile
						// request. String concatenation turns a null userId into the text "null".
						AccountManager.setToken(args.obj.token);
						AccountManager.setAccount("" + args.obj.userId);
						onMeLoaded(activity, countryCode, callback);

						// Logged on the login response itself, independent of the profile fetch
						// and account switch, whose failures arrive only through their callbacks.
						Analytics.onEvent(nonPasswordLogin ? "login_np_success" : "login_success");
						nonPasswordLogin = false;
					}

					@Override
					public void onError(Throwable err) {
						callback.onLoginFailed(0, err);
					}
				});
	}

	/**
	 * The caller's callback receives the self-info response unchanged.
	 */
	public static void fetchMeInfo(Activity activity, final ResultCallback<BaseEntity<MeBean>> callback) {
		new ApiRequests(activity).getSelfInfo(callback);
	}

	private static void onMeLoaded(final Activity activity, final String countryCode, final LoginActivity.LoginCallback callback) {
		fetchMeInfo(activity, new ResultCallback<BaseEntity<MeBean>>() {
			@Override
			public void onSuccess(final BaseEntity<MeBean> args) {
			    AccountManager.switchAccount(activity, args.obj, new AccountManager.SwitchCallback() {
			        @Override
			        public void onSuccess() {
			        	AccountManager.setLoggedIn(true);
						LoadingDialog.dismiss();
						// These values are stored only after the account switch has succeeded.
						PrefsStore.getInstance().setRecentlyMobile(args.obj.mobile);
						PrefsStore.getInstance().setRecentlyAreaCode(countryCode);
						com.ixvelor.sfim.analytics.Analytics.trackEvent(activity, "login", "login", "");
						callback.onLoginSuccess();
			        }

			        @Override
			        public void onError(Throwable e) {
						callback.onLoginFailed(2, e);
			        }
			    });
			}

			@Override
			public void onError(Throwable err) {
				callback.onLoginFailed(1, err);
			}
		});
	}
}
