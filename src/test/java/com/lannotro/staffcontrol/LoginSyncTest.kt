package com.lannotro.staffcontrol

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lannotro.staffcontrol.util.AppStorageManager
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LoginSyncTest {
    private val server = TabletServer()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    @Test
    fun adminLogsInAgainstTheTabletServer() {
        server.seed("users" to JSONArray().put(TabletServer.user("ADM01", "ADMIN")))
        compose.logIn("ADM01")
        assertEquals("ADM01", AppStorageManager(compose.activity).loadLastLoggedInUserId())
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Server Kontrol"))
        compose.onNodeWithText("Server Kontrol").assertExists()
    }
}
