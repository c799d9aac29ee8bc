/*
 * Maps a list position to the content type that the given lambda computes for that user.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.User

class StaffScheduleItemContentType(
    private val contentType: (User) -> Any?,
    private val items: List<User>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
