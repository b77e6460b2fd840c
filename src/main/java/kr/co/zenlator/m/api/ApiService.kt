/*
 * Thin wrappers that turn each backend call from ApiManager.apiService() into a Single of Result,
 * so callers get success or failure as a value rather than as an error signal. Every function
 * builds the same chain: the service call, a map into Result.success, applyRetryPolicy with a
 * fallback lambda that wraps the final throwable in Result.failure of the same type, then
 * applySingleAsync. Apart from what ApiManager holds, these functions keep no state of their own.
 */
package kr.co.zenlator.m.api

import io.reactivex.rxjava3.core.Single

import kr.co.zenlator.m.response.IntroInfoResponse
import kr.co.zenlator.m.response.LoginInfoResponse
import kr.co.zenlator.m.response.OpenSourceResponse
import kr.co.zenlator.m.response.ReviewResponse
import kr.co.zenlator.m.response.ReviewWriteResponse
import kr.co.zenlator.m.response.SystemInfoResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

internal const val USE_LOCAL_JSON = false

// Each request wraps its response in a Result; an error that survives the retry policy becomes Result.failure.
internal fun requestDeleteReview(eval: String): Single<Result<ReviewWriteResponse>> = ApiManager
	.apiService().deleteReview(eval)
	.map { Result.success(it) }
	.compose(applyRetryPolicy { Single.just(Result.failure<ReviewWriteResponse>(it)) })
	.compose(applySingleAsync())

/**
 * Result.success is mapped in before the retry step, so the fallback only ever sees errors raised
 * by introInfo itself; curVersion is passed through unchanged.
 */
internal fun requestIntroInfo(curVersion: String): Single<Result<IntroInfoResponse>> = ApiManager
	.apiService().introInfo(curVersion)
	.map { Result.success(it) }
	.compose(applyRetryPolicy { Single.just(Result.failure<IntroInfoResponse>(it)) })
	.compose(applySingleAsync())

/**
 * mbrNo and chkKey go to loginInfo exactly as given, with no checks here, so empty strings reach
 * the service unchanged.
 */
internal fun requestLoginInfo(mbrNo: String, chkKey: String): Single<Result<LoginInfoResponse>> =
	ApiManager.apiService().loginInfo(
		mbrNo,
		chkKey,
	).map { Result.success(it) }
		.compose(applyRetryPolicy { Single.just(Result.failure<LoginInfoResponse>(it)) })
		.compose(applySingleAsync())

/**
 * The three nullable parts are forwarded unchanged alongside body, so a caller can pass null for
 * any part it does not have.
 */
internal fun requestModifyReview(
	body: RequestBody,
	part: MultipartBody.Part?,
	part1: MultipartBody.Part?,
	part2: MultipartBody.Part?,
): Single<Result<ReviewWriteResponse>> =
	ApiManager.apiService().modifyReview(
		body,
		part,
		part1,
		part2,
	).map { Result.success(it) }
		.compose(applyRetryPolicy { Single.just(Result.failure<ReviewWriteResponse>(it)) })
		.compose(applySingleAsync())

/**
 * All four identifiers are plain strings matched by position, so they must be given in this order;
 * a swap still compiles.
 */
internal fun requestModifyReviewInfo(
	evalNo: String,
	ordNo: String,
	ordDtlNo: String,
	goodsNo: String
): Single<Result<ReviewResponse>> =
	ApiManager.apiService().modifyReviewInfo(
		evalNo,
		ordNo,
		ordDtlNo,
		goodsNo,
	).map { Result.success(it) }
		.compose(applyRetryPolicy { Single.just(Result.failure<ReviewResponse>(it)) })
		.compose(applySingleAsync())

internal fun requestNewReview(
	body: RequestBody,
	part: MultipartBody.Part?,
	part1: MultipartBody.Part?,
	part2: MultipartBody.Part?,
): Single<Result<ReviewWriteResponse>> =
	ApiManager.apiService().newReview(
		body,
		part,
		part1,
		part2,
	).map { Result.success(it) }
		.compose(applyRetryPolicy { Single.just(Result.failure<ReviewWriteResponse>(it)) })
		.compose(applySingleAsync())

/**
 * The same positional rule applies here to six same-typed strings, which are passed straight to
 * newReviewInfo in declared order.
 */
internal fun requestNewReviewInfo(
	goodsNo: String,
	ordNo: String,
	ordDtlNo: String,
	purchCustTypeCd: String,
	dispStatCd: String,
	atypicalShopNo: String
): Single<Result<ReviewResponse>> =
	ApiManager.apiService().newReviewInfo(
		goodsNo,
		ordNo,
		ordDtlNo,
		purchCustTypeCd,
		dispStatCd,
		atypicalShopNo,
	).map { Result.success(it) }
		.compose(applyRetryPolicy { Single.just(Result.failure<ReviewResponse>(it)) })
		.compose(applySingleAsync())

internal fun requestOpenSourceInfo(appCd: String): Single<Result<OpenSourceResponse>> =
	ApiManager.apiService().openSourceInfo(
		appCd
	).map { Result.success(it) }
		.compose(applyRetryPolicy { Single.just(Result.failure<OpenSourceResponse>(it)) })
		.compose(applySingleAsync())

/**
 * applySingleAsync is applied last, so it covers the whole chain, including any retries.
 */
internal fun requestSystemInfo(timeStamp: String): Single<Result<SystemInfoResponse>> =
	ApiManager.apiService().systemInfo(
		timeStamp
	).map { Result.success(it) }
		.compose(applyRetryPolicy { Single.just(Result.failure<SystemInfoResponse>(it)) })
		.compose(applySingleAsync())
