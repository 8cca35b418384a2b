package rating

/** The player's name for the rate-us dialog. */
typealias RateDialog = app.ui.fragments.RateUsDialogFragment
