package dev.sollarel.data

/** The shipped list of GitHub sources, followed by the repositories the user saved. */
object GitHubCatalog {
    private val curated = listOf(
        GitHubCatalogEntry(
            repository = GitHubRepository("TeamNewPipe", "NewPipe"),
            title = "NewPipe",
            publisher = "Team NewPipe",
            summary = "Lightweight streaming front-end without proprietary services",
            categories = listOf("media"),
            curated = true,
        ),
        GitHubCatalogEntry(
            repository = GitHubRepository("termux", "termux-app"),
            title = "Termux",
            publisher = "Termux",
            summary = "Terminal emulator and Linux environment",
            categories = listOf("tools"),
            curated = true,
            iconOverrideUrl = "https://raw.githubusercontent.com/termux/termux-app/master/art/termux.png",
            assetNamePattern = "github",
        ),
        GitHubCatalogEntry(
            repository = GitHubRepository("beemdevelopment", "Aegis"),
            title = "Aegis Authenticator",
            publisher = "Beem Development",
            summary = "Two-factor authentication codes, kept in an encrypted vault",
            categories = listOf("security"),
            curated = true,
        ),
    )

    /** Saved repositories that are already curated appear once, as the curated entry. */
    fun entries(savedRepositories: List<GitHubRepository>): List<GitHubCatalogEntry> =
        curated + savedRepositories
            .filter { saved -> curated.none { it.repository == saved } }
            .map { GitHubCatalogEntry(repository = it, title = it.name, publisher = it.owner, summary = it.url) }

    /** Entries whose title, publisher, summary or repository contain [query], ignoring case. */
    fun search(entries: List<GitHubCatalogEntry>, query: String): List<GitHubCatalogEntry> {
        val text = query.trim()
        if (text.isEmpty()) return emptyList()
        return entries.filter { entry ->
            listOf(entry.title, entry.publisher, entry.summary, entry.repository.displayName)
                .any { it.contains(text, ignoreCase = true) }
        }
    }
}
