/*
 * One-shot worker that schedules NotificationWorkManager to run every 12 hours, only while a
 * network connection is available. The work is unique periodic work, named and tagged with that
 * worker's class name.
 */
package com.evmerel.safehearing.notification.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

/**
 * This is a NotificationWorkStart to initialize the NotificationWorkManager
 */
class NotificationWorkStart(context: Context, workerParams: WorkerParameters):
        Worker(context, workerParams) {

    override fun doWork(): Result {

        // A due run waits until the device is connected.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val periodicWorkRequest = PeriodicWorkRequest.Builder(
            NotificationWorkManager::class.java, 12L,
            TimeUnit.HOURS
        ).addTag(NotificationWorkManager::class.java.name)
            .setConstraints(constraints)
            .build()

        // KEEP leaves any already scheduled work of that name in place, so running this worker
        // again neither duplicates nor restarts the 12-hour cycle.
        WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
            NotificationWorkManager::class.java.name, ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);

        return Result.success()
    }
}
