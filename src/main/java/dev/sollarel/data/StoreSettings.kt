package dev.sollarel.data

import dev.sollarel.settings.AppSettings

/** The settings as the screens show and edit them: the saved [AppSettings] themselves. */
typealias StoreSettings = AppSettings
