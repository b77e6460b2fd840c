// Stand-in for the Kakao SDK (com.kakao.sdk:v2-share, not served here): a share ready to send, as
// the intent that opens KakaoTalk with it.
package com.kakao.sdk.share.model

import android.content.Intent

class SharingResult(val intent: Intent)
