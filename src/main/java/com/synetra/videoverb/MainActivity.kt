/*
 * Hosts the main screen. On the first launch it records a flag in shared preferences and hands off
 * to onboarding. On later launches it inflates the drawer-and-toolbar layout and ties it to the
 * navigation graph. Video files are loaded through the Koin-provided view model only once every
 * entry in REQUIRED_PERMISSIONS is granted. That happens either directly in onCreate or after the
 * request with code 1 returns to onRequestPermissionsResult.
 */
package com.synetra.videoverb

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.synetra.videoverb.onboarding.OnboardingActivity
import com.synetra.videoverb.viewModels.VideoListViewModel
import com.google.android.material.navigation.NavigationView
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class MainActivity : AppCompatActivity() {
    val viewModel by viewModel<VideoListViewModel>()

    companion object {
        val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Returns true only when every listed permission is granted; one denied entry makes the whole
     * check false.
     */
    fun hasPermissions(): Boolean = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Builds a multi-line block with the app version, the kernel version from os.version, the SDK
     * level, the device and the model, ending with "Issue -". If the app's own package info can't
     * be found, it logs the error and returns an empty string.
     */
    fun getDeviceInfo(): String {
        return try {
            val packageInfo = applicationContext.packageManager
                .getPackageInfo(packageName, 0)

            StringBuilder()
                .append("App version: ${packageInfo.versionName}\n")
                .append("Android: ${System.getProperty("os.version")}\n")
                .append("SDK: ${Build.VERSION.SDK_INT}\n")
                .append("Device: ${Build.DEVICE}\n")
                .append("${Build.MODEL}\n")
                .append("Issue -")
                .toString()
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e)
            ""
        }
    }

    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The URI's scheme decides which installed activity receives the ACTION_VIEW intent.
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("com.synetra.videoverb", Context.MODE_PRIVATE)
        // The key defaults to false, so a missing key means first launch. Setting it to true
        // before starting onboarding makes onboarding appear only once.
        val firstRun = sp.getBoolean("first_run", false)
        if (!firstRun) {
            with(sp.edit()) {
                putBoolean("first_run", true)
                apply()
            }
            val intent = Intent(this, OnboardingActivity::class.java)
            startActivity(intent)
            // Finishing and returning keeps the layout setup and permission request below from
            // running for this instance.
            finish()
            return
        }

        setContentView(R.layout.activity_main)
        val navController = findNavController(R.id.nav_host_fragment)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        // Passing the drawer makes the toolbar show a drawer toggle on the graph's top-level
        // destination and an up arrow on deeper ones.
        val appBarConfiguration = AppBarConfiguration(navController.graph, drawerLayout)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setupWithNavController(navController, appBarConfiguration)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.menu.findItem(R.id.purchase_pro).isVisible = true
        // Handles selections in the drawer menu
        navigationView.setNavigationItemSelectedListener(DrawerMenuListener(this))
        if (hasPermissions()) {
            viewModel.loadVideoFiles()
        } else {
            // Request code 1 must match the branch handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 1)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                // An empty result array means the request was interrupted. hasPermissions rechecks
                // all three permissions instead of reading grantResults, so a partial grant still
                // shows the decline toast.
                if ((grantResults.isNotEmpty()) && hasPermissions()) {
                    viewModel.loadVideoFiles()
                } else {
                    Toast.makeText(this, R.string.permission_request_declined_message, Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
