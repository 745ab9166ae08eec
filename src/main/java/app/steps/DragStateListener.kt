package app.steps

/** A row that shows it is being dragged: StepsTouchCallback calls these as a drag starts and ends. */
interface DragStateListener {
    fun onItemSelected()

    fun onItemClear()
}
