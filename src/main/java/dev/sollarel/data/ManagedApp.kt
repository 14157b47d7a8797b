package dev.sollarel.data

/**
 * An installed app whose updates this store looks after. [mismatchedPackageName] is set when the
 * source delivered an archive of another package, until the user confirms or dismisses it.
 */
data class ManagedApp(
    val packageName: String,
    val label: String,
    val source: ManagedSource,
    val autoInstall: Boolean = false,
    val forceUpdate: Boolean = false,
    val githubRepository: GitHubRepository? = null,
    val lastUpdatedAt: Long? = null,
    val mismatchedPackageName: String? = null,
)

/** A verified download waiting for the user's install confirmation. */
data class PendingUpdate(
    val queueId: String,
    val packageName: String,
    val label: String,
    val versionName: String,
    val versionCode: Long,
    val source: ManagedSource,
)

/** What an archive says about itself once its signatures are verified. */
data class ArchiveIdentity(
    val packageName: String,
    val versionName: String,
    val versionCode: Long,
    val signingDigests: List<String>,
)

data class UpdateCheckSummary(
    val manual: Boolean,
    val finishedAt: Long,
    val total: Int,
    val checked: Int,
    val updates: Int,
    val problems: Int,
    val detail: String,
)
