package model

/** The device and app details a CRM SDK payload carries; unset ones are left out of the JSON. */
class DeviceInfo(
    val appVersion: String?,
    val adId: String?,
    val pushToken: String?,
    val appName: String?,
    val versionName: String?,
    val osIncremental: String?,
    val osVersion: String?,
    val model: String?,
    val androidId: String?,
    val sdkInt: Int?,
    val sdkVersion: String?,
    val carrier: String?,
    val language: String?,
    val country: String?,
    val timezone: String?,
    val latitude: Double?,
    val longitude: Double?,
    val accuracy: Double?,
)
