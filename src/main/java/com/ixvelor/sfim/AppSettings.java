/*
 * Holds an enabled flag and a token in static fields, shared by the whole process and lost when
 * the process ends.
 */
package com.ixvelor.sfim;

/**
 * 应用配置
 */
public class AppSettings {

	private static boolean enabled;
	private static String token;

	public static void setToken(String token) {
		AppSettings.token = token;
	}
	public static void setEnabled(boolean enabled){
		AppSettings.enabled = enabled;
	}
	public static boolean isEnabled() { return enabled;
	}
	public static String getToken() { return token;
	}
}
