/*
 * Robolectric tests cover the store, stock, customer, follow-up lead and live tracking screens.
 * Each test seeds the TabletServer, logs in through MainActivity, acts on the screen, then waits
 * until the server's state holds the expected record. The rule chain starts the server first, then
 * grants location, camera, audio and notification permissions, then launches the activity, so the
 * grants are in place before it starts. seed recreates the activity and waits for a pull so the
 * screens begin from the seeded lists. stateItem and waitForState read results back from the
 * server, and assertMapRenders finds the osmdroid MapView among all window views and draws it.
 */
package com.lannotro.staffcontrol

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

@RunWith(AndroidJUnit4::class)
class StoresTest {
    private val server = TabletServer { compose.awaitPull() }
    private val permissions = object : ExternalResource() {
        // Runs before the activity rule, so the screens find these permissions already granted.
        override fun before() {
            shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS
            )
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(permissions).around(compose)

    /**
     * Seeds the server, then restarts the activity so that it starts from the seeded data, as a synced device does.
     */
    private fun seed(vararg lists: Pair<String, JSONArray>) {
        // Pushes the lists to the server first, so the recreated activity's pull can bring them
        // in.
        server.seed(*lists)
        compose.activityRule.scenario.recreate()
        compose.awaitPull()
    }

    /** Opens a dashboard tile once the dashboard is shown. */
    private fun openTile(title: String) {
        // As in login, the first scrollable node is taken as the sign that the dashboard is shown.
        compose.waitUntil(10_000) { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.openMenu(title)
    }

    /**
     * Puts the objects in the order given; with no arguments it gives an empty array.
     */
    private fun array(vararg items: JSONObject) = JSONArray().apply { items.forEach { put(it) } }
    private fun stateItem(key: String, match: (JSONObject) -> Boolean): JSONObject? =
        server.state().getJSONArray(key).let { a -> (0 until a.length()).map { a.getJSONObject(it) }.firstOrNull(match) }
    private fun waitForState(key: String, match: (JSONObject) -> Boolean) = compose.waitUntil(10_000) { stateItem(key, match) != null }
    /**
     * Restricts the match to a dialog, because labels such as Simpan, Tambah or Hapus can also
     * exist on the screen behind it.
     */
    private fun clickInDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()
    /**
     * Depth first: the view itself, then each child's subtree in child order.
     */
    private fun viewsUnder(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { viewsUnder(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Searches every root window, because the map can sit in a dialog's window. single() fails
     * when no MapView is shown, or when more than one is.
     */
    private fun shownMap(): MapView = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }
        .flatMap { viewsUnder(it) }.filterIsInstance<MapView>().single()

    /** The one osmdroid map on screen (in any window) lays out and draws, with no tile from the network. */
    private fun assertMapRenders() {
        // Waits for Compose to settle so the map has been laid out before its size is read.
        compose.waitForIdle()
        val map = shownMap()
        assertTrue(map.width > 0 && map.height > 0)
        // Draws into an offscreen bitmap of the map's own size; any exception while drawing fails
        // the test.
        map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Every store gets the same coordinates and a 100 m radius; only its id and name vary.
     */
    private fun store(id: String, name: String) = JSONObject().put("id", id).put("name", name).put("address", "Jl. $name")
        .put("latitude", -6.9).put("longitude", 109.6).put("radiusMeters", 100)

    @Test
    fun storeAddedWithItsPointThenRemappedAndStaffAssignedAndUnassigned() {
        seed("users" to array(TabletServer.user("ADM01", "ADMIN"), TabletServer.user("P01", "PROMOTOR")))
        compose.logIn("ADM01")
        openTile("Toko")
        compose.onNodeWithText("+ Tambah Toko").performClick()
        compose.onNodeWithText("Nama Toko / Mall Cabang").performTextInput("Toko Alun")
        compose.onNodeWithText("Latitude").performTextInput("-6.88")
        compose.onNodeWithText("Longitude").performTextInput("109.67")
        clickInDialog("Simpan")
        waitForState("stores") { it.getString("name") == "Toko Alun" && it.getDouble("latitude") == -6.88 && it.getDouble("longitude") == 109.67 }

        // The GPS dialog shows the osmdroid map (tiles need no network to render it) and saves typed points.
        compose.onNodeWithText("✏️ Ubah/Mapping GPS").performScrollTo().performClick()
        assertMapRenders()
        // Only the latitude is replaced, so the longitude from the first save is kept.
        compose.onNodeWithText("Latitude").performTextReplacement("-6.9")
        clickInDialog("Simpan")
        waitForState("stores") { it.getString("name") == "Toko Alun" && it.getDouble("latitude") == -6.9 }
        // The app chooses the store id, so it is read back from the server in order to check the
        // assignment.
        val storeId = stateItem("stores") { it.getString("name") == "Toko Alun" }!!.getString("id")

        compose.onNodeWithText("Tugaskan Tim").performScrollTo().performClick()
        compose.onNodeWithText("Pilih promotor").performClick()
        compose.onNodeWithText("Nama P01").performClick()
        clickInDialog("Tugaskan")
        // Assigning writes both storeId and storeName onto the promoter's user record.
        waitForState("users") { it.getString("id") == "P01" && it.getString("storeId") == storeId && it.getString("storeName") == "Toko Alun" }
        clickInDialog("Hapus")
        // Removing the assignment leaves storeId as an empty string.
        waitForState("users") { it.getString("id") == "P01" && it.getString("storeId") == "" }
    }

    @Test
    fun stockAddedDeductedRestockedAndFilteredByStore() {
        seed(
            "users" to array(TabletServer.user("ADM01", "ADMIN")),
            "stores" to array(store("S1", "Toko A")),
            "storeStocks" to array(JSONObject().put("id", "stk_1").put("storeName", "Toko B").put("name", "Teh Celup").put("qty", 4))
        )
        compose.logIn("ADM01")
        openTile("Stok Barang")
        compose.onNodeWithContentDescription("Tambah").performClick()
        compose.onNodeWithText("Nama Barang").performTextInput("Kopi Bubuk")
        clickInDialog("Tambah")
        // No quantity or store is picked, so the saved item has qty 10 and the only seeded store,
        // Toko A.
        waitForState("storeStocks") { it.getString("name") == "Kopi Bubuk" && it.getString("storeName") == "Toko A" && it.getInt("qty") == 10 }

        // Filtering by Toko A hides Teh Celup, which is stocked under Toko B, a name that appears
        // only on the stock record.
        compose.onNode(hasText("Toko A") and hasClickAction()).performClick()
        compose.onNodeWithText("Teh Celup").assertDoesNotExist()
        compose.onNodeWithText("-").performScrollTo().performClick()
        compose.onNodeWithText("Berapa Unit Terjual/Berkurang?").performTextReplacement("20")
        clickInDialog("Konfirmasi Penjualan") // more than the 10 in stock is refused and the dialog stays
        compose.onNodeWithText("Berapa Unit Terjual/Berkurang?").performTextReplacement("3")
        clickInDialog("Konfirmasi Penjualan")
        // The refused 20 changed nothing, so selling 3 of 10 leaves 7.
        waitForState("storeStocks") { it.getString("name") == "Kopi Bubuk" && it.getInt("qty") == 7 }
        compose.onNodeWithText("+").performScrollTo().performClick()
        compose.onNodeWithText("Tambah Berapa Unit?").performTextReplacement("5")
        clickInDialog("Konfirmasi Masuk Gudang")
        // Adding 5 to the 7 left gives 12.
        waitForState("storeStocks") { it.getString("name") == "Kopi Bubuk" && it.getInt("qty") == 12 }
        compose.onNode(hasText("Toko B") and hasClickAction()).performClick()
        // Switching the filter to Toko B shows only that store's item.
        compose.onNodeWithText("Teh Celup").assertExists()
        compose.onNodeWithText("Kopi Bubuk").assertDoesNotExist()
    }

    @Test
    fun customerEntryRefusedWhileRequiredFieldEmptyThenSavedAndTabsShowEachEntrysOwnMaskedNumber() {
        seed(
            "users" to array(TabletServer.user("P01", "PROMOTOR")),
            "customerEntries" to array(customerEntry("CUST-1", "BELI", "Sari", "082222222222"))
        )
        compose.logIn("P01")
        openTile("Data Konsumen")
        compose.onNodeWithText("Input Customer Baru", useUnmergedTree = true).performClick()
        compose.onNodeWithText("Nama Customer").performTextInput("Budi")
        compose.onNodeWithText("No. WhatsApp").performTextInput("081111111111")
        clickInDialog("Simpan")
        // Saving without a reason shows this message.
        compose.onNodeWithText("Alasan / Keperluan customer tanya-tanya harus diisi!").assertExists()
        // After the refused save, the server still holds only the seeded entry.
        assertEquals(1, server.state().getJSONArray("customerEntries").length())

        compose.onNodeWithText("Keperluan").performTextInput("Tanya harga TV")
        clickInDialog("Simpan")
        // With a reason filled in, the entry is saved as TANYA_TANYA, while Sari's seeded entry
        // stays BELI.
        waitForState("customerEntries") { it.getString("customerName") == "Budi" && it.getString("entryType") == "TANYA_TANYA" && it.getString("reason") == "Tanya harga TV" }

        // The Tanya-Tanya tab puts Budi's entry in the slot Sari's entry had.
        compose.onNodeWithText("Tanya-Tanya (1)").performClick()
        // The tab shows the first four digits of Budi's number followed by asterisks, and none of
        // Sari's.
        compose.onNodeWithText("📱 WA: 0811******").assertExists()
        compose.onNodeWithText("📱 WA: 0822******").assertDoesNotExist()
    }

    @Test
    fun adminFollowsUpCustomerOnWhatsAppAndCopiesTheDetail() {
        seed(
            "users" to array(TabletServer.user("ADM01", "ADMIN")),
            "customerEntries" to array(customerEntry("CUST-1", "BELI", "Sari", "0822-2222-2222"))
        )
        compose.logIn("ADM01")
        openTile("Data Konsumen")
        compose.onNodeWithText("📞 Follow-up WA").performScrollTo().performClick()
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The number is normalized: dashes are dropped and the leading 0 becomes 62, so
        // 0822-2222-2222 turns into 6282222222222.
        assertTrue(intent.dataString!!.startsWith("https://api.whatsapp.com/send?phone=6282222222222&text="))

        // On the narrow test screen this button sits past the row's right edge, so its click action is invoked.
        compose.onNodeWithText("Salin Detail").performSemanticsAction(SemanticsActions.OnClick)
        assertEquals("Detail customer berhasil disalin!", ShadowToast.getTextOfLatestToast())
        val clip = (compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied detail keeps the phone number as it was entered, dashes included.
        assertTrue(clip.getItemAt(0).text.contains("Customer: Sari\nPhone: 0822-2222-2222"))
    }

    @Test
    fun headStoreAddsALeadForStaff() {
        // An empty leads list, so the new lead is the first one.
        seed("users" to array(TabletServer.user("H01", "HEADSTORE")), "followUpLeads" to array())
        compose.logIn("H01")
        openTile("Follow Up WA")
        compose.onNodeWithText("Tambah Lead", useUnmergedTree = true).performClick()
        compose.onNodeWithText("Nama Pelanggan").performTextInput("Dewi")
        clickInDialog("Simpan & Kirim ke Staff")
        // The first lead gets id FU-1 and is assigned to a staff name that is not among the seeded
        // users.
        waitForState("followUpLeads") { it.getString("id") == "FU-1" && it.getString("customerName") == "Dewi" && it.getString("assignedToName") == "Rina Sari" }
    }

    @Test
    fun promotorOpensWhatsAppAndMarksClosing() {
        seed(
            "users" to array(TabletServer.user("P01", "PROMOTOR")),
            "followUpLeads" to array(
                JSONObject().put("id", "FU-1").put("customerName", "Rudi").put("whatsappNumber", "081333").put("productInterest", "TV")
                    .put("assignedToName", "Nama P01").put("instructionFromHeadStore", "Tawarkan promo").put("messageTemplate", "Promo TV")
            )
        )
        compose.logIn("P01")
        openTile("Follow Up WA")
        compose.onNodeWithText("Rudi").assertExists()
        compose.onAllNodes(hasText("Chat WA"))[0].performScrollTo().performClick()
        // Chatting marks the lead as contacted on the server.
        waitForState("followUpLeads") { it.getString("id") == "FU-1" && it.getString("status") == "SUDAH_DIHUBUNGI" }
        // 081333 is normalized to 6281333 in the WhatsApp link.
        assertTrue(shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity.dataString!!.contains("phone=6281333"))
        // Invoked as a semantics action like the copy button, so the click does not depend on
        // where the button sits in its row.
        compose.onAllNodes(hasText("Closing"))[0].performSemanticsAction(SemanticsActions.OnClick)
        // Closing sets the status and also stamps a non-blank lastFollowUpAt.
        waitForState("followUpLeads") { it.getString("id") == "FU-1" && it.getString("status") == "CLOSING_ORDER" && it.getString("lastFollowUpAt").isNotBlank() }
    }

    @Test
    fun staffLocationsReachTheServerAndShowOnTheTrackingScreen() {
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.8885; longitude = 109.6696; accuracy = 5f; time = System.currentTimeMillis() }
        // The fix is simulated before seeding, so it is already available when the recreated
        // activity logs in.
        shadowOf(compose.activity.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        seed(
            "users" to array(TabletServer.user("ADM01", "ADMIN"), TabletServer.user("P01", "PROMOTOR"), TabletServer.user("H01", "HEADSTORE")),
            "stores" to array(store("S1", "Toko A"))
        )
        compose.logIn("ADM01")
        // This device sends its own fix once logged in.
        waitForState("users") { it.getString("id") == "ADM01" && it.optDouble("latitude") == -6.8885 }

        // Another staff member's device posts its location; the screen shows it after a refresh.
        val body = JSONObject().put("userId", "P01").put("latitude", -6.89).put("longitude", 109.67)
            .put("locationName", "Pasar Baru").put("locationTime", "10:00:00 WIB")
        // request returns a pair whose first value is the HTTP status.
        assertEquals(200, server.request("POST", "/api/location", body.toString()).first)
        openTile("Live Tracking")
        assertMapRenders()
        // The posted location only shows after this refresh.
        compose.onNodeWithContentDescription("Perbarui Lokasi").performClick()
        // The marker title is the user's name followed by the role in parentheses.
        compose.waitUntil(10_000) { shownMap().overlays.any { it is Marker && it.title == "Nama P01 (Promotor & Sales Representative)" } }
        val row = hasText("PROMOTOR • Pasar Baru • 10:00:00 WIB")
        // Scrolls the tracking list until the promoter's role, place and time row is composed.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(row)

        compose.onNodeWithText("Nama P01").performClick()
        // Tapping the name shows the same name and role label that the marker uses.
        compose.onNodeWithText("Nama P01 (Promotor & Sales Representative)").assertExists()
        compose.onNodeWithText("HEADSTORE").performClick()
        // The HEADSTORE filter hides the promoter's row.
        compose.onNode(row).assertDoesNotExist()
    }

    /**
     * Every entry made by this helper belongs to P01, with CASH payment and the same price and
     * timestamp.
     */
    private fun customerEntry(id: String, type: String, name: String, phone: String) = JSONObject().put("id", id)
        .put("promotorId", "P01").put("promotorName", "Nama P01").put("entryType", type).put("customerName", name)
        .put("customerPhone", phone).put("paymentType", "CASH").put("purchasePrice", 1500000).put("timestamp", "01 Jan 2026, 10:00")
}
