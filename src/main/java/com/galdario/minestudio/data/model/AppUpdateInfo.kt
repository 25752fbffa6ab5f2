/*
 * Carries an update check's outcome: availability flag, download URL, message, and server versus
 * installed version codes and names.
 */
package com.galdario.minestudio.data.model

data class AppUpdateInfo(
    val latestApk: String,
    val downloadUrl: String,
    val isUpdateAvailable: Boolean,
    val message: String = "",
    val serverVersionCode: Long = 0L,
    val serverVersionName: String = "",
    val installedVersionCode: Long = 0L,
    val installedVersionName: String = ""
)
