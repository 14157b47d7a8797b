package dev.sollarel.ui.components

/** Status of one package row; the resolver turns it into text. */
enum class StatusCode {
    CHECKING,
    QUEUED,
    DOWNLOADING,
    VERIFYING,
    READY_TO_INSTALL,
    AWAITING_UNKNOWN_SOURCES_PERMISSION,
    AWAITING_USER_CONFIRMATION,
    INSTALLING,
    FAILED_NETWORK,
    FAILED_STORAGE,
    FAILED_SIGNATURE,
    FAILED_GENERIC,
    CANCELLED,
    SKIPPED,
    OFFER_NEXT,
    INSTALLED,
    NOT_INSTALLED,
}

data class StatusMessage(
    val code: StatusCode,
    val args: Map<String, String> = emptyMap(),
)

/** What [PackageUiStateReducer] decides for one row and [AppRow] draws. */
data class PackageUiState(
    val packageName: String,
    val label: String,
    val versionName: String?,
    val versionCode: Long?,
    val iconUrl: String?,
    val publisherName: String?,
    val status: StatusMessage,
    val primaryAction: PrimaryAction,
    val secondaryAction: SecondaryAction? = null,
    val progressFraction: Float? = null,
    val progressText: String? = null,
    val sourceLabel: String? = null,
    val isReachable: Boolean = true,
)
