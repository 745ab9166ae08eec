package unnamed

/** The switch tables of the statistics tab: positions counted from 0, or -1 for an unknown value. */
object ViewStateMapper {
    /** Tab 1 day, 2 week, 3 month, 4 year to 0..3. */
    fun map(tabIndex: Int): Int = if (tabIndex in 1..4) tabIndex - 1 else -1

    /**
     * Date type 1..6 to DateFormatter's style 0..5: SHORT, MEDIUM, LONG, FULL, then SHORT and MEDIUM
     * with the time.
     */
    fun mapStyle(dateType: Int): Int = if (dateType in 1..6) dateType - 1 else -1
}
