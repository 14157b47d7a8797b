/*
 * Collects the installed package names into an insertion-ordered set with duplicates dropped,
 * hands that set to the store repository's retainManagedInstalled and returns the list that call
 * gives back.
 */
package dev.sollarel

import dev.sollarel.data.InstalledApp
import dev.sollarel.data.ManagedApp

import java.util.LinkedHashSet

internal fun StoreViewModel.retainManagedApps(installed: List<InstalledApp>): List<ManagedApp> =
    repository.retainManagedInstalled(installed.mapTo(LinkedHashSet()) { it.packageName })
