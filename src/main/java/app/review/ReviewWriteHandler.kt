/*
 * Publishes a write outcome to owner.reviewWrite: null when the Result carries an exception,
 * otherwise the payload as ReviewWriteResponse, which may itself be null.
 */
package app.review

import kr.co.zenlator.m.response.ReviewWriteResponse

class ReviewWriteHandler(val owner: ReviewViewModel) : Function1<Result<Object?>, Unit> {
    @Override
    override operator fun invoke(result: Result<Object?>) {
        val error: Throwable? = result.exceptionOrNull()
        if (error != null) owner.reviewWrite.setValue(null) else {
            val response: ReviewWriteResponse? = result.getOrNull() as ReviewWriteResponse?
            owner.reviewWrite.setValue(response)
        }
    }
}
