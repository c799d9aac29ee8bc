/*
 * Builds the "public internet access" card of the server control screen and wires its buttons to
 * shared Compose state. The caller passes in mutable state holders, a coroutine scope, a context
 * and an AppStorageManager. Content reads those holders while composing, so any change to their
 * values redraws the icon tint, the status panel colors and the test button's enabled flag. The
 * test button launches testPublicAccess in the given scope with the same holders. The open button
 * hands the current public URL to an ACTION_VIEW intent.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.ui.theme.brandDarkSlate
import com.lannotro.staffcontrol.ui.theme.cardBorderLight
import com.lannotro.staffcontrol.ui.theme.primaryBlue
import com.lannotro.staffcontrol.ui.theme.textDark
import com.lannotro.staffcontrol.util.AppStorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Has no state of its own: each value it draws comes from a constructor MutableState that is
 * shared with the caller, and the same holders are handed on to testPublicAccess and
 * ServerControlSurfaceContent.
 */
internal class ServerControlScreenColumnContent(
    private val isPublicOnlineState: MutableState<Boolean?>,
    private val publicStatusTextState: MutableState<String>,
    private val publicUrlState: MutableState<String>,
    private val isTestingState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val storage: AppStorageManager,
    private val localIpState: MutableState<String>
) {

    /**
     * Declared as an extension on ColumnScope, so it can only be called inside a Column. It lays
     * out a header row, a status panel, a row with two equal-width buttons and a full-width
     * button, spaced 10.dp apart inside 16.dp of padding.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The tint has only two outcomes: one color when isPublicOnlineState is exactly
                // true, and primaryBlue both when it is false and when it is still null.
                Icon(
                    imageVector = Icons.Filled.Public,
                    contentDescription = null,
                    tint = if (isPublicOnlineState.value == true) Color(0xFF059669) else primaryBlue,
                    modifier = Modifier.size(20.dp)
                )

                Spacer(modifier = Modifier.width(8.dp))

                Text(
                    text = "AKSES INTERNET PUBLIK (LUAR JARINGAN)",
                    color = textDark,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 12.sp
                )
            }

            // A null status means the public check has not produced a result yet
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = when (isPublicOnlineState.value) {
                    // The fill and the border below both switch on the same three-valued flag. For
                    // example, false selects the second fill and the second border, while null
                    // falls back to a neutral fill with cardBorderLight as the border.
                    true -> Color(0xFFECFDF5)
                    false -> Color(0xFFFEF2F2)
                    null -> Color(0xFFF8FAFC)
                },
                border = BorderStroke(
                    1.dp,
                    when (isPublicOnlineState.value) {
                        true -> Color(0xFFA7F3D0)
                        false -> Color(0xFFFECACA)
                        null -> cardBorderLight
                    }
                )
            ) {
                // Receives the same three holders the panel colors depend on, so the panel's
                // contents and its colors follow one state.
                ServerControlSurfaceContent(publicStatusTextState, isPublicOnlineState, publicUrlState)
            }

            // Both buttons use weight 1f, so they split the row's width evenly after the 8.dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Disabled whenever isTestingState is true, so repeated taps cannot start
                // overlapping tests while one is running; the label reads "Mengecek..." for the
                // same period.
                Button(
                    onClick = {
                        scope.launch {
                            // Runs inside scope.launch rather than directly in onClick, so the
                            // work runs as a coroutine in the caller's scope. Any value it writes
                            // into the passed holders recomposes this card.
                            testPublicAccess(
                                isTestingState,
                                publicStatusTextState,
                                context,
                                storage,
                                localIpState,
                                publicUrlState,
                                isPublicOnlineState
                            )
                        }
                    },
                    enabled = !isTestingState.value,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
                    content = { TestConnectionButtonContent(isTestingState)(this) }
                )

                // Not disabled during a test, so it opens whatever URL the state holds at the
                // moment of the tap.
                OutlinedButton(
                    onClick = {
                        // An empty or non-web URL has no activity to open it.
                        try {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(publicUrlState.value)))
                        } catch (e: ActivityNotFoundException) {
                            // Only ActivityNotFoundException is caught here. In that case the user
                            // sees a short toast instead of the app crashing.
                            Toast.makeText(context, "URL publik tidak dapat dibuka", Toast.LENGTH_SHORT).show()
                        }
                    },
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier.weight(1f)
                ) { Text("🌐 Open") }
            }

            Button(
                onClick = {},
                shape = RoundedCornerShape(10.dp),
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = brandDarkSlate)
            ) { Text("⛔ Close") }
        }
    }
}
