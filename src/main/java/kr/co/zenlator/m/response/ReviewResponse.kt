/*
 * Maps a review's JSON body onto Gson data classes, binding each property to its snake_case key
 * through b_2, an alias of SerializedName. The top level nests a product summary, rated content
 * items that each hold their own score options, and uploaded files.
 */
package kr.co.zenlator.m.response

import com.google.gson.annotations.SerializedName as b_2

/**
 * Every property is nullable, so a key missing from the JSON leaves that property null, and
 * readers must check for null before use.
 */
data class ReviewResponse(
        @b_2("goods")
        var goods: Goods?,
        @b_2("star_score")
        var starScore: String?,
        @b_2("cont")
        var cont: String?,
        @b_2("content")
        var listContent: List<Content>?,
        @b_2("file")
        var listFile: List<UploadedFile>?,
        @b_2("best_yn")
        var bestYn: String?,
        @b_2("appr_yn")
        var apprYn: String?
) : BaseResponse() {
    data class Goods(
            @b_2("goods_nm")
            var goodsNm: String?,
            @b_2("img_path")
            var imgPath: String?,
            @b_2("item_no")
            var itemNo: String?,
            @b_2("item_nm")
            var itemNm: String?,
            @b_2("ord_date")
            var ordDate: String?
    )

    data class Content(
            @b_2("content_nm")
            var contentNm: String?,
            @b_2("content_cd")
            var contentCd: String?,
            @b_2("score")
            var listScore: List<Score>?
    )


    /**
     * One selectable option under a Content item; checkYn keeps the flag as a raw string rather
     * than a Boolean.
     */
    data class Score(
            @b_2("score_nm")
            var scoreNm: String?,
            @b_2("score_divi")
            var scoreDivi: String?,
            @b_2("check_yn")
            var checkYn: String?
    )

    data class UploadedFile(
            @b_2("img_path")
            var imgPath: String?,
            @b_2("file_mgmt_no")
            var fileMgmtNo: String?,
            @b_2("file_type_cd")
            var fileTypeCd: String?
    )
}
