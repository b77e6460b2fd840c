/*
 * Holds a login flag plus the member's profile, balances and coupon count, with in-place clearing
 * of that profile and a staff check.
 */
package kr.co.zenlator.m.response

data class LoginInfoResponse(
    var loginYn: String?,
    var userInfo: UserInfo?
) : BaseResponse() {
    data class UserInfo(
        var mbr_no: String?,
        var mbr_nm: String?,
        var login_id: String?,
        var staff_yn: String?,
        var mbr_grade_nm: String?,
        var img_path: String?,
        var gcash: Int = 0,
        var amt: Int = 0,
        var coupon_cnt: Int = 0,
        var birth_day: String?,
        var adtYn: String?,
        var comp_cd: String?
    ) {
        /**
         * Resets every field in place: strings to null and the three counters to zero.
         */
        fun clearUserInfo() {
            mbr_no = null
            mbr_nm = null
            login_id = null
            staff_yn = null
            mbr_grade_nm = null
            img_path = null
            gcash = 0
            amt = 0
            coupon_cnt = 0
            birth_day = null
            adtYn = null
            comp_cd = null
        }
    }

    /**
     * The check ignores case, so "y" also counts, and a missing user or flag gives false.
     */
    val isStaff: Boolean
        get() = userInfo?.staff_yn?.equals("Y", true) ?: false
}
