/*
 * Base for asking the user for permissions: subclasses say what happens once access is granted,
 * and this class supplies a denied message, a dialog that can lead to a settings screen, and a
 * permission check. showSettingsDialog passes the button choice to openAppSettings, which picks a
 * permission editor screen by device brand and falls back to the general system settings when that
 * screen cannot be started. isPermissionGranted asks the platform first, then for location
 * permissions on one brand also checks the app op, so a runtime grant whose op is ignored counts
 * as denied.
 */
package evvirel.commons.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.List;

import evvirel.commons.R;
import evvirel.commons.telephony.SdkVersion;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.util.Logger2;

public abstract class PermissionRequest {

	/** Called once every requested permission is granted. */
	public abstract void onPermissionGranted();
	/**
	 * Default text comes from the library's string resources; override for a custom message.
	 */
	public String getDeniedMessage(Context context) {return context.getString(R.string.xcodingcommons_permission_deniedmsg);}
	/**
	 * default show a dialog with button to app settings.
	 * @param context
	 * @param title
	 * @param permissions
	 */
	public void showSettingsDialog(final Context context, String title, List<String> permissions) {
		AlertDialogs.showDialog(context, null, title, new String[] {context.getString(R.string.xcodingcommons_generic_setting), context.getString(R.string.xcodingcommons_generic_cancel)}, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				// Only BUTTON_POSITIVE leads to settings; any other button passes false, and
				// openAppSettings then returns without doing anything.
				boolean gotoSetting = (which == DialogInterface.BUTTON_POSITIVE);
				openAppSettings(context, gotoSetting);
			}
		}, false, false);
	}
	
	/**
	 * open app setting panel for handy operation of permission configuration and so on.
	 * <p> override this method according to specific case when need.
	 * @param context
	 * @param forceOpen
	 */
	public void openAppSettings(Context context, boolean forceOpen) {
		// With forceOpen false the method does nothing, which is how a non-positive dialog button
		// is handled.
		if (!forceOpen) return; 
		Intent intent;
		// TextUtils.equals compares brand strings case-sensitively, which is why one brand is
		// matched under two spellings below.
		String brand = Build.BRAND;
		try {
			if (TextUtils.equals("Xiaomi", brand)) {
				String permissionsEditorActivity = "com.miui.permcenter.permissions.PermissionsEditorActivity";
				// Below API 23 the permission editor lives in a different activity class, so the
				// component name is switched.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					permissionsEditorActivity = "com.miui.permcenter.permissions.AppPermissionsEditorActivity";
				}
				intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
				intent.setComponent(new ComponentName("com.miui.securitycenter", permissionsEditorActivity));
				intent.putExtra("extra_pkgname", context.getPackageName()); //设置要打开的应用权限界面是哪一个应用
				context.startActivity(intent);
			} else if (TextUtils.equals("Huawei", brand) || TextUtils.equals("HUAWEI", brand)) {
				intent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK lets the screen start even when context is not an
				// activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("packageName", context.getPackageName());
				intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
				context.startActivity(intent);
			} else if (TextUtils.equals("Meizu", brand)) {
				intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("packageName", context.getPackageName());
				context.startActivity(intent);
			} else if (TextUtils.equals("vivo", brand)) {
				intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("packageName", context.getPackageName());
				intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"));
				context.startActivity(intent);
			} else if (TextUtils.equals("oppo", brand)) {
				intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("packageName", context.getPackageName());
				intent.setComponent(new ComponentName("com.color.safecenter", 
						"com.color.safecenter.permission.PermissionManagerActivity"));
				context.startActivity(intent);
			} else {
				// Any brand not matched above gets the general system settings screen.
				intent = new Intent("android.settings.SETTINGS");
				context.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			// fall back to the system settings
			Logger2.error(PermissionRequest.class, "start permission setting failed, use default.", e);
			// An ActivityNotFoundException from any branch above ends here and opens the general
			// settings screen instead; this second start is outside the try.
			intent = new Intent("android.settings.SETTINGS");
			context.startActivity(intent);
		}
	}
	
	/**
	 * checks the permission, on Xiaomi devices the location app op is checked too.
	 * @param context
	 * @param permission
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean isPermissionGranted(Context context, String permission) {
		// The platform grant is checked first; if it is missing, the app op is never consulted.
		if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		
		try {
			// on Xiaomi the location permission may be granted while its app op is ignored.
			String brand = Build.BRAND;
			// The app op check needs API 19, where AppOpsManager.checkOp is available.
			if (TextUtils.equals("Xiaomi", brand) && SdkVersion.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
				if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
					AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
					// Fine and coarse location requests are both checked against the fine location
					// op; MODE_IGNORED makes the method report not granted even though the runtime
					// permission is held.
					if (appOps.checkOp(AppOpsManager.OPSTR_FINE_LOCATION, android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_IGNORED) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			// Any failure during the extra check is only logged, and the permission then counts as
			// granted.
			Logger2.error(PermissionRequest.class, "check xiaomi permission failed.", e);
		}
		return true;
	}
	
}
