package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.graphics.Color
import com.lannotro.staffcontrol.model.AppChangelogItem

/**
 * Row order is: header, entries block, then one empty-state row or one row per changelog, then
 * footer.
 */
internal fun changelogListContent(
    changelogs: List<AppChangelogItem>,
    roleColor: Color,
    isItOrAdmin: Boolean,
    onDeleteChangelog: (String) -> Unit,
): LazyListScope.() -> Unit = {
    item { ChangelogHeaderContent(roleColor) }
    item { ChangelogEntriesContent(changelogs) }
    if (changelogs.isEmpty()) {
        item { ChangelogEmptyContent() }
    } else {
        // Keys come from ChangelogItemKey per item and must be unique across the list, or the lazy
        // list throws.
        items(
            count       = changelogs.size,
            key         = ItemKeyOf(ChangelogItemKey, changelogs),
            contentType = ItemContentTypeOf(NullContentType, changelogs),
            itemContent = changelogItemContent(
                items             = changelogs,
                roleColor         = roleColor,
                isItOrAdmin       = isItOrAdmin,
                onDeleteChangelog = onDeleteChangelog,
            ),
        )
    }
    item { ChangelogFooterContent() }
}
