package dev.sollarel

import dev.sollarel.data.CatalogPage
import dev.sollarel.data.GitHubCatalogEntry
import dev.sollarel.data.GitHubRelease
import dev.sollarel.data.GitHubRepository
import dev.sollarel.data.InstalledApp
import dev.sollarel.data.ManagedApp
import dev.sollarel.data.PendingUpdate
import dev.sollarel.data.RuStoreCompatibility
import dev.sollarel.data.StoreApp
import dev.sollarel.data.StoreSettings
import dev.sollarel.data.UpdateCheckSummary
import dev.sollarel.selfupdate.SelfUpdateStatus
import dev.sollarel.ui.github.GitHubAppUiState

/** A running update check: how many of [total] managed apps are checked, and which one is next. */
data class UpdateCheckTask(
    val manual: Boolean,
    val total: Int,
    val checked: Int = 0,
    val current: String? = null,
    val active: Boolean = true,
)

/** Everything the screens of [StoreViewModel] show. */
data class StoreState(
    val settings: StoreSettings = StoreSettings(),
    val installed: List<InstalledApp> = emptyList(),
    val managed: List<ManagedApp> = emptyList(),
    val installQueue: List<InstallQueueItem> = emptyList(),
    val pendingUpdates: List<PendingUpdate> = emptyList(),
    val query: String = "",
    val search: CatalogPage? = null,
    val searching: Boolean = false,
    val operation: String? = null,
    val githubSearchResults: List<GitHubCatalogEntry> = emptyList(),
    val selected: StoreApp? = null,
    val detailsLoading: Boolean = false,
    val githubRepositories: List<GitHubRepository> = emptyList(),
    val githubActiveRepository: GitHubRepository? = null,
    val githubReleases: List<GitHubRelease> = emptyList(),
    val githubLoading: Boolean = false,
    val githubSelectedRelease: GitHubRelease? = null,
    val githubInstallId: String? = null,
    val githubApp: GitHubAppUiState = GitHubAppUiState(),
    val updateCheckTask: UpdateCheckTask? = null,
    val lastUpdateCheck: UpdateCheckSummary? = null,
    val rootAvailable: Boolean = false,
    val ruStoreCompatibility: RuStoreCompatibility = RuStoreCompatibility(),
    val ruStoreCompatibilityTask: RuStoreCompatibilityTask? = null,
    val selfUpdate: SelfUpdateStatus? = null,
    val message: String? = null,
) {
    /** The queue item of the GitHub asset last installed from the GitHub screens. */
    val githubInstall: InstallQueueItem?
        get() = installQueue.firstOrNull { it.id == githubInstallId }
}
