package com.lannotro.staffcontrol

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.util.AppStorageManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * The last logged-in session for the dedicated server panel. The app has no language setting, so
 * the language is always Indonesian.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val storage = AppStorageManager(application)

    val appLanguageFlow: Flow<String> = flowOf("in")

    val currentSessionId: String = storage.loadLastLoggedInUserId()

    val currentSessionRole: UserRole? = storage.loadUsers().find { it.id == currentSessionId }?.role
}
