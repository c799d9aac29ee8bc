/*
 * Describes one release in the changelog: version, date, title, changes, author, download link and
 * whether updating is mandatory.
 */
package com.lannotro.staffcontrol.model

data class AppChangelogItem(
    val id: String,
    val versionCode: Int,
    val versionName: String,
    val releaseDate: String,
    val title: String,
    val changes: List<String>,
    val author: String = "IT Development Team",
    val isCurrentVersion: Boolean = false,
    val downloadUrl: String = "",
    val isMandatory: Boolean = false
)
