package dev.sollarel.background

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import dev.sollarel.R

/** The notification a running transfer job shows. */
class DownloadForegroundInfo(val notificationId: Int, val notification: Notification)

object DownloadForegroundInfoFactory {
    private const val CHANNEL_ID = "downloads"
    private const val NOTIFICATION_ID = 1001

    fun createForegroundInfo(context: Context, label: String): DownloadForegroundInfo {
        context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_downloads), NotificationManager.IMPORTANCE_LOW)
        )
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(context.getString(R.string.notification_downloading, label))
            .setOngoing(true)
            .build()
        return DownloadForegroundInfo(NOTIFICATION_ID, notification)
    }
}
