/*
 * Returns the store repository's installed apps; both callers run it on the IO dispatcher.
 */
package dev.sollarel

import dev.sollarel.data.InstalledApp

internal fun StoreViewModel.loadInstalledApps(): List<InstalledApp> =
    repository.installedApps()
