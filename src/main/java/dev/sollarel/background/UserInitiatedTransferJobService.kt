/*
 * Runs the queued transfer named by the "queue_id" extra as a framework job, on an IO coroutine.
 * Each job's coroutine is kept in runningJobs under its job id so onStopJob can cancel it. Success
 * finishes the job without rescheduling. Other failures are classified and stored through
 * resetForRetry or markFailed, and the job is rescheduled only when the failure is retryable.
 */
package dev.sollarel.background

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import dev.sollarel.data.classifyThrowable
import dev.sollarel.updates.QueueRepository
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs one queued transfer as a framework job. Failures are recorded in QueueRepository
 * before the job is reported as finished.
 */
class UserInitiatedTransferJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        val queueId = params?.extras?.getString("queue_id")
        // Returning false tells the framework there is no work in progress for this job.
        if (params == null || queueId.isNullOrBlank()) return false
        val repository = QueueRepository.getInstance(applicationContext)
        val job = serviceScope.launch {
            try {
                val entry = repository.getById(queueId)
                publishJobNotification(params, entry?.label.orEmpty())
                UpdateDownloadWorker
                    .TransferExecutor(applicationContext, repository)
                    .execute(queueId)
                jobFinished(params, false)
            } catch (cancelled: CancellationException) {
                // Cancellation, for example from onStopJob, is rethrown, so it is neither recorded
                // as a failure nor followed by jobFinished.
                throw cancelled
            } catch (failure: Throwable) {
                val classification = classifyThrowable(failure)
                // Errors while recording the failure are ignored so the job still finishes.
                if (classification.retryable) {
                    runCatching {
                        repository.resetForRetry(
                            queueId = queueId,
                            code = classification.code,
                            detail = classification.detail,
                        )
                    }
                } else {
                    runCatching {
                        repository.markFailed(
                            queueId = queueId,
                            code = classification.code,
                            detail = classification.detail,
                        )
                    }
                }
                // A true second argument asks the framework to reschedule the job.
                jobFinished(params, classification.retryable)
            } finally {
                // Runs on every exit path, so coroutines that finish or are cancelled drop out of
                // the map.
                runningJobs.remove(params.jobId)
            }
        }
        runningJobs[params.jobId] = job
        // True keeps the job running until jobFinished is called or the job is stopped.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        val jobId = params?.jobId ?: return false
        // Returning true asks the framework to reschedule the stopped job.
        runningJobs.remove(jobId)?.cancel()
        return true
    }

    private fun publishJobNotification(params: JobParameters, label: String) {
        // This setNotification overload is only called on API level 34 and above; errors while
        // building or posting it are ignored so the transfer still runs.
        if (Build.VERSION.SDK_INT < 34) return
        runCatching {
            val info = DownloadForegroundInfoFactory.createForegroundInfo(
                applicationContext,
                label,
            )
            // 1 is the end-of-job notification policy passed to the framework.
            setNotification(params, info.notificationId, info.notification, 1)
        }
    }

    /**
     * SupervisorJob stops one failed transfer from cancelling the others in this scope.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val runningJobs = ConcurrentHashMap<Int, Job>()
}
