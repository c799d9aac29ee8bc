package com.lannotro.staffcontrol.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class SopFileLauncherAction(
    private val sopFileLauncher: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit by { sopFileLauncher.launch("*/*") }
