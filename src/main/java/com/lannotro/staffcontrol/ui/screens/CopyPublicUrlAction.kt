/*
 * Copies the current public URL to the system clipboard and shows a short confirmation toast when
 * it is invoked, for example from a button.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class CopyPublicUrlAction(
    private val context: Context,
    private val publicUrl: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The safe cast yields null if the service is missing, and then nothing is copied, but the
        // toast below still appears.
        val cb = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        cb?.setPrimaryClip(ClipData.newPlainText("Server URL", publicUrl.value))
        Toast.makeText(context, "Link publik disalin!", Toast.LENGTH_SHORT).show()
    }
}
