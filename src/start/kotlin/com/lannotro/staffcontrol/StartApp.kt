package com.lannotro.staffcontrol

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lannotro.staffcontrol.service.LannotroTabletServerService
import com.lannotro.staffcontrol.util.AppStorageManager
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host, Robolectric, in tablet-server mode: launches MainActivity, runs the
 * tablet server it starts, seeds it with a first ADMIN account (ADM01 / rahasia) through its own
 * POST /api/state, logs in, and writes the login screen to target/start-screen.png and the screen
 * after login to target/start-after-login.png. Run with the README's start command; it is not part
 * of the tests.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppStorageManager(app).saveIsTabletServerEnabled(true)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // MainActivity asked for its server; the host runs that started service.
        val server = Robolectric.buildService(LannotroTabletServerService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        while (!LannotroTabletServerService.isServerRunning) Thread.sleep(20)

        val admin = JSONObject().put("id", "ADM01").put("name", "Admin Pusat").put("email", "admin@lannotro.test")
            .put("password", "rahasia").put("role", "ADMIN").put("department", "Pusat")
        val connection = URL("http://127.0.0.1:${LannotroTabletServerService.SERVER_PORT}/api/state").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(JSONObject().put("users", JSONArray().put(admin)).toString().toByteArray()) }
        check(connection.responseCode == 200)

        compose.waitForIdle()
        scenario.onActivity { write(it, "target/start-screen.png") }
        compose.onNodeWithText("ID Karyawan / E-mail").performTextInput("ADM01")
        compose.onNodeWithText("Kata Sandi").performTextInput("rahasia")
        compose.onNodeWithText("MASUK").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("MASUK") or hasText("MEMPROSES...")).fetchSemanticsNodes().isEmpty() }
        compose.waitForIdle()
        scenario.onActivity { write(it, "target/start-after-login.png") }
        server.destroy()
    }

    private fun write(activity: Activity, path: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to $path")
    }
}
