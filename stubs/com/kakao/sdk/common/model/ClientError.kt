// Stand-in for the Kakao SDK (com.kakao.sdk:v2-common, not served here): an error on the device's
// side of a Kakao call, with its cause.
package com.kakao.sdk.common.model

class ClientError(val reason: ClientErrorCause, message: String? = null) : Exception(message)

enum class ClientErrorCause { Cancelled }
