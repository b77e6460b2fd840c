/*
 * Copies a Result into owner.review: a failure sets null, and a success sets its value cast to
 * ReviewResponse, so a null success value is stored as null too.
 */
package app.review

import kr.co.zenlator.m.response.ReviewResponse

class ReviewResponseHandlerAlt(val owner: ReviewViewModel) : Function1<Result<Object?>, Unit> {
    @Override
    override operator fun invoke(result: Result<Object?>) {
        val error: Throwable? = result.exceptionOrNull()
        if (error != null) owner.review.setValue(null) else {
            val response: ReviewResponse? = result.getOrNull() as ReviewResponse?
            owner.review.setValue(response)
        }
    }
}
