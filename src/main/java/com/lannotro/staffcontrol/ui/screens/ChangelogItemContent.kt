package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lannotro.staffcontrol.model.AppChangelogItem
import com.lannotro.staffcontrol.ui.theme.cardBorderLight

/**
 * Builds the row lambda for a lazy list. Each row reads items[index], so this list must be the
 * same one whose size is given as the item count. Otherwise an index can fall outside it.
 */
fun changelogItemContent(
    items: List<AppChangelogItem>,
    roleColor: Color,
    isItOrAdmin: Boolean,
    onDeleteChangelog: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val log = items[index]
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape    = RoundedCornerShape(16.dp),
        colors   = CardDefaults.cardColors(containerColor = Color.White),
        // Entries for version code 147 get a thicker border in the role color
        border   = BorderStroke(
            width = if (log.versionCode == 147) 1.5.dp else 1.dp,
            color = if (log.versionCode == 147) roleColor else cardBorderLight,
        ),
        elevation  = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        // The body gets the flag and delete callback as given; this card only adds the frame.
        ChangelogCardBody(
            log           = log,
            isItOrAdmin   = isItOrAdmin,
            roleColor     = roleColor,
            onDeleteChangelog = onDeleteChangelog,
        )
    }
}
