/*
 * Drives the real app through Robolectric and Compose UI tests against an in-process tablet
 * server, checking login, device binding, biometric login, sync on network return, the server's
 * key-guarded routes, and the permission and GPS dialogs. Each test seeds the server's lists, logs
 * in through the UI, then reads the server's JSON state or the Robolectric shadows to see what the
 * app did. The rule chain starts the server before the activity launches and stops it after the
 * activity closes. The shared helpers wait for the app's start-up pull before typing into the
 * login form.
 */
package com.lannotro.staffcontrol

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.provider.Settings
import androidx.biometric.BiometricPrompt
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lannotro.staffcontrol.service.LannotroTabletServerService
import com.lannotro.staffcontrol.util.AppStorageManager
import com.lannotro.staffcontrol.util.CloudSyncService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class LoginSyncTest {
    /**
     * The lambda reads compose only when the server calls it, by which time the property below is
     * initialised, so the forward reference holds.
     */
    private val server = TabletServer { compose.awaitPull() }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val admin = TabletServer.user("ADM01", "ADMIN")

    @Test
    fun adminLogsInAgainstTheTabletServer() {
        // In tablet-server mode the app itself starts its server.
        assertEquals(LannotroTabletServerService::class.java.name, shadowOf(compose.activity).nextStartedService.component!!.className)
        // ADMIN is exempt from device binding.
        server.seed("users" to JSONArray().put(TabletServer.user("ADM01", "ADMIN", "rahasia", "boundDeviceId" to "HP-LAIN")))
        // The seeded user carries a bound device id from another phone, so reaching the home
        // screen proves the ADMIN role skips the binding check.
        compose.logIn("ADM01")
        assertEquals("ADM01", AppStorageManager(compose.activity).loadLastLoggedInUserId())
        // The password is matched against its hash: neither storage nor the server keeps it readable.
        assertFalse(server.state().toString().contains("rahasia"))
        // The admin menu is a scrollable list, and the entry must be scrolled into view before it
        // can be asserted.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Server Kontrol"))
        compose.onNodeWithText("Server Kontrol").assertExists()
    }

    @Test
    fun wrongPasswordIsRefusedWithItsMessage() {
        server.seed("users" to JSONArray().put(admin))
        compose.submitLogin("ADM01", "salah")
        compose.waitForText("Kredensial tidak valid")
    }

    @Test
    fun staffIsBoundAndPushedThenRefusedOnAnotherDevice() {
        setDeviceId("HP-A")
        val shift = JSONObject().put("id", "MS1").put("name", "Pagi").put("startTime", "08:00").put("endTime", "17:00")
        // One master shift is seeded so that the later check can show that the binding push sent
        // the whole state rather than only the users list.
        server.seed("users" to JSONArray().put(TabletServer.user("STF01", "STAFF")), "masterShifts" to JSONArray().put(shift))
        compose.logIn("STF01")
        // The binding push reaches the server with the mandatory release entry and leaves its other lists whole.
        TabletServer.waitFor { server.state().getJSONArray("changelogs").length() > 0 }
        val state = server.state()
        assertEquals("HP-A", state.getJSONArray("users").getJSONObject(0).getString("boundDeviceId"))
        assertEquals("release_v110_mandatory", state.getJSONArray("changelogs").getJSONObject(0).getString("id"))
        assertEquals(1, state.getJSONArray("masterShifts").length())

        // Changing ANDROID_ID and recreating the activity makes the same login look like it comes
        // from a second phone.
        setDeviceId("HP-B")
        compose.activityRule.scenario.recreate()
        compose.submitLogin("STF01", "rahasia")
        compose.waitForText("AKSES DITOLAK")
    }

    @Test
    fun rememberedCredentialsLogInBehindTheBiometricPrompt() {
        server.seed("users" to JSONArray().put(admin))
        compose.logIn("ADM01")
        // Biometric login is switched on directly in storage after one password login, so the
        // recreated screen offers the remembered user.
        AppStorageManager(compose.activity).saveBiometricEnabled(true)
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("ADM01").assertExists()

        compose.onNodeWithText("Login Biometrik", substring = true).performClick()
        // A lockout error must only surface as a toast prefixed with "Biometrik: " and leave the
        // user on the login screen, so the next attempt can still succeed.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_LOCKOUT, "Terlalu banyak percobaan")
        compose.waitForIdle()
        assertEquals("Biometrik: Terlalu banyak percobaan", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("Login Biometrik", substring = true).performClick()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        compose.waitForText("Nama ADM01")
    }

    @Test
    fun pullOnNetworkReturnBringsAnotherUsersDataAndKeepsTodaysAttendance() {
        // Formats today as day, full month name and year in the Indonesian locale, so the seeded
        // record counts as today's attendance.
        val today = SimpleDateFormat("dd MMMM yyyy", Locale("id", "ID")).format(Date())
        val attendance = JSONObject().put("id", "ATT1").put("userId", "ADM01").put("date", today)
        server.seed("users" to JSONArray().put(admin), "attendance" to JSONArray().put(attendance))
        compose.logIn("ADM01")
        val message = JSONObject().put("id", "M1").put("senderId", "STF02").put("senderName", "Nama STF02").put("senderRole", "STAFF")
            .put("receiverId", "ADM01").put("receiverName", "Nama ADM01").put("messageText", "Stok habis").put("timestamp", "08:00")
        // Reseeding after login replaces the server's lists: a new staff user with a chat message
        // arrives, and today's attendance disappears from the server.
        server.seed(
            "users" to JSONArray().put(admin).put(TabletServer.user("STF02", "STAFF")),
            "attendance" to JSONArray(), "chatMessages" to JSONArray().put(message)
        )

        val connectivity = compose.activity.getSystemService(ConnectivityManager::class.java)
        // Calls onAvailable on every registered connectivity callback to simulate the network
        // coming back, which is what starts the pull.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        val notifications = shadowOf(compose.activity.getSystemService(NotificationManager::class.java))
        // The pulled message is only proven to have arrived when a notification titled with the
        // sender's name is posted, with a ten-second limit.
        compose.waitUntil(10_000) { notifications.allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Nama STF02" } }
        // Today's local record, missing on the server, is kept and pushed back.
        TabletServer.waitFor { server.state().getJSONArray("attendance").length() == 1 }
    }

    @Test
    fun uploadRouteTakesOnlyTheRightKeyAndUnknownPathsAreNotFound() {
        // No key has been saved yet, and a wrong header is still refused.
        assertEquals(403, server.request("POST", "/api/upload-file?name=a.txt", headers = mapOf("x-lannotro-key" to "salah")).first)
        // The upload key is the server key set in Settings.
        AppStorageManager(compose.activity).saveSupabaseAnonKey("kunci-uji")
        // Once a key is saved, any other header value is refused, including this one.
        assertEquals(403, server.request("POST", "/api/upload-file?name=a.txt", "halo", mapOf("x-lannotro-key" to "CHANGE_ME_DEPLOY_KEY")).first)
        val (code, body) = server.request("POST", "/api/upload-file?name=a.txt", "halo", mapOf("x-lannotro-key" to "kunci-uji"))
        assertEquals(200, code)
        // The upload answer reports the byte count, and "halo" is four bytes.
        assertTrue(body, body.contains("\"bytes\":4"))
        // An unknown path gets 404 rather than the 403 of the guarded routes.
        assertEquals(404, server.request("GET", "/api/tidak-ada").first)
    }

    @Test
    fun onceAServerKeyIsSetTheAppSyncsWithItAndTheStateRouteRefusesOthers() {
        AppStorageManager(compose.activity).saveSupabaseAnonKey("kunci-uji")
        server.seed("users" to JSONArray().put(admin))
        compose.logIn("ADM01")
        // The log-in above only succeeds if the app sends the saved key, and a wrong key is then
        // refused on the state route.
        assertEquals(403, server.request("GET", "/api/state", headers = mapOf("x-lannotro-key" to "salah")).first)
    }

    @Test
    fun permissionDialogRequestsTheMissingPermissions() {
        server.seed("users" to JSONArray().put(admin))
        compose.logIn("ADM01")
        compose.onNodeWithText("Izinkan").performClick()
        // Reads the request the activity made when "Izinkan" was pressed, to check the camera is
        // in it and to answer it.
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        shadowOf(compose.activity.application).grantPermissions(*request.requestedPermissions)
        // An IntArray of zeros reports every permission as PERMISSION_GRANTED, which equals 0, so
        // the dialog should close.
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        compose.onNodeWithText("Izin Diperlukan").assertDoesNotExist()
    }

    @Test
    fun gpsOffDialogIsRecheckedOnResumeAndByItsButton() {
        server.seed("users" to JSONArray().put(admin))
        compose.logIn("ADM01")
        shadowOf(compose.activity.application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS
        )
        val location = shadowOf(compose.activity.getSystemService(LocationManager::class.java))
        // Both providers are switched off, because the app's check may accept either one as
        // location being on.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // Moving to STARTED pauses the activity, and moving back to RESUMED runs its resume-time
        // check, which should now show the dialog.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.onNodeWithText("GPS Mati").assertExists()
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Only GPS is turned back on, and the button's own recheck must close the dialog without
        // another resume.
        compose.onNodeWithText("Cek Lagi").performClick()
        compose.onNodeWithText("GPS Mati").assertDoesNotExist()
    }

    private fun setDeviceId(id: String) {
        // The app derives its device id from ANDROID_ID, so writing it here changes which phone
        // the server sees.
        Settings.Secure.putString(compose.activity.contentResolver, Settings.Secure.ANDROID_ID, id)
    }
}

/** No tablet server runs and the device has no network. */
@RunWith(AndroidJUnit4::class)
class LoginOfflineTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun offlineLoginShowsItsMessage() {
        // With no active network the login must fail before it reaches any server.
        shadowOf(compose.activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        compose.submitLogin("ADM01", "rahasia")
        compose.waitForText("Koneksi internet terputus")
    }

    @Test
    fun failedPullKeepsTheServerAddressSavedByHand() {
        val storage = AppStorageManager(compose.activity)
        // An address nothing in the test serves, entered by hand, must survive a pull that fails.
        storage.saveServerUrl("http://127.0.0.1:9/api/state")
        assertTrue(runBlocking { CloudSyncService(storage).fetchFromServer() }.isFailure)
        assertEquals("http://127.0.0.1:9/api/state", storage.loadServerUrl())
    }
}

/**
 * Waits for the start-up pull first, because a pull that ends late could reset the screen under
 * the typed values.
 */
private fun ComposeTestRule.submitLogin(identifier: String, password: String) {
    awaitPull()
    // performTextReplacement overwrites whatever the field already holds, so remembered values do
    // not leak into the input.
    onNodeWithText("ID Karyawan / E-mail").performTextReplacement(identifier)
    onNodeWithText("Kata Sandi").performTextReplacement(password)
    onNodeWithText("MASUK").performClick()
}

/**
 * Matches on substrings and polls for up to fifteen seconds, because the messages come back from
 * asynchronous server calls.
 */
private fun ComposeTestRule.waitForText(text: String) =
    waitUntil(15_000) { onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
