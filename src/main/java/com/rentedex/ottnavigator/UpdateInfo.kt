/*
 * Groups a version code, version name and download URL into one value.
 */
package com.rentedex.ottnavigator

data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String
)
