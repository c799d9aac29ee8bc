/*
 * Opens the phone dialer for a contact's number, or shows a short toast when the contact has no
 * usable number.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.lannotro.staffcontrol.model.User

internal class DialContactAction(private val user: User, private val context: Context) : () -> Unit {

    override fun invoke() {
        // A blank number falls back to the "0812" placeholder, which counts as unregistered
        val targetNumber = user.phoneNumber.ifBlank { "0812" }
        if (targetNumber.isNotBlank() && targetNumber != "0812") {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$targetNumber"))
            context.startActivity(dialIntent)
        } else {
            // For example, a contact with the number "  " becomes "0812" and takes this branch
            // instead of opening the dialer.
            Toast.makeText(
                context,
                "Nomor telepon ${user.name} belum terdaftar.",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }
}
