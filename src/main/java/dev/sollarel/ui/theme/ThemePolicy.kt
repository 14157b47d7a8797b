/*
 * Holds the pure decisions behind theming and language: it works on plain values and uses no
 * Compose or Context state.
 */
package dev.sollarel.ui.theme

import dev.sollarel.settings.AppLanguage
import dev.sollarel.settings.ThemeMode

object ThemePolicy {
    fun isDark(themeMode: ThemeMode, systemDark: Boolean): Boolean =
        when (themeMode) {
            ThemeMode.SYSTEM -> systemDark
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
        }

    fun languageTag(language: AppLanguage): String =
        when (language) {
            AppLanguage.SYSTEM -> ""
            AppLanguage.RU -> "ru"
            AppLanguage.EN -> "en"
        }

    /**
     * Both conditions must hold. For example, enabled with sdkInt 30 gives false, and disabled on
     * any SDK also gives false.
     */
    fun canUseDynamicColor(
        dynamicColorEnabled: Boolean,
        sdkInt: Int,
    ): Boolean = dynamicColorEnabled && sdkInt >= android.os.Build.VERSION_CODES.S
}
