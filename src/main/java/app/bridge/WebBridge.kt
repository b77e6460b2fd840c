package app.bridge

/** BaseWebActivity's bridge object is its Kakao login helper. */
typealias WebBridge = p4.CallbackRelay
