/*
 * Shared base for the app's activities. It shows an about dialog built from the app's version
 * name, and it runs a version check whose callback marks the app as outdated, stops the shared
 * player and shows a dialog that cannot be cancelled. The update flag lives in the companion
 * object, so every activity sees the same value.
 */
package com.cydadex.radios.lared.activity

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.fragment.dialog.AboutDialogFragment
import com.cydadex.radios.lared.player.CustomPlayer
import com.cydadex.radios.lared.util.ApplicationInfo
import com.cydadex.radios.lared.util.GoogleApiUtils
import com.cydadex.radios.lared.util.VersionUtil

abstract class BaseActivity : AppCompatActivity(), VersionUtil.VersionListener {

    enum class EventsAdView { AD_LOADED, AD_FAILED_TO_LOAD, AD_OPENED, AD_LEFT_APPLICATION, AD_CLOSED }

    fun showAboutDialog() {
        val aboutContent = String.format(getString(R.string.about_version),
            ApplicationInfo.getInfo(this)["version_name"])
        AboutDialogFragment.newInstance(aboutContent).show(supportFragmentManager,
            AboutDialogFragment::class.java.name)
    }

    fun checkVersionUpdate() {

        // The flag is cleared before the check, so it stays false unless needsUpdate is called
        // back for this check.
        appNeedsUpdate = false
        VersionUtil.needUpdateApp(this)

    }

    override fun needsUpdate() {
        appNeedsUpdate = true
        // Playback stops before the dialog appears, because both of its buttons end the activity;
        // a null player means nothing is stopped.
        CustomPlayer.instance.player?.stop()
        showUpdateDialog()

    }

    private fun showUpdateDialog() {
        val updateMessage = resources.getString(R.string.una_nueva_version)

        val builder = AlertDialog.Builder(this, R.style.AppAlertDialogStyle)
        builder.setCancelable(false)
            .setTitle(R.string.actualizacion_disponible).setMessage(updateMessage)
            .setPositiveButton(R.string.actualizar) { _, _ ->
                GoogleApiUtils.openStore(this)
                finish()
            }.setNegativeButton(R.string.cerrar_app) { _, _ ->
                finish()
            }. show()
    }

    companion object {
        /**
         * A companion-object var is shared by all activities, and it is written only by
         * checkVersionUpdate and needsUpdate.
         */
        var appNeedsUpdate = false

        val ADVIEW_TOP = "adview top"
        val ADVIEW_BOTTOM = "adview bottom"
        val ADVIEW_MAM = "mam adview"
    }
}
