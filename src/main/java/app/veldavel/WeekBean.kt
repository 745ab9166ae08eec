package app.veldavel

/**
 * One week of the statistics tab: [startDate] and [endDate] in epoch seconds (inclusive),
 * [formatDate] its label, [isCurrent] set for the week that holds today.
 */
data class WeekBean(
    val startDate: Long,
    val endDate: Long,
    val isCurrent: Boolean = false,
    val formatDate: String = ""
) {
    /** The week's first day, in epoch seconds. */
    val timestamp: Long get() = startDate
}
