package dev.sollarel.data

import android.content.Context
import org.json.JSONObject

/** The parts of GitHub's REST API the store reads: a repository and its releases. */
class GitHubClient(private val context: Context) {
    private val headers = mapOf("Accept" to "application/vnd.github+json")

    private fun url(repository: GitHubRepository, path: String = "") =
        "${ApiEndpoints.github(context)}/repos/${repository.owner}/${repository.name}$path"

    /** An unknown repository throws [HttpStatusException] 404. */
    suspend fun repository(repository: GitHubRepository): GitHubRepositoryInfo {
        val json = Http.json(url(repository), headers)
        return GitHubRepositoryInfo(
            fullName = json.getString("full_name"),
            description = json.optStringOrNull("description"),
            stars = json.optInt("stargazers_count"),
            htmlUrl = json.optString("html_url", repository.url),
        )
    }

    /** Published releases, newest first; drafts are left out. */
    suspend fun releases(repository: GitHubRepository): List<GitHubRelease> =
        Http.jsonArray(url(repository, "/releases"), headers).objects()
            .filterNot { it.optBoolean("draft") }
            .map(::parseRelease)

    suspend fun release(repository: GitHubRepository, id: Long): GitHubRelease =
        parseRelease(Http.json(url(repository, "/releases/$id"), headers))

    private fun parseRelease(json: JSONObject): GitHubRelease {
        val tag = json.getString("tag_name")
        return GitHubRelease(
            id = json.getLong("id"),
            tagName = tag,
            title = json.optStringOrNull("name") ?: tag,
            description = json.optString("body"),
            prerelease = json.optBoolean("prerelease"),
            publishedAt = json.optStringOrNull("published_at"),
            assets = json.optJSONArray("assets")?.objects().orEmpty().map {
                GitHubAsset(
                    id = it.getLong("id"),
                    name = it.getString("name"),
                    sizeBytes = it.optLong("size"),
                    downloadUrl = it.getString("browser_download_url"),
                    digest = it.optStringOrNull("digest"),
                )
            },
        )
    }
}
