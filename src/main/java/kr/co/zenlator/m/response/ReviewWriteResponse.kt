/*
 * Holds the result code and message returned by a review write.
 */
package kr.co.zenlator.m.response

import com.google.gson.annotations.SerializedName as b_2

data class ReviewWriteResponse(
    @b_2("rst_code")
    var code: String?,
    @b_2("rst_msg")
    var msg: String?
) : BaseResponse() {
    /**
     * The comparison ignores case, so "success" also passes, and a null code yields false.
     */
    override fun isSuccessful() = "SUCCESS".equals(code, ignoreCase = true)

    override fun toString(): String {
        return "ReviewWriteResponse(code=$code, msg=$msg)"
    }
}
