/*
 * Renders the body of the app-update dialog, driven entirely by Compose state objects the caller
 * passes in: an error message, a downloading flag, a progress counter, a downloaded file and the
 * dialog-visibility flag. Each composition reads these states and picks one of three action areas:
 * install, start download, or wait. The buttons build helper objects from the same states and
 * invoke them. Changes those helpers make to the states show up on the next composition. The
 * caller owns every state; this class never writes them itself.
 */
package com.lannotro.staffcontrol

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.CircleShape
import com.lannotro.staffcontrol.util.AppUpdateInfo
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * All fields are fixed at construction. The MutableState fields are shared by reference, so a
 * write to them from a helper or the caller triggers recomposition here.
 */
class UpdateDialogContent(
    private val updateErrorMessage: MutableState<String?>,
    private val isDownloadingUpdate: MutableState<Boolean>,
    private val downloadProgress: MutableIntState,
    private val downloadedApkReady: MutableState<File?>,
    private val context: Context,
    private val info: AppUpdateInfo,
    private val coroutineScope: CoroutineScope,
    private val showUpdateDialog: MutableState<Boolean>
) {

    // Card content of the update dialog; columnScope is the enclosing Card's scope
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The 24dp padding applies around everything, and all children are centred horizontally.
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 72dp circle is tinted with the same blue at 12% alpha. The icon's 18dp padding
            // leaves a 72 − 2×18 = 36dp glyph.
            Surface(
                modifier = Modifier.size(72.dp),
                shape = CircleShape,
                color = Color(0xFF1E3A8A).copy(alpha = 0.12f)
            ) {
                // The null content description marks the icon as decorative for accessibility
                // services.
                Icon(Icons.Default.SystemUpdate, null, tint = Color(0xFF1E3A8A), modifier = Modifier.padding(18.dp))
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "UPDATE APLIKASI",
                color = Color(0xFF0F172A),
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                letterSpacing = 0.5.sp
            )
            // The error text appears whenever the value is non-null, regardless of the download
            // state. It can therefore sit above any of the three action areas. orEmpty only
            // satisfies the nullable type, since null is already excluded here.
            if (updateErrorMessage.value != null) {
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = updateErrorMessage.value.orEmpty(),
                    color = Color(0xFFDC2626),
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )
            }
            // The progress panel depends only on the downloading flag. DownloadProgressContent
            // receives the MutableIntState object itself, not its current int.
            if (isDownloadingUpdate.value) {
                Spacer(modifier = Modifier.height(16.dp))
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF0FDF4),
                    border = BorderStroke(1.dp, Color(0xFF86EFAC))
                ) {
                    DownloadProgressContent(downloadProgress)
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
            // A downloaded file takes precedence over the downloading flag. If both are set, the
            // install buttons appear and the progress panel above them stays visible.
            if (downloadedApkReady.value != null) {
                // Each click constructs a new OpenDownloadedApk from the current context, file
                // state and error state, then invokes it immediately.
                Button(
                    onClick = {
                        OpenDownloadedApk(
                            context = context,
                            downloadedApkReady = downloadedApkReady,
                            updateErrorMessage = updateErrorMessage
                        )()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF16A34A)
                    )
                ) {
                    Text("PASANG SEKARANG", fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.height(8.dp))
                // The browser fallback is offered only in the file-ready branch. It gets the
                // context and the update info, not the downloaded file.
                TextButton(
                    onClick = { OpenDownloadInBrowser(context, info)() },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Unduh lewat Browser")
                }
            } else if (!isDownloadingUpdate.value) {
                // This is the idle case: no file and no download running. A click builds a
                // StartUpdateDownload that shares every state this dialog reads and invokes it at
                // once. The click therefore drives the transitions into the other two branches.
                Button(
                    onClick = {
                        StartUpdateDownload(
                            coroutineScope = coroutineScope,
                            isDownloadingUpdate = isDownloadingUpdate,
                            updateErrorMessage = updateErrorMessage,
                            downloadProgress = downloadProgress,
                            context = context,
                            info = info,
                            downloadedApkReady = downloadedApkReady
                        )()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF1E3A8A)
                    )
                ) {
                    Text("UNDUH & PASANG", fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.height(10.dp))
                // remember with no keys caches a single DismissUpdateDialog for as long as this
                // composable stays in the composition. Unlike the other buttons, which build a
                // fresh helper per click, it keeps the showUpdateDialog reference captured on
                // first composition.
                OutlinedButton(
                    onClick = remember { DismissUpdateDialog(showUpdateDialog) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Color(0xFF475569)
                    ),
                    border = BorderStroke(1.dp, Color(0xFF94A3B8))
                ) {
                    Text("Nanti Saja")
                }
            } else {
                // This is the downloading case with no file yet. No button is rendered, so the
                // user has no way to dismiss or retry from the dialog until a state changes.
                Text(
                    text = "Harap jangan tutup aplikasi...",
                    color = Color(0xFF64748B),
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
