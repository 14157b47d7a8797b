/*
 * Checks the store's own GitHub repository for a release newer than the running build and can
 * queue that release's APK. check fetches the releases, picks one with GitHubReleasePolicy without
 * any asset pattern, and compares its tag with BuildConfig.VERSION_NAME. enqueue picks the APK
 * that suits this device's ABIs and hands it to QueueRepository as a GITHUB item for this app's
 * own package.
 */
package dev.sollarel.selfupdate

import android.content.Context
import android.os.Build
import dev.sollarel.BuildConfig
import dev.sollarel.R
import dev.sollarel.data.GitHubClient
import dev.sollarel.data.GitHubRelease
import dev.sollarel.data.GitHubReleasePolicy
import dev.sollarel.data.GitHubRepository
import dev.sollarel.data.ManagedSource
import dev.sollarel.data.QueueFailure
import dev.sollarel.localization.SourceTextResolver
import dev.sollarel.updates.QueueRepository
import dev.sollarel.updates.model.QueueErrorCode

/**
 * The result of check: no newer release, a newer release that can be queued, or a failure message.
 */
sealed interface SelfUpdateStatus {
    data object UpToDate : SelfUpdateStatus
    data class Available(val release: GitHubRelease) : SelfUpdateStatus
    data class Error(val message: String) : SelfUpdateStatus
}

/** Compares this build with the newest release of the store's own repository. */
class SelfUpdateChecker(private val context: Context) {
    suspend fun check(): SelfUpdateStatus = try {
        val release = GitHubReleasePolicy.selectRelease(GitHubClient(context).releases(REPOSITORY), null)
        // A tag "v1.4.0" against version "1.3.9" gives Available. An equal version, or no release
        // with an APK, gives UpToDate.
        if (release != null && GitHubReleasePolicy.isNewer(release.tagName, BuildConfig.VERSION_NAME)) SelfUpdateStatus.Available(release) else SelfUpdateStatus.UpToDate
    } catch (failure: Exception) {
        // Any exception becomes Error. Its text comes from SourceTextResolver when it has one for
        // the failure, otherwise from the exception's message, or empty text.
        SelfUpdateStatus.Error(SourceTextResolver.describe(context, failure) ?: failure.message.orEmpty())
    }

    /** Queues the release's APK for this device and returns the queue item's id. */
    suspend fun enqueue(release: GitHubRelease): String {
        // The device's ABIs are tried in Build.SUPPORTED_ABIS order. A release with no APK assets
        // raises QueueFailure with INVALID_ARCHIVE.
        val asset = GitHubReleasePolicy.preferredAsset(GitHubReleasePolicy.apkAssets(release, null), Build.SUPPORTED_ABIS.toList())
            ?: throw QueueFailure(QueueErrorCode.INVALID_ARCHIVE, "invalid archive: the release has no APK")
        // The tag is passed as versionName and the asset's id as versionCode. The returned string
        // is the new queue item's id.
        return QueueRepository.getInstance(context).enqueue(
            packageName = BuildConfig.APPLICATION_ID,
            label = context.getString(R.string.app_name),
            versionName = release.tagName,
            versionCode = asset.id,
            source = ManagedSource.GITHUB,
            githubRepository = REPOSITORY,
            githubReleaseId = release.id,
        )
    }

    companion object {
        /**
         * The repository both check and enqueue use.
         */
        val REPOSITORY = GitHubRepository("sollarel", "sollarel")
    }
}
