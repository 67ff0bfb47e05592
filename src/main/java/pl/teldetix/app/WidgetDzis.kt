package pl.teldetix.app

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/** Widżet "Dziś": wiersze wypełnia WidgetDzisRefreshWorker. */
class WidgetDzis : AppWidgetProvider() {
    override fun onUpdate(c: Context, manager: AppWidgetManager, ids: IntArray) {
        WorkManager.getInstance(c).enqueue(OneTimeWorkRequest.from(WidgetDzisRefreshWorker::class.java))
    }
}
