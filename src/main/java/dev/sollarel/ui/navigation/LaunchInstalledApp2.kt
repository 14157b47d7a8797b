/*
 * Callback taking a package name and passing it unchanged to viewModel.launchInstalledApp,
 * returning nothing.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

private class LaunchInstalledApp2(
    private val viewModel: StoreViewModel
) : (String) -> Unit {
    override fun invoke(packageName: String) = viewModel.launchInstalledApp(packageName)
}
