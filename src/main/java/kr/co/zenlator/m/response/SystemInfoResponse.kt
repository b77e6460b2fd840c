/*
 * Holds a system maintenance window read from JSON as two 12-character "yyyyMMddHHmm" strings plus
 * a notice URL. isValid checks that both strings are present and 12 characters long.
 * getCheckTimeStr formats the window for display, and isCheckingSystem tests whether the current
 * time falls inside it. isCheckingSystem uses `!!` on both strings, so it throws on a null value
 * unless isValid has passed first.
 */
package kr.co.zenlator.m.response

import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class SystemInfoResponse(

        @SerializedName("startdate")
        var startDate: String?,
        @SerializedName("enddate")
        var endDate: String?,
        @SerializedName("notice_url")
        var noticeUrl: String?
) : BaseResponse() {
    fun isValid(): Boolean {
        return (!this.startDate.isNullOrBlank()
                && !this.endDate.isNullOrBlank()
                && (this.startDate?.count() == 12)
                && (this.endDate?.count() == 12))
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun getCheckTimeStr(): String {
        val startDate = startDate?.run {
            // substring with an IntRange is inclusive at both ends, so 0..3 takes four characters;
            // "yyyyMMddHHmm" becomes "yyyy.MM.dd HH:mm".
            val year = substring(0 ..3)
            val month = substring(4 ..5)
            val day = substring(6 ..7)
            val hour = substring(8 ..9)
            val minute = substring(10 ..11)
            "$year.$month.$day $hour:$minute"
        }
        val endDate = endDate?.run {
            val year = substring(0 ..3)
            val month = substring(4 ..5)
            val day = substring(6 ..7)
            val hour = substring(8 ..9)
            val minute = substring(10 ..11)
            "$year.$month.$day $hour:$minute"
        }
        // A null field appears as the text "null" in this template.
        return "$startDate ~ $endDate"
    }

    fun isCheckingSystem(): Boolean {
        val curDate = Date()
        val from = try {
            // The string is parsed in the device's default time zone.
            SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).parse(startDate!!)
        } catch (e: ParseException) {
            null
        }
        val to = try {
            SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).parse(endDate!!)
        } catch (e: ParseException) {
            null
        }
        // The window includes its start and excludes its end.
        return (curDate >= from) && (curDate < to)
    }
}
