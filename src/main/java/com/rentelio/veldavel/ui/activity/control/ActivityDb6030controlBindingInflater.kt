/*
 * Inflates the activity_db6030control layout and turns it into an ActivityDb6030controlBinding by
 * looking up each required child view by ID. The lookups run in a fixed sequence inside one
 * labeled run block, and the shared id variable always holds the ID about to be looked up. The
 * first lookup that returns null jumps out of the block, and the method then throws with that ID's
 * resource name. The found views reach the binding constructor only when every lookup succeeds.
 */
package com.rentelio.veldavel.ui.activity.control

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.rentelio.veldavel.R
import app.ui.binding.ActivityDb6030controlBinding

/**
 * As a stateless object that implements Function1, it can be passed wherever a (LayoutInflater) ->
 * ActivityDb6030controlBinding function is expected, or called directly as
 * ActivityDb6030controlBindingInflater(inflater).
 */
object ActivityDb6030controlBindingInflater : Function1<LayoutInflater, ActivityDb6030controlBinding> {
	override operator fun invoke(inflater: LayoutInflater): ActivityDb6030controlBinding {
		// With a null parent and attachToRoot false, the result is the layout's own root view,
		// detached from any hierarchy, so the caller has to attach it.
		val root = inflater.inflate(R.layout.activity_db6030control, null, false)
		// Seeded with the first ID so that a failure on the very first lookup already reports
		// cl_bottom_bar.
		var id = R.id.cl_bottom_bar
		// A missing required view leaves this block; id then names the view for the exception below
		run bindingStop@{
			val clBottomBar = ViewBindings.findChildViewById<ConstraintLayout>(root, id) ?: return@bindingStop
			// Each ID must be assigned before its lookup; swapping the two lines would make a
			// missing view report the previous, already found ID instead.
			id = R.id.cl_content
			val clContent = ViewBindings.findChildViewById<ConstraintLayout>(root, id) ?: return@bindingStop
			id = R.id.cl_start_two
			// The result is dropped because this view is only checked for presence and is not
			// passed to the binding; iv_left_back, iv_record, ll_content_main, pb_checkupdating,
			// tv_record, tv_tab_l, tv_tab_r and v_tab_split are handled the same way.
			ViewBindings.findChildViewById<ConstraintLayout>(root, id) ?: return@bindingStop
			id = R.id.cl_tab
			val clTab = ViewBindings.findChildViewById<ConstraintLayout>(root, id) ?: return@bindingStop
			id = R.id.iv_left_back
			ViewBindings.findChildViewById<ImageView>(root, id) ?: return@bindingStop
			id = R.id.iv_level_add
			val ivLevelAdd = ViewBindings.findChildViewById<ImageView>(root, id) ?: return@bindingStop
			id = R.id.iv_level_reduce
			val ivLevelReduce = ViewBindings.findChildViewById<ImageView>(root, id) ?: return@bindingStop
			id = R.id.iv_light
			val ivLight = ViewBindings.findChildViewById<ImageView>(root, id) ?: return@bindingStop
			id = R.id.iv_power
			val ivPower = ViewBindings.findChildViewById<ImageView>(root, id) ?: return@bindingStop
			id = R.id.iv_record
			ViewBindings.findChildViewById<ImageView>(root, id) ?: return@bindingStop
			id = R.id.iv_right_more
			val ivRightMore = ViewBindings.findChildViewById<ImageView>(root, id) ?: return@bindingStop
			id = R.id.iv_start_stop
			val ivStartStop = ViewBindings.findChildViewById<ImageView>(root, id) ?: return@bindingStop
			id = R.id.iv_status_bg
			val ivStatusBg = ViewBindings.findChildViewById<ImageView>(root, id) ?: return@bindingStop
			id = R.id.llConnecting
			val llConnecting = ViewBindings.findChildViewById<LinearLayoutCompat>(root, id) ?: return@bindingStop
			id = R.id.ll_content_main
			ViewBindings.findChildViewById<LinearLayoutCompat>(root, id) ?: return@bindingStop
			id = R.id.llOffline
			val llOffline = ViewBindings.findChildViewById<LinearLayoutCompat>(root, id) ?: return@bindingStop
			id = R.id.ll_record
			val llRecord = ViewBindings.findChildViewById<LinearLayoutCompat>(root, id) ?: return@bindingStop
			id = R.id.ll_start_stop
			val llStartStop = ViewBindings.findChildViewById<LinearLayoutCompat>(root, id) ?: return@bindingStop
			id = R.id.ll_status_left
			val llStatusLeft = ViewBindings.findChildViewById<LinearLayoutCompat>(root, id) ?: return@bindingStop
			id = R.id.ll_status_right
			val llStatusRight = ViewBindings.findChildViewById<LinearLayoutCompat>(root, id) ?: return@bindingStop
			id = R.id.ll_stop
			val llStop = ViewBindings.findChildViewById<LinearLayoutCompat>(root, id) ?: return@bindingStop
			id = R.id.ll_tab_l
			val llTabL = ViewBindings.findChildViewById<LinearLayoutCompat>(root, id) ?: return@bindingStop
			id = R.id.ll_tab_r
			val llTabR = ViewBindings.findChildViewById<LinearLayoutCompat>(root, id) ?: return@bindingStop
			id = R.id.nestedScrollView
			val nestedScrollView = ViewBindings.findChildViewById<NestedScrollView>(root, id) ?: return@bindingStop
			id = R.id.pb_checkupdating
			ViewBindings.findChildViewById<ProgressBar>(root, id) ?: return@bindingStop
			id = R.id.recyclerView
			val recyclerView = ViewBindings.findChildViewById<RecyclerView>(root, id) ?: return@bindingStop
			id = R.id.rl_left_box
			val rlLeftBox = ViewBindings.findChildViewById<RelativeLayout>(root, id) ?: return@bindingStop
			id = R.id.rl_main_box
			val rlMainBox = ViewBindings.findChildViewById<RelativeLayout>(root, id) ?: return@bindingStop
			id = R.id.tv_connecting
			val tvConnecting = ViewBindings.findChildViewById<TextView>(root, id) ?: return@bindingStop
			id = R.id.tv_left_level
			val tvLeftLevel = ViewBindings.findChildViewById<TextView>(root, id) ?: return@bindingStop
			id = R.id.tv_left_stop
			val tvLeftStop = ViewBindings.findChildViewById<TextView>(root, id) ?: return@bindingStop
			id = R.id.tv_level_title
			val tvLevelTitle = ViewBindings.findChildViewById<TextView>(root, id) ?: return@bindingStop
			id = R.id.tv_name
			val tvName = ViewBindings.findChildViewById<TextView>(root, id) ?: return@bindingStop
			id = R.id.tv_record
			ViewBindings.findChildViewById<TextView>(root, id) ?: return@bindingStop
			id = R.id.tv_right_level
			val tvRightLevel = ViewBindings.findChildViewById<TextView>(root, id) ?: return@bindingStop
			id = R.id.tv_right_stop
			val tvRightStop = ViewBindings.findChildViewById<TextView>(root, id) ?: return@bindingStop
			id = R.id.tv_start_stop
			val tvStartStop = ViewBindings.findChildViewById<TextView>(root, id) ?: return@bindingStop
			id = R.id.tv_tab_l
			ViewBindings.findChildViewById<TextView>(root, id) ?: return@bindingStop
			id = R.id.tv_tab_r
			ViewBindings.findChildViewById<TextView>(root, id) ?: return@bindingStop
			id = R.id.tv_time
			val tvTime = ViewBindings.findChildViewById<TextView>(root, id) ?: return@bindingStop
			id = R.id.v_tab_split
			ViewBindings.findChildViewById<View>(root, id) ?: return@bindingStop
			// The root is cast to LinearLayoutCompat, so a layout whose top element has another
			// type fails here with ClassCastException; the arguments are positional and must
			// follow the binding constructor's parameter order exactly.
			return ActivityDb6030controlBinding(root as LinearLayoutCompat, clBottomBar, clContent, clTab, ivLevelAdd, ivLevelReduce, ivLight, ivPower, ivRightMore, ivStartStop, ivStatusBg, llConnecting, llOffline, llRecord, llStartStop, llStatusLeft, llStatusRight, llStop, llTabL, llTabR, nestedScrollView, recyclerView, rlLeftBox, rlMainBox, tvConnecting, tvLeftLevel, tvLeftStop, tvLevelTitle, tvName, tvRightLevel, tvRightStop, tvStartStop, tvTime)
		}
		// Reached only through return@bindingStop; getResourceName yields the full
		// package:type/entry form, so a missing tv_time is reported with a name ending in
		// ":id/tv_time".
		val resourceName = root.resources.getResourceName(id)
		// Throwing instead of returning null keeps the return type non-null, so callers never have
		// to null-check the binding.
		throw NullPointerException("Missing required view with ID: " + resourceName)
	}
}
