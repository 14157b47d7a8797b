package dev.sollarel.data

/** Artefatto scaricabile: URL, dimensione e hash della sorgente, se noto. */
data class DownloadArtifact(
    val url: String,
    val sizeBytes: Long,
    val sourceHash: String?,
)
