package model

/**
 * The body the CRM SDK posts (as JSON) for the device registration and for each event. The slots keep
 * the order of the callers; the registration fills them as (service key, platform, -, new session key,
 * device id, -, -, -, secret, device), the events as (device id, platform, -, session key, session id,
 * page values, event type, member id, device details).
 */
class EventPayload(
    val id: String?,
    val platform: String?,
    val os: String?,
    val key: String?,
    val uid: String?,
    val param1: String?,
    val param2: String?,
    val type: String?,
    val member: String?,
    val device: DeviceInfo?,
) {
    var agreed: Boolean? = null
    var opened: Boolean? = null
    var pushList: List<PushEvent>? = null
}
