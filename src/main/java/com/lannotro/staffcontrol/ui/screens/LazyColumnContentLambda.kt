package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannotro.staffcontrol.model.FollowUpLead
import com.lannotro.staffcontrol.model.FollowUpStatus
import com.lannotro.staffcontrol.model.User
import java.text.SimpleDateFormat

/**
 * 取代 `FollowUpWhatsAppScreen` 中 `LazyColumn { }` 內容 lambda 的具名類別。
 *
 * 依序加入摘要卡片（[LeadsSummaryLambda]）、狀態篩選（[FilterChipsLambda]）、
 * 以 [ItemContentLambda] 顯示的 lead 列表，以及列表尾端的留白。
 */
internal class LazyColumnContentLambda(
    private val filteredLeads: List<FollowUpLead>,
    private val leads: List<FollowUpLead>,
    private val filterStatus: androidx.compose.runtime.MutableState<FollowUpStatus>,
    private val canExecuteFollowUp: Boolean,
    private val currentUser: User,
    private val timeFormat: SimpleDateFormat,
    private val onUpdateLeadStatus: (String, FollowUpStatus, String) -> Unit,
    private val context: Context,
) : Function1<LazyListScope, Unit> {
    /**
     * The order is summary, filters, lead cards, then spacer. The summary and filters count all
     * leads, but the cards show only filteredLeads.
     */
    override operator fun invoke(lazyListScope: LazyListScope) {
        // 摘要卡片 (Leads Summary)
        lazyListScope.item {
            LeadsSummaryLambda(leads)(
            )
        }

        // 狀態篩選 (Filters)
        lazyListScope.item {
            FilterChipsLambda(filterStatus, leads)(
            )
        }

        // 顧客列表
        val itemContent = ItemContentLambda(
            items = filteredLeads,
            canExecuteFollowUp = canExecuteFollowUp,
            currentUser = currentUser,
            timeFormat = timeFormat,
            onUpdateLeadStatus = onUpdateLeadStatus,
            context = context,
        )
        // With a null key, rows are keyed by position. NullContentTypeLambda makes every row's
        // content type null. Each index is read from filteredLeads.
        lazyListScope.items(
            filteredLeads.size,
            null,
            ItemContentTypeLambda(contentType = NullContentTypeLambda, items = filteredLeads),
        ) { index -> itemContent(index) }

        // 列表尾端留白
        lazyListScope.item {
            // Adds 80 dp of empty space after the last lead card.
            Spacer(modifier = Modifier.height(80.dp))
        }
    }
}
