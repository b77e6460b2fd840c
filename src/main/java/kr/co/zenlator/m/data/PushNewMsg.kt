/*
 * Carries a push-message result: status fields, a highest message id and a nullable list of Msg
 * entries.
 */
package kr.co.zenlator.m.data

data class PushNewMsg (
    var appUserId : String?,
    var msg : String?,
    var code : String?,
    var maxUserMsgId : Int?,
    var msgs : List<PushNewMsg.Msg>?
) {
    /**
     * One stored message; every field, including readYn, may be null.
     */
    data class Msg(
        var msgId: String?,
        var appLink: String?,
        var pushTitle: String?,
        var pushMsg: String?,
        var readYn : String?,
        var regDate : String?,
        var msgText : String?
    )
}
