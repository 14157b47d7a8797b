package dev.sollarel.settings

import dev.sollarel.data.StoreSettings

enum class ThemeMode { SYSTEM, LIGHT, DARK }

enum class AppLanguage { SYSTEM, RU, EN }

/** What an update check does with a newer version of an app that has no flag of its own. */
enum class DefaultAction { NOTIFY, DOWNLOAD }

/** STRICT refuses an archive whose source names no hash; STANDARD checks the hash when there is one. */
enum class VerificationMode { STANDARD, STRICT }

/**
 * The saved settings. Every field has a default, so Gson fills a field missing from older JSON
 * with it.
 */
data class AppSettings(
    val automaticUpdates: Boolean = false,
    val defaultAction: DefaultAction = DefaultAction.NOTIFY,
    val verificationMode: VerificationMode = VerificationMode.STANDARD,
    val githubEnabled: Boolean = true,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val dynamicColorEnabled: Boolean = false,
    val language: AppLanguage = AppLanguage.SYSTEM,
)

fun AppSettings.toStoreSettings(): StoreSettings = this
