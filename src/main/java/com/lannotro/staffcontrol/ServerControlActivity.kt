/*
 * Runs the server control screen in its own activity, inside a Material theme. It builds a
 * MainViewModel, watches the stored app language and applies it as the app-wide locale. It then
 * passes the view model's current session role and id to ServerControlScreen.
 */
package com.lannotro.staffcontrol

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

class ServerControlActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                val context = androidx.compose.ui.platform.LocalContext.current
                // The factory hands the view model the Application rather than the activity, and
                // the cast requires applicationContext to be an Application.
                val viewModel: MainViewModel = androidx.lifecycle.viewmodel.compose.viewModel(
                    factory = androidx.lifecycle.viewmodel.viewModelFactory {
                        addInitializer(MainViewModel::class) {
                            MainViewModel(context.applicationContext as android.app.Application)
                        }
                    }
                )
                
                // Until the flow emits, "in" is used, so that tag is the first locale applied.
                val appLang by viewModel.appLanguageFlow.collectAsState(initial = "in")
                
                // Keyed on appLang, this effect reruns and resets the locales only when the
                // language value changes.
                androidx.compose.runtime.LaunchedEffect(appLang) {
                    androidx.appcompat.app.AppCompatDelegate.setApplicationLocales(androidx.core.os.LocaleListCompat.forLanguageTags(appLang))
                }

                ServerControlScreen(
                    currentSessionRole = viewModel.currentSessionRole,
                    currentSessionId = viewModel.currentSessionId
                )
            }
        }
    }
}
