package app.export

import com.google.firebase.crashlytics.FirebaseCrashlytics
import qd.a_2

class CrashlyticsTree : a_2.b_2() {
    /**
     * Records throwable when present, otherwise logs message. Priority and tag are ignored.
     */
    override fun h(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        if (throwable != null) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        } else FirebaseCrashlytics.getInstance().log(message)
    }
}
