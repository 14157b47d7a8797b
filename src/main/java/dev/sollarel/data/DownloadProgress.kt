package dev.sollarel.data

/** Avanzamento del download degli artefatti di un'app. */
data class DownloadProgress(
    val downloadedBytes: Long,
    val totalBytes: Long,
    /** Indice dell'artefatto in corso e numero totale di artefatti. */
    val artifactIndex: Int,
    val artifactCount: Int,
    /** Velocita' di trasferimento, in byte al secondo. */
    val bytesPerSecond: Long = 0L,
    /** Secondi stimati al completamento, quando calcolabili. */
    val etaSeconds: Long? = null,
) {
    /**
     * A zero or negative total gives 0 instead of dividing by zero; e.g. 512 of 2048 bytes gives
     * 0.25.
     */
    val fraction: Float
        get() = if (totalBytes > 0) downloadedBytes.toFloat() / totalBytes else 0f
}
