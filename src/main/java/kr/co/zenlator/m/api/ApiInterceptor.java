/*
 * Hands each OkHttp request chain to ApiManager.intercept and returns the response it gives back.
 */
package kr.co.zenlator.m.api;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 네트워크 API Interceptor
 */
public final class ApiInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) {
        return ApiManager.intercept(chain);
    }
}
