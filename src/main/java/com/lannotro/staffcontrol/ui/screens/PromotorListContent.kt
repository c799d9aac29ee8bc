package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User

/**
 * Emits the promotor list into a LazyListScope: a title and a subtitle, then either an empty
 * message or one row per promotor, then the footer. Every row receives the same shared form
 * states.
 */
internal class PromotorListContent(
    private val promotors: List<User>,
    private val promotorColor: Long,
    private val onDeletePromotor: (String) -> Unit,
    private val editingOriginalId: MutableState<String?>,
    private val prmId: MutableState<String>,
    private val prmName: MutableState<String>,
    private val prmEmail: MutableState<String>,
    private val prmPassword: MutableState<String>,
    private val prmDepartment: MutableState<String>,
    private val prmShift: MutableState<String>,
    private val selectedStoreId: MutableState<String>,
    private val selectedStoreName: MutableState<String>,
    private val showDialog: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item {
            PromotorListTitle(promotorColor, promotors)
        }

        scope.item {
            PromotorListSubtitle(promotors)
        }

        if (promotors.isEmpty()) {
            scope.item {
                PromotorEmptyMessage()
            }
        } else {
            // Rows are keyed by promotor ID so row state follows its promotor when the list
            // changes. Compose rejects duplicate keys, so IDs must be unique.
            scope.items(
                promotors,
                key = { it.id }
            ) { user ->
                PromotorItem(
                    user = user,
                    promotorColor = promotorColor,
                    onDeletePromotor = onDeletePromotor,
                    editingOriginalId = editingOriginalId,
                    prmId = prmId,
                    prmName = prmName,
                    prmEmail = prmEmail,
                    prmPassword = prmPassword,
                    prmDepartment = prmDepartment,
                    prmShift = prmShift,
                    selectedStoreId = selectedStoreId,
                    selectedStoreName = selectedStoreName,
                    showDialog = showDialog
                )
            }
        }

        scope.item {
            PromotorListFooter()
        }
    }
}
