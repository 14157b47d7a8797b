package dev.sollarel.data

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Descrizione statica di una sorgente del catalogo: repository, chi la pubblica e di che si tratta,
 * con le categorie a cui appartiene e il flag [curated].
 */
data class GitHubCatalogEntry(
    val repository: GitHubRepository,
    val title: String,
    val publisher: String,
    val summary: String,
    val categories: List<String> = emptyList(),
    val curated: Boolean = false,
    val iconOverrideUrl: String? = null,
    val assetNamePattern: String? = null,
) {
    /** Pattern dell'asset da privilegiare nella release, se la sorgente lo dichiara. */
    fun assetPattern(): Regex? = assetNamePattern?.let { Regex(it, RegexOption.IGNORE_CASE) }

    /**
     * The slug is the repository display name, so entries for the same repository share one slug.
     */
    val slug: String
        get() = repository.displayName

    /** Icona esplicita se trusted, altrimenti l'avatar dell'owner. */
    val iconUrl: String
        get() {
            // An override rejected by GitHubUrlPolicy.isTrustedImage is treated as absent.
            val cleanOverride = iconOverrideUrl?.takeIf(GitHubUrlPolicy::isTrustedImage)
            if (cleanOverride != null) {
                return cleanOverride
            }
            // The fallback is always the owner's GitHub avatar at size 200.
            return "https://github.com/${repository.owner}.png?size=200"
        }
}
