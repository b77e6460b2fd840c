/*
 * Lets one Mapper class serve many call sites. The selector fixed at construction picks which
 * static helper receives the stored Function1 together with the value being mapped. Selectors 0–3
 * go to the retry-policy helpers, and 4–11 go to helpers named after the ApiService methods, in
 * the order those methods are declared.
 */
package kr.co.zenlator.m.api;

import functions.Mapper;

import kotlin.jvm.functions.Function1;

/**
 * 선택 번호에 따라 해당하는 람다 본문을 호출한다.
 */
public final class ApiServiceDispatcher implements Mapper {

    public final int selector;
    public final Function1 function;

    public ApiServiceDispatcher(int selector, Function1 function) {
        this.selector = selector;
        this.function = function;
    }

    @Override
    public Object apply(Object t) {
        // For example, new ApiServiceDispatcher(6, f).apply(x) returns
        // ApiServiceKt.invokeIntroInfo(f, x).
        switch (selector) {
            case 0:
                return ApiManagerKt$applyRetryPolicy$1$1.retryCheck(function, t);
            case 1:
                return ApiManagerKt$applyRetryPolicy$1$1.retryDelay(function, t);
            case 2:
                return ApiManagerKt.retryWhen(function, t);
            case 3:
                return ApiManagerKt.invokeRetryPolicy(function, t);
            case 4:
                return ApiServiceKt.invokeOpenSourceInfo(function, t);
            case 5:
                return ApiServiceKt.invokeSystemInfo(function, t);
            case 6:
                return ApiServiceKt.invokeIntroInfo(function, t);
            case 7:
                return ApiServiceKt.invokeLoginInfo(function, t);
            case 8:
                return ApiServiceKt.invokeNewReviewInfo(function, t);
            case 9:
                return ApiServiceKt.invokeNewReview(function, t);
            case 10:
                return ApiServiceKt.invokeModifyReviewInfo(function, t);
            case 11:
                return ApiServiceKt.invokeModifyReview(function, t);
            // Any selector outside 0–11, including 12 and negative numbers, lands here and calls
            // the delete-review helper instead of throwing.
            default:
                return ApiServiceKt.invokeDeleteReview(function, t);
        }
    }
}
