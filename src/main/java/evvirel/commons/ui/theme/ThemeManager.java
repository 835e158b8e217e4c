/*
 * Saves and reads one boolean dark-theme flag through PreferenceStore, under the preference name
 * in PREFS_NAME and the key in PREF_KEY. setDarkTheme writes the flag and isDarkTheme reads it, so
 * both fields must hold the same values for both calls.
 */
package evvirel.commons.ui.theme;

import android.content.Context;

/**
 * 主题管理器
 */
public final class ThemeManager {

    /** 配置文件名称 */
    static String PREFS_NAME;

    /** 是否暗色系背景的主题key */
    static String PREF_KEY;

    /**
     * 设置主题
     * 
     * @param context
     *            上下文
     * @param dark
     *            是否暗色系背景的主题
     */
    public static void setDarkTheme(Context context, boolean dark) {
        PreferenceStore.get(context, ThemeManager.PREFS_NAME, ThemeManager.PREF_KEY).set(dark);
    }

    /**
     * 是否暗色系背景的主题
     * 
     * @param context
     *            上下文
     * @return 是否暗色系背景的主题
     */
    public static boolean isDarkTheme(Context context) {
        return PreferenceStore.get(context, ThemeManager.PREFS_NAME, ThemeManager.PREF_KEY).get();
    }
}
