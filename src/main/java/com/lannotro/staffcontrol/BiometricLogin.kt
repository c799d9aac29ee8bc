/*
 * Starts a quick login from remembered credentials, or shows a long hint toast when they are
 * missing. biometricLoginSync runs in the caller's coroutine scope and gets every state holder
 * unchanged. showBiometricPrompt is separate: it builds an androidx BiometricPrompt and sends its
 * results to a callback or to showBiometricError.
 */
package com.lannotro.staffcontrol

import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import kotlinx.coroutines.launch

fun biometricLogin(
    remIdentifier: String,
    remPassword: String,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    context: android.content.Context,
    service: com.lannotro.staffcontrol.util.CloudSyncService,
    isSyncing: MutableState<Boolean>,
    manager: com.lannotro.staffcontrol.util.AppStorageManager,
    isServerOnline: MutableState<Boolean>,
    usersList: MutableState<List<com.lannotro.staffcontrol.model.User>>,
    tasks: MutableState<List<com.lannotro.staffcontrol.model.StaffTask>>,
    attendanceHistory: MutableState<List<com.lannotro.staffcontrol.model.AttendanceRecord>>,
    leaveRequests: MutableState<List<com.lannotro.staffcontrol.model.LeaveRequest>>,
    salesReports: MutableState<List<com.lannotro.staffcontrol.model.SalesReport>>,
    followUpLeads: MutableState<List<com.lannotro.staffcontrol.model.FollowUpLead>>,
    stores: MutableState<List<com.lannotro.staffcontrol.model.Store>>,
    punishments: MutableState<List<com.lannotro.staffcontrol.model.AdPunishment>>,
    loggedInUser: MutableState<com.lannotro.staffcontrol.model.User?>,
    currentScreen: MutableState<CurrentScreen>
) {
    // Both remembered strings must be non-blank; empty or whitespace-only values skip the server
    // round trip and show the hint toast instead.
    if (remIdentifier.isNotBlank() && remPassword.isNotBlank()) {
        // The function returns at once; the outcome of the sync appears only through the
        // MutableState arguments.
        coroutineScope.launch {
            biometricLoginSync(service, isSyncing, manager, context, isServerOnline, usersList, tasks, attendanceHistory, leaveRequests, salesReports, followUpLeads, stores, punishments, remIdentifier, remPassword, loggedInUser, currentScreen)
        }
    } else {
        android.widget.Toast.makeText(context, "Silakan login manual sekali dengan centang 'Ingat Saya' untuk mengaktifkan login biometrik cepat", android.widget.Toast.LENGTH_LONG).show()
    }
}

// Asks for the fingerprint; onSuccess runs after a match, an error is shown through showBiometricError.
internal fun showBiometricPrompt(activity: FragmentActivity, onSuccess: () -> Unit) {
    // The main executor runs both callbacks on the UI thread, so onSuccess and the toast need no
    // thread switch.
    BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()
        // Tapping the "Batal" negative button also arrives here as an error, so cancelling shows a
        // toast too; a rejected fingerprint is not handled here and leaves the prompt open.
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = showBiometricError(activity, errString.toString())
    }).authenticate(BiometricPrompt.PromptInfo.Builder().setTitle("Login Biometrik").setNegativeButtonText("Batal").build())
}
