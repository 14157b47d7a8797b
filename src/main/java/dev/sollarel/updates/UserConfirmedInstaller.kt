package dev.sollarel.updates

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import dev.sollarel.updates.model.QueueErrorCode
import dev.sollarel.updates.model.QueueState
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Installs a verified queue item through a PackageInstaller session that the user confirms in
 * the system's dialog. The session's result arrives as a broadcast carrying the session's
 * callback token; the receiver is registered before the session exists.
 */
class UserConfirmedInstaller(private val activity: Activity) {
    /** True once the system reports the package installed; the item's state follows each step. */
    suspend fun install(queueRepository: QueueRepository, queueId: String): Boolean {
        val entry = queueRepository.getById(queueId) ?: return false
        val files = queueRepository.artifactFiles(queueId)
        if (files.isEmpty()) return false
        if (!activity.packageManager.canRequestPackageInstalls()) {
            queueRepository.setState(queueId, QueueState.AWAITING_UNKNOWN_SOURCES_PERMISSION)
            activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}")))
            return false
        }
        val token = UUID.randomUUID().toString()
        val application = activity.applicationContext
        val result = CompletableDeferred<Pair<Int, String?>>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getStringExtra(EXTRA_CALLBACK_TOKEN) != token) return
                when (val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, NO_STATUS)) {
                    NO_STATUS -> Unit
                    PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let(activity::startActivity)
                    }
                    else -> result.complete(status to intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE))
                }
            }
        }
        ContextCompat.registerReceiver(application, receiver, IntentFilter(ACTION_INSTALL_RESULT), ContextCompat.RECEIVER_NOT_EXPORTED)
        val installer = activity.packageManager.packageInstaller
        val sessionId: Int
        val (status, message) = try {
            sessionId = withContext(Dispatchers.IO) {
                val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
                params.setAppPackageName(entry.packageName)
                installer.createSession(params).also { id ->
                    installer.openSession(id).use { session ->
                        files.forEachIndexed { index, file ->
                            session.openWrite("artifact_$index.apk", 0, file.length()).use { output ->
                                file.inputStream().use { it.copyTo(output) }
                                session.fsync(output)
                            }
                        }
                    }
                }
            }
            queueRepository.recordSession(queueId, entry.packageName, sessionId, token, "COMMITTED")
            queueRepository.setState(queueId, QueueState.INSTALLING)
            val intent = Intent(ACTION_INSTALL_RESULT).setPackage(application.packageName).putExtra(EXTRA_CALLBACK_TOKEN, token)
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0)
            installer.openSession(sessionId).use { it.commit(PendingIntent.getBroadcast(application, sessionId, intent, flags).intentSender) }
            result.await()
        } finally {
            application.unregisterReceiver(receiver)
        }
        val installed = status == PackageInstaller.STATUS_SUCCESS
        queueRepository.recordSession(queueId, entry.packageName, sessionId, token, if (installed) "SUCCEEDED" else "FAILED")
        if (installed) {
            queueRepository.setState(queueId, QueueState.INSTALLED)
            withContext(Dispatchers.IO) { files.forEach { it.delete() } }
        } else {
            queueRepository.markFailed(queueId, QueueErrorCode.INSTALL_FAILED, "install failed: ${message ?: status}")
        }
        return installed
    }

    companion object {
        const val ACTION_INSTALL_RESULT = "dev.sollarel.action.INSTALL_RESULT"
        const val EXTRA_CALLBACK_TOKEN = "dev.sollarel.extra.CALLBACK_TOKEN"
        private const val NO_STATUS = Int.MIN_VALUE
    }
}
