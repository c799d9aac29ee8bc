package com.lannotro.staffcontrol

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.AdPunishment
import com.lannotro.staffcontrol.model.PunishmentStatus
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.AppStorageManager
import com.lannotro.staffcontrol.util.CloudSyncService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/** Sets the state first, saves it through AppStorageManager, then pushes (pushAll reads the states). */
internal fun <T> MutableState<List<T>>.store(new: List<T>, save: (List<T>) -> Unit, pushAll: () -> Unit) {
    value = new
    save(new)
    pushAll()
}

/** An edit from the member dialogs keeps the fields they don't show (phone, off days, device, location). */
internal fun List<User>.withEdited(id: String, edited: User): List<User> = map {
    if (it.id != id) it else it.copy(
        id = edited.id, name = edited.name, email = edited.email, password = edited.password, role = edited.role,
        department = edited.department, shift = edited.shift,
        storeId = edited.storeId ?: it.storeId, storeName = edited.storeName ?: it.storeName
    )
}

/**
 * Removes the user; CloudSyncService.deleteUserFromSupabase saves and pushes the stored state without them,
 * after the pushes already queued, so that none of those brings the user back.
 */
internal fun MutableState<List<User>>.delete(id: String, storage: AppStorageManager, scope: CoroutineScope, cloudService: CloudSyncService) {
    value = value.filter { it.id != id }
    storage.saveUsers(value)
    scope.launch(Dispatchers.IO) { pushMutex.withLock { deleteUserFromCloud(cloudService, id) } }
}

/** One ad watched; the punishment is cleared once the required count is reached. */
internal fun List<AdPunishment>.withAdWatched(id: String): List<AdPunishment> = map {
    if (it.id != id) it else (it.completedAdCount + 1).let { done ->
        it.copy(completedAdCount = done, status = if (done >= it.requiredAdCount) PunishmentStatus.SELESAI else it.status)
    }
}
