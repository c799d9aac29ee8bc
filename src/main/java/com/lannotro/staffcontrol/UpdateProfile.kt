/*
 * Pushes five profile fields to the cloud. On success it applies the same values to the logged-in
 * user, the in-memory list and storage, then calls back with true. On failure nothing local
 * changes, and the callback gets false with the error message or fallback text.
 */
package com.lannotro.staffcontrol

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.AppStorageManager
import com.lannotro.staffcontrol.util.CloudSyncService

suspend fun updateProfile(
    newName: String,
    newEmail: String,
    newDept: String,
    newShift: String,
    newPhone: String,
    cloudService: CloudSyncService,
    user: User,
    storage: AppStorageManager,
    callback: (Boolean, String) -> Unit,
    loggedInUser: MutableState<User?>,
    usersList: MutableState<List<User>>
) {
    // These keys go to the service as field names and must stay in step with the copy() fields
    // below.
    val updates = mapOf(
        "name" to newName,
        "email" to newEmail,
        "department" to newDept,
        "shift" to newShift,
        "phoneNumber" to newPhone
    )
    cloudService.updateUserProfileInSupabase(user.id, updates).fold(
        onSuccess = { msg ->
            val updatedUser = user.copy(
                name = newName,
                email = newEmail,
                department = newDept,
                shift = newShift,
                phoneNumber = newPhone
            )
            loggedInUser.value = updatedUser
            usersList.value = usersList.value.map { if (it.id == user.id) updatedUser else it }
            storage.saveUsers(usersList.value)
            callback(true, msg)
        },
        onFailure = {
            callback(false, it.message ?: "Gagal memperbarui profil")
        }
    )
}
