/*
 * Turns whatever is known about one package (a store listing, an installed copy, a managed record,
 * an install-queue entry and a pending update) into a single PackageUiState for display. Every
 * input is optional, and identity fields come from the first non-null source in a fixed order. An
 * active queue entry is checked first and wins, except for READY without a pending update and
 * COMPLETE. After it come a pending update, an unmet minimum SDK, a newer store version, an
 * installed copy and finally the not-installed state, and the first match returns.
 */
package dev.sollarel.ui.components

import android.content.res.Resources
import android.os.Build
import dev.sollarel.InstallQueueItem
import dev.sollarel.InstallQueueStatus
import dev.sollarel.data.InstalledApp
import dev.sollarel.data.ManagedApp
import dev.sollarel.data.PendingUpdate
import dev.sollarel.data.StoreApp

object PackageUiStateReducer {
    /**
     * deviceSdkInt defaults to the running device's SDK level. resources may be null; it is only
     * handed on to formatSize for the byte counts.
     */
    fun reduce(
        app: StoreApp? = null,
        installed: InstalledApp? = null,
        managed: ManagedApp? = null,
        queueItem: InstallQueueItem? = null,
        pendingUpdate: PendingUpdate? = null,
        deviceSdkInt: Int = Build.VERSION.SDK_INT,
        resources: Resources? = null
    ): PackageUiState {
        // The order is store listing, installed, managed, queue entry, then pending update. With
        // every input null the name is the empty string, and every returned state carries it.
        val packageName = app?.packageName
            ?: installed?.packageName
            ?: managed?.packageName
            ?: queueItem?.packageName
            ?: pendingUpdate?.packageName
            ?: ""

        // The label falls back to the package name when no source offers one.
        val label = app?.name
            ?: installed?.label
            ?: managed?.label
            ?: queueItem?.label
            ?: pendingUpdate?.label
            ?: packageName

        val iconUrl = app?.iconUrl
        val publisherName = app?.publisher
        // sourceLabel is the fixed "RuStore" only when a store listing exists and null otherwise.
        // Most branches prefer the managed record's source name over it.
        val sourceLabel = app?.let { "RuStore" }

        // minSdkVersion требование устройства
        val minSdk = app?.minSdkVersion ?: app?.minAndroidVersion?.toIntOrNull()
        // The numeric minSdkVersion wins over minAndroidVersion parsed as an integer. A
        // non-numeric string or no listing gives null, which counts as reachable.
        val isReachable = minSdk?.let { required ->
            val actualDeviceSdk = if (deviceSdkInt > 0) deviceSdkInt else Build.VERSION_CODES.VANILLA_ICE_CREAM
            actualDeviceSdk >= required
        } ?: true

        // queueItem имеет приоритет
        if (queueItem != null) {
            val progressFraction = queueItem.progress?.fraction
            // Joins the two formatted sizes as "done / total". It is null when the queue entry has
            // no progress yet.
            val byteProgress = queueItem.progress?.let { prog ->
                val doneText = formatSize(resources, prog.downloadedBytes)
                val totalText = formatSize(resources, prog.totalBytes)
                "$doneText / $totalText"
            }

            // The when yields null for READY without a pending update and for COMPLETE, so control
            // falls through to the checks after the queue block.
            val queueState = when (queueItem.status) {
                InstallQueueStatus.DOWNLOADING -> {
                    // While the queue works, the version shown is the store listing's if known,
                    // else the installed one; later branches repeat this choice.
                    val installedVerName = app?.versionName ?: installed?.versionName
                    val installedVerCode = app?.versionCode ?: installed?.versionCode

                    // The percent truncates rather than rounds: a fraction of 0.457 gives 45.7 and
                    // then "45". Without progress, args is empty.
                    PackageUiState(
                        packageName = packageName,
                        label = label,
                        versionName = installedVerName,
                        versionCode = installedVerCode,
                        iconUrl = iconUrl,
                        publisherName = publisherName,
                        status = StatusMessage(
                            code = StatusCode.DOWNLOADING,
                            args = queueItem.progress?.let { progress ->
                                mapOf(
                                    "percent" to (progress.fraction * 100).toInt().toString(),
                                    "downloaded" to formatSize(resources, progress.downloadedBytes),
                                    "total" to formatSize(resources, progress.totalBytes)
                                )
                            } ?: emptyMap()
                        ),
                        primaryAction = PrimaryAction.Pause,
                        secondaryAction = SecondaryAction.Cancel,
                        progressFraction = progressFraction,
                        progressText = byteProgress,
                        sourceLabel = managed?.source?.name ?: sourceLabel,
                        isReachable = isReachable
                    )
                }

                // VERIFYING and INSTALLING differ only in the status code. Both show Installing
                // and set no secondary action, so no Cancel is offered at these stages.
                InstallQueueStatus.VERIFYING -> {
                    val installedVerName = app?.versionName ?: installed?.versionName
                    val installedVerCode = app?.versionCode ?: installed?.versionCode

                    PackageUiState(
                        packageName = packageName,
                        label = label,
                        versionName = installedVerName,
                        versionCode = installedVerCode,
                        iconUrl = iconUrl,
                        publisherName = publisherName,
                        status = StatusMessage(StatusCode.VERIFYING),
                        primaryAction = PrimaryAction.Installing,
                        sourceLabel = managed?.source?.name ?: sourceLabel,
                        isReachable = isReachable
                    )
                }

                InstallQueueStatus.INSTALLING -> {
                    val installedVerName = app?.versionName ?: installed?.versionName
                    val installedVerCode = app?.versionCode ?: installed?.versionCode

                    PackageUiState(
                        packageName = packageName,
                        label = label,
                        versionName = installedVerName,
                        versionCode = installedVerCode,
                        iconUrl = iconUrl,
                        publisherName = publisherName,
                        status = StatusMessage(StatusCode.INSTALLING),
                        primaryAction = PrimaryAction.Installing,
                        sourceLabel = managed?.source?.name ?: sourceLabel,
                        isReachable = isReachable
                    )
                }

                // QUEUED and RESOLVING render identically, as QUEUED with AwaitingAction and a
                // Cancel option.
                InstallQueueStatus.QUEUED,
                InstallQueueStatus.RESOLVING -> {
                    val installedVerName = app?.versionName ?: installed?.versionName
                    val installedVerCode = app?.versionCode ?: installed?.versionCode

                    PackageUiState(
                        packageName = packageName,
                        label = label,
                        versionName = installedVerName,
                        versionCode = installedVerCode,
                        iconUrl = iconUrl,
                        publisherName = publisherName,
                        status = StatusMessage(StatusCode.QUEUED),
                        primaryAction = PrimaryAction.AwaitingAction,
                        secondaryAction = SecondaryAction.Cancel,
                        sourceLabel = managed?.source?.name ?: sourceLabel,
                        isReachable = isReachable
                    )
                }

                InstallQueueStatus.READY -> {
                    // Если READY и есть pendingUpdate - требуем ручное подтверждение
                    if (pendingUpdate != null) {
                        // Version and source come from the pending update rather than the store
                        // listing. Unlike the standalone pending-update branch below, this one
                        // also offers Cancel.
                        PackageUiState(
                            packageName = packageName,
                            label = label,
                            versionName = pendingUpdate.versionName,
                            versionCode = pendingUpdate.versionCode,
                            iconUrl = iconUrl,
                            publisherName = publisherName,
                            status = StatusMessage(StatusCode.READY_TO_INSTALL),
                            primaryAction = PrimaryAction.Install,
                            secondaryAction = SecondaryAction.Cancel,
                            sourceLabel = pendingUpdate.source.name,
                            isReachable = isReachable
                        )
                    } else {
                        // Без pendingUpdate переходим к общей логике ниже
                        null
                    }
                }

                InstallQueueStatus.FAILED -> {
                    val installedVerName = app?.versionName ?: installed?.versionName
                    val installedVerCode = app?.versionCode ?: installed?.versionCode

                    // Checks run in order, so a detail such as "network signature error" becomes
                    // FAILED_NETWORK. A null detail or one with no keyword gives FAILED_GENERIC.
                    val statusCode = when {
                        queueItem.detail?.contains("network", ignoreCase = true) == true ->
                            StatusCode.FAILED_NETWORK
                        queueItem.detail?.contains("timeout", ignoreCase = true) == true ->
                            StatusCode.FAILED_NETWORK
                        queueItem.detail?.contains("signature", ignoreCase = true) == true ->
                            StatusCode.FAILED_SIGNATURE
                        else -> StatusCode.FAILED_GENERIC
                    }

                    PackageUiState(
                        packageName = packageName,
                        label = label,
                        versionName = installedVerName,
                        versionCode = installedVerCode,
                        iconUrl = iconUrl,
                        publisherName = publisherName,
                        status = StatusMessage(
                            code = statusCode,
                            args = queueItem.detail?.let { detail ->
                                mapOf("detail" to detail.takeIf { it.isNotBlank() })
                                    .mapNotNull { it.value?.let { v -> it.key to v } }
                                    .toMap()
                            } ?: emptyMap()
                        ),
                        primaryAction = PrimaryAction.Retry,
                        progressText = queueItem.detail,
                        sourceLabel = managed?.source?.name ?: sourceLabel,
                        isReachable = isReachable
                    )
                }

                // A cancelled entry offers Retry and sets no secondary action.
                InstallQueueStatus.CANCELED -> {
                    val installedVerName = app?.versionName ?: installed?.versionName
                    val installedVerCode = app?.versionCode ?: installed?.versionCode

                    PackageUiState(
                        packageName = packageName,
                        label = label,
                        versionName = installedVerName,
                        versionCode = installedVerCode,
                        iconUrl = iconUrl,
                        publisherName = publisherName,
                        status = StatusMessage(StatusCode.CANCELLED),
                        primaryAction = PrimaryAction.Retry,
                        sourceLabel = managed?.source?.name ?: sourceLabel,
                        isReachable = isReachable
                    )
                }

                // A finished entry defers to the installed and update checks below, which decide
                // from installed and app.
                InstallQueueStatus.COMPLETE -> {
                    // Переходим к общей логике ниже
                    null
                }
            }
            // A null here means the queue entry does not decide the state.
            if (queueState != null) return queueState
        }

        // Ожидающее обновление
        if (pendingUpdate != null) {
            // This branch is reached with no queue entry, or after READY or COMPLETE fell through.
            // It runs before the reachability check, so a pending update is offered even when the
            // minimum SDK is unmet, and it carries isReachable through unchanged.
            return PackageUiState(
                packageName = packageName,
                label = label,
                versionName = pendingUpdate.versionName,
                versionCode = pendingUpdate.versionCode,
                iconUrl = iconUrl,
                publisherName = publisherName,
                status = StatusMessage(StatusCode.READY_TO_INSTALL),
                primaryAction = PrimaryAction.Install,
                sourceLabel = pendingUpdate.source.name,
                isReachable = isReachable
            )
        }

        // Если не удовлетворены минимальные требования - показываем SKIPPED
        if (!isReachable) {
            // This branch can only be reached with a store listing, since minSdk needs one. It
            // runs before the installed checks, so an installed app whose listing requires a
            // higher SDK shows SKIPPED rather than INSTALLED.
            return PackageUiState(
                packageName = packageName,
                label = label,
                versionName = app?.versionName,
                versionCode = app?.versionCode,
                iconUrl = iconUrl,
                publisherName = publisherName,
                status = StatusMessage(StatusCode.SKIPPED),
                primaryAction = PrimaryAction.None,
                sourceLabel = sourceLabel,
                isReachable = false
            )
        }

        // Доступное обновление (OFFER_NEXT)
        if (installed != null && app != null && app.versionCode > installed.versionCode) {
            // This needs both an installed copy and a listing with a strictly higher versionCode.
            // For example, installed 41 against store 42 gives OFFER_NEXT, while equal codes fall
            // through to INSTALLED. The source falls back to the literal "RuStore", and
            // isReachable is true because unreachable apps have already returned.
            return PackageUiState(
                packageName = packageName,
                label = label,
                versionName = app.versionName,
                versionCode = app.versionCode,
                iconUrl = iconUrl,
                publisherName = publisherName,
                status = StatusMessage(StatusCode.OFFER_NEXT),
                primaryAction = PrimaryAction.Update,
                sourceLabel = managed?.source?.name ?: "RuStore",
                isReachable = true
            )
        }

        // Текущая версия установлена
        if (installed != null) {
            // With no managed record, the installed copy's own source name is shown. If nothing is
            // installed, the final fallback returns NOT_INSTALLED with Install and the listing's
            // version, if any.
            return PackageUiState(
                packageName = packageName,
                label = label,
                versionName = installed.versionName,
                versionCode = installed.versionCode,
                iconUrl = iconUrl,
                publisherName = publisherName,
                status = StatusMessage(StatusCode.INSTALLED),
                primaryAction = PrimaryAction.Open,
                sourceLabel = managed?.source?.name ?: installed.source.name,
                isReachable = true
            )
        }

        // Не установлено
        return PackageUiState(
            packageName = packageName,
            label = label,
            versionName = app?.versionName,
            versionCode = app?.versionCode,
            iconUrl = iconUrl,
            publisherName = publisherName,
            status = StatusMessage(StatusCode.NOT_INSTALLED),
            primaryAction = PrimaryAction.Install,
            sourceLabel = sourceLabel,
            isReachable = true
        )
    }
}
