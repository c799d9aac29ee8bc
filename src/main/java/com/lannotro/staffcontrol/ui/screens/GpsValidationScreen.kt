package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.GpsOff
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.successGreen
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.ui.theme.textMuted
import com.lannotro.staffcontrol.util.LocationUtils

/**
 * The user's position against the assigned store's radius. It starts at the device's fix; the two
 * buttons simulate standing at the store or outside it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GpsValidationScreen(currentUser: User, stores: List<Store>, onBack: () -> Unit) {
    val context = LocalContext.current
    val store = stores.find { it.id == currentUser.storeId }
    val (storeLat, storeLng, storeRadius) = storeTarget(store)
    val currentLat = remember { mutableDoubleStateOf(0.0) }
    val currentLng = remember { mutableDoubleStateOf(0.0) }
    LaunchedEffect(Unit) {
        LocationUtils.getDeviceCurrentLocation(context) {
            currentLat.doubleValue = it.latitude
            currentLng.doubleValue = it.longitude
        }
    }
    val distanceMeters = LocationUtils.calculateDistanceMeters(currentLat.doubleValue, currentLng.doubleValue, storeLat, storeLng).toInt()
    val isInsideRadius = distanceMeters <= storeRadius

    Scaffold(
        containerColor = surfaceBg,
        topBar = {
            TopAppBar(
                title = { Text("Validasi Radius GPS", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") } }
            )
        }
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                GpsStatusCardContent(isInsideRadius, distanceMeters, storeRadius)
            }
            Text(
                "${store?.name ?: "Kantor Pusat"}: $storeLat, $storeLng\nPosisi Anda: ${currentLat.doubleValue}, ${currentLng.doubleValue}",
                color = textMuted,
                fontSize = 12.sp
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(onClick = ResetLocationAction(storeLat, storeLng, currentLat, currentLng), modifier = Modifier.weight(1f)) {
                    Text("Simulasi di Toko")
                }
                OutlinedButton(onClick = OffsetLocationAction(storeLat, storeLng, currentLat, currentLng), modifier = Modifier.weight(1f)) {
                    Text("Simulasi di Luar")
                }
            }
        }
    }
}

@Composable
internal fun GpsCircleContent(isInsideRadius: Boolean) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Icon(
            if (isInsideRadius) Icons.Default.GpsFixed else Icons.Default.GpsOff,
            contentDescription = null,
            tint = if (isInsideRadius) successGreen else dangerRed,
            modifier = Modifier.size(40.dp)
        )
    }
}

@Composable
internal fun GpsBadgeContent(isInsideRadius: Boolean) {
    Text(
        if (isInsideRadius) "RADIUS VALID" else "DI LUAR RADIUS",
        Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
        if (isInsideRadius) successGreen else dangerRed,
        11.sp,
        fontWeight = FontWeight.ExtraBold
    )
}
