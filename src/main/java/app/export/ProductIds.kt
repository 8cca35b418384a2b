/*
 * Holds two fixed lists of product id strings, grouped by the feature their names refer to.
 */
package app.export

object ProductIds {
    val verbExportIds = listOf(
        "verbexports",
        "videoexports_6_months",
        "yearly_video_exports_videoverb",
    )

    val customReverbIds = listOf(
        "custom_reverb_6_months",
        "customreverb1",
        "yearly_custom_reverb",
    )
}
