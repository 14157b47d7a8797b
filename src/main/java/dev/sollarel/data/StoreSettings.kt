package dev.sollarel.data

import dev.sollarel.settings.AppLanguage
import dev.sollarel.settings.DefaultAction
import dev.sollarel.settings.ThemeMode
import dev.sollarel.settings.VerificationMode

/** The settings as the screens show and edit them. */
data class StoreSettings(
    val automaticUpdates: Boolean = false,
    val defaultAction: DefaultAction = DefaultAction.NOTIFY,
    val verificationMode: VerificationMode = VerificationMode.STANDARD,
    val githubEnabled: Boolean = true,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val dynamicColorEnabled: Boolean = false,
    val language: AppLanguage = AppLanguage.SYSTEM,
)
