package pl.teldetix.app

import android.content.Intent
import android.widget.RemoteViewsService

/** Dostarcza wiersze widżetu listy. */
class WidgetListaService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = WidgetListaFactory(applicationContext)
}
