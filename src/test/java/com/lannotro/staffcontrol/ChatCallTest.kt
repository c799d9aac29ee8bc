/*
 * Drives the chat, call, location, alarm and intern logbook screens of MainActivity against a
 * TabletServer and checks both the Compose UI and the state the server then holds. Each test seeds
 * users on the server, signs in through the UI, acts, and then polls server.state() or the voice
 * endpoint with waitUntil until the expected change shows up. Two users share one device: the
 * activity is recreated and the second user logs in, so messages and calls reach them only through
 * the server. Sound state is checked by reading the flags of InAppCallAudioManager and
 * EmergencyDeviceAlarmManager directly.
 */
package com.lannotro.staffcontrol

import android.Manifest
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lannotro.staffcontrol.util.EmergencyDeviceAlarmManager
import com.lannotro.staffcontrol.util.InAppCallAudioManager
import com.lannotro.staffcontrol.util.LocationUtils
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

// The call overlay needs a phone-sized screen; the default one squeezes its buttons to nothing.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(AndroidJUnit4::class)
class ChatCallTest {
    /**
     * The server gets a callback that calls compose.awaitPull(). The lambda reads the compose
     * property only when it runs, so it may name compose even though compose is initialised on the
     * next line, as long as it is not called during construction.
     */
    private val server = TabletServer { compose.awaitPull() }
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The server is the outer rule, so it starts before the activity rule launches MainActivity
     * and stops only after the activity has been closed.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    @Before
    fun playableMedia() {
        // The shadow media player plays any data source (alarm tone, ringtone).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    /**
     * Every call seeds the same two accounts, ADM01 as ADMIN and STF01 as STAFF, then appends any
     * extra users passed in, such as the MAG01 intern used by the alarm and logbook tests.
     */
    private fun seedUsers(vararg extra: JSONObject) = server.seed(
        "users" to JSONArray().put(TabletServer.user("ADM01", "ADMIN")).put(TabletServer.user("STF01", "STAFF")).apply { extra.forEach { put(it) } }
    )

    /**
     * Reads one array from the server's current state as a list of objects. A missing key gives an
     * empty list, so a waitUntil built on it keeps polling instead of throwing.
     */
    private fun stateList(key: String): List<JSONObject> = server.state().optJSONArray(key)?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } } ?: emptyList()

    /**
     * Null while the server holds no activeCallSession object; otherwise the session's status
     * string, which the tests wait to become RINGING, CONNECTED or ENDED.
     */
    private fun callStatus() = server.state().optJSONObject("activeCallSession")?.optString("status")

    /** Logs in and waits for the dashboard's header. */
    private fun signIn(id: String) {
        // Waits up to 10 s for the dashboard header "Nama <id>" before returning, so the next step
        // does not act on the login screen.
        compose.logIn(id)
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Nama $id")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The other user on this device: the activity starts again and they log in. */
    private fun switchUser(id: String) {
        // Recreating MainActivity keeps the same test, server and process. The second user
        // therefore sees what was pushed to the server or kept on the device, and not the first
        // user's screen.
        compose.activityRule.scenario.recreate()
        // The login form comes back filled with the remembered credentials.
        compose.onNodeWithText("ID Karyawan / E-mail").performTextClearance()
        compose.onNodeWithText("Kata Sandi").performTextClearance()
        signIn(id)
    }

    /**
     * Reads the titles of all posted notifications from the shadow NotificationManager, using the
     * standard "android.title" extra. Tests check whether a title is in the list to see a
     * notification appear or be cancelled.
     */
    private fun notificationTitles() = shadowOf(compose.activity.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString("android.title") }

    /**
     * Types into the chat input, found by its placeholder, and taps the "Kirim" icon. Nothing is
     * awaited here, so callers poll the server to confirm the send.
     */
    private fun send(text: String) {
        compose.onNodeWithText("Tulis pesan staf...").performTextInput(text)
        compose.onNodeWithContentDescription("Kirim").performClick()
    }

    @Test
    fun messageSentByOneUserShowsForTheOther() {
        seedUsers()
        signIn("ADM01")
        compose.openMenu("Chat & Telepon")
        compose.onNodeWithText("Nama STF01").performClick()
        send("Halo STF01")
        // Waits until the server holds this exact message, from ADM01 to STF01. This proves the
        // push landed before switchUser recreates the activity.
        compose.waitUntil(10_000) { stateList("chatMessages").any { it.getString("messageText") == "Halo STF01" && it.getString("senderId") == "ADM01" && it.getString("receiverId") == "STF01" } }

        switchUser("STF01")
        compose.openMenu("Chat & Telepon")
        compose.onNodeWithText("Nama ADM01").performClick()
        // The message addressed to STF01 shows in STF01's conversation with ADM01, even though the
        // sending activity is gone.
        compose.onNodeWithText("Halo STF01").assertExists()
    }

    @Test
    fun groupMessageArrivesOnPullWithNotificationAndGroupReplyIsPushed() {
        seedUsers()
        signIn("ADM01")
        // The group message is seeded only after ADM01 has logged in, so the app can see it only
        // through a later pull. receiverId "ALL" is the same target the group reply below must
        // use.
        server.seed("chatMessages" to JSONArray().put(
            JSONObject().put("id", "MSG-1").put("senderId", "STF01").put("senderName", "Nama STF01").put("senderRole", "STAFF")
                .put("receiverId", "ALL").put("receiverName", "Global Command Room").put("messageText", "Rapat jam 9").put("timestamp", "08:00")
        ))
        // The network comes back: the app pulls.
        val manager = compose.activity.getSystemService(ConnectivityManager::class.java)!!
        // Calls onAvailable, on the UI thread, on each network callback the app registered,
        // passing the current active network.
        compose.runOnUiThread { shadowOf(manager).networkCallbacks.forEach { it.onAvailable(manager.activeNetwork!!) } }
        // Advances the paused main looper by one second so that work posted or delayed from those
        // callbacks runs before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A group message is expected to notify with the sender's name followed by " (Grup)" as
        // its title.
        compose.waitUntil(10_000) { "Nama STF01 (Grup)" in notificationTitles() }

        compose.openMenu("Chat & Telepon")
        compose.onNodeWithText("Global Command Room (All-Staff)").performClick()
        compose.onNodeWithText("Rapat jam 9").assertExists()
        send("Siap")
        // The reply typed in the group conversation must reach the server from ADM01, addressed to
        // ALL.
        compose.waitUntil(10_000) { stateList("chatMessages").any { it.getString("messageText") == "Siap" && it.getString("receiverId") == "ALL" && it.getString("senderId") == "ADM01" } }
    }

    @Test
    fun callRingsForTheCalleeIsAcceptedMutedAndEndedWithVoiceOnTheServer() {
        seedUsers()
        signIn("ADM01")
        compose.openMenu("Chat & Telepon")
        // The call icon on the chat screen places a call. The assertion below shows that the
        // session targets STF01.
        compose.onNodeWithContentDescription("Call VoIP").performClick()
        compose.onNodeWithText("Memanggil...").assertExists()
        // "Memanggil..." is on screen at once, but the RINGING session reaches the server only
        // after the push, so the test waits for it.
        compose.waitUntil(10_000) { callStatus() == "RINGING" }
        assertEquals("STF01", server.state().getJSONObject("activeCallSession").getString("receiverId"))

        switchUser("STF01")
        // After the switch, STF01's app learns of the RINGING session from the server and shows
        // the incoming-call overlay.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Panggilan Masuk...")).fetchSemanticsNodes().isNotEmpty() }
        // The callee's login binds the device and pushes; let that push land before answering.
        compose.waitUntil(10_000) { stateList("users").single { it.getString("id") == "STF01" }.getString("boundDeviceName").isNotEmpty() }
        // A ringing call also posts a notification titled "Panggilan Masuk", checked once the
        // login push has landed.
        assertTrue("Panggilan Masuk" in notificationTitles())

        compose.onNodeWithContentDescription("Terima Panggilan").performClick()
        // Accepting pushes CONNECTED and cancels the incoming-call notification. A receiver_seq
        // above 0 on the voice endpoint then shows that voice data has been posted from the
        // receiver's side.
        compose.waitUntil(10_000) { callStatus() == "CONNECTED" }
        compose.waitUntil(10_000) { "Panggilan Masuk" !in notificationTitles() }
        // request returns a pair: first is the HTTP status and second is the response body, which
        // is parsed here as JSON.
        compose.waitUntil(10_000) { JSONObject(server.request("GET", "/api/voice").second).getLong("receiver_seq") > 0 }

        // After one tap each, mute is on and the speaker is off. The speaker check therefore
        // expects this call to have started with the speaker on.
        compose.onNodeWithContentDescription("Toggle Mute Mikrofon").performClick()
        assertTrue(InAppCallAudioManager.isMuted)
        compose.onNodeWithContentDescription("Toggle Speakerphone").performClick()
        assertFalse(InAppCallAudioManager.isSpeakerOn)

        // Hanging up must push ENDED, release call audio, and remove the overlay that showed the
        // caller's name.
        compose.onNodeWithContentDescription("Tutup Panggilan").performClick()
        compose.waitUntil(10_000) { callStatus() == "ENDED" }
        compose.waitUntil(10_000) { !InAppCallAudioManager.isCallAudioActive }
        compose.onNodeWithText("Nama ADM01").assertDoesNotExist()
    }

    @Test
    fun loggedInAppPullsOnItsOwnSoCallsReachItAndSendsEachNewPosition() {
        // A 200 ms pull interval lets the app fetch server changes on its own well inside the 10 s
        // waits. No network callback is fired in this test.
        pullIntervalMillis = 200
        // Fine location is granted before login so the app can register for location updates once
        // the user is in.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        seedUsers()
        signIn("ADM01")
        // This device calls and the other one accepts on the server: the call turns to its running time.
        compose.openMenu("Chat & Telepon")
        compose.onNodeWithContentDescription("Call VoIP").performClick()
        compose.waitUntil(10_000) { callStatus() == "RINGING" }
        // Marks the session CONNECTED directly on the server, as the callee's device would. The
        // app learns of it only through its own periodic pull.
        postCall(server.state().getJSONObject("activeCallSession").put("status", "CONNECTED"))
        // A connected call shows its elapsed time. The substring "00:0" matches any of the first
        // ten seconds, 00:00 to 00:09.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("00:0", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The other device calls this one: it rings.
        postCall(JSONObject().put("id", "CALL-2").put("callerId", "STF01").put("callerName", "Nama STF01").put("callerRole", "STAFF")
            .put("receiverId", "ADM01").put("receiverName", "Nama ADM01").put("receiverRole", "ADMIN").put("status", "RINGING"))
        // A new session, CALL-2, from STF01 to ADM01, is written as the active one, and the app
        // must ring for it without any user action.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Panggilan Masuk...")).fetchSemanticsNodes().isNotEmpty() }
        // Each new position of the device reaches the server.
        val location = shadowOf(compose.activity.getSystemService(LocationManager::class.java))
        // Each simulated fix must show up as ADM01's latitude on the server. Two different values,
        // -6.2 then -6.3, prove that the app pushes every new position and not only the first.
        for (latitude in listOf(-6.2, -6.3)) {
            location.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; longitude = 109.67; accuracy = 5f })
            compose.waitUntil(10_000) { stateList("users").single { it.getString("id") == "ADM01" }.optDouble("latitude") == latitude }
        }
    }

    @Test
    fun voiceOfAnEarlierCallIsNotHandedToTheNextOne() {
        // Voice posted for CALL-1 with caller_seq 50 must not be returned to a CALL-2 request. A
        // later CALL-2 chunk with seq 1 is then kept and reported as 1, even though 1 is lower
        // than 50.
        server.request("POST", "/api/voice", JSONObject().put("channel_id", "CALL-1").put("caller_chunk", "abc").put("caller_seq", 50).toString())
        assertFalse(JSONObject(server.request("GET", "/api/voice?channel_id=CALL-2").second).has("caller_chunk"))
        server.request("POST", "/api/voice", JSONObject().put("channel_id", "CALL-2").put("caller_chunk", "def").put("caller_seq", 1).toString())
        assertEquals(1, JSONObject(server.request("GET", "/api/voice?channel_id=CALL-2").second).getLong("caller_seq"))
    }

    @Test
    fun locationRequestWithoutAFixIsDroppedAfterAMinute() {
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = shadowOf(compose.activity.getSystemService(LocationManager::class.java))
        // One location request with an empty callback registers exactly one listener. After 61 s
        // of looper time with no fix, that listener has been removed.
        LocationUtils.getDeviceCurrentLocation(compose.activity) {}
        assertEquals(1, location.getLocationUpdateListeners().size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(0, location.getLocationUpdateListeners().size)
    }

    /**
     * Writes an activeCallSession into the server state through POST /api/state, as another device
     * would. check fails the test unless the server answers 200.
     */
    private fun postCall(call: JSONObject) = check(server.request("POST", "/api/state", JSONObject().put("activeCallSession", call).toString()).first == 200)

    @Test
    fun seededAlarmShowsTheHubAndItsStopButtonStopsAndPushes() {
        // MAG01 is seeded with the alarm already triggered and marked online, so logging in alone
        // shows the alarm hub and starts the alarm sound.
        seedUsers(TabletServer.user("MAG01", "MAGANG", "rahasia", "isEmergencyAlarmTriggered" to true, "isOnline" to true))
        signIn("MAG01")
        compose.onNodeWithText("PERANGKAT DIBUNYIKAN!").assertExists()
        compose.waitUntil(10_000) { EmergencyDeviceAlarmManager.isAlarmPlaying }

        // Stopping silences the alarm at once and hides the hub. The server record must then show
        // both isEmergencyAlarmTriggered and isOnline as false for MAG01.
        compose.onNodeWithText("HENTIKAN ALARM").performClick()
        assertFalse(EmergencyDeviceAlarmManager.isAlarmPlaying)
        compose.onNodeWithText("PERANGKAT DIBUNYIKAN!").assertDoesNotExist()
        compose.waitUntil(10_000) { stateList("users").single { it.getString("id") == "MAG01" }.let { !it.getBoolean("isEmergencyAlarmTriggered") && !it.getBoolean("isOnline") } }
    }

    // On the class's screen the dialog with filled fields never lets Compose idle under Robolectric.
    @Config(qualifiers = "w320dp-h470dp")
    @Test
    fun internWritesTheDaysLogRefusedWhenEmptyAndMentorApproves() {
        seedUsers(TabletServer.user("MAG01", "MAGANG"))
        signIn("MAG01")
        compose.openMenu("Logbook Magang")
        // Saving with both fields empty is refused with this toast, and no log is written.
        compose.onNodeWithText("Save Log").performClick()
        assertEquals("Judul aktivitas dan ringkasan wajib diisi", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("Judul aktivitas").performTextInput("Rapat stok")
        compose.onNodeWithText("Ringkasan pembelajaran / hasil kerja").performTextInput("Belajar menghitung stok")
        compose.onNodeWithText("Save Log").performClick()
        // With both fields filled, the log reaches the server under MAG01 with its title.
        compose.waitUntil(10_000) { stateList("internLogbooks").any { it.getString("internId") == "MAG01" && it.getString("activityTitle") == "Rapat stok" } }
        // Scrolls to the saved entry's pending label, which shows the log is listed as waiting for
        // the mentor.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Menunggu persetujuan mentor"))
        // The same fields, saved through the "Tambah Log" dialog
        compose.onNodeWithText("Judul aktivitas").performTextInput("Rapat tim")
        compose.onNodeWithText("Ringkasan pembelajaran / hasil kerja").performTextInput("Belajar rapat")
        compose.onNodeWithText("Tambah Log").performClick()
        // "Simpan" in the dialog saves the fields typed above, and the server must then hold the
        // second log.
        compose.onNodeWithText("Simpan").performClick()
        compose.waitUntil(10_000) { stateList("internLogbooks").any { it.getString("activityTitle") == "Rapat tim" } }

        // The admin acts as mentor. Approving the first pending log sets isApprovedByMentor on the
        // server, and the UI then shows the approved label.
        switchUser("ADM01")
        compose.openMenu("Logbook Magang")
        compose.onAllNodesWithText("Setujui").onFirst().performClick()
        compose.waitUntil(10_000) { stateList("internLogbooks").any { it.getBoolean("isApprovedByMentor") } }
        compose.onNodeWithText("Disetujui mentor").assertExists()
    }
}
