/*
 * Copies a Result into owner.reviewWrite, setting null on failure and otherwise the success value
 * cast to ReviewWriteResponse; a value of any other type makes the cast throw.
 */
package app.review

import kr.co.zenlator.m.response.ReviewWriteResponse

class ReviewWriteHandlerAlt(val owner: ReviewViewModel) :
    Function1<Result<Object?>, Unit> {
    @Override
    override operator fun invoke(result: Result<Object?>) {
        val error: Throwable? = result.exceptionOrNull()
        if (error != null) owner.reviewWrite.setValue(null) else {
            val response: ReviewWriteResponse? = result.getOrNull() as ReviewWriteResponse?
            owner.reviewWrite.setValue(response)
        }
    }
}
