/*
 * Fills a lazy column with one card per logbook in the given list and passes the mentor flag
 * through to each card. Approving a card sends that log's id and a fixed evaluation note to the
 * approve callback, then shows a short toast.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import com.lannotro.staffcontrol.model.InternLogbook

internal class InternLogbookListBuilder(
    val filteredList: List<InternLogbook>,
    val isMentor: Boolean,
    val onApproveLogbook: (String, String) -> Unit,
    val context: android.content.Context
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The item count comes from the same list that each index reads from, so every index stays
        // in range.
        lazyColumn.items(filteredList.size) { index ->
                    val log = filteredList[index]
                    InternLogCard(
                        log = log,
                        isMentor = isMentor,
                        onApprove = {
                            onApproveLogbook(
                                log.id,
                                "Catatan evaluasi harian mentor dicatat dengan baik."
                            )
                            android.widget.Toast.makeText(
                                context,
                                "Logbook berhasil disetujui!",
                                android.widget.Toast.LENGTH_SHORT
                            ).show()
                        })
                }
    }
}
