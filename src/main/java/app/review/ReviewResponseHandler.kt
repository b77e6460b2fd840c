/*
 * Stores a review Result in owner.review: null on failure, otherwise the success value cast to
 * ReviewResponse, which throws if the type differs.
 */
package app.review

import kr.co.zenlator.m.response.ReviewResponse

class ReviewResponseHandler(val owner: ReviewViewModel) : Function1<Result<Object?>, Unit> {
    @Override
    override operator fun invoke(result: Result<Object?>) {
        val error: Throwable? = result.exceptionOrNull()
        if (error != null) owner.review.setValue(null) else {
            val response: ReviewResponse? = result.getOrNull() as ReviewResponse?
            owner.review.setValue(response)
        }
    }
}
