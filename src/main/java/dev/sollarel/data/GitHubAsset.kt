package dev.sollarel.data

/** Un asset di una release, con il digest quando disponibile. */
data class GitHubAsset(
    val id: Long,
    val name: String,
    val sizeBytes: Long,
    val downloadUrl: String,
    val digest: String?,
)
