package kr.co.zenlator.m.api;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Field;

import kr.co.zenlator.m.response.IntroInfoResponse;
import kr.co.zenlator.m.response.LoginInfoResponse;
import kr.co.zenlator.m.response.OpenSourceResponse;
import kr.co.zenlator.m.response.ReviewResponse;
import kr.co.zenlator.m.response.ReviewWriteResponse;
import kr.co.zenlator.m.response.SystemInfoResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import io.reactivex.rxjava3.core.Single;

public interface ApiService {

    /**
     * 오픈소스 라이선스
     *
     * @param appCd 앱식별코드
     */
    @GET("/app/openSourceList.action")
    Single<OpenSourceResponse> openSourceInfo(
            @Query("appCd") String appCd
    );

    /**
     * 시스템정보API
     *
     * @param ts 타임스탬프
     */
    @GET("/common/app/SystemApp.html")
    Single<SystemInfoResponse> systemInfo(
            @Query("timestamp") String ts
    );

    /**
     * 인트로정보API
     *
     * @param appVer 버전 정보
     */
    @GET("/app/intro.action?appCd=10&site_no=S00001")
    Single<IntroInfoResponse> introInfo(
            @Query("version") String appVer
    );

    /**
     * 로그인체크API
     *
     * @param uuid // 회원번호
     * @param sid  // SID
     */
    @FormUrlEncoded
    @POST("/app/loginCheck.action?site_no=S00001")
    Single<LoginInfoResponse> loginInfo(
            @Field("mbrNo") String uuid,
            @Field("chkKey") String sid
    );

    /**
     * 상품평작성페이지API
     *
     * @param goodsNo   상품번호
     * @param ordNo     주문번호
     * @param ordDtlNo  주문상세번호
     */
    @GET("/app/insertGoodsReviewPage.action")
    Single<ReviewResponse> newReviewInfo(
            @Query("goods_no") String goodsNo,
            @Query("ord_no") String ordNo,
            @Query("ord_dtl_no") String ordDtlNo,
            @Query("purch_cust_type_cd") String purchCustTypeCd,
            @Query("disp_stat_cd") String dispStatCd,
            @Query("atypical_shop_no") String atypicalShopNo
    );

    /**
     * 상품평작성API
     *
     * @param eval      상품평
     * @param attchImg  파일1
     * @param attchImg1 파일2
     * @param attchImg2 파일3
     */
    @Multipart
    @POST("/app/insertGoodsReview.action")
    Single<ReviewWriteResponse> newReview(
            @Part("eval") RequestBody eval,
            @Part MultipartBody.Part attchImg,
            @Part MultipartBody.Part attchImg1,
            @Part MultipartBody.Part attchImg2
    );

    /**
     * 상품평조회페이지API
     *
     * @param evalNo   평가번호
     * @param ordNo    주문번호
     * @param ordDtlNo 주문상세번호
     * @param goodsNo  상품번호
     */
    @GET("/app/updateGoodsReviewPage.action")
    Single<ReviewResponse> modifyReviewInfo(
            @Query("eval_no") String evalNo,
            @Query("ord_no") String ordNo,
            @Query("ord_dtl_no") String ordDtlNo,
            @Query("goods_no") String goodsNo
    );

    /**
     * 상품평수정API
     *
     * @param eval      상품평
     * @param attchImg  파일1
     * @param attchImg1 파일2
     * @param attchImg2 파일3
     */
    @Multipart
    @POST("/app/updateGoodsReview.action")
    Single<ReviewWriteResponse> modifyReview(
            @Part("eval") RequestBody eval,
            @Part MultipartBody.Part attchImg,
            @Part MultipartBody.Part attchImg1,
            @Part MultipartBody.Part attchImg2
    );

    /**
     * 상품평삭제API
     *
     * @param eval 상품평
     */
    @FormUrlEncoded
    @POST("/app/deleteGoodsReview.action")
    Single<ReviewWriteResponse> deleteReview(
            @Field("eval") String eval
    );
}
