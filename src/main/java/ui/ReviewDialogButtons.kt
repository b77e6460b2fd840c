package ui

/**
 * Button actions of the review screen's alerts.
 */
object ReviewDialogButtons {
    /** OK on "already approved": the alert just closes and the screen stays. */
    val approvedReview: () -> Unit = {}
}
