/*
 * Maps persisted queue states onto the coarser statuses shown to the user, and runs the store's
 * view model around one MutableStateFlow of StoreState. Collectors started in init feed queue
 * snapshots, pending updates, settings and managed apps into that state. User actions launch
 * coroutines in viewModelScope that call the catalog, queue, GitHub and store repositories, then
 * write results back with atomic update calls. Transfers run as UpdateDownloadWorker jobs keyed by
 * queue id. Installs go through a UserConfirmedInstaller, after which the app is recorded as
 * managed and the next ready update can be offered.
 */
package dev.sollarel

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import dev.sollarel.background.UpdateDownloadWorker
import dev.sollarel.data.ArchiveReader
import dev.sollarel.data.CatalogRepository
import dev.sollarel.data.DownloadProgress
import dev.sollarel.data.GitHubAsset
import dev.sollarel.data.GitHubCatalog
import dev.sollarel.data.GitHubCatalogEntry
import dev.sollarel.data.GitHubClient
import dev.sollarel.data.GitHubRelease
import dev.sollarel.data.GitHubReleasePolicy
import dev.sollarel.data.GitHubRepository
import dev.sollarel.data.GitHubUrlPolicy
import dev.sollarel.data.Http
import dev.sollarel.data.InstalledApp
import dev.sollarel.data.ManagedApp
import dev.sollarel.data.ManagedSource
import dev.sollarel.data.QueueFailure
import dev.sollarel.data.RuStoreCompatibility
import dev.sollarel.data.StoreApp
import dev.sollarel.data.StoreRepository
import dev.sollarel.data.StoreSettings
import dev.sollarel.data.UpdateCheckSummary
import dev.sollarel.localization.SourceTextResolver
import dev.sollarel.selfupdate.SelfUpdateChecker
import dev.sollarel.selfupdate.SelfUpdateStatus
import dev.sollarel.settings.AppSettings
import dev.sollarel.settings.DefaultAction
import dev.sollarel.settings.VerificationMode
import dev.sollarel.ui.github.GitHubAppUiState
import dev.sollarel.updates.QueueRepository
import dev.sollarel.updates.UserConfirmedInstaller
import dev.sollarel.updates.model.QueueErrorCode
import dev.sollarel.updates.model.QueueItemSnapshot
import dev.sollarel.updates.model.QueueState
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Several queue states share one display status; e.g. AWAITING_USER_CONFIRMATION shows as READY,
 * and OFFER_NEXT shows as COMPLETE because installQueued sets OFFER_NEXT only after a successful
 * install.
 */
fun QueueState.toInstallQueueStatus(): InstallQueueStatus = when (this) {
    QueueState.AVAILABLE,
    QueueState.CHECKING -> InstallQueueStatus.QUEUED
    QueueState.DOWNLOADING -> InstallQueueStatus.DOWNLOADING
    QueueState.VERIFYING -> InstallQueueStatus.VERIFYING
    // Each state that waits on the user, including the permission and confirmation steps, reads as
    // READY, and READY still occupies the queue according to occupiesQueue.
    QueueState.READY_TO_INSTALL,
    QueueState.AWAITING_UNKNOWN_SOURCES_PERMISSION,
    QueueState.AWAITING_USER_CONFIRMATION -> InstallQueueStatus.READY
    QueueState.INSTALLING -> InstallQueueStatus.INSTALLING
    QueueState.INSTALLED,
    QueueState.OFFER_NEXT -> InstallQueueStatus.COMPLETE
    // SKIPPED items get the same CANCELED status, so the queue display does not tell them apart.
    QueueState.CANCELED,
    QueueState.SKIPPED -> InstallQueueStatus.CANCELED
    QueueState.FAILED -> InstallQueueStatus.FAILED
}

/**
 * Whether this status represents an install actively in flight. READY, COMPLETE,
 * CANCELED, and FAILED are terminal/waiting states and return false.
 */
fun InstallQueueStatus.isInFlight(): Boolean = when (this) {
    // toInstallQueueStatus never produces RESOLVING, but the when must still cover every status to
    // compile as an expression.
    InstallQueueStatus.RESOLVING,
    InstallQueueStatus.QUEUED,
    InstallQueueStatus.DOWNLOADING,
    InstallQueueStatus.VERIFYING,
    InstallQueueStatus.INSTALLING -> true
    InstallQueueStatus.READY,
    InstallQueueStatus.COMPLETE,
    InstallQueueStatus.CANCELED,
    InstallQueueStatus.FAILED -> false
}

/**
 * Whether this status still occupies the install queue: any in-flight status, or READY.
 */
val InstallQueueStatus.occupiesQueue: Boolean
    get() = isInFlight() || this == InstallQueueStatus.READY

/**
 * The store's one view model: the catalog search and details, the install queue, installed and
 * managed apps, update checks, GitHub sources and the settings. The queue, the pending updates
 * and the settings reach [state] through their collectors.
 */
class StoreViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Internal, not private, because the collector classes write to it; every write goes through
     * update so that concurrent writers do not overwrite each other's fields.
     */
    internal val _state = MutableStateFlow(StoreState())
    val state: StateFlow<StoreState> = _state.asStateFlow()

    /**
     * Internal so that the loadInstalledApps and retainManagedApps extensions can read it, as
     * enqueueSelfUpdate reads selfUpdateChecker.
     */
    internal val repository = StoreRepository.getInstance(application)
    internal val selfUpdateChecker = SelfUpdateChecker(application)
    private val queueRepository = QueueRepository.getInstance(application)
    private val catalogRepository = CatalogRepository.getInstance(application)
    private val gitHubClient = GitHubClient(application)
    private val gson = Gson()
    /**
     * Holds the latest details load, so that a newer openDetails or clearDetails can cancel it
     * before its stale result replaces selected.
     */
    private var detailsJob: Job? = null

    /** The saved settings, for the theme and the language of the activity. */
    val appSettings: StateFlow<AppSettings> = repository.settings

    /** The next ready item, offered once an install ended in OFFER_NEXT. */
    val offeredNext: StateFlow<QueueItemSnapshot?> = queueRepository.observeAll()
        .map { items ->
            if (items.none { it.state == QueueState.OFFER_NEXT }) null
            else items.firstOrNull { it.state == QueueState.READY_TO_INSTALL }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Collection runs for the view model's lifetime. The saved GitHub repositories and
     * compatibility are read once here. An automatic check runs at creation only when the saved
     * settings enable it.
     */
    init {
        // Each flow is collected in its own coroutine, so one collector waiting on its flow does
        // not hold up the others.
        viewModelScope.launch { queueRepository.observeAll().collect(QueueItemsCollector(this@StoreViewModel)) }
        viewModelScope.launch { queueRepository.observePendingUpdates().collect(PendingUpdatesCollector(this@StoreViewModel)) }
        viewModelScope.launch { repository.settings.collect(SettingsCollector(this@StoreViewModel)) }
        viewModelScope.launch { repository.managed.collect { managed -> _state.update { it.copy(managed = managed) } } }
        _state.update {
            it.copy(githubRepositories = repository.githubRepositories(), ruStoreCompatibility = repository.compatibility())
        }
        // The check uses the managed list's value at this moment, and downloadAvailable is false,
        // so it queues only when the default action is DOWNLOAD or an app has autoInstall or
        // forceUpdate set.
        if (repository.settings.value.automaticUpdates) runUpdateCheck(repository.managed.value, downloadAvailable = false, manual = false)
    }

    /**
     * This is the application context, which is why the activities started below add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private val context: Context
        get() = getApplication()

    private fun message(text: String?) = _state.update { it.copy(message = text) }

    /**
     * Falls back from the localized source text to the exception message and then to the class
     * name, so an exception without a message still yields text.
     */
    private fun describe(error: Throwable): String =
        SourceTextResolver.describe(context, error) ?: error.message ?: error.javaClass.simpleName

    fun consumeMessage() = message(null)

    /** Reads the installed apps again and keeps only the managed entries still installed. */
    fun refreshInstalledApps() {
        // On the IO dispatcher the managed list is pruned to installed packages first, and only
        // then is the new installed list published to state.
        viewModelScope.launch(Dispatchers.IO) {
            val installed = loadInstalledApps()
            retainManagedApps(installed)
            _state.update { it.copy(installed = installed) }
        }
    }

    // region Search and details

    fun setQuery(query: String) = _state.update { it.copy(query = query) }

    /**
     * The query the current results belong to. searchMore pages with this value instead of
     * state.query, because setQuery can change that without a new search.
     */
    private var searchedQuery = ""

    /**
     * Loads page 1 of the catalog and, when GitHub is enabled in the settings, filters the saved
     * repositories' catalog entries by the same query; both results arrive in a single update.
     */
    fun search(query: String) {
        searchedQuery = query
        _state.update { it.copy(query = query, searching = true) }
        viewModelScope.launch {
            // On failure the previous results stay in place; only searching is cleared and the
            // error is shown.
            runCatching { catalogRepository.search(query, 1) }
                .onSuccess { page ->
                    val github = if (_state.value.settings.githubEnabled) {
                        GitHubCatalog.search(GitHubCatalog.entries(_state.value.githubRepositories), query)
                    } else {
                        emptyList()
                    }
                    _state.update { it.copy(search = page, githubSearchResults = github, searching = false) }
                }
                .onFailure { error -> _state.update { it.copy(searching = false, message = describe(error)) } }
        }
    }

    /** Appends the next page of the current search; nothing once the last page is loaded. */
    fun searchMore() {
        // There is nothing to page until a first search has succeeded.
        val current = _state.value.search ?: return
        // A null lastPage means the total is unknown and paging goes on; e.g. page 3 with lastPage
        // 3 stops here, and page 2 with lastPage 3 loads page 3.
        if (current.lastPage != null && current.page >= current.lastPage) return
        _state.update { it.copy(searching = true) }
        viewModelScope.launch {
            // The new page's metadata is kept while its apps are appended to the loaded ones; e.g.
            // 20 loaded and 20 fetched gives 40 apps at the new page number.
            runCatching { catalogRepository.search(searchedQuery, current.page + 1) }
                .onSuccess { next -> _state.update { it.copy(search = next.copy(apps = current.apps + next.apps), searching = false) } }
                .onFailure { error -> _state.update { it.copy(searching = false, message = describe(error)) } }
        }
    }

    fun clearSearch() = _state.update { it.copy(query = "", search = null, githubSearchResults = emptyList()) }

    /**
     * Shows what is already known about the package at once, from the search results or the
     * current selection, or else a placeholder named by the package, and then replaces it with the
     * fetched details.
     */
    fun openDetails(packageName: String) {
        val known = (_state.value.search?.apps.orEmpty() + listOfNotNull(_state.value.selected)).firstOrNull { it.packageName == packageName }
        _state.update { it.copy(selected = known ?: StoreApp(packageName, packageName), detailsLoading = true) }
        // The previous load is cancelled so that its late result cannot replace the newly chosen
        // app.
        detailsJob?.cancel()
        detailsJob = viewModelScope.launch {
            // On failure the selection becomes null and the error message is shown.
            runCatching { catalogRepository.details(packageName) }
                .onSuccess { app -> _state.update { it.copy(selected = app, detailsLoading = false) } }
                .onFailure { error -> _state.update { it.copy(selected = null, detailsLoading = false, message = describe(error)) } }
        }
    }

    fun clearDetails() {
        detailsJob?.cancel()
        _state.update { it.copy(selected = null, detailsLoading = false) }
    }

    // endregion

    // region Install queue

    /** Queues the app's current catalog version and starts its download. */
    fun install(app: StoreApp) {
        // The operation label covers the whole resolve-and-enqueue step and is cleared in finally,
        // whatever the outcome.
        _state.update { it.copy(operation = context.getString(R.string.operation_queueing, app.name)) }
        viewModelScope.launch {
            try {
                // An app without an artifact is fetched again, so the queued version comes from
                // the full catalog details.
                val details = if (app.artifact != null) app else catalogRepository.details(app.packageName)
                // The version name is queued as empty text when the catalog gives none; the
                // returned queue id is scheduled for download at once.
                val id = queueRepository.enqueue(
                    details.packageName, details.name, details.versionName.orEmpty(), details.versionCode, ManagedSource.RUSTORE,
                )
                queueDownload(id)
            } catch (error: Exception) {
                message(describe(error))
            } finally {
                _state.update { it.copy(operation = null) }
            }
        }
    }

    /**
     * Uses the matching search result when there is one; otherwise a placeholder whose name is the
     * package name, which install fetches through the catalog when it has no artifact.
     */
    fun quickInstall(packageName: String) =
        install(_state.value.search?.apps?.firstOrNull { it.packageName == packageName } ?: StoreApp(packageName, packageName))

    fun installSelected() {
        _state.value.selected?.let(::install)
    }

    /** Schedules a transfer job for every queued item. */
    fun startQueue() {
        viewModelScope.launch {
            // Only items in AVAILABLE are scheduled; items in any other state, failed ones
            // included, are left alone.
            queueRepository.getAll().filter { it.state == QueueState.AVAILABLE }.forEach { UpdateDownloadWorker.schedule(context, it.id) }
        }
    }

    /** Runs this item's transfer now. */
    fun queueDownload(id: String) = UpdateDownloadWorker.schedule(context, id)

    fun queueRetry(id: String) {
        viewModelScope.launch {
            // The worker is scheduled only after the reset has returned.
            queueRepository.resetForRetry(id, null, null)
            UpdateDownloadWorker.schedule(context, id)
        }
    }

    fun queueCancel(id: String) {
        // The transfer job is cancelled right away, and the CANCELED state is written afterwards
        // in a coroutine.
        UpdateDownloadWorker.cancel(context, id)
        viewModelScope.launch { queueRepository.setState(id, QueueState.CANCELED) }
    }

    /**
     * SKIPPED differs from CANCELED in the queue but shows as CANCELED through
     * toInstallQueueStatus.
     */
    fun queueSkip(id: String) {
        UpdateDownloadWorker.cancel(context, id)
        viewModelScope.launch { queueRepository.setState(id, QueueState.SKIPPED) }
    }

    /** Queues every failed item again and starts the queue. */
    fun retryQueue() {
        viewModelScope.launch {
            // All resets finish before startQueue runs, and startQueue schedules only the items
            // that are in AVAILABLE when it reads the queue.
            queueRepository.getAll().filter { it.state == QueueState.FAILED }.forEach { queueRepository.resetForRetry(it.id, null, null) }
            startQueue()
        }
    }

    /** Deletes the failed items with their files. */
    fun cleanupFailedDownloads() {
        viewModelScope.launch {
            // The reported count is the number of failed items found; e.g. three failed items give
            // the cleaned-up message with 3.
            val failed = queueRepository.getAll().filter { it.state == QueueState.FAILED }
            failed.forEach { queueRepository.delete(it.id) }
            message(context.getString(R.string.message_cleaned_up, failed.size))
        }
    }

    /** Installs the package's ready update with the user's confirmation. */
    fun installPendingUpdate(packageName: String, installer: UserConfirmedInstaller) {
        // Returns silently when the current state holds no pending update for the package.
        val pending = _state.value.pendingUpdates.firstOrNull { it.packageName == packageName } ?: return
        viewModelScope.launch { installQueued(pending.queueId, installer) }
    }

    fun queueAcceptNext(installer: UserConfirmedInstaller) {
        // The offered item is captured before settling, because settleOffers moves every
        // OFFER_NEXT item to INSTALLED, after which offeredNext becomes null.
        val next = offeredNext.value ?: return
        viewModelScope.launch {
            settleOffers()
            installQueued(next.id, installer)
        }
    }

    fun queueDismissOfferedNext() {
        viewModelScope.launch { settleOffers() }
    }

    /**
     * Moves every item waiting in OFFER_NEXT to INSTALLED, which ends the offer.
     */
    private suspend fun settleOffers() =
        queueRepository.getAll().filter { it.state == QueueState.OFFER_NEXT }.forEach { queueRepository.setState(it.id, QueueState.INSTALLED) }

    /**
     * After a successful install the package's other ready items go, the app becomes managed, and
     * when another update is ready the item moves to OFFER_NEXT so that it is offered.
     */
    private suspend fun installQueued(queueId: String, installer: UserConfirmedInstaller) {
        // A queue id with no entry ends here without installing.
        val entry = queueRepository.getById(queueId) ?: return
        val installed = try {
            // The installer reports success as a boolean; an exception is recorded on the item as
            // INSTALL_FAILED together with its message and is not rethrown.
            installer.install(queueRepository, queueId)
        } catch (error: Exception) {
            queueRepository.markFailed(queueId, QueueErrorCode.INSTALL_FAILED, "install failed: ${error.message}")
            false
        }
        if (!installed) return
        // The pending update is cleared by package name, not by queue id.
        removePendingUpdate(queueRepository, entry.packageName)
        // The GitHub repository is rebuilt from the stored owner and name; with no owner the
        // record has no repository.
        val repositoryOfEntry = entry.githubRepositoryOwner?.let { GitHubRepository(it, entry.githubRepositoryName.orEmpty()) }
        val managed = repository.managed.value
        val existing = managed.firstOrNull { it.packageName == entry.packageName }
        // An existing managed record keeps its other settings, loses forceUpdate and gets a new
        // update time; without one, a record is built from the queue entry.
        val record = (existing ?: ManagedApp(entry.packageName, entry.label, entry.source, githubRepository = repositoryOfEntry))
            .copy(forceUpdate = false, lastUpdatedAt = System.currentTimeMillis())
        // The record replaces any entry with the same package name, so the list holds one entry
        // per package.
        repository.saveManagedApps(managed.filterNot { it.packageName == entry.packageName } + record)
        // OFFER_NEXT is set only when pending updates remain after this package's was removed,
        // which is what makes offeredNext offer the next ready item.
        if (queueRepository.getPendingUpdates().isNotEmpty()) queueRepository.setState(queueId, QueueState.OFFER_NEXT)
        refreshPendingUpdateNotifier(context)
        refreshInstalledApps()
    }

    fun launchInstalledApp(packageName: String) {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        // A package without a launch intent gets a message instead of an activity start.
        if (intent == null) message(context.getString(R.string.message_cannot_launch)) else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun uninstall(app: InstalledApp) {
        // Opens the system uninstall screen for the package URI; the outcome is not awaited here.
        context.startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:${app.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // endregion

    // region Update check and managed apps

    /** Checks every managed app; with [downloadAvailable] every newer version is queued. */
    fun checkForUpdates(downloadAvailable: Boolean = false) {
        // Uses the managed list held in state, which the managed collector updates.
        runUpdateCheck(_state.value.managed, downloadAvailable, manual = true)
    }

    fun checkManagedApp(app: ManagedApp) {
        runUpdateCheck(listOf(app), downloadAvailable = false, manual = true)
    }

    /**
     * Only one check runs at a time: a call made while a task is active returns without checking
     * or queuing anything.
     */
    private fun runUpdateCheck(apps: List<ManagedApp>, downloadAvailable: Boolean, manual: Boolean) {
        if (_state.value.updateCheckTask?.active == true) return
        // The task starts with the app count; during the loop checked is the index of the app
        // being looked at, e.g. 0 to 4 for 5 apps, and the summary then reports 5.
        _state.update { it.copy(updateCheckTask = UpdateCheckTask(manual, apps.size)) }
        viewModelScope.launch {
            // Installed apps are read once on IO and keyed by package name for the comparisons
            // below.
            val installed = withContext(Dispatchers.IO) { loadInstalledApps() }.associateBy { it.packageName }
            // Updates are queued when requested, when the default action is DOWNLOAD, or for a
            // single app when its autoInstall or forceUpdate is set.
            val download = downloadAvailable || repository.settings.value.defaultAction == DefaultAction.DOWNLOAD
            var updates = 0
            val problems = mutableListOf<String>()
            var queued = false
            apps.forEachIndexed { index, app ->
                _state.update { it.copy(updateCheckTask = it.updateCheckTask?.copy(checked = index, current = app.label)) }
                try {
                    val found = findUpdate(app, installed[app.packageName])
                    if (found != null) {
                        updates++
                        if (download || app.autoInstall || app.forceUpdate) {
                            queueRepository.enqueue(app.packageName, app.label, found.versionName, found.versionCode, app.source, app.githubRepository, found.releaseId)
                            queued = true
                        }
                    }
                } catch (error: Exception) {
                    // A failing app is recorded with its label and the check moves on to the next
                    // app.
                    problems += "${app.label}: ${describe(error)}"
                }
            }
            // startQueue schedules every AVAILABLE item, not only the ones this check queued.
            if (queued) startQueue()
            // checked equals total because every app was visited, failures included; detail lists
            // the problems one per line, or with none the text for the number of updates found.
            val summary = UpdateCheckSummary(
                manual = manual,
                finishedAt = System.currentTimeMillis(),
                total = apps.size,
                checked = apps.size,
                updates = updates,
                problems = problems.size,
                detail = problems.joinToString("\n").ifEmpty { context.getString(R.string.update_check_found, updates) },
            )
            _state.update { it.copy(updateCheckTask = null, lastUpdateCheck = summary) }
        }
    }

    /**
     * For a GitHub update versionCode carries the asset id and releaseId the release; catalog
     * updates have no release id.
     */
    private class FoundUpdate(val versionName: String, val versionCode: Long, val releaseId: Long? = null)

    /**
     * The source's newer version of the app, or its current one when forceUpdate is set. A GitHub
     * update carries the chosen asset's id as its version code until it is verified.
     */
    private suspend fun findUpdate(app: ManagedApp, installed: InstalledApp?): FoundUpdate? {
        val repositoryOfApp = app.githubRepository
        /**
         * A GitHub app without a saved repository falls through to the catalog lookup by package
         * name.
         */
        if (app.source == ManagedSource.GITHUB && repositoryOfApp != null) {
            // The asset pattern comes from the catalog entry for this repository, or is null when
            // no entry matches.
            val pattern = GitHubCatalog.entries(emptyList()).firstOrNull { it.repository == repositoryOfApp }?.assetPattern()
            val release = GitHubReleasePolicy.selectRelease(gitHubClient.releases(repositoryOfApp), pattern) ?: return null
            // forceUpdate skips the comparison of the release tag with the installed version name;
            // an app that is not installed compares against empty text.
            if (!app.forceUpdate && !GitHubReleasePolicy.isNewer(release.tagName, installed?.versionName.orEmpty())) return null
            // The asset is chosen among the APK assets by the device's supported ABIs; no usable
            // asset means no update.
            val asset = GitHubReleasePolicy.preferredAsset(GitHubReleasePolicy.apkAssets(release, pattern), Build.SUPPORTED_ABIS.toList()) ?: return null
            return FoundUpdate(release.tagName, asset.id, release.id)
        }
        val details = catalogRepository.details(app.packageName)
        /**
         * A catalog version is newer only if its versionCode is greater, with a missing app
         * counting as 0; e.g. 12 against installed 12 returns null, 13 returns an update.
         */
        if (!app.forceUpdate && details.versionCode <= (installed?.versionCode ?: 0L)) return null
        return FoundUpdate(details.versionName.orEmpty(), details.versionCode)
    }

    /**
     * A package of unknown source is recorded as ManagedSource.RUSTORE; unmanaging removes the
     * entry by package name.
     */
    fun setManaged(app: InstalledApp, managed: Boolean) {
        val others = repository.managed.value.filterNot { it.packageName == app.packageName }
        val source = if (app.source == ManagedSource.UNKNOWN) ManagedSource.RUSTORE else app.source
        repository.saveManagedApps(if (managed) others + ManagedApp(app.packageName, app.label, source) else others)
    }

    fun updateManaged(app: ManagedApp) {
        // Replaces the entry that has the same package name; an unknown package leaves the list as
        // it is.
        repository.saveManagedApps(repository.managed.value.map { if (it.packageName == app.packageName) app else it })
    }

    /** The managed app follows the package its source now delivers, which is checked and downloaded at once. */
    fun confirmManagedPackageMismatch(app: ManagedApp) {
        // Without a recorded mismatch there is nothing to follow.
        val delivered = app.mismatchedPackageName ?: return
        repository.saveManagedApps(repository.managed.value.map {
            if (it.packageName == app.packageName) it.copy(packageName = delivered, mismatchedPackageName = null) else it
        })
        // Only the renamed entry is checked, with downloadAvailable forcing the queuing; if
        // another check is active, runUpdateCheck skips it.
        runUpdateCheck(repository.managed.value.filter { it.packageName == delivered }, downloadAvailable = true, manual = true)
    }

    fun dismissManagedPackageMismatch(app: ManagedApp) = updateManaged(app.copy(mismatchedPackageName = null))

    // endregion

    // region GitHub

    /** Loads the releases of the repository that [url] names and saves the repository. */
    fun loadGitHubRepository(url: String): Job = viewModelScope.launch {
        // An unparsable URL gives a message and leaves the GitHub state untouched.
        val target = GitHubUrlPolicy.parseRepository(url)
        if (target == null) {
            message(context.getString(R.string.github_invalid_url))
            return@launch
        }
        // The old releases are cleared and loading is shown before the fetch.
        _state.update { it.copy(githubActiveRepository = target, githubReleases = emptyList(), githubLoading = true) }
        runCatching { gitHubClient.releases(target) }
            .onSuccess { releases ->
                val saved = _state.value.githubRepositories.let { if (target in it) it else it + target }
                repository.saveGitHubRepositories(saved)
                _state.update { it.copy(githubReleases = releases, githubRepositories = saved, githubLoading = false) }
            }
            .onFailure { error -> _state.update { it.copy(githubLoading = false, message = describe(error)) } }
    }

    fun removeGitHubRepository(target: GitHubRepository) {
        val saved = _state.value.githubRepositories - target
        repository.saveGitHubRepositories(saved)
        _state.update {
            // Removing the active repository also clears it and its releases from the view.
            if (it.githubActiveRepository == target) it.copy(githubRepositories = saved, githubActiveRepository = null, githubReleases = emptyList())
            else it.copy(githubRepositories = saved)
        }
    }

    fun openGitHubRelease(release: GitHubRelease) = _state.update { it.copy(githubSelectedRelease = release) }

    fun closeGitHubRelease() = _state.update { it.copy(githubSelectedRelease = null) }

    /** Queues the asset with the repository and release it comes from, and starts its download. */
    fun installGitHubAsset(asset: GitHubAsset) {
        val current = _state.value
        val app = current.githubApp
        // The asset belongs to the open GitHub app when one of that app's releases contains it;
        // otherwise it is taken to come from the active repository.
        val fromApp = app.entry != null && app.releases.any { asset in it.assets }
        val target = (if (fromApp) app.entry?.repository else current.githubActiveRepository) ?: return
        // The owning release is looked for in the selected release, then the app's releases, then
        // the active repository's; with none, nothing is queued.
        val release = (listOfNotNull(current.githubSelectedRelease) + app.releases + current.githubReleases).firstOrNull { asset in it.assets } ?: return
        val managed = current.managed.firstOrNull { it.githubRepository == target }
        viewModelScope.launch {
            runCatching {
                // Without a managed record for the repository, the package name is the
                // repository's display name and the label is the entry title or else the
                // repository name.
                queueRepository.enqueue(
                    packageName = managed?.packageName ?: target.displayName,
                    label = managed?.label ?: app.entry?.title?.takeIf { fromApp } ?: target.name,
                    versionName = release.tagName,
                    versionCode = asset.id,
                    source = ManagedSource.GITHUB,
                    githubRepository = target,
                    githubReleaseId = release.id,
                )
            }.onSuccess { id ->
                _state.update { it.copy(githubInstallId = id) }
                // The queue id is stored as githubInstallId before its download is scheduled.
                queueDownload(id)
            }.onFailure { error -> message(describe(error)) }
        }
    }

    fun openGitHubApp(entry: GitHubCatalogEntry) {
        _state.update { it.copy(githubApp = GitHubAppUiState(entry = entry, loading = true)) }
        viewModelScope.launch {
            try {
                // Repository info and releases are fetched one after another; either failing shows
                // the error for this entry.
                val info = gitHubClient.repository(entry.repository)
                val releases = gitHubClient.releases(entry.repository)
                // Results are written only while the same entry is still open, so a late reply for
                // a closed or replaced app is dropped.
                _state.update { if (it.githubApp.entry == entry) it.copy(githubApp = GitHubAppUiState(entry, info, releases)) else it }
            } catch (error: Exception) {
                _state.update { if (it.githubApp.entry == entry) it.copy(githubApp = GitHubAppUiState(entry, error = describe(error))) else it }
            }
        }
    }

    fun retryGitHubApp() {
        _state.value.githubApp.entry?.let(::openGitHubApp)
    }

    fun closeGitHubApp() = _state.update { it.copy(githubApp = GitHubAppUiState()) }

    /**
     * Uses the catalog entry for the repository when there is one, else builds one from the app's
     * label and the repository's owner and URL.
     */
    fun openManagedGitHubRepository(app: ManagedApp) {
        val target = app.githubRepository ?: return
        openGitHubApp(
            GitHubCatalog.entries(_state.value.githubRepositories).firstOrNull { it.repository == target }
                ?: GitHubCatalogEntry(target, app.label, target.owner, target.url)
        )
    }

    // endregion

    // region Settings

    fun saveSettings(settings: StoreSettings) = repository.saveSettings(settings)

    /**
     * Each setter copies the settings from state, changes one field and saves them; state.settings
     * itself is written by the settings collector, not here.
     */
    fun setAutomatic(enabled: Boolean) = saveSettings(_state.value.settings.copy(automaticUpdates = enabled))

    fun setDefaultAction(action: DefaultAction) = saveSettings(_state.value.settings.copy(defaultAction = action))

    fun setVerificationMode(mode: VerificationMode) = saveSettings(_state.value.settings.copy(verificationMode = mode))

    /**
     * Compatibility is saved and written to state directly, because no collector started in init
     * feeds it.
     */
    fun setRuStoreVersionCode(versionCode: Long) = saveCompatibility(_state.value.ruStoreCompatibility.copy(apiVersionCode = versionCode))

    private fun saveCompatibility(compatibility: RuStoreCompatibility) {
        repository.saveCompatibility(compatibility)
        _state.update { it.copy(ruStoreCompatibility = compatibility) }
    }

    fun checkRuStoreCompatibility() = verifyRuStorePackage()

    /**
     * Downloads the store client's own package from the catalog, verifies it and records its
     * version as the verified one.
     */
    fun verifyRuStorePackage() {
        // The helper replaces the whole compatibility task on each call, so a new status drops the
        // previous detail and progress.
        fun task(status: String, detail: String? = null, progress: DownloadProgress? = null) =
            _state.update { it.copy(ruStoreCompatibilityTask = RuStoreCompatibilityTask(status, detail, progress)) }
        task(RuStoreCompatibilityTask.DOWNLOADING)
        viewModelScope.launch {
            // One cache path for the package's file, deleted in finally whether verification
            // succeeds or fails.
            val file = File(context.cacheDir, "compatibility/${StoreRepository.RUSTORE_PACKAGE}.apk")
            try {
                // A catalog entry without a download is reported as INVALID_ARCHIVE with a
                // readable message.
                val artifact = catalogRepository.details(StoreRepository.RUSTORE_PACKAGE).artifact
                    ?: throw QueueFailure(QueueErrorCode.INVALID_ARCHIVE, context.getString(R.string.compatibility_no_download))
                Http.download(artifact.url, file) { downloaded, total ->
                    task(RuStoreCompatibilityTask.DOWNLOADING, progress = DownloadProgress(downloaded, if (total > 0) total else artifact.sizeBytes, 1, 1))
                }
                task(RuStoreCompatibilityTask.VERIFYING)
                // Verification runs on IO; only the second part of its result, the package
                // identity, is used.
                val (_, identity) = withContext(Dispatchers.IO) {
                    ArchiveReader.verify(
                        file, artifact, repository.settings.value.verificationMode, StoreRepository.RUSTORE_PACKAGE,
                        repository::signingDigests, context.packageManager,
                    )
                }
                // The verified version and time are saved before the task is marked VERIFIED.
                saveCompatibility(
                    _state.value.ruStoreCompatibility.copy(
                        verifiedVersionName = identity.versionName,
                        verifiedVersionCode = identity.versionCode,
                        verifiedAt = System.currentTimeMillis(),
                    )
                )
                task(RuStoreCompatibilityTask.VERIFIED, "${identity.versionName} (${identity.versionCode})")
            } catch (error: Exception) {
                task(RuStoreCompatibilityTask.FAILED, describe(error))
            } finally {
                file.delete()
            }
        }
    }

    /** Looks for an Android su binary and asks it for root; false where there is none. */
    fun checkRoot(): Job = viewModelScope.launch(Dispatchers.IO) {
        // The first path in SU_PATHS that exists is used.
        val su = SU_PATHS.map(::File).firstOrNull { it.exists() }
        // Root counts as available only when su -c id finishes within 5 seconds and its output,
        // error stream included, contains uid=0; any exception gives false.
        val available = su != null && runCatching {
            val process = ProcessBuilder(su.path, "-c", "id").redirectErrorStream(true).start()
            process.waitFor(5, TimeUnit.SECONDS) && process.inputStream.bufferedReader().readText().contains("uid=0")
        }.getOrDefault(false)
        _state.update { it.copy(rootAvailable = available) }
    }

    fun checkSelfUpdate() {
        viewModelScope.launch {
            val status = checkSelfUpdateStatus(selfUpdateChecker)
            _state.update { it.copy(selfUpdate = status) }
        }
    }

    fun installSelfUpdate() {
        // Acts only when the last self-update check found an Available release.
        val available = _state.value.selfUpdate as? SelfUpdateStatus.Available ?: return
        viewModelScope.launch {
            // The returned queue id is passed straight to queueDownload.
            runCatching { enqueueSelfUpdate(available) }
                .onSuccess(::queueDownload)
                .onFailure { error -> message(describe(error)) }
        }
    }

    // endregion

    // region Backup

    private class Backup(
        val settings: AppSettings?,
        val managed: List<ManagedApp>?,
        val githubRepositories: List<GitHubRepository>?,
        val ruStoreCompatibility: RuStoreCompatibility?,
    )

    /** Settings, managed apps, saved GitHub repositories and the store compatibility as JSON. */
    fun exportBackupJson(): String = gson.toJson(
        Backup(repository.settings.value, repository.managed.value, repository.githubRepositories(), repository.compatibility())
    )

    fun exportBackupToUri(uri: Uri): Job = viewModelScope.launch(Dispatchers.IO) {
        val json = exportBackupJson()
        /**
         * The write happens on IO; a null stream from the resolver fails at !! and is reported
         * like any other error.
         */
        runCatching { context.contentResolver.openOutputStream(uri)!!.use { it.write(json.toByteArray()) } }
            .onSuccess { message(context.getString(R.string.backup_exported)) }
            .onFailure { error -> message(describe(error)) }
    }

    /** Shares the backup with a send intent, or copies it to the clipboard. */
    fun exportBackup(share: Boolean) {
        val json = exportBackupJson()
        // The JSON is offered as text through a chooser with the file name as subject, or copied
        // as plain text labelled with the file name.
        if (share) {
            val send = Intent(Intent.ACTION_SEND).setType("application/json")
                .putExtra(Intent.EXTRA_SUBJECT, BACKUP_FILE_NAME)
                .putExtra(Intent.EXTRA_TEXT, json)
            context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else {
            context.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText(BACKUP_FILE_NAME, json))
            message(context.getString(R.string.backup_copied))
        }
    }

    /** Restores a backup; the managed apps only with [includeManaged]. A malformed backup changes nothing. */
    fun restoreBackupJson(json: String, includeManaged: Boolean) {
        // A parse failure becomes null instead of throwing.
        val backup = runCatching { gson.fromJson(json, Backup::class.java) }.getOrNull()
        // Gson can leave non-null Kotlin fields null when the JSON lacks them, so the required
        // fields are checked here; e.g. one managed entry without a label makes the whole backup
        // invalid.
        val valid = backup?.settings != null &&
            backup.settings.run { listOf<Any?>(defaultAction, verificationMode, themeMode, language) }.all { it != null } &&
            backup.managed.orEmpty().all { it.packageName != null && it.label != null && it.source != null } &&
            backup.githubRepositories.orEmpty().all { it.owner != null && it.name != null }
        if (!valid) {
            message(context.getString(R.string.backup_invalid))
            return
        }
        // Settings are always restored; repositories and compatibility only when present, and
        // managed apps only when present and includeManaged is true.
        repository.saveSettings(backup!!.settings!!)
        backup.githubRepositories?.let {
            repository.saveGitHubRepositories(it)
            // The repositories are written to state directly, since no collector feeds them.
            _state.update { state -> state.copy(githubRepositories = it) }
        }
        backup.ruStoreCompatibility?.let(::saveCompatibility)
        if (includeManaged) backup.managed?.let(repository::saveManagedApps)
        // Refreshing also prunes restored managed entries whose package is not installed.
        refreshInstalledApps()
        message(context.getString(R.string.backup_restored))
    }

    fun importBackupFromUri(uri: Uri, includeManaged: Boolean) {
        viewModelScope.launch {
            val json = withContext(Dispatchers.IO) {
                runCatching { context.contentResolver.openInputStream(uri)!!.use { it.bufferedReader().readText() } }.getOrNull()
            }
            // A failed read is passed on as empty text, so restoreBackupJson's validity check
            // decides which message is shown.
            restoreBackupJson(json.orEmpty(), includeManaged)
        }
    }

    // endregion

    companion object {
        private const val BACKUP_FILE_NAME = "sollarel-backup.json"
        /**
         * The su locations checkRoot tries, in this order.
         */
        private val SU_PATHS = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sbin/su", "/vendor/bin/su")
    }
}
