/*
 * Turns the control screen's layout resource into a binding object that holds typed references to
 * its views, through one call that takes a LayoutInflater. The layout is inflated once, then
 * required view IDs are looked up below the inflated root in a fixed order. Each lookup sits
 * inside the success branch of the one before it, so the first failure ends the chain. A shared
 * viewId variable records which ID is being checked, and the code after the nested block reads it
 * to build the error. On success the root and the kept child views go to the binding constructor;
 * nothing is cached, so every call builds a fresh hierarchy.
 */
package com.rentelio.veldavel.ui.activity.control

import app.ui.binding.ActivityAmtcontrolBinding

// Inflates the control screen layout and binds its views; throws with the ID of the first required view that is missing.
object BindingInflater : (android.view.LayoutInflater) -> ActivityAmtcontrolBinding {
    /**
     * Because the object implements the one-argument function type, it can be passed wherever a
     * (LayoutInflater) -> ActivityAmtcontrolBinding is expected, or called directly as
     * BindingInflater(inflater); invoke is that call. The object holds no fields, so repeated
     * calls share nothing and each returns a binding over its own newly inflated views.
     */
    override fun invoke(inflater: android.view.LayoutInflater): ActivityAmtcontrolBinding {
        // With a null parent and attachToRoot false, the layout's own root comes back detached.
        // The caller must still attach it, for example as an activity's content view. Errors in
        // the layout itself surface here as inflation exceptions, before any lookup runs.
        val view = inflater.inflate(com.rentelio.veldavel.R.layout.activity_amtcontrol, null, false)
        // viewId is reassigned to each ID just before that ID's lookup. So whenever a lookup fails
        // and control falls out of the nesting, viewId holds exactly the ID that was not found.
        // Assigning it after the lookup would make the error name the wrong view. Starting it at
        // cl_bottom_bar covers a failure of the very first lookup.
        var viewId = com.rentelio.veldavel.R.id.cl_bottom_bar
        // findChildViewById returns null instead of throwing when nothing matches, which is why
        // the type argument is nullable and each result is checked. It searches the children of
        // view and their descendants, so the root itself never satisfies a lookup.
        val clBottomBar = androidx.viewbinding.ViewBindings.findChildViewById<androidx.constraintlayout.widget.ConstraintLayout?>(view, viewId)
        // Inside this branch clBottomBar is smart-cast to a non-null ConstraintLayout. That lets
        // it reach the constructor at the end with no further checks; every later if works the
        // same way for its own variable.
        if (clBottomBar != null) {
            viewId = com.rentelio.veldavel.R.id.cl_content
            // Lookups run in a fixed order, so when several views are absent only the first in
            // this order is reported. For example, if iv_mute and tv_time are both missing, the
            // chain stops at iv_mute with viewId still set to it, and tv_time is never searched.
            val clContent = androidx.viewbinding.ViewBindings.findChildViewById<androidx.constraintlayout.widget.ConstraintLayout?>(view, viewId)
            if (clContent != null) {
                viewId = com.rentelio.veldavel.R.id.cl_start_two
                // This result is only compared with null and not stored. The layout must contain
                // cl_start_two for binding to succeed, yet the constructor gets no reference to
                // it. The same holds for iv_left_back, iv_record, ll_content_main,
                // pb_checkupdating, tv_record, tv_tab_l and tv_tab_r, making eight such checks out
                // of the 43 lookups.
                if (androidx.viewbinding.ViewBindings.findChildViewById<androidx.constraintlayout.widget.ConstraintLayout?>(view, viewId) != null) {
                    viewId = com.rentelio.veldavel.R.id.cl_tab
                    // Unlike cl_start_two above, clTab is kept in a variable and passed on.
                    // Keeping a variable is what separates a view the binding exposes from one
                    // that only has to exist.
                    val clTab = androidx.viewbinding.ViewBindings.findChildViewById<androidx.constraintlayout.widget.ConstraintLayout?>(view, viewId)
                    if (clTab != null) {
                        viewId = com.rentelio.veldavel.R.id.iv_left_back
                        // A null at any level skips every remaining lookup and falls through the
                        // closing braces to the throw. A failure therefore costs only the lookups
                        // made up to that point.
                        if (androidx.viewbinding.ViewBindings.findChildViewById<android.widget.ImageView?>(view, viewId) != null) {
                            viewId = com.rentelio.veldavel.R.id.iv_level_add
                            val ivLevelAdd = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.ImageView?>(view, viewId)
                            if (ivLevelAdd != null) {
                                viewId = com.rentelio.veldavel.R.id.iv_level_reduce
                                val ivLevelReduce = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.ImageView?>(view, viewId)
                                if (ivLevelReduce != null) {
                                    viewId = com.rentelio.veldavel.R.id.iv_mute
                                    val ivMute = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.ImageView?>(view, viewId)
                                    if (ivMute != null) {
                                        viewId = com.rentelio.veldavel.R.id.iv_power
                                        val ivPower = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.ImageView?>(view, viewId)
                                        if (ivPower != null) {
                                            viewId = com.rentelio.veldavel.R.id.iv_record
                                            if (androidx.viewbinding.ViewBindings.findChildViewById<android.widget.ImageView?>(view, viewId) != null) {
                                                viewId = com.rentelio.veldavel.R.id.iv_right_more
                                                val ivRightMore = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.ImageView?>(view, viewId)
                                                if (ivRightMore != null) {
                                                    viewId = com.rentelio.veldavel.R.id.iv_start_stop
                                                    val ivStartStop = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.ImageView?>(view, viewId)
                                                    if (ivStartStop != null) {
                                                        viewId = com.rentelio.veldavel.R.id.iv_status_bg
                                                        val ivStatusBg = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.ImageView?>(view, viewId)
                                                        if (ivStatusBg != null) {
                                                            viewId = com.rentelio.veldavel.R.id.llConnecting
                                                            // The requested type follows the ID:
                                                            // ConstraintLayout for cl IDs, ImageView for iv,
                                                            // LinearLayoutCompat for ll (including llConnecting
                                                            // and llOffline), RelativeLayout for rl and TextView
                                                            // for tv. Each kept variable's type must match the
                                                            // matching constructor parameter or the return line
                                                            // will not compile.
                                                            val llConnecting = androidx.viewbinding.ViewBindings.findChildViewById<androidx.appcompat.widget.LinearLayoutCompat?>(view, viewId)
                                                            if (llConnecting != null) {
                                                                viewId = com.rentelio.veldavel.R.id.ll_content_main
                                                                // Adding a required view means inserting a new
                                                                // assign, look up and check step at the chosen point
                                                                // in the order. The rest of the chain moves inside
                                                                // the new branch, and if the reference is kept, a
                                                                // matching argument is added at the return.
                                                                if (androidx.viewbinding.ViewBindings.findChildViewById<androidx.appcompat.widget.LinearLayoutCompat?>(view, viewId) != null) {
                                                                    viewId = com.rentelio.veldavel.R.id.ll_mute
                                                                    val llMute = androidx.viewbinding.ViewBindings.findChildViewById<androidx.appcompat.widget.LinearLayoutCompat?>(view, viewId)
                                                                    if (llMute != null) {
                                                                        viewId = com.rentelio.veldavel.R.id.llOffline
                                                                        val llOffline = androidx.viewbinding.ViewBindings.findChildViewById<androidx.appcompat.widget.LinearLayoutCompat?>(view, viewId)
                                                                        if (llOffline != null) {
                                                                            viewId = com.rentelio.veldavel.R.id.ll_record
                                                                            val llRecord = androidx.viewbinding.ViewBindings.findChildViewById<androidx.appcompat.widget.LinearLayoutCompat?>(view, viewId)
                                                                            if (llRecord != null) {
                                                                                viewId = com.rentelio.veldavel.R.id.ll_start_stop
                                                                                val llStartStop = androidx.viewbinding.ViewBindings.findChildViewById<androidx.appcompat.widget.LinearLayoutCompat?>(view, viewId)
                                                                                if (llStartStop != null) {
                                                                                    viewId = com.rentelio.veldavel.R.id.ll_status_left
                                                                                    val llStatusLeft = androidx.viewbinding.ViewBindings.findChildViewById<androidx.appcompat.widget.LinearLayoutCompat?>(view, viewId)
                                                                                    if (llStatusLeft != null) {
                                                                                        viewId = com.rentelio.veldavel.R.id.ll_status_one
                                                                                        val llStatusOne = androidx.viewbinding.ViewBindings.findChildViewById<androidx.appcompat.widget.LinearLayoutCompat?>(view, viewId)
                                                                                        if (llStatusOne != null) {
                                                                                            viewId = com.rentelio.veldavel.R.id.ll_status_right
                                                                                            val llStatusRight = androidx.viewbinding.ViewBindings.findChildViewById<androidx.appcompat.widget.LinearLayoutCompat?>(view, viewId)
                                                                                            if (llStatusRight != null) {
                                                                                                viewId = com.rentelio.veldavel.R.id.ll_stop
                                                                                                val llStop = androidx.viewbinding.ViewBindings.findChildViewById<androidx.appcompat.widget.LinearLayoutCompat?>(view, viewId)
                                                                                                if (llStop != null) {
                                                                                                    viewId = com.rentelio.veldavel.R.id.ll_tab_l
                                                                                                    val llTabL = androidx.viewbinding.ViewBindings.findChildViewById<androidx.appcompat.widget.LinearLayoutCompat?>(view, viewId)
                                                                                                    if (llTabL != null) {
                                                                                                        viewId = com.rentelio.veldavel.R.id.ll_tab_r
                                                                                                        val llTabR = androidx.viewbinding.ViewBindings.findChildViewById<androidx.appcompat.widget.LinearLayoutCompat?>(view, viewId)
                                                                                                        if (llTabR != null) {
                                                                                                            viewId = com.rentelio.veldavel.R.id.ll_tab_rl
                                                                                                            val llTabRl = androidx.viewbinding.ViewBindings.findChildViewById<androidx.appcompat.widget.LinearLayoutCompat?>(view, viewId)
                                                                                                            if (llTabRl != null) {
                                                                                                                viewId = com.rentelio.veldavel.R.id.nestedScrollView
                                                                                                                // R.id names mirror the android:id values in the
                                                                                                                // layout, camel-case ones included. Renaming an ID
                                                                                                                // in the XML therefore requires changing the
                                                                                                                // matching reference here, or compilation fails.
                                                                                                                val nestedScrollView = androidx.viewbinding.ViewBindings.findChildViewById<androidx.core.widget.NestedScrollView?>(view, viewId)
                                                                                                                if (nestedScrollView != null) {
                                                                                                                    viewId = com.rentelio.veldavel.R.id.pb_checkupdating
                                                                                                                    // pb_checkupdating must be present even though no
                                                                                                                    // reference to it is kept. A layout variant without
                                                                                                                    // it makes every call fail with this ID in the
                                                                                                                    // message.
                                                                                                                    if (androidx.viewbinding.ViewBindings.findChildViewById<android.widget.ProgressBar?>(view, viewId) != null) {
                                                                                                                        viewId = com.rentelio.veldavel.R.id.recyclerView
                                                                                                                        val recyclerView = androidx.viewbinding.ViewBindings.findChildViewById<androidx.recyclerview.widget.RecyclerView?>(view, viewId)
                                                                                                                        if (recyclerView != null) {
                                                                                                                            viewId = com.rentelio.veldavel.R.id.rl_left_box
                                                                                                                            val rlLeftBox = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.RelativeLayout?>(view, viewId)
                                                                                                                            if (rlLeftBox != null) {
                                                                                                                                viewId = com.rentelio.veldavel.R.id.rl_main_box
                                                                                                                                val rlMainBox = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.RelativeLayout?>(view, viewId)
                                                                                                                                if (rlMainBox != null) {
                                                                                                                                    viewId = com.rentelio.veldavel.R.id.tv_connecting
                                                                                                                                    val tvConnecting = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.TextView?>(view, viewId)
                                                                                                                                    if (tvConnecting != null) {
                                                                                                                                        viewId = com.rentelio.veldavel.R.id.tv_left_level
                                                                                                                                        val tvLeftLevel = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.TextView?>(view, viewId)
                                                                                                                                        if (tvLeftLevel != null) {
                                                                                                                                            viewId = com.rentelio.veldavel.R.id.tv_mute_enable
                                                                                                                                            val tvMuteEnable = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.TextView?>(view, viewId)
                                                                                                                                            if (tvMuteEnable != null) {
                                                                                                                                                viewId = com.rentelio.veldavel.R.id.tv_name
                                                                                                                                                val tvName = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.TextView?>(view, viewId)
                                                                                                                                                if (tvName != null) {
                                                                                                                                                    viewId = com.rentelio.veldavel.R.id.tv_one_level
                                                                                                                                                    val tvOneLevel = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.TextView?>(view, viewId)
                                                                                                                                                    if (tvOneLevel != null) {
                                                                                                                                                        viewId = com.rentelio.veldavel.R.id.tv_record
                                                                                                                                                        // tv_record is checked but not kept. Removing this
                                                                                                                                                        // check would let binding succeed on a layout that
                                                                                                                                                        // lacks it, and the returned binding would look the
                                                                                                                                                        // same either way.
                                                                                                                                                        if (androidx.viewbinding.ViewBindings.findChildViewById<android.widget.TextView?>(view, viewId) != null) {
                                                                                                                                                            viewId = com.rentelio.veldavel.R.id.tv_right_level
                                                                                                                                                            val tvRightLevel = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.TextView?>(view, viewId)
                                                                                                                                                            if (tvRightLevel != null) {
                                                                                                                                                                viewId = com.rentelio.veldavel.R.id.tv_start_stop
                                                                                                                                                                val tvStartStop = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.TextView?>(view, viewId)
                                                                                                                                                                if (tvStartStop != null) {
                                                                                                                                                                    viewId = com.rentelio.veldavel.R.id.tv_stop
                                                                                                                                                                    val tvStop = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.TextView?>(view, viewId)
                                                                                                                                                                    if (tvStop != null) {
                                                                                                                                                                        viewId = com.rentelio.veldavel.R.id.tv_tab_l
                                                                                                                                                                        // tv_tab_l and tv_tab_r on the next step are only
                                                                                                                                                                        // required to exist, while their neighbours ll_tab_l
                                                                                                                                                                        // and ll_tab_r are kept and exposed through the
                                                                                                                                                                        // binding.
                                                                                                                                                                        if (androidx.viewbinding.ViewBindings.findChildViewById<android.widget.TextView?>(view, viewId) != null) {
                                                                                                                                                                            viewId = com.rentelio.veldavel.R.id.tv_tab_r
                                                                                                                                                                            if (androidx.viewbinding.ViewBindings.findChildViewById<android.widget.TextView?>(view, viewId) != null) {
                                                                                                                                                                                viewId = com.rentelio.veldavel.R.id.tv_time
                                                                                                                                                                                // tv_time is the last lookup. It is searched only
                                                                                                                                                                                // after every earlier check has passed, and its
                                                                                                                                                                                // success is the only path to the return.
                                                                                                                                                                                val tvTime = androidx.viewbinding.ViewBindings.findChildViewById<android.widget.TextView?>(view, viewId)
                                                                                                                                                                                if (tvTime != null) {
                                                                                                                                                                                    // The root is cast to LinearLayoutCompat, so the
                                                                                                                                                                                    // layout's top-level element must be that class or a
                                                                                                                                                                                    // subclass. Otherwise this throws ClassCastException
                                                                                                                                                                                    // even when every child was found. The 36 arguments
                                                                                                                                                                                    // are positional and must follow the constructor's
                                                                                                                                                                                    // parameter order. Swapping two of the same type,
                                                                                                                                                                                    // such as tvStop and tvTime, would still compile but
                                                                                                                                                                                    // bind those fields to the wrong views.
                                                                                                                                                                                    return ActivityAmtcontrolBinding((view as androidx.appcompat.widget.LinearLayoutCompat), clBottomBar, clContent, clTab, ivLevelAdd, ivLevelReduce, ivMute, ivPower, ivRightMore, ivStartStop, ivStatusBg, llConnecting, llMute, llOffline, llRecord, llStartStop, llStatusLeft, llStatusOne, llStatusRight, llStop, llTabL, llTabR, llTabRl, nestedScrollView, recyclerView, rlLeftBox, rlMainBox, tvConnecting, tvLeftLevel, tvMuteEnable, tvName, tvOneLevel, tvRightLevel, tvStartStop, tvStop, tvTime)
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This line is reached only when some lookup returned null, since the single return sits
        // in the innermost branch. getResourceName turns the numeric ID in viewId into its full
        // name in the form package:type/entry, so the message names the view without the reader
        // needing to map the number.
        val name = view.getResources().getResourceName(viewId)
        // A NullPointerException is thrown instead of returning null, so callers get either a
        // complete non-null binding or an exception. For example, if the chain stopped at ll_mute,
        // the message ends with the full resource name of ll_mute.
        throw NullPointerException("Missing required view with ID: ".plus(name))
    }
}
