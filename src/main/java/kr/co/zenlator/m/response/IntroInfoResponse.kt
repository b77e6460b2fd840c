/*
 * Holds a Gson-mapped response with app version and update data, a list of splash images and a
 * gesture image with its click URL. Whether it counts as successful depends only on the update
 * type.
 */
package kr.co.zenlator.m.response

import com.google.gson.annotations.SerializedName as JsonKey
import android.text.TextUtils

data class IntroInfoResponse(
    @field:JsonKey("result_code") var resultCode: String?,
    @field:JsonKey("app") var appInfo: AppInfo?,
    @field:JsonKey("splashImg") var splashInfo: List<SplashInfo>?,
    @field:JsonKey("gesture") var shakeInfo: ShakeInfo?

) : BaseResponse() {
    /**
     * Success needs an app block whose update type is neither null nor empty, so a missing app
     * block gives false.
     */
    override fun isSuccessful(): Boolean {
        return appInfo?.run { !updateType.isNullOrEmpty() } ?: false
    }

    // Falls back to "A" when no update type was sent
    val updateType
        get() = run { appInfo?.updateType ?: "A" }

    data class AppInfo(
        @field:JsonKey("path") var path: String?,
        @field:JsonKey("appNewVersion") var latestVersion: String?,
        @field:JsonKey("appUpdateType") var updateType: String?
    )

    data class SplashInfo(
        @field:JsonKey("imageUrl") var imageUrl: String?,
        @field:JsonKey("isAd") var isAd: Boolean,
        var isLottieType: Boolean
    )

    data class ShakeInfo(
        @field:JsonKey("img_url") var imageUrl: String?,
        @field:JsonKey("click_url") var clickUrl: String?
    ) {
        /**
         * True only when both URLs are non-null and non-empty.
         */
        fun isValid() = !TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(clickUrl)
    }
}
