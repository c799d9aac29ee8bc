/*
 * Shared photo-preview callback that takes a photo, title and subtitle and does nothing with them.
 */
package com.lannotro.staffcontrol.ui.screens

internal val NoOpPhotoPreview: (String, String, String) -> Unit = { _, _, _ -> }
