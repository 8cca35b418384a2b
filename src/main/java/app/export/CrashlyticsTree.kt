/*
 * Forwards Timber logs to Crashlytics: a throwable is recorded as an exception, otherwise only the
 * message is logged.
 */
package app.export

import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        if (throwable != null) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        } else FirebaseCrashlytics.getInstance().log(message)
    }
}
