/*
 * Shows a short toast with the biometric error text behind a label.
 */
package com.lannotro.staffcontrol

fun showBiometricError(context: android.content.Context, err: String) {
    android.widget.Toast.makeText(context, "Biometrik: $err", android.widget.Toast.LENGTH_SHORT).show()
}
