// Stand-in for the Start.io ad SDK's banner view (com.startapp:inapp-sdk is not served here).
// No ad service is rebuilt: it only shows a plain placeholder strip where the banner goes.
package com.startapp.sdk.ads.banner

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class Banner(context: Context) : TextView(context) {
    init {
        text = "Iklan"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.DKGRAY)
        minHeight = (50 * resources.displayMetrics.density).toInt()
    }
}
