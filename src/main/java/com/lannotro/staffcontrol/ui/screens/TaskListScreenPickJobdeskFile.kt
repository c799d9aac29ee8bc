package com.lannotro.staffcontrol.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class TaskListScreenPickJobdeskFile(
    private val jobdeskAttachmentLauncher: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() = jobdeskAttachmentLauncher.launch("*/*")
}
