/*
 * Changes the password in the cloud first. Only on success does it replace the logged-in user and
 * the matching list entry, persist the list and call back with true.
 */
package com.lannotro.staffcontrol

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.AppStorageManager
import com.lannotro.staffcontrol.util.CloudSyncService
import com.lannotro.staffcontrol.util.PasswordHash

suspend fun updatePassword(
    cloudService: CloudSyncService,
    user: User,
    newPass: String,
    storage: AppStorageManager,
    callback: (Boolean, String) -> Unit,
    loggedInUser: MutableState<User?>,
    usersList: MutableState<List<User>>
) {
    cloudService.updatePasswordInSupabase(user.id, newPass).fold(
        onSuccess = { msg ->
            val updatedUser = user.copy(password = PasswordHash.hash(newPass))
            loggedInUser.value = updatedUser
            usersList.value = usersList.value.map { if (it.id == user.id) updatedUser else it }
            storage.saveUsers(usersList.value)
            callback(true, msg)
        },
        onFailure = {
            callback(false, it.message ?: "Gagal mengubah kata sandi")
        }
    )
}
