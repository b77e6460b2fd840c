// Stand-in for the Kakao SDK (com.kakao.sdk:v2-template, not served here): the feed message that
// a share sends, with its content, links and buttons.
package com.kakao.sdk.template.model

data class FeedTemplate(val content: Content, val buttons: List<Button>? = null)

data class Content(val title: String, val imageUrl: String? = null, val link: Link, val desc: String? = null)

data class Link(
    val webUrl: String? = null,
    val mobileWebUrl: String? = null,
    val androidExecutionParams: Map<String, String>? = null,
    val iosExecutionParams: Map<String, String>? = null,
)

data class Button(val title: String, val link: Link)
