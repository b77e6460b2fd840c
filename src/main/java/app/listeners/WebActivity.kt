package app.listeners

/** MainWebCallbacks' and WebTaskRunnable's name for the web screen base. */
typealias WebActivity = BaseWebActivity

/** LoginCallbackLambda's name for the screen that shows a failed Kakao login's alert. */
typealias DialogHost = BaseWebActivity
