package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.FollowUpLead

/**
 * Shared constant, so callers without a handler can pass it directly.
 */
internal val headStoreJobdeskConfigScreenNoOpLead: (FollowUpLead) -> Unit = {
    // Default callback: added leads are ignored.
}
