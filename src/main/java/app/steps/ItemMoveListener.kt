package app.steps

/** Takes the row moves of a drag (StepsTouchCallback) into the list it shows. */
interface ItemMoveListener {
    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onItemDismiss(position: Int)
}
