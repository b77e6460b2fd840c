package model

/** A location the CRM SDK keeps in its preferences. */
class LocationInfo(val latitude: Double?, val longitude: Double?)
