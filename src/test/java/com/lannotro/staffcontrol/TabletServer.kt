package com.lannotro.staffcontrol

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.lannotro.staffcontrol.service.LannotroTabletServerService
import com.lannotro.staffcontrol.util.AppStorageManager
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog

/**
 * Test helper: the app's own tablet server in tablet-server mode, driven as the host drives a
 * started service, so that it binds port 8085 on this machine; and plain HTTP calls to it.
 * Here the app and its server share one storage, so a pull still running when a seed lands would
 * save its older lists over the seed: each seed first runs [beforeSeed] (wait for the app's pull).
 */
class TabletServer(private val beforeSeed: () -> Unit = {}) : ExternalResource() {
    private var controller: ServiceController<LannotroTabletServerService>? = null
    private val pullInterval = pullIntervalMillis

    override fun before() {
        // After the first pull that follows a login, the app pulls again only when a test says so.
        pullIntervalMillis = Long.MAX_VALUE
        AppStorageManager(ApplicationProvider.getApplicationContext()).saveIsTabletServerEnabled(true)
        controller = Robolectric.buildService(LannotroTabletServerService::class.java).create().startCommand(0, 1)
        waitFor(30_000) { LannotroTabletServerService.isServerRunning }
    }

    override fun after() {
        pullIntervalMillis = pullInterval
        controller?.destroy()
    }

    /** Stops the server, so that nothing answers on its port. */
    fun stop() {
        controller?.destroy()
        controller = null
    }

    fun request(method: String, path: String, body: String? = null, headers: Map<String, String> = emptyMap()): Pair<Int, String> {
        val connection = URL("http://127.0.0.1:${LannotroTabletServerService.SERVER_PORT}$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        // The server key the app sends, unless a test sends its own.
        val key = AppStorageManager(ApplicationProvider.getApplicationContext()).loadSupabaseAnonKey()
        (mapOf("x-lannotro-key" to key) + headers).forEach { (k, v) -> connection.setRequestProperty(k, v) }
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val code = connection.responseCode
        val text = (if (code < 400) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() } ?: ""
        connection.disconnect()
        return code to text
    }

    /** Seeds the server through its own import, POST /api/state. */
    fun seed(vararg lists: Pair<String, JSONArray>) {
        beforeSeed()
        val root = JSONObject()
        lists.forEach { (key, array) -> root.put(key, array) }
        check(request("POST", "/api/state", root.toString()).first == 200)
    }

    fun state(): JSONObject = JSONObject(request("GET", "/api/state").second)

    companion object {
        fun user(id: String, role: String, password: String = "rahasia", vararg extra: Pair<String, Any>): JSONObject =
            JSONObject().put("id", id).put("name", "Nama $id").put("email", "$id@lannotro.test").put("password", password)
                .put("role", role).put("department", "Toko").apply { extra.forEach { (k, v) -> put(k, v) } }

        fun waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMillis
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "condition not met in time" }
                Thread.sleep(20)
            }
        }
    }
}

/** Waits until no pull is running (on the login screen its button reads "MEMPROSES..." meanwhile). */
fun ComposeTestRule.awaitPull() =
    waitUntil(15_000) { onAllNodes(androidx.compose.ui.test.hasText("MEMPROSES...")).fetchSemanticsNodes().isEmpty() }

/** Pulls the app has finished, as its log tells. */
internal fun pullsDone() = ShadowLog.getLogsForTag("LannotroSync").count { it.msg.startsWith("Sync success") }

/**
 * Logs in through the login screen and waits until it is gone (its button reads "MEMPROSES..."
 * meanwhile) and the pull that follows the login has saved.
 */
fun ComposeTestRule.logIn(identifier: String, password: String = "rahasia") {
    onNodeWithText("ID Karyawan / E-mail").performTextInput(identifier)
    onNodeWithText("Kata Sandi").performTextInput(password)
    // The start-up pull disables the button ("MEMPROSES...") while it runs.
    awaitPull()
    val pulls = pullsDone()
    onNodeWithText("MASUK").performClick()
    waitUntil(15_000) { onAllNodes(androidx.compose.ui.test.hasText("ID Karyawan / E-mail")).fetchSemanticsNodes().isEmpty() }
    waitUntil(15_000) { pullsDone() > pulls }
}

/** Opens a dashboard tile (or any item of a scrolled list) by its title. */
fun ComposeTestRule.openMenu(title: String) {
    onNode(androidx.compose.ui.test.hasScrollAction()).performScrollToNode(androidx.compose.ui.test.hasText(title))
    onNodeWithText(title).performClick()
}
