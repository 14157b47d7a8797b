package dev.sollarel.data

object GitHubReleasePolicy {
    private val KNOWN_ABIS = listOf("arm64-v8a", "armeabi-v7a", "armeabi", "x86_64", "x86")

    /**
     * The first release (newest first, as GitHub lists them) that is not a pre-release and has an
     * APK asset; a pre-release only when no stable release has one.
     */
    fun selectRelease(releases: List<GitHubRelease>, assetPattern: Regex?): GitHubRelease? {
        val installable = releases.filter { apkAssets(it, assetPattern).isNotEmpty() }
        return installable.firstOrNull { !it.prerelease } ?: installable.firstOrNull()
    }

    /** The release's .apk assets, narrowed to those matching [assetPattern] when there is one. */
    fun apkAssets(release: GitHubRelease, assetPattern: Regex?): List<GitHubAsset> =
        release.assets.filter { asset ->
            asset.name.endsWith(".apk", ignoreCase = true) &&
                (assetPattern == null || assetPattern.containsMatchIn(asset.name))
        }

    /**
     * The asset built for the first ABI the device supports, else one naming no ABI (a universal
     * build), else the first. "x86" does not match "x86_64".
     */
    fun preferredAsset(assets: List<GitHubAsset>, supportedAbis: List<String>): GitHubAsset? {
        for (abi in supportedAbis) {
            assets.firstOrNull { namesAbi(it.name, abi) }?.let { return it }
        }
        return assets.firstOrNull { asset -> KNOWN_ABIS.none { namesAbi(asset.name, it) } } ?: assets.firstOrNull()
    }

    /** Compares dot-separated numbers of a tag with a version name, ignoring a leading "v" and any "-" suffix. */
    fun isNewer(tag: String, current: String): Boolean {
        fun parts(version: String) = version.trim().removePrefix("v").substringBefore('-').split('.').map { it.toIntOrNull() ?: 0 }
        val candidate = parts(tag)
        val installed = parts(current)
        for (index in 0 until maxOf(candidate.size, installed.size)) {
            val difference = candidate.getOrElse(index) { 0 } - installed.getOrElse(index) { 0 }
            if (difference != 0) return difference > 0
        }
        return false
    }

    private fun namesAbi(name: String, abi: String): Boolean =
        Regex("(?<![A-Za-z0-9])${Regex.escape(abi)}(?![A-Za-z0-9_])", RegexOption.IGNORE_CASE).containsMatchIn(name)
}
