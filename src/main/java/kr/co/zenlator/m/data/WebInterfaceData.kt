/*
 * Describes the messages passed between a web page and the app as Gson-mapped objects: an outer
 * record naming a group and function with untyped arguments, plus nested payload shapes. Link and
 * Login keep the raw JSON strings under their JSON names and expose URL-decoded copies through
 * getters. Those getters decode again on every read and fall back to an empty string when decoding
 * fails.
 */
package kr.co.zenlator.m.data

import com.google.gson.annotations.SerializedName as b_2
import java.io.Serializable
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

data class WebInterfaceData(
    val group: String?,
    val function: String?,
    val args: Any?
) {
    data class Native(
        val type: String?
    )

    data class Notification(
        var onOff: Boolean,
        val isAlert: Boolean?
    )

    data class Link(
        @b_2("url") val rawUrl: String?,
        val type: String?,
        @b_2("title") val rawTitle: String?,
        @b_2("linkUrl") val rawLinkUrl: String?,
        @b_2("imgUrl") val rawImgUrl: String?,
        @b_2("appDesc") val rawDesc: String?
    ) {
        val url: String
            get() = try {
                // A null raw value or a malformed percent escape throws here, and the catch turns
                // that into an empty string; for example "a%2Fb+c" decodes to "a/b c".
                URLDecoder.decode(rawUrl, StandardCharsets.UTF_8.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        val title: String
            get() = try {
                URLDecoder.decode(rawTitle, StandardCharsets.UTF_8.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        val linkUrl: String
            get() = try {
                URLDecoder.decode(rawLinkUrl, StandardCharsets.UTF_8.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        val imageUrl: String
            get() = try {
                URLDecoder.decode(rawImgUrl, StandardCharsets.UTF_8.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        val desc: String
            get() = try {
                URLDecoder.decode(rawDesc, StandardCharsets.UTF_8.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
    }

    data class Login(
        @b_2("seqNo") val rawSeqNo: String?,
        val chkKey: String?,
        val isAutoLogin: String?,
        val type: String?
    ) {
        val seqNo: String
            get() = try {
                // This uses the same decoding as the Link getters, so a missing seqNo reads as an
                // empty string rather than null.
                URLDecoder.decode(rawSeqNo, StandardCharsets.UTF_8.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
    }

    /**
     * Implements Serializable, so unlike the other nested types it can be written with Java
     * serialization; every field is a nullable String.
     */
    data class Request(
        var type: String?,
        @b_2("goods_no") val goodsNo: String?,
        @b_2("ord_no") val ordNo: String?,
        @b_2("ord_dtl_no") val ordDtlNo: String?,
        @b_2("eval_no") val evalNo: String?,
        @b_2("purch_cust_type_cd") val purchCustTypeCd: String?,
        @b_2("disp_stat_cd") val dispStatCd: String?,
        @b_2("atypical_shop_no") val atypicalShopNo: String?
    ): Serializable
}
