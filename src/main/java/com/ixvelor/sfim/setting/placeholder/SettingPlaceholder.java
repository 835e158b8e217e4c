/*
 * Declares an empty class with no fields or methods.
 */
package com.ixvelor.sfim.setting.placeholder;

public class SettingPlaceholder {
}
