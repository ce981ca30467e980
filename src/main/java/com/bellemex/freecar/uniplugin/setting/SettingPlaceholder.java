/*
 * Declares an empty final class with no members or behavior.
 */
package com.bellemex.freecar.uniplugin.setting;

public final class SettingPlaceholder {
}
