/*
 * Opens uri in an installed app, preferring delegatePackage over defaultPackage, and sends the
 * user to the Play Store page of defaultPackage when neither is installed or the chosen one has no
 * launch intent. The chosen package gets read access to uri, and uri then rides on its launch
 * intent as data.
 */
package app.export

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object AppLauncher {
    fun openPackage(context: Context, uri: Uri, defaultPackage: String, delegatePackage: String) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // is why the catch doubles as the availability test.
        val primaryAvailable = try {
            context.packageManager.getPackageInfo(delegatePackage, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        val availablePackage = when {
            primaryAvailable -> delegatePackage
            else -> {
                val defaultAvailable = try {
                    context.packageManager.getPackageInfo(defaultPackage, 0)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }

                if (defaultAvailable) {
                    defaultPackage
                } else {
                    null
                }
            }
        }

        // With neither package found, the store page is always for defaultPackage, never for
        // delegatePackage.
        if (availablePackage == null) {
            openInStore(context, defaultPackage)
            return
        }

        val intent = context.packageManager.getLaunchIntentForPackage(availablePackage) ?: run {
            // If available package cannot be launched, open default package in the store.
            openInStore(context, defaultPackage)
            return
        }

        // Granting before startActivity lets the target read uri as soon as it handles the intent.
        context.grantUriPermission(availablePackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.data = uri

        context.startActivity(intent)
    }

    fun openInStore(context: Context, pkg: String) {
        try {
            // The market scheme needs a store app; if none handles it, the https store page is
            // opened instead.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
            )
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$pkg")
                )
            )
        }
    }
}
