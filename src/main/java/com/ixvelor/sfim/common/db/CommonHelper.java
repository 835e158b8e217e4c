/*
 * Stateless static helpers; the only static fields are constants and compiled patterns. Most
 * helpers use NimApplication.getInstance() as their context, so they work without a screen. The
 * buddy lookups build request params and call ApiRequests with detailCallback. That callback
 * converts the reply to Buddy objects, stores them in BuddyManager, and only then calls the
 * caller's callback. Failures reach the caller as a string code plus message, with "-2" standing
 * for a missing reply or a non-CodeException error.
 */
package com.ixvelor.sfim.common.db;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.company.model.CompanyMemberInfo;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByUserIdParams;
import com.ixvelor.sfim.main.activity.WelcomeActivity;
import com.ixvelor.sfim.utils.FileUriUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.CodeException;

/**
 * Shared helpers of the app: toasts and error messages, text checks, contact detail lookups
 * (cached into the BuddyManager), opening file attachments and restarting the UI.
 */
public class CommonHelper {

    /** Placeholder result of tasks whose real result arrives through a callback. */
    public static final Object EMPTY_VALUE = new Object();

    /** Largest file that may be sent or shared: 100 MB. */
    public static final long MAX_FILE_SIZE = 100L * 1024 * 1024;

    /**
     * All patterns are used with matches(), so the whole string must fit: "123a" is not digits
     * only, and an empty string never matches because of the +.
     */
    private static final Pattern DIGITS = Pattern.compile("\\d+");
    private static final Pattern LETTERS = Pattern.compile("[a-zA-Z]+");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]+");
    /**
     * Only the leading 1 is fixed and any ten digits may follow, so "12345678901" passes while
     * "+8613800000000" does not.
     */
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    /**
     * The lookaheads require at least one letter and one digit, and the class excludes space:
     * "abc123" passes, while "abcdef" and "abc 123" fail.
     */
    private static final Pattern PASSWORD = Pattern.compile("(?=.*[a-zA-Z])(?=.*\\d)[\\x21-\\x7e]{6,20}");
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#037BFF");

    // ---- messages ----

    public static void showToast(Context context, String text) {
        ToastUtil.show(context, text);
    }

    public static void showToast(Context context, int resId) {
        ToastUtil.show(context, resId);
    }

    /** A long toast. */
    public static void showLongToast(Context context, String text) {
        ToastUtil.showLong(context, text);
    }

    /**
     * A null context shows nothing; the string is resolved here before ToastUtil gets it.
     */
    public static void showLongToast(Context context, int resId) {
        if (context != null) {
            ToastUtil.showLong(context, context.getString(resId));
        }
    }

    /** Toasts the message of a failed request. */
    public static void showError(Context context, Throwable error) {
        showToast(context, getErrorMessage(error));
    }

    /** The message of a CodeException, else the generic request failure text. */
    public static String getErrorMessage(Throwable error) {
        // A CodeException with an empty message falls back to the generic text, and messages of
        // other exceptions, such as an IOException, are never shown.
        if (error instanceof CodeException && !TextUtils.isEmpty(error.getMessage())) {
            return error.getMessage();
        }
        return NimApplication.getInstance().getString(R.string.error_http_default);
    }

    // ---- text checks ----

    public static boolean isEmptyOrNull(String s) {
        // The literal "null" in any case counts as empty ("NULL" gives true), but whitespace such
        // as " " does not.
        return s == null || s.length() == 0 || "null".equalsIgnoreCase(s);
    }

    public static boolean isBlank(String s) {
        // trim() strips characters up to and including space, so "\t \n" is blank, while "null" is
        // not.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isDigitsOnly(String s) {
        return s != null && DIGITS.matcher(s).matches();
    }

    public static boolean isLettersOnly(String s) {
        // ASCII letters only, so accented letters such as "é" fail.
        return s != null && LETTERS.matcher(s).matches();
    }

    public static boolean isChineseOnly(String s) {
        return s != null && CHINESE.matcher(s).matches();
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileNumber(String s) {
        // The input is trimmed first, so " 13800000000 " passes.
        return s != null && MOBILE.matcher(s.trim()).matches();
    }

    /** Whether the area code is China's (86, +86 or 0086). */
    public static boolean isChinaCountryCode(String areaCode) {
        if (areaCode == null) {
            return false;
        }
        String code = areaCode.trim();
        // Only these exact forms, after trimming, are accepted; "086" or "86-" give false.
        return "86".equals(code) || "+86".equals(code) || "0086".equals(code);
    }

    /** 6 to 20 printable ASCII characters with at least one letter and one digit. */
    public static boolean isValidPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    /** The name with every character but the last replaced by '*' ("张三丰" gives "**丰"). */
    public static String maskName(String name) {
        // Null and empty both give "".
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The loop writes length minus one stars, so a single character comes back unchanged ("A"
        // stays "A").
        for (int i = 0; i < name.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(name.charAt(name.length() - 1)).toString();
    }

    /** The text with every occurrence of each keyword (ignoring case) coloured. */
    public static CharSequence highlightKeywords(String text, String[] keywords) {
        // Empty text returns a plain "" rather than a SpannableString.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (keywords == null) {
            return span;
        }
        // Text and keywords are lowercased in the same locale, and the offsets found in the
        // lowercased copy are applied to the original text.
        String lower = text.toLowerCase(Locale.getDefault());
        for (String keyword : keywords) {
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            String k = keyword.toLowerCase(Locale.getDefault());
            int from = 0;
            int at;
            // The search resumes after each hit, so matches of one keyword never overlap: "aa" in
            // "aaa" highlights only the first two characters. Spans of different keywords may
            // overlap and stack.
            while ((at = lower.indexOf(k, from)) >= 0) {
                span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), at, at + k.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = at + k.length();
            }
        }
        return span;
    }

    /**
     * A null target or null items is silently ignored.
     */
    public static <T> void addAllIfNotNull(List<T> target, Collection<? extends T> items) {
        if (target != null && items != null) {
            target.addAll(items);
        }
    }

    public static boolean isFileSizeWithinLimit(File file) {
        // Null gives false; a missing file reports File.length() as 0 and so passes.
        return file != null && file.length() <= MAX_FILE_SIZE;
    }

    /** "android.resource://package/id" of a resource of this app. */
    public static String getResourceUri(int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + NimApplication.getInstance().getPackageName() + "/" + resId;
    }

    // ---- contact details ----

    /** Fetches the details of contacts by accid, caches them and hands them to callback. */
    public static LifecycleTask.Handle queryBuddyDetailByAccid(Context context, GetBuddyDetailByAccidParams params,
                                                               BuddyCallback<List<Buddy>> callback) {
        // An Activity context gets the Activity-bound ApiRequests; any other context uses the
        // no-argument constructor.
        ApiRequests api = context instanceof Activity ? new ApiRequests((Activity) context) : new ApiRequests();
        return api.getBuddyDetailByAccid(params, detailCallback(callback));
    }

    public static LifecycleTask.Handle queryBuddyDetailByUserId(Activity activity, long userId,
                                                                BuddyCallback<List<Buddy>> callback) {
        // Wraps the single id so it goes through the list overload.
        List<Long> ids = new ArrayList<>(1);
        ids.add(userId);
        return queryBuddyDetailByUserId(activity, ids, callback);
    }

    public static LifecycleTask.Handle queryBuddyDetailByUserId(Activity activity, List<Long> userIds,
                                                                BuddyCallback<List<Buddy>> callback) {
        // Same request as the Fragment overload; the two differ only in the owner passed to
        // ApiRequests.
        return new ApiRequests(activity).getBuddyDetailByUserId(userIdParams(userIds), detailCallback(callback));
    }

    public static LifecycleTask.Handle queryBuddyDetailByUserId(Fragment fragment, List<Long> userIds,
                                                                BuddyCallback<List<Buddy>> callback) {
        return new ApiRequests(fragment).getBuddyDetailByUserId(userIdParams(userIds), detailCallback(callback));
    }

    private static GetBuddyDetailByUserIdParams userIdParams(List<Long> userIds) {
        GetBuddyDetailByUserIdParams params = new GetBuddyDetailByUserIdParams();
        // One Conditions entry per id, in list order; an empty list sends a request with empty
        // data.
        params.data = new ArrayList<>();
        for (Long id : userIds) {
            GetBuddyDetailByUserIdParams.Conditions c = new GetBuddyDetailByUserIdParams.Conditions();
            c.userId = id;
            params.data.add(c);
        }
        return params;
    }

    private static ResultCallback<BaseEntity<List<ExternalBuddy>>> detailCallback(final BuddyCallback<List<Buddy>> callback) {
        return new ResultCallback<BaseEntity<List<ExternalBuddy>>>() {
            @Override
            public void onSuccess(BaseEntity<List<ExternalBuddy>> entity) {
                // A null entity reports code "-2" with a null message; an unsuccessful one reports
                // its errorCode as a string along with the server's errorMessage.
                if (entity == null || !entity.success) {
                    if (callback != null) {
                        callback.onFailure(entity == null ? "-2" : String.valueOf(entity.errorCode),
                                entity == null ? null : entity.errorMessage);
                    }
                    return;
                }
                List<Buddy> buddies = new ArrayList<Buddy>();
                if (entity.obj != null) {
                    // Colleagues of the current company are plain buddies; other users stay external.
                    for (ExternalBuddy b : entity.obj) {
                        // Each ExternalBuddy is copied into a new Buddy, and
                        // AccountManager.isOtherCompanyBuddy decides which object is kept. An
                        // external user is kept as the ExternalBuddy itself.
                        Buddy plain = new Buddy(b);
                        buddies.add(AccountManager.isOtherCompanyBuddy(plain) ? b : plain);
                    }
                }
                // The cache is filled before the callback, and also when there is no callback, so
                // a listener already sees the buddies in BuddyManager. A reply without obj caches
                // an empty list.
                BuddyManager.getInstance().addBuddies(buddies);
                if (callback != null) {
                    callback.onSuccess(buddies);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    // Errors other than CodeException share the "-2" code used for a null reply.
                    String code = error instanceof CodeException ? ((CodeException) error).getCode() : "-2";
                    callback.onFailure(code, getErrorMessage(error));
                }
            }
        };
    }

    // ---- device contacts ----

    /** Name and number of every contact with a phone number in the phone book. */
    public static List<CompanyMemberInfo> getPhoneContacts() {
        // The phone table has one row per number, so a contact with two numbers yields two
        // entries.
        return readContacts(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER);
    }

    /** Name and number of every contact stored on the SIM card. */
    public static List<CompanyMemberInfo> getSimContacts() {
        return readContacts(Uri.parse("content://icc/adn"), "name", "number");
    }

    private static List<CompanyMemberInfo> readContacts(Uri uri, String nameColumn, String numberColumn) {
        List<CompanyMemberInfo> result = new ArrayList<>();
        Cursor cursor = null;
        // Any exception, for example a SecurityException without contacts permission, ends the
        // read and returns the entries collected so far.
        try {
            // A null projection asks for every column; the wanted ones are then looked up by name.
            cursor = NimApplication.getInstance().getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return result;
            }
            int nameIndex = cursor.getColumnIndex(nameColumn);
            int numberIndex = cursor.getColumnIndex(numberColumn);
            // If either column is missing, the result is an empty list.
            if (nameIndex < 0 || numberIndex < 0) {
                return result;
            }
            while (cursor.moveToNext()) {
                String number = cursor.getString(numberIndex);
                // Rows without a number are skipped, so every entry has a mobile.
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                CompanyMemberInfo info = new CompanyMemberInfo();
                info.setName(cursor.getString(nameIndex));
                // Spaces and dashes are stripped: "138-0000 0000" becomes "13800000000". Other
                // characters, such as a leading "+", are kept.
                info.mobile = number.replace(" ", "").replace("-", "");
                result.add(info);
            }
        } catch (Exception e) {
            // no permission or no SIM: nothing to read
        } finally {
            // The cursor is closed on every path, including the early returns and after an
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    // ---- views ----

    /** Styles a pull-to-refresh header; the headers used keep their own look. */
    public static void styleRefreshHeader(Object header) {
        // Only the background is made transparent; anything that is not a View is ignored.
        if (header instanceof View) {
            ((View) header).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Loads a fresh image verification code for the mobile number into imageView (never from a
     * cache).
     */
    public static void loadValidationCodeImage(Context context, ImageView imageView, String mobile) {
        // CurrentOperatorHolder.current must already be set, or this line fails.
        String base = CurrentOperatorHolder.current.getSfBaseServer();
        // A null mobile becomes an empty parameter. The current time as t makes every url
        // distinct, so no earlier response can be reused.
        String url = base + "/user/imageCode?telphone=" + Uri.encode(mobile == null ? "" : mobile)
                + "&t=" + System.currentTimeMillis();
        // Memory and disk caching are both off, so the image loader fetches each time as well.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Screen position (x, y) for a popup of content under anchor, flipped above it when there is
     * no room below; alignRight lines the popup's right edge up with the anchor's.
     */
    public static int[] calculatePopupPosition(Context context, View anchor, View content, boolean alignRight,
                                               int offsetXLeft, int offsetXRight, int offsetY, int offsetYUp) {
        int[] anchorLoc = new int[2];
        // Screen coordinates, so the result can be compared with the display size below.
        anchor.getLocationOnScreen(anchorLoc);
        int screenH = context.getResources().getDisplayMetrics().heightPixels;
        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        // UNSPECIFIED in both directions measures the content at its natural size before it is
        // shown.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        // Right alignment example: an anchor at x 100 with width 200, popup width 150 and
        // offsetXRight 10 gives 100 + 200 - 150 - 10 = 140.
        int x = alignRight ? anchorLoc[0] + anchor.getWidth() - w - offsetXRight : anchorLoc[0] + offsetXLeft;
        // Keeps the popup inside the screen width; if it is wider than the screen, min goes
        // negative and max pins it at 0.
        x = Math.max(0, Math.min(x, screenW - w));
        int below = anchorLoc[1] + anchor.getHeight() + offsetY;
        // Example: screen height 1920, anchor at y 1700 with height 100, offsetY 0 and popup
        // height 300. That gives below = 1800, and 1800 + 300 > 1920, so y = 1700 - 300 -
        // offsetYUp.
        int y = below + h <= screenH ? below : anchorLoc[1] - h - offsetYUp;
        // Only the flipped-up case can go negative here, and it is pinned at 0.
        return new int[]{x, Math.max(0, y)};
    }

    // ---- files and navigation ----

    /** Opens a downloaded file with an app that can view it. */
    public static void openAttachment(FileAttachment attachment) {
        // The application context is not an Activity, which is why the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        Context context = NimApplication.getInstance();
        String path = attachment.getPathForSave();
        String ext = attachment.getExtension();
        if (TextUtils.isEmpty(path)) {
            showLongToast(context, R.string.message_file_open_failed);
            return;
        }
        File file = new File(path);
        // When the saved path lacks the extension but a copy with it exists, that copy is opened:
        // path ".../abc", ext "pdf" and an existing ".../abc.pdf" open the latter.
        if (!TextUtils.isEmpty(ext) && !path.endsWith("." + ext) && new File(path + "." + ext).exists()) {
            file = new File(path + "." + ext);
        }
        String mime = TextUtils.isEmpty(ext) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriUtil.getFileUri(file), mime == null ? "*/*" : mime);
        // The read grant lets the chosen viewer open the uri returned by FileUriUtil.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Only a missing viewer is caught here; whether the file exists is never checked.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showLongToast(context, R.string.message_file_open_failed);
        }
    }

    /** Starts the welcome (start-up) screen. */
    public static void launchWelcome(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // CLEAR_TOP finishes any activities above an existing WelcomeActivity in the task, and the
        // rest of the task is kept.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Restarts the UI: clears the task and starts the welcome screen. */
    public static void refreshApp(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // CLEAR_TASK removes every activity of the task before the welcome screen starts; it takes
        // effect only together with NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Finishes the activity and the ones below it in its task. */
    public static void finishAffinity(Activity activity) {
        if (activity != null) {
            // A null activity is ignored.
            activity.finishAffinity();
        }
    }
}
