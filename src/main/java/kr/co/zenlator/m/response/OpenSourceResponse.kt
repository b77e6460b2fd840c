/*
 * Carries a single Gson-mapped list value, delivered as one string.
 */
package kr.co.zenlator.m.response

import com.google.gson.annotations.SerializedName as JsonKey

data class OpenSourceResponse(
    @field:JsonKey("list") var list: String?
) : BaseResponse()
