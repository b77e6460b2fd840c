package model

/** One CRM push (campaign id, push type, message count, send time) as the SDK stores and reports it. */
class PushEvent(val cid: String?, val type: String?, val pushMsgCnt: String?, val sendDtm: String?)
