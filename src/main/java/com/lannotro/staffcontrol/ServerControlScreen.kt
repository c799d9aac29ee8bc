/*
 * Builds the server panel from shared state: the tablet server's running flag, the device IP and
 * the stored server URL are each read once into remembered MutableState holders. The same holders
 * go to the public-tunnel check, the second card's content and the copy-link button, so a value
 * written by one is seen by the others. The public check is started once when the screen enters
 * composition. The running flag alone picks the green or red colours used by the first card.
 */
package com.lannotro.staffcontrol

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.service.LannotroTabletServerService
import com.lannotro.staffcontrol.ui.screens.CheckPublicTunnelStatusAction
import com.lannotro.staffcontrol.ui.screens.CopyPublicUrlAction
import com.lannotro.staffcontrol.ui.screens.OpenTermuxAction
import com.lannotro.staffcontrol.ui.screens.ServerControlScreenColumnContent
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.util.AppStorageManager

/**
 * The server panel, in the app (SERVER_CONTROL) and in ServerControlActivity: the tablet server's
 * on/open/reset controls, then the public-access test of the server URL, checked once on open.
 */
@Composable
fun ServerControlScreen(currentSessionRole: UserRole?, currentSessionId: String?) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val storage = remember { AppStorageManager(context) }
    // Seeded from the service flag only on first composition. After that it changes only when
    // something writes this holder, such as DedicatedServerControlContent, which receives it.
    val isRunning = remember { mutableStateOf(LannotroTabletServerService.isServerRunning) }
    // Null means not yet checked, which is different from false (offline); the status text starts
    // as "Belum dicek" to match.
    val isPublicOnline = remember { mutableStateOf<Boolean?>(null) }
    val publicStatusText = remember { mutableStateOf("Belum dicek") }
    // Storage is read once here; remember keeps the value across recompositions, so later saves
    // elsewhere are not picked up automatically.
    val publicUrl = remember { mutableStateOf(storage.loadServerUrl()) }
    val isTesting = remember { mutableStateOf(false) }
    val localIp = remember { mutableStateOf(LannotroTabletServerService.getDeviceIp(context)) }
    // Both colours are recomputed on every recomposition from isRunning, so flipping that state
    // recolours the server card.
    val accentColor = if (isRunning.value) Color(0xFF059669) else Color(0xFFDC2626)
    val bgTint = if (isRunning.value) Color(0xFFECFDF5) else Color(0xFFFEF2F2)

    // The Unit key runs this effect once per entry into composition, not on recomposition. The
    // action object is built and invoked at once, with every state holder it may update.
    LaunchedEffect(Unit) {
        CheckPublicTunnelStatusAction(scope, isTesting, publicStatusText, context, storage, localIp, publicUrl, isPublicOnline)()
    }

    Column(
        modifier = Modifier.fillMaxSize().background(surfaceBg).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            DedicatedServerControlContent(bgTint, accentColor, isRunning, storage, context)
        }
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            // with() makes the content object the receiver so its Content() member can be called;
            // a new object is created on each recomposition, but the state holders it gets are
            // shared.
            with(ServerControlScreenColumnContent(isPublicOnline, publicStatusText, publicUrl, isTesting, scope, context, storage, localIp)) {
                Content()
            }
        }
        // Both buttons use weight(1f), so they split the row width equally after the 8dp gap.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = CopyPublicUrlAction(context, publicUrl), modifier = Modifier.weight(1f)) {
                Text("📋 Salin Link")
            }
            OutlinedButton(onClick = OpenTermuxAction(context), modifier = Modifier.weight(1f)) {
                Text("Buka Termux")
            }
        }
    }
}
