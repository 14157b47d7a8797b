package dev.sollarel.data

/** A package installed on the device, as PackageManager reports it. */
data class InstalledApp(
    val packageName: String,
    val label: String,
    val versionName: String?,
    val versionCode: Long,
    val lastUpdateTime: Long,
    val source: ManagedSource,
    val signingDigests: List<String> = emptyList(),
)
