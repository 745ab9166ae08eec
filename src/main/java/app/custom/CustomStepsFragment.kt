/*
 * Edits, stores and starts two lists of timed device steps, a left list and a right list, for one
 * tab slot. Each list lives in its own CustomStepsAdapter and is filled from the view model's
 * saved records for this slot. initViews reads the device name and addresses from the hosting
 * activity's intent, looks the device up in DeviceCatalog to get the step limit, modes and gears,
 * and builds both adapters with their tap handlers before loading saved steps. Tapping a step's
 * time or gear opens one of the nested bottom sheets, whose callback writes the choice back into
 * the same adapter at the tapped row. saveSteps wraps each list as JSON in one StepsData record
 * per side; a run request also hands both records back to the activity and finishes it.
 */
package app.custom

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import util.DensityUtils
import com.google.gson.JsonParser
import app.steps.CustomStepsAdapter
import app.steps.CustomViewModel
import app.steps.CustomViewModelFactory
import app.steps.StepsTouchCallback
import common.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.StepsData
import app.ui.binding.FragmentCustomBinding
import com.shawnlin.numberpicker.NumberPicker
import devices.DeviceCatalog

/**
 * The tab title shown in the header comes in through the constructor; a name set on the rename
 * page later replaces it on screen.
 */
class CustomStepsFragment(private val title: String) :
    BaseFragment<FragmentCustomBinding>(FragmentCustomBinding::inflate) {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Slot index from the "POSITION" argument, or -1 when no arguments or key are present. It keys
     * the saved steps in stepsByPosition, the titles in tabTitles and the sort field of every
     * saved record.
     */
    private val position by lazy { arguments?.getInt("POSITION") ?: -1 }
    /**
     * Scoped to the activity, so every slot fragment in the same activity shares one view model
     * and its step and title data.
     */
    val viewModel: CustomViewModel by activityViewModels {
        CustomViewModelFactory(requireActivity().application)
    }

    private var deviceName = ""

    /**
     * Both addresses come from the activity intent and are written into the side's record on every
     * save; an absent extra becomes an empty string.
     */
    var leftDeviceAddress = ""
    var rightDeviceAddress = ""

    /**
     * Record last loaded or saved for each side. While null, saving creates a new record through
     * addSteps; once set, saving copies it and calls updateSteps only on a change.
     */
    var leftStepsData: StepsData? = null
    var rightStepsData: StepsData? = null

    /**
     * Both are set to true in initViews, so the run button's device check passes once the view is
     * built.
     */
    var leftEnabled = false
    var rightEnabled = false

    var leftDisabled = false
    /**
     * Most steps allowed per side; the add buttons compare each adapter's item count against it.
     */
    var maxSteps = 3

    lateinit var leftAdapter: CustomStepsAdapter
    lateinit var rightAdapter: CustomStepsAdapter

    /**
     * One single-entry map per catalog mode, from the mode's display string to its command code,
     * in catalog order. createStep cycles through this list by index.
     */
    lateinit var modes: ArrayList<Map<String, Int>>
    /**
     * Display string to string resource id, in insertion order. If two modes resolve to the same
     * display string, the later resource id overwrites the earlier one here while both entries
     * stay in modes.
     */
    lateinit var modesNameResIds: LinkedHashMap<String, Int>
    /**
     * The device's speed ids, shown as text options in the gear sheet; an unknown device leaves
     * this empty.
     */
    lateinit var gears: List<Int>

    /** Debounce flags of the step sheets: set when a tap opens one, cleared 500 ms later. */
    var busy = false
    var isClicking = false

    /**
     * Reads the fragment's current context each time, so it is null while the fragment is not
     * attached.
     */
    val mContext: Context? get() = context

    /**
     * Order matters here: the intent extras and catalog lookup must run before the adapters are
     * built, because the tap handlers and createStep read modes, gears and maxSteps. Saved steps
     * are loaded only after both adapters exist.
     */
    override fun initViews() {
        // 设置标题
        binding?.tvTitle?.text = title

        // The left panel's header row gets the left label and shows its right-side text view; the
        // right panel only gets its label.
        binding?.leftContent?.leftText?.text =
            getString(R.string.custom_left)
        binding?.leftContent?.rightText?.visibility = View.VISIBLE
        binding?.rightContent?.leftText?.text =
            getString(R.string.custom_right)


        leftDeviceAddress = activity?.intent?.getStringExtra("leftDeviceAddress") ?: ""
        rightDeviceAddress = activity?.intent?.getStringExtra("rightDeviceAddress") ?: ""
        deviceName = activity?.intent?.getStringExtra("deviceName") ?: ""

        // maxSteps comes from the catalog entry when the device name matches one; the same lookup
        // feeds modes and gears below.
        val deviceInfo = DeviceCatalog.findDevice(deviceName)
        if (deviceInfo != null) {
            maxSteps = deviceInfo.maxSteps
        } else {
            // Without a catalog entry the default maxSteps of 3 is kept and both panels are
            // dimmed. leftDisabled stops the add and mode taps, which need the catalog's modes.
            leftDisabled = true
            binding?.leftContent?.bodyLayout?.alpha = 0.50f
            binding?.rightContent?.bodyLayout?.alpha = 0.50f
        }
        leftEnabled = true
        rightEnabled = true

        val modesTemp = ArrayList<Map<String, Int>>()
        val modesNameResIdsTemp = LinkedHashMap<String, Int>()

        // A missing catalog entry skips this loop, so modes and modesNameResIds stay empty.
        DeviceCatalog.findDevice(deviceName)?.modes?.forEach {
            val name = getString(it.name)
            val item = mapOf(
                Pair(name, it.cmd)
            )
            modesTemp.add(item)
            modesNameResIdsTemp.put(name, it.name)
        }

        modes = modesTemp
        modesNameResIds = modesNameResIdsTemp
        gears = DeviceCatalog.findDevice(deviceName)?.speedIds ?: emptyList()

        // Once the scroll offset reaches the header's height, the header is hidden; scrolling back
        // above it shows it again. A null binding makes the threshold 0, so any scroll hides it.
        binding?.nestedScrollView?.setOnScrollChangeListener { _: NestedScrollView?, scrollX: Int, scrollY: Int, _: Int, _: Int ->
            if (scrollY >= binding?.clHeader?.height ?: 0) {
                setSaveVisible(true)
            } else {
                setSaveVisible(false)
            }
        }

        if (!leftEnabled) {
            binding?.leftContent?.bodyLayout?.alpha = 0.50f
        }

        // Each adapter takes three callbacks in order: time tap, mode tap and gear tap, each given
        // the tapped item and its row index.
        leftAdapter = CustomStepsAdapter(getSafeContext(), { item, position ->
            // 秒数点击
            // 点击后弹出秒数Dialog
            val picker = DurationPickerSheet()

            val args = Bundle()
            // The sheet opens on the step's current time in seconds; its callback writes the
            // chosen seconds back into the same row.
            args.putLong(DurationPickerSheet.KEY_CURRENT_DURATION, item.time)
            picker.arguments = args

            // 设置选择成功后的回调
            picker.onDurationSelected = { durationSeconds ->
                leftAdapter.refreshListBySeconds(durationSeconds, position)
            }

            picker.show(requireFragmentManager(), "LeftDurationPicker")
        }, { _, position ->
            // 模式点击
            if (leftDisabled) return@CustomStepsAdapter showDeviceErrorTip()
            // createStep is evaluated only as the receiver for showModeBottomSheet, which gets the
            // side flag, the mode list built from this side's items, this fragment and the tapped
            // row.
            createStep(true).run {
                showModeBottomSheet(
                    true,
                    generateModeList(context, this@CustomStepsFragment.leftAdapter.items),
                    this@CustomStepsFragment,
                    position
                )
            }
        }, { _, position ->
            // 档位点击
            // 点击后弹出档位Dialog
            val picker = OptionPickerSheet()

            // The tapped row index is passed as the sheet's current index, and the index picked in
            // the sheet is sent back with the same row to refreshListByGear.
            val args = Bundle()
            args.putInt(OptionPickerSheet.KEY_CURRENT_INDEX, position)
            // Options are the gear ids as text, so the index returned by the sheet is a position
            // in gears.
            args.putStringArray(OptionPickerSheet.KEY_OPTIONS, gears.map { it.toString() }.toTypedArray())
            args.putString(OptionPickerSheet.KEY_TITLE, getString(R.string.custom_sel_gear_tip))
            picker.arguments = args

            // 设置选择成功后的回调
            picker.onSelected = { index ->
                leftAdapter.refreshListByGear(index, position)
            }

            picker.show(requireFragmentManager(), "LeftPowerGearPicker")
        })
        // The right list below is wired the same way, with its own adapter, animator and drag
        // helper.
        binding?.leftContent?.recyclerView?.layoutManager = LinearLayoutManager(getSafeContext())
        binding?.leftContent?.recyclerView?.adapter = leftAdapter

        // Add and remove animations run for 300 ms so new or deleted steps slide in and out
        // visibly.
        val animator = DefaultItemAnimator()
        animator.addDuration = 300
        animator.removeDuration = 300
        binding?.leftContent?.recyclerView?.itemAnimator = animator

        // With maxSteps 3 and three steps already listed, the tap shows the limit message and adds
        // nothing.
        binding?.leftContent?.addButton?.setOnClickListener {
            if (leftAdapter.itemCount >= maxSteps) {
                showMaxStepsTip()
                return@setOnClickListener
            }
            addStep(true)
        }

        // Touch gestures on the list go to StepsTouchCallback, which is given this side's adapter
        // to act on.
        val callback = StepsTouchCallback(leftAdapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(binding?.leftContent?.recyclerView)

        if (!rightEnabled) {
            binding?.rightContent?.bodyLayout?.alpha = 0.50f
        }


        rightAdapter = CustomStepsAdapter(getSafeContext(), { item, position ->
            // 秒数点击
            // 点击后弹出秒数Dialog
            val picker = DurationPickerSheet()

            val args = Bundle()
            args.putLong(DurationPickerSheet.KEY_CURRENT_DURATION, item.time)
            picker.arguments = args

            // 设置选择成功后的回调
            picker.onDurationSelected = { durationSeconds ->
                rightAdapter.refreshListBySeconds(durationSeconds, position)
            }
            picker.show(requireFragmentManager(), "RightDurationPicker")
        }, { _, position ->
            // 模式点击
            if (leftDisabled) return@CustomStepsAdapter showDeviceErrorTip()
            createStep(false).run {
                showModeBottomSheet(
                    false,
                    generateModeList(context, this@CustomStepsFragment.rightAdapter.items),
                    this@CustomStepsFragment,
                    position
                )
            }
        }, { _, position ->
            // 档位点击
            // 点击后弹出档位Dialog
            val picker = OptionPickerSheet()

            val args = Bundle()
            args.putInt(OptionPickerSheet.KEY_CURRENT_INDEX, position)
            args.putStringArray(OptionPickerSheet.KEY_OPTIONS, gears.map { it.toString() }.toTypedArray())
            args.putString(OptionPickerSheet.KEY_TITLE, getString(R.string.custom_sel_gear_tip))
            picker.arguments = args

            // 设置选择成功后的回调
            picker.onSelected = { index ->
                rightAdapter.refreshListByGear(index, position)
            }
            picker.show(requireFragmentManager(), "RightPowerGearPicker")
        })
        binding?.rightContent?.recyclerView?.layoutManager = LinearLayoutManager(getSafeContext())
        binding?.rightContent?.recyclerView?.adapter = rightAdapter

        val animator1 = DefaultItemAnimator()
        animator1.addDuration = 300
        animator1.removeDuration = 300
        binding?.rightContent?.recyclerView?.itemAnimator = animator1

        binding?.rightContent?.addButton?.setOnClickListener {
            if (rightAdapter.itemCount >= maxSteps) {
                showMaxStepsTip()
                return@setOnClickListener
            }
            addStep(false)
        }

        val rightCallback = StepsTouchCallback(rightAdapter)
        val rightTouchHelper = ItemTouchHelper(rightCallback)
        rightTouchHelper.attachToRecyclerView(binding?.rightContent?.recyclerView)

        //查询步骤数据
        val stepsData = viewModel.stepsByPosition[position]
        // A slot without saved records leaves both lists empty and both stored records null, so
        // the first save creates new records.
        if (stepsData != null) {
            val gson = Gson()
            // Each saved record carries a direction: 0 fills the left list and 1 the right; other
            // values are skipped. A record that fails to parse is ignored on either side. The last
            // record seen for each side becomes that side's stored record.
            for (i in 0 until stepsData.size) {
                if (stepsData[i].direction == 0) {
                    //左侧
                    try {
                        val type = object : TypeToken<ArrayList<CustomSteps>>() {}.type
                        val list = gson.fromJson<ArrayList<CustomSteps>>(stepsData[i].data, type)
                        // The parsed steps are appended after any rows already present, and only
                        // that inserted range is announced so the list animates just the new rows.
                        val start = leftAdapter.items.size
                        leftAdapter.items.addAll(list)
                        leftAdapter.notifyItemRangeInserted(start, list.size)
                        leftStepsData = stepsData[i]
                    } catch (e: Exception) {
                        // 解析失败时忽略该条数据
                    }
                } else if (stepsData[i].direction == 1) {
                    //右侧
                    try {
                        val type = object : TypeToken<ArrayList<CustomSteps>>() {}.type
                        val list = gson.fromJson<ArrayList<CustomSteps>>(stepsData[i].data, type)
                        val start = rightAdapter.items.size
                        rightAdapter.items.addAll(list)
                        rightAdapter.notifyItemRangeInserted(start, list.size)
                        rightStepsData = stepsData[i]
                    } catch (e: Exception) {
                        // 解析失败时忽略该条数据
                    }
                }
            }
        }

        // Save keeps the user on this screen and shows a success message.
        binding?.saveText?.setOnClickListener {
            saveSteps()
        }
        // Run hides the header, saves with the run flag, and on success returns both records to
        // the activity. Otherwise it shows the device error message.
        binding?.runText?.setOnClickListener {
            if (leftEnabled || rightEnabled) {
                binding?.clHeader?.visibility = View.INVISIBLE
                setSaveVisible(false)

                saveSteps(true)
            } else {
                showDeviceErrorTip()
            }
        }
        // Opens the rename page for this slot over the whole screen, passing the device, both
        // addresses, the steps type and the slot index.
        binding?.llEditName?.setOnClickListener {
            startFragment(
                CustomNameFragment(
                    deviceName,
                    leftDeviceAddress,
                    rightDeviceAddress,
                    CustomNameFragment.TYPE_CUSTOM_STEPS,
                    position
                )
            )
        }
        // A name given on the rename page replaces the title; saving the steps stores it.
        viewModel.tabTitles.observe(viewLifecycleOwner) { titles ->
            titles[position]?.let { binding?.tvTitle?.text = it }
        }
    }

    /**
     * Shows exactly one of the two row title views, keeping the other's space with INVISIBLE so
     * the layout does not shift.
     */
    private fun setRightTitleVisible(visible: Boolean) {
        if (visible) {
            binding?.rowLeftTitle?.visibility = View.INVISIBLE
            binding?.rowRightTitle?.visibility = View.VISIBLE
        } else {
            binding?.rowLeftTitle?.visibility = View.VISIBLE
            binding?.rowRightTitle?.visibility = View.INVISIBLE
        }
    }

    /**
     * Only the header's visibility changes: true hides it and false shows it. The checks skip
     * setting a visibility the view already has.
     */
    private fun setSaveVisible(visible: Boolean) {
        if (visible) {
            // 可见时隐藏标题栏
            if (binding?.clHeader?.visibility != View.INVISIBLE) {
                binding?.clHeader?.visibility = View.INVISIBLE
            }
        } else {
            if (binding?.clHeader?.visibility != View.VISIBLE) {
                binding?.clHeader?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The device check runs first because createStep would divide by an empty mode list.
     */
    private fun addStep(isLeft: Boolean) {
        if (leftDisabled) return showDeviceErrorTip()
        val adapter = if (isLeft) leftAdapter else rightAdapter
        val setting = createStep(isLeft)
        // A non-empty list gets a copy of its first step with the time reset to the new step's
        // default of 30 s, so mode, command and gear follow the first row. If the first item
        // cannot be read, nothing is added.
        if (adapter.itemCount > 0) {
            // 取第一个
            val copySteps = adapter.getItem(0)?.copy(time = setting.time) ?: return
            adapter.addData(copySteps)
        } else {
            // An empty list gets a fresh step whose mode is the first in the catalog list, since
            // the count is 0.
            adapter.addData(setting)
        }
    }

    /**
     * Builds a new step with the default time and gear and a mode chosen from this side's current
     * step count.
     */
    fun createStep(isLeft: Boolean): CustomSteps {
        val adapter = if (isLeft) leftAdapter else rightAdapter
        // Picks the mode by cycling through the device's mode list by current step count. With 3
        // modes and 4 existing steps, the next step gets mode index 1. If the device is unknown,
        // modes is empty and the modulo by zero throws, so the add and mode taps stop at
        // leftDisabled, which a missing catalog entry sets.
        val index = adapter.itemCount % modes.size // 循环索引
        val item = modes[index]
        val mode = item.keys.first()
        // A display string with no recorded resource id falls back to 0.
        val modeNameResId = modesNameResIds[mode] ?: 0
        val cmd = item.values.first()

        return CustomSteps(
            funTitleResId = modeNameResId,
            funTitle = mode,
            funCmd = cmd,
        )
    }

    fun showMaxStepsTip() {
        // The limit is placed into the string resource's format argument, so the message shows
        // this device's step count.
        val message = getString(R.string.custom_max_steps_tip, maxSteps)
        ToastUtils.showToast(message)
    }

    /** The key of this slot's name in [CustomViewModel.names]: its tab position. */
    fun nameKey() = position.toString()

    /** Shows [fragment] over the whole screen, on the back stack: back returns to the steps. */
    fun startFragment(fragment: Fragment) {
        parentFragmentManager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit()
    }

    /**
     * Shown whenever the device has no catalog entry and a step action is refused.
     */
    fun showDeviceErrorTip() {
        val message = getString(R.string.device_info_errortip)
        ToastUtils.showToast(message)
    }

    /**
     * isRun false saves and shows a success message; true also marks the records as selected and,
     * when any steps exist, ends the activity with them as its result.
     */
    fun saveSteps(isRun: Boolean = false) {
        var name = binding?.tvTitle?.text?.toString() ?: ""
        // The default tab names are stored as an empty title, so only a name the user set is
        // saved.
        if (name == getString(R.string.tab_custom1) || name == getString(R.string.tab_custom2) || name == getString(
                R.string.tab_custom3
            )
        ) {
            name = ""
        }
        // The loading dialog is shown with the saving text and dismissed once both sides are
        // processed, before any message or result.
        loadingDialog?.run {
            message?.text = getString(R.string.saveing)
            show()
        }
        val gson = Gson()
        if (leftStepsData != null) {
            val stepsJson = gson.toJson(leftAdapter.getSteps())
            // The copy keeps the record's other fields and replaces title, step JSON, device name,
            // address, side and slot. isSelected keeps its old value unless this is a run.
            val leftTemp = leftStepsData!!.copy(
                title = name,
                data = stepsJson,
                name = deviceName,
                macAddress = leftDeviceAddress,
                direction = 0,
                sort = position,
                isSelected = leftStepsData!!.isSelected
            )
            if (isRun) {
                leftTemp.isSelected = true
            }
            // Both records are serialized, parsed and serialized again, so the two strings come
            // out in one form; a parse error counts as a change.
            val newJson = gson.toJson(leftTemp)
            val oldJson = gson.toJson(leftStepsData)
            val isEqual = try {
                val mapper = Gson()
                val root1 = JsonParser.parseString(newJson)
                val root2 = JsonParser.parseString(oldJson)

                mapper.toJson(root1) == mapper.toJson(root2)
            } catch (e: Exception) {
                false
            }
            // Only a changed record is stored and sent to updateSteps, so saving twice with no
            // edits makes no second update.
            if (!isEqual) {
                leftStepsData = leftTemp
                viewModel.updateSteps(isRun, leftStepsData!!)
            }
        } else {
            // A side with no stored record and no steps writes nothing, so an empty list never
            // creates a record.
            if (leftAdapter.itemCount > 0) {
                val stepsJson = gson.toJson(leftAdapter.getSteps())
                leftStepsData = StepsData(
                    title = name,
                    data = stepsJson,
                    name = deviceName,
                    macAddress = leftDeviceAddress,
                    direction = 0,
                    sort = position
                )
                viewModel.addSteps(isRun, leftStepsData!!)
            }
        }

        // The right side follows the same steps as the left, with direction 1 and the right
        // address.
        if (rightStepsData != null) {
            val stepsJson = gson.toJson(rightAdapter.getSteps())
            val rightTemp = rightStepsData!!.copy(
                title = name,
                data = stepsJson,
                name = deviceName,
                macAddress = rightDeviceAddress,
                direction = 1,
                sort = position,
                isSelected = rightStepsData!!.isSelected
            )

            if (isRun) {
                rightTemp.isSelected = true
            }
            val newJson = gson.toJson(rightTemp)
            val oldJson = gson.toJson(rightStepsData)
            val isEqual = try {
                val mapper = Gson()
                val root1 = JsonParser.parseString(newJson)
                val root2 = JsonParser.parseString(oldJson)

                mapper.toJson(root1) == mapper.toJson(root2)
            } catch (e: Exception) {
                false
            }
            if (!isEqual) {
                rightStepsData = rightTemp
                viewModel.updateSteps(isRun, rightStepsData!!)
            }
        } else {
            if (rightAdapter.itemCount > 0) {
                val stepsJson = gson.toJson(rightAdapter.getSteps())
                rightStepsData = StepsData(
                    title = name,
                    data = stepsJson,
                    name = deviceName,
                    macAddress = rightDeviceAddress,
                    direction = 1,
                    sort = position
                )
                viewModel.addSteps(isRun, rightStepsData!!)
            }
        }

        dismissLoading()

        // Records are saved before the empty check, so a run with both lists empty still stores
        // any changes, then shows a message and stays here.
        if (isRun) {
            // 运行
            if (leftAdapter.getSteps().isEmpty() && rightAdapter.getSteps().isEmpty()) {
                val message = getString(R.string.custom_steps_empty_tip)
                ToastUtils.showToast(message)
                return
            }
            // A detached fragment returns here after saving, without setting a result.
            val activity = activity ?: return
            val intent = Intent()
            // Only sides that have a record are sent; each goes as its full StepsData JSON under
            // its side's extra key.
            if (leftStepsData != null) {
                intent.putExtra("leftStepsData", gson.toJson(leftStepsData!!))
            }
            if (rightStepsData != null) {
                intent.putExtra("rightStepsData", gson.toJson(rightStepsData!!))
            }
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        } else {
            // 保存
            val msg = getString(R.string.save_success)
            ToastUtils.showToast(msg)
        }
    }

    /**
     * One step of a list: time in seconds (default 30), the mode's string resource id and display
     * string, its command code, and a gear (default 1).
     */
    data class CustomSteps(
        var time: Long = 30,
        @param:StringRes var funTitleResId: Int,
        var funTitle: String,
        var funCmd: Int, // 模式的命令码
        var gear: Int = 1,
    )

    /**
     * Bottom sheet that picks a step time from whole minutes plus 0 or 30 seconds and reports it
     * in seconds through onDurationSelected.
     */
    class DurationPickerSheet : BottomSheetDialogFragment() {

        companion object {
            const val KEY_CURRENT_DURATION = "current_duration"
            const val DEFAULT_DURATION = 0
        }

        /**
         * Highest minute value on the minute wheel, so the longest pick is 30 min 30 s, 1830 s.
         */
        val maxMinutes = 30
        /**
         * Current pick in seconds. Both wheel listeners rewrite it and the confirm button reports
         * it.
         */
        var durationSeconds: Long = 30

        /**
         * Set by the opener before the sheet is shown; it runs only on the confirm button, not on
         * close.
         */
        var onDurationSelected: ((Long) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setStyle(STYLE_NORMAL, R.style.FlatBottomSheetDialogStyle)

            // A stored time of 0 becomes 30 s, so the sheet never opens on zero; with no arguments
            // the 30 s default stays.
            arguments?.let {
                durationSeconds = it.getLong(KEY_CURRENT_DURATION, DEFAULT_DURATION.toLong())
                if (durationSeconds == 0L) {
                    durationSeconds = 30L
                }
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

            dialog.window?.let { window ->
                // 1. 让内容延伸到系统栏区域（类似 edge-to-edge）
                window.decorView.fitsSystemWindows = false
                // 2. 添加 FLAG_LAYOUT_NO_LIMITS 标志，确保布局不受系统栏限制
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )

                // 4. 设置 decorView 的 padding 为 0，确保内容从边缘开始绘制
                window.decorView.setPadding(0, 0, 0, 0)

                dialog.setOnShowListener {
                }
            }

            return dialog
        }

        @SuppressLint("InflateParams")
        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View {
            // 1. 加载布局
            val view = inflater.inflate(R.layout.bottom_sheet_duration_picker, container, false)
            return view
        }

        /**
         * Clears the sheet container's background so the layout's own background shows, and dims
         * the screen behind less in light mode than in dark.
         */
        @SuppressLint("UseGetLayoutInflater")
        override fun onStart() {
            super.onStart()

            val bottomSheetDialog = dialog as BottomSheetDialog
            val sheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)

            sheet?.setBackgroundColor(Color.TRANSPARENT)

            // From Android 10 on, only UI_MODE_NIGHT_NO counts as light, so an undefined night
            // mode gets the dark dim; older versions read a boolean resource.
            val isLightTheme = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO
            } else {
                resources.getBoolean(R.bool.is_light_theme)
            }

            if (isLightTheme) {
                bottomSheetDialog.window?.setDimAmount(0.3f)
            } else {
                bottomSheetDialog.window?.setDimAmount(0.48f)
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.custom_sel_time_tip)
            view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }

            // 初始化当前选中值
            var initialMinutes = (durationSeconds / 60).toInt()
            // The wheels show seconds only as 00 or 30, so any remainder above zero shows as 30.
            // For 95 s the wheels show 1 and 30, while durationSeconds stays 95 until a wheel
            // moves.
            var initialSeconds = durationSeconds % 60

            val minuteRemainder = view.findViewById<NumberPicker>(R.id.duration_minutes_time_picker)
            val secondRemainder = view.findViewById<NumberPicker>(R.id.duration_seconds_time_picker)
            minuteRemainder.maxValue = maxMinutes
            minuteRemainder.value = initialMinutes

            // The seconds wheel has two positions, 0 for "00" and 1 for "30".
            secondRemainder.displayedValues = arrayOf("00", "30")
            secondRemainder.value = if (initialSeconds > 0) 1 else 0

            // 监听分钟变化，如果到 0 分，秒数只能是 1 (30s)
            minuteRemainder.setOnValueChangedListener { _, _, newVal ->
                if (newVal == 0 && secondRemainder.value == 0) {
                    secondRemainder.value = 1 // 强制设为 30s
                }
                // A move to 0 minutes while the seconds show 00 forces 30 s, so the shortest time
                // is 30 s. Minutes 2 with 30 s gives 150.
                durationSeconds = newVal * 60L + (if (secondRemainder.value > 0) 30L else 0L)
            }
            // 监听秒数变化，分钟为 0 时不允许 0s
            secondRemainder.setOnValueChangedListener { picker, _, newVal ->
                val minutes = durationSeconds / 60
                // The minutes come from durationSeconds, which the minute listener keeps current,
                // not from the minute wheel itself.
                if (minutes == 0L && newVal == 0) {
                    picker.value = 1
                }
                durationSeconds = minutes * 60L + (if (picker.value > 0) 30L else 0L)
            }
            // 确定按钮
            view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                // Reports the last value the wheels produced, or the opening value if neither
                // wheel moved.
                onDurationSelected?.invoke(durationSeconds)
                dismiss()
            }

        }
    }

    /**
     * Bottom sheet that lists text options under a title and reports the index of the tapped
     * option through onSelected, then closes.
     */
    class OptionPickerSheet : BottomSheetDialogFragment() {

        companion object {
            const val KEY_OPTIONS = "options_data"
            const val KEY_CURRENT_INDEX = "current_index"
            const val KEY_TITLE = "title"
            const val DEFAULT_VALUE = 0
        }

        private var options: List<String>? = null
        private var title: String = ""
        /**
         * Set by the opener before the sheet is shown; called once with the tapped index, never
         * when the sheet is closed without a pick.
         */
        var onSelected: ((Int) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setStyle(STYLE_NORMAL, R.style.FlatBottomSheetDialogStyle)


            arguments?.let {
                // A missing option array becomes an empty list and a missing title an empty
                // string.
                options = it.getStringArray(KEY_OPTIONS)?.toList() ?: emptyList()
                val current = it.getInt(KEY_CURRENT_INDEX, DEFAULT_VALUE)
                title = it.getString(KEY_TITLE, "")
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

            dialog.window?.let { window ->
                // 1. 让内容延伸到系统栏区域（类似 edge-to-edge）
                window.decorView.fitsSystemWindows = false
                // 2. 添加 FLAG_LAYOUT_NO_LIMITS 标志，确保布局不受系统栏限制
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )

                // 4. 设置 decorView 的 padding 为 0，确保内容从边缘开始绘制
                window.decorView.setPadding(0, 0, 0, 0)

                dialog.setOnShowListener {
                }
            }

            return dialog
        }

        /**
         * The layout holds the title, close button and option list that onViewCreated fills in.
         */
        @SuppressLint("InflateParams")
        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View {
            // 1. 加载布局
            val view = inflater.inflate(R.layout.bottom_sheet_layout, container, false)
            return view
        }

        @SuppressLint("UseGetLayoutInflater")
        override fun onStart() {
            super.onStart()

            val bottomSheetDialog = dialog as BottomSheetDialog
            val sheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)

            sheet?.setBackgroundColor(Color.TRANSPARENT)

            val isLightTheme = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO
            } else {
                resources.getBoolean(R.bool.is_light_theme)
            }

            if (isLightTheme) {
                bottomSheetDialog.window?.setDimAmount(0.3f)
            } else {
                bottomSheetDialog.window?.setDimAmount(0.48f)
            }
        }

        /**
         * The adapter's click both reports the index and closes the sheet, so one tap finishes the
         * pick.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            view.findViewById<TextView>(R.id.tvTitle).text = title
            view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }

            val sheetOptionsAdapter = SheetOptionsAdapter {
                onSelected?.invoke(it)
                dismiss()
            }
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.run {
                layoutManager = LinearLayoutManager(this@OptionPickerSheet.context)
                adapter = sheetOptionsAdapter
                val animator = DefaultItemAnimator()
                animator.addDuration = 300
                animator.removeDuration = 300

                itemAnimator = animator
            }

            options?.let {
                sheetOptionsAdapter.items = it
                sheetOptionsAdapter.notifyDataSetChanged()
                // More than 10 options fix the list at 506 dp so it scrolls, fewer than 7 at 362
                // dp, and 7 to 10 keep the layout's own height.
                if(it.size > 10) {
                    val layoutParams = recyclerView.layoutParams
                    layoutParams.height = DensityUtils.dpToPx(506f)
                    recyclerView.layoutParams = layoutParams
                } else if(it.size < 7) {
                    val layoutParams = recyclerView.layoutParams
                    layoutParams.height = DensityUtils.dpToPx(362f)
                    recyclerView.layoutParams = layoutParams
                }
            }
        }
    }
}
