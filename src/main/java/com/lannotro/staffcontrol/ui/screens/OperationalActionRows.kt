/*
 * Lays out one row of a four-column tile grid inside a lazy list item. The caller chunks the
 * actions into rows and passes a row index. Each tile is a tinted card with an icon over a title,
 * and it runs the item's onClick when tapped. Short rows are padded with equal-weight spacers, so
 * their tiles match the width of tiles in full rows.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.OperationalActionRows(chunkedActions: List<List<OperationalGridItem>>, index: Int) {
    // index must be a valid row of chunkedActions, or this lookup throws. A row longer than four
    // items shows only its first four.
    val rowItems = chunkedActions[index]
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Always four columns; missing tiles are filled with spacers to keep widths equal
        var column = 0
        while (column < 4) {
            // getOrNull yields null past the end of the row, so a two-item row draws tiles in
            // columns 0 and 1 and spacers in 2 and 3.
            val item = rowItems.getOrNull(column)
            if (item != null) {
                OperationalSquareTile(
                    modifier = Modifier.weight(1f),
                    icon = item.icon,
                    title = item.title,
                    tintColor = item.tintColor,
                    onClick = item.onClick
                )
            } else {
                Spacer(modifier = Modifier.weight(1f))
            }
            column += 1
        }
    }
    // This spacer comes after the Row, so every row, the last one included, gets an 8 dp gap below
    // it.
    Spacer(modifier = Modifier.height(8.dp))
}

/** One grid tile: the feature's icon in its colour over its title. */
@Composable
fun OperationalSquareTile(modifier: Modifier, icon: ImageVector, title: String, tintColor: Color, onClick: () -> Unit) {
    // clickable is added to the caller's weighted modifier, so the tap covers the whole tile. The
    // background is the tint at 8% alpha.
    Card(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = tintColor.copy(alpha = 0.08f))
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp, horizontal = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(icon, contentDescription = null, tint = tintColor, modifier = Modifier.size(24.dp))
            Spacer(Modifier.height(4.dp))
            Text(title, fontSize = 10.sp, textAlign = TextAlign.Center, lineHeight = 12.sp)
        }
    }
}
