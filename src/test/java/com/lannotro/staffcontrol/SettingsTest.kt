/*
 * UI tests run under Robolectric and drive the app through Compose test rules. They check
 * settings, account changes, changelog entries, update offers and the server control panel, both
 * on screen and in the server's stored state or in AppStorageManager. SettingsTest chains the
 * server rule outside the Compose rule, so the server is up before MainActivity launches and is
 * still up while it closes. Most of its tests seed users, log in through logInAs, then open a menu
 * entry by its label. ServerControlTest launches ServerControlActivity on its own with an empty
 * Compose rule, and checks the services, intents, clipboard and toasts it produces through
 * Robolectric shadows.
 */
package com.lannotro.staffcontrol

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lannotro.staffcontrol.service.LannotroTabletServerService
import com.lannotro.staffcontrol.util.AppStorageManager
import com.lannotro.staffcontrol.util.CloudSyncService
import com.lannotro.staffcontrol.util.PasswordHash
import java.io.File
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * A getter rather than a stored value, so each use reads the application context of the
 * Robolectric run in progress.
 */
private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

/**
 * Scrolls before clicking because settings rows can sit below the visible part of a scrolling
 * screen, where the click would miss the node.
 */
private fun ComposeTestRule.click(text: String) = onNodeWithText(text).performScrollTo().performClick()

/**
 * Matches substrings, so a status message with more text after the given words still counts. It
 * polls for up to 10,000 ms and fails the test when the time runs out.
 */
private fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/**
 * A missing key gives an empty list instead of throwing, so a later single() fails on the element
 * count rather than on JSON parsing.
 */
private fun JSONObject.items(key: String): List<JSONObject> = optJSONArray(key)?.let { a -> List(a.length()) { a.getJSONObject(it) } }.orEmpty()

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    // The lambda reads compose only when it runs, so it can name the rule that is declared on the
    // next line.
    private val server = TabletServer { compose.awaitPull() }
    private val compose = createAndroidComposeRule<MainActivity>()

    // The server is the outer rule: it starts before the activity rule and is torn down after it.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    // The login button's label gives way to a spinner while it syncs, so wait for the dashboard.
    private fun logInAs(id: String, role: String = "ADMIN") {
        // Puts only this one user, with the given role, into the server's users list before the
        // login by id.
        server.seed("users" to JSONArray().put(TabletServer.user(id, role)))
        compose.logIn(id)
        // Login waits for a spinner, not for the screen change, so the first scrollable node on
        // screen is taken as the sign that the dashboard has appeared.
        compose.waitUntil(10_000) { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun openSettingsAs(id: String) {
        logInAs(id)
        compose.openMenu("Pengaturan")
    }

    @Test
    fun tabletServerSwitchStopsAndStartsTheService() {
        openSettingsAs("ADM01")
        val storage = AppStorageManager(app)
        // Drops the services started during login, so the next stopped and started services read
        // below come from the switch clicks alone.
        shadowOf(app).clearStartedServices()
        // The fourth switch of the preferences card: push, GPS, biometric, tablet server.
        val tabletSwitch = compose.onAllNodes(isToggleable())[3]
        // The first click must both stop the service and save the setting as off, which means the
        // switch is on after login.
        tabletSwitch.performScrollTo().performClick()
        assertEquals(LannotroTabletServerService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertFalse(storage.isTabletServerEnabled())
        // No scroll is needed here, because the first click already brought the switch on screen.
        tabletSwitch.performClick()
        assertEquals(LannotroTabletServerService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertTrue(storage.isTabletServerEnabled())
    }

    @Test
    fun serverUrlKeyAdUnitAndBiometricAreSaved() {
        openSettingsAs("ADM01")
        val storage = AppStorageManager(app)
        // Index 2 is the biometric switch, following the order push, GPS, biometric, tablet
        // server.
        compose.onAllNodes(isToggleable())[2].performScrollTo().performClick()
        assertTrue(storage.isBiometricEnabled())
        // The URL is typed with spaces around it, and the assertion below expects them to be
        // trimmed on save.
        compose.onNodeWithText("URL Server").performScrollTo().performTextReplacement(" http://127.0.0.1:8085/api/state ")
        // performTextInput appends to the field, so this expects the key field to start empty,
        // unlike the URL field, whose text is replaced.
        compose.onNodeWithText("Kunci Server").performScrollTo().performTextInput("kunci-uji")
        compose.click("Simpan URL Server")
        assertEquals("http://127.0.0.1:8085/api/state", storage.loadServerUrl())
        assertEquals("kunci-uji", storage.loadSupabaseAnonKey())
        compose.onNodeWithText("Kode Unit Iklan").performScrollTo().performTextReplacement("ca-app-pub-1/2")
        compose.click("Simpan Kode Iklan")
        assertEquals("ca-app-pub-1/2", storage.loadGlobalAdUnitCode())
    }

    @Test
    fun passwordAndProfileChangesReachTheServer() {
        openSettingsAs("ADM01")
        compose.click("Ganti Sandi Akun")
        compose.onNodeWithText("Kata Sandi Baru").performTextInput("sandiBaru1")
        compose.onNodeWithText("Konfirmasi Kata Sandi Baru").performTextInput("sandiBaru1")
        compose.onAllNodesWithText("sandiBaru1").assertCountEquals(0) // both fields are masked
        // This is not scrolled: the save button is expected inside the password dialog that was
        // just opened.
        compose.onNodeWithText("Simpan ke Server").performClick()
        compose.waitForText("Kata sandi berhasil")
        // single() also checks that the password change did not add a second user record.
        val stored = server.state().items("users").single().getString("password")
        // The server must hold a hash that verifies against the new password, not the plain text
        // itself.
        assertTrue(PasswordHash.isHashed(stored) && PasswordHash.matches(stored, "sandiBaru1"))
        // Closes the dialog so the next click reaches the settings screen behind it.
        compose.onNodeWithText("Batal").performClick()

        compose.click("Edit Profil")
        compose.onNodeWithText("Nama Lengkap").performTextReplacement("Nama Baru")
        compose.onNodeWithText("Simpan ke Server").performClick()
        compose.waitForText("Profil berhasil")
        assertEquals("Nama Baru", server.state().items("users").single().getString("name"))
    }

    @Test
    fun changesThatCannotReachTheServerReportFailure() = runBlocking {
        // With the server stopped, these calls go straight through CloudSyncService, without the
        // UI, and have nothing to connect to.
        server.stop()
        val cloud = CloudSyncService(AppStorageManager(app))
        // Each call returns a Result; all three must report isFailure instead of throwing.
        assertTrue(cloud.updatePasswordInSupabase("ADM01", "sandiBaru1").isFailure)
        assertTrue(cloud.updateUserProfileInSupabase("ADM01", mapOf("name" to "Nama Baru")).isFailure)
        assertTrue(cloud.deleteUserFromSupabase("ADM01").isFailure)
    }

    @Test
    fun profileChangeDuringACallKeepsTheCallOnTheServer() = runBlocking {
        // Lets the app's first pull finish before the call session is posted.
        compose.awaitPull()
        val call = JSONObject().put("id", "CALL-1").put("callerId", "ADM01").put("callerName", "Nama ADM01")
            .put("receiverId", "STF01").put("receiverName", "Nama STF01").put("status", "CONNECTED")
        // check throws when the status is not 200, so a failed post stops the test before its real
        // assertion runs.
        check(server.request("POST", "/api/state", JSONObject().put("activeCallSession", call).toString()).first == 200)
        assertTrue(CloudSyncService(AppStorageManager(app)).updateUserProfileInSupabase("ADM01", mapOf("name" to "Nama Baru")).isSuccess)
        // The profile update must leave activeCallSession in place. The opt calls turn a missing
        // session into a failed equality check rather than an exception.
        assertEquals("CALL-1", server.state().optJSONObject("activeCallSession")?.optString("id"))
    }

    @Test
    fun manualSyncBringsSeededData() {
        openSettingsAs("ADM01")
        // Seeded after logging in, so the entry is not part of the data that the login loaded.
        server.seed("changelogs" to JSONArray().put(changelog("CHG-SEED", 100, "Rilis dari Server", "")))
        compose.click("Sinkronkan Sekarang")
        // Returns to the dashboard, where the changelog menu entry is.
        compose.onNodeWithContentDescription("Kembali").performClick()
        compose.openMenu("Changelog IT")
        compose.waitForText("Rilis dari Server")
    }

    @Test
    fun pullsOfferEachReleaseOnceTheCheckAgainAndItsDownloadIsValidated() {
        // Served by the tablet server's /download/android: a ZIP header, but no APK behind it.
        File(app.getExternalFilesDir(null), "LannotroStaffControl-Release.apk").writeBytes(byteArrayOf(0x50, 0x4B, 3, 4) + ByteArray(600 * 1024))
        val url = "http://127.0.0.1:8085/download/android"
        // Shortens the timed pull to 5,000 ms, so four pulls fit into 20 s of the test clock.
        pullIntervalMillis = 5_000
        // Release 200 points its download at the local server's /download/android.
        server.seed("changelogs" to JSONArray().put(changelog("CHG-200", 200, "Versi Baru", url)))
        logInAs("ADM01")
        compose.waitForText("UPDATE APLIKASI")
        compose.onNodeWithText("Nanti Saja").performClick()
        // Four timed pulls, 20 s of the app's clock: the release they find again is not offered again.
        repeat(4) {
            // The pull count is read before the clock moves, and the wait below needs it to grow.
            // This makes each round cover exactly one new pull before the offer is checked.
            val pulls = pullsDone()
            compose.mainClock.advanceTimeBy(5_000)
            compose.waitUntil(15_000) { pullsDone() > pulls }
            compose.onNodeWithText("UPDATE APLIKASI").assertDoesNotExist()
        }
        // Adding versionCode 210 next to 200 is a new release, so the next timed pull offers an
        // update again.
        server.seed("changelogs" to JSONArray().put(changelog("CHG-200", 200, "Versi Baru", url)).put(changelog("CHG-210", 210, "Versi Lebih Baru", url)))
        compose.mainClock.advanceTimeBy(5_000)
        compose.waitForText("UPDATE APLIKASI")
        compose.onNodeWithText("Nanti Saja").performClick()

        compose.openMenu("Pengaturan")
        // A manual check offers the update even though the timed offer was dismissed.
        compose.click("Cek Pembaruan Aplikasi")
        compose.waitForText("UPDATE APLIKASI")
        compose.onNodeWithText("UNDUH & PASANG").performClick()
        // The download is rejected as a broken APK, and the install button stays on screen for
        // another try.
        compose.waitForText("File APK rusak atau tidak valid")
        compose.onNodeWithText("UNDUH & PASANG").assertExists()
    }

    @Test
    fun changelogEntryIsAddedWithTheNextVersionThenDeleted() {
        // Another device's release: the pull right after the login brings it.
        server.seed("changelogs" to JSONArray().put(changelog("CHG-120", 120, "Rilis Perangkat Lain", "")))
        logInAs("IT01", "IT")
        compose.openMenu("Changelog IT")
        compose.onNodeWithText("Rilis Perangkat Lain").assertExists()
        compose.onNodeWithText("Catat Rilis", useUnmergedTree = true).performClick()
        // The suggested version is one above the highest existing one: 120 + 1 = 121.
        compose.onNodeWithText("121").assertExists()
        compose.onNodeWithText("Judul Rilis").performTextInput("Rilis Uji")
        // The two lines become two entries in changes, which is checked below.
        compose.onNodeWithText("Daftar Perubahan").performTextInput("Perbaikan absensi\nPerbaikan chat")
        compose.onNodeWithText("Simpan Rilis").performClick()
        // Polls the server state, since the new release is saved asynchronously after the click.
        TabletServer.waitFor { server.state().items("changelogs").any { it.optString("title") == "Rilis Uji" } }
        val saved = server.state().items("changelogs").first { it.optString("title") == "Rilis Uji" }
        assertEquals(121, saved.getInt("versionCode"))
        assertEquals(2, saved.getJSONArray("changes").length())

        // The list keeps its scroll on the entry that was first, so the new one at its head is above it.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Rilis Uji"))
        // Takes the first delete icon found, which depends on the scroll above having brought the
        // new entry up.
        compose.onAllNodesWithContentDescription("Hapus")[0].performClick()
        TabletServer.waitFor { server.state().items("changelogs").none { it.optString("title") == "Rilis Uji" } }
        // The deleted entry must be gone from the screen as well as from the server.
        assertTrue(compose.onAllNodesWithText("Rilis Uji").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun serverControlTileResetsTheServerAndOpensTheStaffApp() {
        logInAs("ADM01")
        compose.openMenu("Server Kontrol")
        compose.onNodeWithText("SERVER AKTIF").assertExists()
        // Clears services started so far, so the reset's own stop and start are the next ones
        // read.
        shadowOf(app).clearStartedServices()
        compose.click("RESET SERVER")
        // A reset both stops and starts the server service.
        assertEquals(LannotroTabletServerService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertEquals(LannotroTabletServerService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        compose.click("BUKA APP")
        // The panel's open button launches MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun logOutThroughSettingsClearsTheUser() {
        openSettingsAs("ADM01")
        compose.click("Keluar dari Akun")
        compose.onNodeWithText("MASUK").assertExists()
        // After logging out, the stored last user id reads back as an empty string.
        assertEquals("", AppStorageManager(app).loadLastLoggedInUserId())
    }

    private fun changelog(id: String, versionCode: Int, title: String, downloadUrl: String) = JSONObject()
        .put("id", id).put("versionCode", versionCode).put("versionName", "$versionCode.0").put("releaseDate", "1 Januari 2027")
        .put("title", title).put("changes", JSONArray().put("Perubahan")).put("downloadUrl", downloadUrl)
}

/** ServerControlActivity, without a running server: the host starts the service the panel asks for. */
@RunWith(AndroidJUnit4::class)
class ServerControlTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    // The panel tests the configured server URL once on open; nothing listens there yet.
    private fun openPanel(url: String = "http://127.0.0.1:8085", test: () -> Unit) {
        // Saved before launch, because the panel tests this URL when it opens.
        AppStorageManager(app).saveServerUrl(url)
        // use closes the scenario after the test body, including when an assertion throws.
        ActivityScenario.launch(ServerControlActivity::class.java).use {
            // Waits for the failed first test, so the body starts from a panel that has finished
            // its opening check.
            compose.waitForText("OFFLINE: server tidak dapat diakses")
            test()
        }
    }

    @Test
    fun panelStartsTheServerAndThePublicTestReportsOnIt() = openPanel {
        // Clicking the OFF toggle asks the host to start the server service and saves the setting
        // as on.
        compose.click("OFF")
        val started = shadowOf(app).nextStartedService
        assertEquals(LannotroTabletServerService::class.java.name, started.component?.className)
        assertTrue(AppStorageManager(app).isTabletServerEnabled())
        // Robolectric only records started services, so the recorded intent is used to build,
        // create and start the service by hand.
        val service = Robolectric.buildService(LannotroTabletServerService::class.java, started).create().startCommand(0, 1)
        try {
            // Waits on the service's own running flag before checking what the panel shows.
            TabletServer.waitFor { LannotroTabletServerService.isServerRunning }
            compose.onNodeWithText("SERVER AKTIF").assertExists()
            compose.click("Tes Koneksi")
            compose.waitForText("ONLINE: server dapat diakses di http://127.0.0.1:8085")
        } finally {
            // Destroyed in finally, so the server does not outlive the test even when an assertion
            // fails.
            service.destroy()
        }
    }

    @Test
    fun publicUrlIsOpenedAndCopiedAndTermuxIsAskedFor() = openPanel {
        compose.click("🌐 Open")
        val view = shadowOf(app).nextStartedActivity
        // The open button sends an ACTION_VIEW intent for the saved URL.
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://127.0.0.1:8085", view.dataString)
        compose.click("📋 Salin Link")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The same URL is placed as the first clipboard item.
        assertEquals("http://127.0.0.1:8085", clipboard.primaryClip?.getItemAt(0)?.text.toString())
        compose.click("Buka Termux")
        // No Termux package is installed under Robolectric, so the panel reports it with a toast.
        assertEquals("Aplikasi Termux belum terpasang di perangkat ini", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPublicUrlThatIsNoWebAddressIsNotOpened() = openPanel(url = "tablet-kantor") {
        shadowOf(app).checkActivities(true) // as on a device: no activity opens a link with no scheme
        compose.click("🌐 Open")
        // Since no activity can take the intent, the panel shows a toast instead of crashing.
        assertEquals("URL publik tidak dapat dibuka", ShadowToast.getTextOfLatestToast())
    }
}
