package app.util

/** The app's logger ([app.log.Logger]) under the name some screens import. */
typealias Logger = app.log.Logger
