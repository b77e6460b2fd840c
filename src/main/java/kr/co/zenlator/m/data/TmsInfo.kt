/*
 * Holds notification and marketing flags with a result code.
 */
package kr.co.zenlator.m.data

data class TmsInfo(
    var notiFlag : String?,
    var mktFlag : String?,
    var code : String?,
    var msg : String?,
    var appUserId : String?
) {
    /**
     * The comparison ignores case, and a null code gives false.
     */
    val isSuccess : Boolean
    get() = "000".equals(code, true)

    val isMkt : Boolean
    get() = "Y".equals(mktFlag, true)
}
