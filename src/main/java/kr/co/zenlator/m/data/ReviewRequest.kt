/*
 * A mutable review request whose string fields start empty rather than null, while the content and
 * delete_file lists stay null until assigned.
 */
package kr.co.zenlator.m.data

class ReviewRequest {

    var mbrNo: String = ""
    var content : List<Content>? = null
    var delete_file: List<DeleteFile>? = null
    var chkKey: String = ""
    var star_score: String = ""
    var cont: String = ""
    var purch_cust_type_cd: String = ""
    var goods_no: String = ""
    var ord_no: String = ""
    var ord_dtl_no: String = ""
    var goods_eval_no: String = ""
    var item_no: String = ""
    var item_nm: String = ""
    var atypical_shop_no: String = ""

    var disp_stat_cd: String = ""  //표시상태


    data class Content(
        var content_cd : String?,
        var score_divi : String?
    )

    /**
     * Names one stored file to remove by management number and path; unlike Content, both values
     * are non-null.
     */
    data class DeleteFile(
        var file_mgmt_no: String,
        var file_path: String
    )

}
