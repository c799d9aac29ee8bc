package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lannotro.staffcontrol.model.AdPunishment
import com.lannotro.staffcontrol.model.PunishmentStatus
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.successGreen
import kotlin.jvm.internal.Lambda

internal class PunishmentListContent(
    private val relevantPunishments: List<AdPunishment>,
    private val currentUser: User,
    private val canAssignPunishment: Boolean,
    private val context: Context,
    private val onCompleteAdWatch: (String) -> Unit,
    private val activeAdPunishment: MutableState<AdPunishment?>,
    private val isWatchingAd: MutableState<Boolean>
) : Lambda<Unit>(1), Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        val items = relevantPunishments
        // Every item gets a null content type, so all cards share one type.
        val contentTypeOf = { item: Any? -> null }
        // With no key, items are tracked by their position in the list rather than by punishment
        // id.
        lazyListScope.items(
            count = items.size,
            key = null,
            contentType = { index: Int -> contentTypeOf(items[index]) }
        ) { index: Int ->
            val item = items[index]
            // The card is treated as the current user's own assignment when the promoter id equals
            // the user id.
            val isPromoter = item.promotorId == currentUser.id
            // Only SELESAI counts as completed. Any other status shows the red border and label.
            val isCompleted = item.status == PunishmentStatus.SELESAI

            // The border follows the same completed flag as the label, drawn at 40% alpha.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                border = BorderStroke(1.dp, if (isCompleted) successGreen.copy(0.4f) else dangerRed.copy(0.4f)),
                content = {
                    PunishmentCardContent(
                        item = item,
                        isCompleted = isCompleted,
                        isPromoter = isPromoter,
                        canAssignPunishment = canAssignPunishment,
                        context = context,
                        onCompleteAdWatch = onCompleteAdWatch,
                        activeAdPunishment = activeAdPunishment,
                        isWatchingAd = isWatchingAd
                    )
                }
            )
        }
    }
}
