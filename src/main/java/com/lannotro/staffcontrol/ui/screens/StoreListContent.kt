package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.cardBorderLight

private class StoreListContent(
    private val stores: List<Store>,
    private val usersList: List<User>,
    private val isSupervisorOrOwner: Boolean,
    private val roleColor: Color,
    private val canManageMappingArea: Boolean,
    private val onDeleteStore: (String) -> Unit,
    private val context: Context,
    private val editingStore: MutableState<Store?>,
    private val editLatInput: MutableState<String>,
    private val editLngInput: MutableState<String>,
    private val editRadiusInput: MutableState<String>,
    private val showEditGpsDialog: MutableState<Boolean>,
    private val selectedStoreForAssign: MutableState<Store?>,
    private val showAssignDialog: MutableState<Boolean>,
    private val selectedStoreForPromotor: MutableState<Store?>,
    private val selectedPromotorForAssign: MutableState<User?>,
    private val showPromotorAssignmentDialog: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    /**
     * Emits one card per store; per-store user lists are split by role before the card is built.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // With no item key, items are tracked by position; the store id in the remember keys still
        // refreshes a slot whose store changes.
        lazyColumn.items(stores.size, key = null, contentType = { null }) { i ->
            val store = stores[i]
            // Users assigned to this store, recomputed only when the user list or store id changes
            val storeUsers = remember(usersList, store.id) { usersList.filter { it.storeId == store.id } }
            // Only the first HEADSTORE for the store is used; it is null when the store has none,
            // and any others are ignored.
            val user = storeUsers.find { it.role == UserRole.HEADSTORE }
            // Promotor and magang lists can be empty, and both are passed on to the card
            // unchanged.
            val promotors = storeUsers.filter { it.role == UserRole.PROMOTOR }
            val magang = storeUsers.filter { it.role == UserRole.MAGANG }
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                border = BorderStroke(1.dp, cardBorderLight)
            ) {
                StoreCardContent(
                    magang,
                    isSupervisorOrOwner,
                    store,
                    roleColor,
                    canManageMappingArea,
                    onDeleteStore,
                    user,
                    promotors,
                    context,
                    editingStore,
                    editLatInput,
                    editLngInput,
                    editRadiusInput,
                    showEditGpsDialog,
                    selectedStoreForAssign,
                    showAssignDialog,
                    selectedStoreForPromotor,
                    selectedPromotorForAssign,
                    showPromotorAssignmentDialog
                )
            }
        }
    }
}
