/*
 * Reacts to scroll-state changes of the statistics list by choosing a target from the mapped tab
 * index: the record adapter for 0, the month record adapter for 2, and the month adapter's
 * animator map for 3. Any other mapped value is ignored.
 */
package app.statistics

import android.animation.ValueAnimator
import androidx.recyclerview.widget.RecyclerView
import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import unnamed.ViewStateMapper

// Pauses the list animations while scrolling and resumes them when the list comes to rest.
class ScrollAnimationListener(
    private val _fragment: StatisticsFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (ViewStateMapper.map(_fragment.tabIndex)) {
            0 -> when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> _fragment.recordAdapter.resumeAllAnimators()
                // Dragging and settling both pause, so animators stay paused through a fling until
                // the list is idle.
                RecyclerView.SCROLL_STATE_DRAGGING,
                RecyclerView.SCROLL_STATE_SETTLING -> _fragment.recordAdapter.pauseAllAnimators()
            }
            2 -> when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> _fragment.monthRecordAdapter.resumeAllAnimators()
                RecyclerView.SCROLL_STATE_DRAGGING,
                RecyclerView.SCROLL_STATE_SETTLING -> _fragment.monthRecordAdapter.pauseAllAnimators()
            }
            3 -> when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    // Only paused animators are resumed; each entry is cast to ValueAnimator, so
                    // any other type in the map throws ClassCastException.
                    for ((_, animator) in _fragment.monthAdapter.animators) {
                        (animator as ValueAnimator).apply {
                            if (isPaused) resume()
                        }
                    }
                }
                RecyclerView.SCROLL_STATE_DRAGGING,
                RecyclerView.SCROLL_STATE_SETTLING -> {
                    for ((_, animator) in _fragment.monthAdapter.animators) {
                        (animator as ValueAnimator).apply {
                            // Only running animators are paused, so ones not started or already
                            // ended are left as they are.
                            if (isRunning) pause()
                        }
                    }
                }
            }
        }
    }

}
