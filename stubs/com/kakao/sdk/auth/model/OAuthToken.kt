// Stand-in for the Kakao SDK (com.kakao.sdk:v2-auth, not served here): a login's token.
package com.kakao.sdk.auth.model

data class OAuthToken(val accessToken: String)
