package dev.sollarel.data

import java.net.URI

object GitHubUrlPolicy {
    private val TRUSTED_IMAGE_HOSTS = setOf(
        "github.com",
        "raw.githubusercontent.com",
        "avatars.githubusercontent.com",
        "user-images.githubusercontent.com",
    )
    private val REPOSITORY_URL =
        Regex("""(?:https?://)?(?:www\.)?github\.com/([\w-]+)/([\w.-]+?)(?:\.git)?/?(?:[/?#].*)?""", RegexOption.IGNORE_CASE)
    private val REPOSITORY_SLUG = Regex("""([\w-]+)/([\w.-]+)""")

    /** Only https images from GitHub's own hosts may replace an entry's icon. */
    fun isTrustedImage(url: String): Boolean {
        val uri = runCatching { URI(url) }.getOrNull() ?: return false
        return uri.scheme.equals("https", ignoreCase = true) && uri.host?.lowercase() in TRUSTED_IMAGE_HOSTS
    }

    /** The repository a github.com URL or an "owner/name" text names; null for anything else. */
    fun parseRepository(text: String): GitHubRepository? {
        val value = text.trim()
        val match = REPOSITORY_URL.matchEntire(value) ?: REPOSITORY_SLUG.matchEntire(value) ?: return null
        return GitHubRepository(match.groupValues[1], match.groupValues[2])
    }
}
