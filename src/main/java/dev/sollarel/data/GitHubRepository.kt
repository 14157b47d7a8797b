/*
 * Value types for GitHub data. A repository is an owner and a name, and its "owner/name" slug and
 * github.com web address are derived from those two fields. A release carries its assets, and a
 * separate type holds a repository's metadata.
 */
package dev.sollarel.data

data class GitHubRepository(
    val owner: String,
    val name: String,
) {
    val displayName: String
        get() = "$owner/$name"

    val url: String
        get() = "https://github.com/$owner/$name"
}

data class GitHubRelease(
    val id: Long,
    val tagName: String,
    val title: String,
    val description: String,
    val prerelease: Boolean,
    val publishedAt: String?,
    val assets: List<GitHubAsset>,
)

data class GitHubRepositoryInfo(
    val fullName: String,
    val description: String?,
    val stars: Int,
    val htmlUrl: String,
)
