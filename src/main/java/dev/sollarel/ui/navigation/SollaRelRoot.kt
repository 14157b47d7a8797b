/*
 * Builds the app's top-level screen and picks which single screen to show from StoreViewModel
 * state and a locally saved destination. Full-screen layers take precedence in a fixed order: a
 * selected GitHub release, then an open GitHub app entry, then a selected app's details. Only when
 * none of these is set does the Scaffold with the floating navigation bar show the tab for the
 * current destination. The back handler unwinds the same layers in the same order before falling
 * back to Home. Risky actions such as uninstall, adopt or installing a GitHub asset are not run
 * directly by child screens: the screens set a candidate, and a confirmation dialog runs the
 * action and then clears that candidate.
 */
package dev.sollarel.ui.navigation

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import dev.sollarel.R
import dev.sollarel.StoreViewModel
import dev.sollarel.data.GitHubAsset
import dev.sollarel.data.GitHubCatalog
import dev.sollarel.data.InstalledApp
import dev.sollarel.data.ManagedApp
import dev.sollarel.data.ManagedSource
import dev.sollarel.data.StoreCategory
import dev.sollarel.ui.catalog.CategoryScreen
import dev.sollarel.ui.catalog.CategoryViewModel
import dev.sollarel.ui.details.AppDetailsScreen
import dev.sollarel.ui.github.GitHubAppScreen
import dev.sollarel.ui.github.GitHubReleaseDetailsScreen
import dev.sollarel.ui.github.GitHubScreen
import dev.sollarel.ui.home.HomeScreen
import dev.sollarel.ui.home.HomeViewModel
import dev.sollarel.ui.library.LibraryScreen
import dev.sollarel.ui.search.SearchScreen
import dev.sollarel.ui.settings.SettingsScreen
import dev.sollarel.ui.updates.UpdatesScreen
import dev.sollarel.updates.UserConfirmedInstaller

/**
 * onInstallPending is never called here; it is passed unchanged to the details, updates and
 * library screens as their installer callback.
 */
@Composable
fun SollaRelRoot(viewModel: StoreViewModel, onInstallPending: (String) -> Unit) {
    // Every new StoreViewModel state recomposes this whole function, so each branch below reads
    // fresh values rather than keeping its own copies.
    val state by viewModel.state.collectAsState()
    // The destination survives configuration changes and saved-state restoration through
    // SollaRelDestination.saver, and a first launch starts at Home.
    var destination by rememberSaveable(stateSaver = SollaRelDestination.saver) {
        mutableStateOf(SollaRelDestination.Home)
    }
    // Holds the package of the open details screen in saved state so it can be reopened after
    // recreation; it is cleared only on the explicit back paths below.
    var openedPackage by rememberSaveable { mutableStateOf<String?>(null) }
    // Package whose details were open before the state was restored; reopened once on start.
    val restoredPackage = remember { openedPackage }
    // restoredPackage is fixed at first composition, so this runs once and reopens details only
    // when the view model has no selection yet; if the view model already has a selection, nothing
    // is reloaded.
    LaunchedEffect(Unit) { if (restoredPackage != null && state.selected == null) viewModel.openDetails(restoredPackage) }
    // Copies each new selection into the saved slot. A null selection does not clear the slot,
    // which is why the back paths set openedPackage to null themselves.
    LaunchedEffect(state.selected?.packageName) { state.selected?.packageName?.let { openedPackage = it } }

    // These two view models come from the composition's ViewModelStoreOwner and are separate from
    // the StoreViewModel passed in.
    val homeViewModel = viewModel<HomeViewModel>()
    val home by homeViewModel.uiState.collectAsState()
    val categoryViewModel = viewModel<CategoryViewModel>()
    val category by categoryViewModel.uiState.collectAsState()
    // The category is loaded into CategoryViewModel before the destination changes, so
    // CategoryScreen sees the category's state as soon as it is shown; the destination keeps only
    // the slug.
    fun openCategory(category: StoreCategory) {
        categoryViewModel.open(category)
        destination = SollaRelDestination.Category(category.slug)
    }
    // These dialog flags and candidates use plain remember rather than rememberSaveable, so a
    // pending confirmation is dropped when the activity is recreated.
    var pendingInstallConfirmation by remember { mutableStateOf(false) }
    var adoptCandidate by remember { mutableStateOf<InstalledApp?>(null) }
    var forceCandidate by remember { mutableStateOf<ManagedApp?>(null) }
    var uninstallCandidate by remember { mutableStateOf<InstalledApp?>(null) }
    var gitHubInstallCandidate by remember { mutableStateOf<GitHubAsset?>(null) }
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current
    // The cast gives null when the context is not an Activity. In that case, accepting the
    // next-install offer dismisses it instead, because UserConfirmedInstaller needs an Activity.
    val activity = context as? Activity
    // This is resolved during composition because the onOpenAllApps click lambda cannot call
    // stringResource; it becomes the title of the synthetic "all" category.
    val featuredTitle = stringResource(R.string.home_all_apps)

    // When this is false (Home with nothing open), the handler is disabled and back falls through
    // to the system default.
    val canGoBack = state.selected != null || state.githubSelectedRelease != null ||
        state.githubApp.entry != null || destination != SollaRelDestination.Home
    // Back checks the layers in the same order as the display precedence below. For example, with
    // both a release and its app entry set, the first back closes the release and shows the GitHub
    // app screen, and the second back closes the app screen.
    BackHandler(enabled = canGoBack) {
        when {
            state.githubSelectedRelease != null -> viewModel.closeGitHubRelease()
            state.githubApp.entry != null -> viewModel.closeGitHubApp()
            state.selected != null -> {
                // The saved package is cleared together with the selection; otherwise restoration
                // would reopen details the user had closed.
                openedPackage = null
                viewModel.clearDetails()
            }
            else -> destination = SollaRelDestination.Home
        }
    }

    val offeredNext by viewModel.offeredNext.collectAsState()
    // The dialog shows whenever an offer is pending. Outside taps and the dismiss button both call
    // queueDismissOfferedNext, and the body uses the package name when the label is blank.
    offeredNext?.let { offer ->
        AlertDialog(
            onDismissRequest = viewModel::queueDismissOfferedNext,
            confirmButton = { 
                TextButton(onClick = {
                    if (activity != null) viewModel.queueAcceptNext(UserConfirmedInstaller(activity))
                    else viewModel.queueDismissOfferedNext()
                }, content = `ComposableSingletons$SollaRelRootKt`.offerNextAccept)
            }, dismissButton = { TextButton(onClick = viewModel::queueDismissOfferedNext, content = `ComposableSingletons$SollaRelRootKt`.offerNextDismiss) },
            title = `ComposableSingletons$SollaRelRootKt`.offerNextTitle,
            text = { Text(stringResource(R.string.offer_next_body, offer.label.ifBlank { offer.packageName })) },
        )
    }

    // Keyed on the message text, so each new message shows once and is consumed only after
    // showSnackbar returns. A message that changes while one is showing cancels and restarts the
    // effect. The same text sent again after consumption passes through null first, so it is shown
    // again.
    LaunchedEffect(state.message) {
        state.message?.let {
            snackbar.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }

    val gitHubApp = state.githubApp.entry
    val selectedRelease = state.githubSelectedRelease
    val selectedApp = state.selected
    if (gitHubApp != null && selectedRelease == null) {
        // The lambda parameter named packageName is an InstalledApp. The search takes the first
        // installed app whose package matches a managed entry tied to this repository, and gives
        // null when there is none.
        val installed = state.installed.firstOrNull { packageName ->
            state.managed.any { it.githubRepository == gitHubApp.repository && it.packageName == packageName.packageName }
        }
        // View-all-releases loads the repository, then closes the entry and switches to the GitHub
        // tab. Closing is required because a non-null entry would keep this screen covering the
        // tab.
        GitHubAppScreen(
            app = state.githubApp,
            installedApp = installed,
            onBack = viewModel::closeGitHubApp,
            onInstall = { gitHubInstallCandidate = it },
            onLaunch = viewModel::launchInstalledApp,
            onRetry = viewModel::retryGitHubApp,
            onViewAllReleases = {
                viewModel.loadGitHubRepository(gitHubApp.repository.url)
                viewModel.closeGitHubApp()
                destination = SollaRelDestination.GitHub
            },
        )
    } else if (selectedRelease != null) {
        // This branch is reached whenever a release is selected, even if an app entry is also
        // open. The install button only sets the candidate; the actual install waits for the
        // GitHub install dialog.
        GitHubReleaseDetailsScreen(
            release = selectedRelease,
            operation = state.githubInstall,
            onBack = viewModel::closeGitHubRelease,
            onInstall = { gitHubInstallCandidate = it },
        )
    } else if (selectedApp != null) {
        // Installed, managed, pending-update and queue data are all matched by exact package name,
        // and the first match wins.
        val installed = state.installed.firstOrNull { it.packageName == selectedApp.packageName }
        val managedMatch = state.managed.firstOrNull { it.packageName == selectedApp.packageName }
        // Install asks for confirmation only when the package is installed but not managed. For
        // example, if the package is installed and unmanaged, the dialog appears; if it is not
        // installed, or it is already managed, installSelected runs at once.
        AppDetailsScreen(
            app = selectedApp, installedApp = installed,
            pendingUpdate = state.pendingUpdates.firstOrNull { it.packageName == selectedApp.packageName },
            rootAvailable = state.rootAvailable, operation = state.detailsLoading,
            queueItem = state.installQueue.firstOrNull { it.packageName == selectedApp.packageName },
            onBack = { openedPackage = null; viewModel.clearDetails() },
            onLaunch = viewModel::launchInstalledApp, onOpenInstaller = onInstallPending,
            onInstall = { if (installed != null && managedMatch == null) pendingInstallConfirmation = true else viewModel.installSelected() },
        )
    } else {
        // Only the tab destinations get the Scaffold, bottom bar and snackbar host; the layered
        // screens above take the whole screen.
        Scaffold(
            bottomBar = { FloatingNavigationBar(destination, onSelected = { destination = it }) },
            snackbarHost = { SnackbarHost(snackbar) },
        ) { padding ->
            val contentModifier = Modifier.fillMaxSize().padding(padding)
            when (val current = destination) {
                // GitHub releases reach Home only when GitHub is enabled in settings. "All apps"
                // opens a synthetic category with slug "all" through the same openCategory path.
                SollaRelDestination.Home -> HomeScreen(
                    modifier = contentModifier,
                    query = state.query,
                    pendingUpdates = state.pendingUpdates,
                    featuredApps = home.featuredApps,
                    categories = home.categories,
                    loading = home.loading,
                    stale = home.stale,
                    error = home.error,
                    onOpenSearch = { destination = SollaRelDestination.Search },
                    onOpenApp = viewModel::openDetails,
                    onOpenCategory = ::openCategory,
                    onOpenAllApps = { openCategory(StoreCategory("all", featuredTitle)) },
                    onOpenUpdates = { destination = SollaRelDestination.Updates },
                    installedApps = state.installed,
                    managedApps = state.managed,
                    queue = state.installQueue,
                    githubReleases = if (state.settings.githubEnabled) GitHubCatalog.entries(state.githubRepositories) else emptyList(),
                    onRefreshGitHub = viewModel::checkForUpdates,
                    onStartQueue = viewModel::startQueue,
                    onRetry = homeViewModel::retry,
                    onOpenGitHubApp = viewModel::openGitHubApp,
                )
                is SollaRelDestination.Category -> CategoryScreen(
                    state = category,
                    installedApps = state.installed,
                    modifier = contentModifier,
                    onBack = { destination = SollaRelDestination.Home },
                    onOpenApp = viewModel::openDetails,
                    onPreviousPage = categoryViewModel::previousPage, onNextPage = categoryViewModel::nextPage, onRetry = categoryViewModel::retry,
                )
                // Search can load more only when the last page is known and the current page is
                // below it. For example, page 2 of lastPage 5 allows loading more, while a null
                // lastPage or no search result does not.
                SollaRelDestination.Search -> SearchScreen(
                    query = state.query,
                    modifier = contentModifier,
                    results = state.search?.apps.orEmpty(), total = state.search?.total,
                    isSearching = state.searching, operation = state.operation,
                    installed = state.installed, queue = state.installQueue, gitHubResults = state.githubSearchResults,
                    onQueryChange = viewModel::setQuery,
                    onSearch = viewModel::search,
                    onClearSearch = viewModel::clearSearch,
                    onOpen = { viewModel.openDetails(it.packageName) },
                    onInstall = viewModel::install,
                    onOpenGitHubResult = viewModel::openGitHubApp,
                    canLoadMore = state.search?.let { it.lastPage != null && it.page < it.lastPage } ?: false,
                    onLoadMore = viewModel::searchMore,
                    onLaunch = viewModel::launchInstalledApp,
                )
                // Unlike Home, this tab builds the catalog from the stored repositories whether or
                // not GitHub is enabled in settings.
                SollaRelDestination.GitHub -> GitHubScreen(
                    modifier = contentModifier, repositories = state.githubRepositories,
                    activeRepository = state.githubActiveRepository, releases = state.githubReleases,
                    loading = state.githubLoading, install = state.githubInstall,
                    catalog = GitHubCatalog.entries(state.githubRepositories),
                    onLoad = viewModel::loadGitHubRepository, onOpen = viewModel::openGitHubRelease,
                    onOpenCatalogEntry = viewModel::openGitHubApp, onRemove = viewModel::removeGitHubRepository,
                )
                // Managed apps from a GitHub source open their repository view; all other sources
                // open store details by package name.
                SollaRelDestination.Updates -> UpdatesScreen(
                    modifier = contentModifier,
                    managed = state.managed,
                    installed = state.installed,
                    pendingUpdates = state.pendingUpdates,
                    updateCheckTask = state.updateCheckTask,
                    lastUpdateCheck = state.lastUpdateCheck,
                    queue = state.installQueue,
                    onOpen = { app ->
                        if (app.source == ManagedSource.GITHUB) viewModel.openManagedGitHubRepository(app) else viewModel.openDetails(app.packageName)
                    },
                    onInstallPending = onInstallPending,
                    onQueueRetry = viewModel::queueRetry, onQueueCancel = viewModel::queueCancel,
                    onQueueSkip = viewModel::queueSkip, onQueueDownload = viewModel::queueDownload,
                    onStartQueue = viewModel::startQueue,
                )
                // The auto-install toggle is applied at once by saving a copy with autoInstall
                // flipped. Adopt, force update and uninstall only set candidates for the
                // confirmation dialogs below.
                SollaRelDestination.Library -> LibraryScreen(
                    modifier = contentModifier,
                    installedApps = state.installed, managedApps = state.managed,
                    pendingUpdates = state.pendingUpdates, check = state.updateCheckTask,
                    onCheck = { viewModel.checkForUpdates() },
                    onAdopt = { adoptCandidate = it },
                    onToggleAuto = { viewModel.updateManaged(it.copy(autoInstall = !it.autoInstall)) },
                    onEditForce = { forceCandidate = it },
                    onStopManaging = { viewModel.setManaged(it, false) },
                    onRequestUninstall = { uninstallCandidate = it },
                    onConfirmPackageMisMatch = viewModel::confirmManagedPackageMismatch,
                    onOpenManaged = { app ->
                        if (app.source == ManagedSource.GITHUB) viewModel.openManagedGitHubRepository(app) else viewModel.openDetails(app.packageName)
                    },
                    onDismissPackageMisMatch = viewModel::dismissManagedPackageMismatch,
                    onOpenInstaller = onInstallPending,
                    onCheckApp = viewModel::checkManagedApp,
                    onLaunch = viewModel::launchInstalledApp,
                )
                // Download updates reuses checkForUpdates with downloadAvailable set to true. The
                // GitHub count is the number of stored repositories, not the number of releases.
                SollaRelDestination.Settings -> SettingsScreen(
                    modifier = contentModifier,
                    settings = state.settings,
                    ruStoreCompatibility = state.ruStoreCompatibility,
                    ruStoreCompatibilityTask = state.ruStoreCompatibilityTask,
                    rootAvailable = state.rootAvailable,
                    managedCount = state.managed.size,
                    gitHubReleaseCount = state.githubRepositories.size,
                    onAutomaticChanged = viewModel::setAutomatic,
                    onDefaultActionChanged = viewModel::setDefaultAction,
                    onVerificationChanged = viewModel::setVerificationMode,
                    onVerifyRuStorePackage = viewModel::verifyRuStorePackage,
                    onExportBackup = { share -> viewModel.exportBackup(share) },
                    onImportBackup = { uri, includeManaged -> viewModel.importBackupFromUri(uri, includeManaged) },
                    onDownloadUpdates = { viewModel.checkForUpdates(downloadAvailable = true) },
                    onInstallUpdates = viewModel::startQueue,
                    onOpenGitHub = { destination = SollaRelDestination.GitHub },
                    selfUpdate = state.selfUpdate,
                    onRetryFailure = viewModel::retryQueue,
                    onCleanupFailures = viewModel::cleanupFailedDownloads,
                    onSaveSettings = viewModel::saveSettings,
                    onCheckRoot = { viewModel.checkRoot() },
                    onCheckSelfUpdate = viewModel::checkSelfUpdate,
                    onInstallSelfUpdate = viewModel::installSelfUpdate,
                    onExportBackupToUri = { viewModel.exportBackupToUri(it) },
                    onSetRuStoreVersionCode = viewModel::setRuStoreVersionCode,
                )
                is SollaRelDestination.AppDetails -> Unit
            }
        }
    }

    // The dialogs are composed after the main content, so they layer over whichever screen is
    // showing. Confirm clears the flag and then installs the selected app.
    if (pendingInstallConfirmation) {
        AlertDialog(
            onDismissRequest = { pendingInstallConfirmation = false },
            confirmButton = {
                TextButton(onClick = {
                    pendingInstallConfirmation = false
                    viewModel.installSelected()
                }, content = `ComposableSingletons$SollaRelRootKt`.installExistingConfirm)
            },
            dismissButton = {
                TextButton(onClick = { pendingInstallConfirmation = false }, content = `ComposableSingletons$SollaRelRootKt`.installExistingCancel)
            },
            title = `ComposableSingletons$SollaRelRootKt`.installExistingTitle,
            text = `ComposableSingletons$SollaRelRootKt`.installExistingText,
        )
    }
    // Confirming marks the installed app as managed and then clears the candidate; dismissing only
    // clears the candidate.
    adoptCandidate?.let { candidate ->
        AlertDialog(
            onDismissRequest = { adoptCandidate = null },
            confirmButton = { TextButton(onClick = { viewModel.setManaged(candidate, true); adoptCandidate = null }, content = `ComposableSingletons$SollaRelRootKt`.adoptConfirm) },
            dismissButton = { TextButton(onClick = { adoptCandidate = null }, content = `ComposableSingletons$SollaRelRootKt`.adoptCancel) },
            title = `ComposableSingletons$SollaRelRootKt`.adoptTitle,
            text = { Text(stringResource(R.string.dialog_adopt_text, candidate.label)) },
        )
    }
    // Confirming saves a copy of the managed app with forceUpdate set to true; dismissing leaves
    // the app unchanged.
    forceCandidate?.let { candidate ->
        AlertDialog(
            onDismissRequest = { forceCandidate = null },
            confirmButton = { TextButton(onClick = { viewModel.updateManaged(candidate.copy(forceUpdate = true)); forceCandidate = null }, content = `ComposableSingletons$SollaRelRootKt`.forceConfirm) },
            dismissButton = { TextButton(onClick = { forceCandidate = null }, content = `ComposableSingletons$SollaRelRootKt`.forceCancel) },
            title = `ComposableSingletons$SollaRelRootKt`.forceTitle,
            text = { Text(stringResource(R.string.dialog_force_text, candidate.label)) },
        )
    }
    // Nothing is uninstalled until the confirm button is pressed, and both buttons clear the
    // candidate.
    uninstallCandidate?.let { candidate ->
        AlertDialog(
            onDismissRequest = { uninstallCandidate = null },
            confirmButton = { TextButton(onClick = { viewModel.uninstall(candidate); uninstallCandidate = null }, content = `ComposableSingletons$SollaRelRootKt`.uninstallConfirm) },
            dismissButton = { TextButton(onClick = { uninstallCandidate = null }, content = `ComposableSingletons$SollaRelRootKt`.uninstallCancel) },
            title = `ComposableSingletons$SollaRelRootKt`.uninstallTitle,
            text = { Text(stringResource(R.string.dialog_uninstall_text, candidate.label)) },
        )
    }
    // The candidate can come from either the GitHub app screen or the release details screen. It
    // is cleared before installGitHubAsset is called, so the dialog closes on the same click.
    gitHubInstallCandidate?.let { asset ->
        AlertDialog(
            onDismissRequest = { gitHubInstallCandidate = null },
            confirmButton = { TextButton(onClick = { gitHubInstallCandidate = null; viewModel.installGitHubAsset(asset) }, content = `ComposableSingletons$SollaRelRootKt`.gitHubInstallConfirm) },
            dismissButton = { TextButton(onClick = { gitHubInstallCandidate = null }, content = `ComposableSingletons$SollaRelRootKt`.gitHubInstallCancel) },
            title = `ComposableSingletons$SollaRelRootKt`.gitHubInstallTitle,
            text = { Text(stringResource(R.string.dialog_github_install_text, asset.name)) },
        )
    }
}
