package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

import com.lannotro.staffcontrol.model.FollowUpLead
import com.lannotro.staffcontrol.ui.theme.brandDarkSlate

/**
 * Renders the whole follow-up lead list inside one dark card that fills the width of a lazy-list
 * item.
 */
internal class FollowUpLeadsCardItem(
    private val leads: List<FollowUpLead>
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope): Unit {
        // The shadow uses the same 16dp rounded shape as the card, so it follows the corners
        // instead of drawing a square outline.
        Card(
                modifier =
                        Modifier.fillMaxWidth()
                                .shadow(
                                        elevation = 4.dp,
                                        shape = RoundedCornerShape(16.dp)
                                ),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = brandDarkSlate)
        ) { FollowUpLeadsCardContent(leads) }
    }
}
