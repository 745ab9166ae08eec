package devices

import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.Mode

/**
 * One pump model of [DeviceCatalog]. The catalog passes its values by argument name; the screens
 * read the members. Where an argument's name does not say what the screens use it for, the member
 * that carries it says which argument it is and why.
 */
class DeviceProfile(
    /** Start of the advertised name and key of the catalog; a found pump is saved under it. */
    val scanName: String,
    /** Model name shown to the user: a found pump's alias starts with it. */
    val connectName: String,
    val modes: List<Mode>,
    /** Gear levels, from 1 up. */
    val speedIds: List<Int>,
    defaultSpeed: Int,
    /** Class name of the control screen in com.rentelio.veldavel.ui.activity.control. */
    val controlActivity: String,
    allowDisconnect: Boolean,
    supportsUnitSetting: Boolean = false,
    hasHairDrier: Boolean = false,
    powerOffset: Int = 3,
    powerBaseIconId: Int = R.mipmap.power0,
    powerIconId: Int = if (powerOffset == 4) R.mipmap.power_4_1 else R.mipmap.power_3_1,
    powerActiveIconId: Int = if (powerOffset == 4) R.mipmap.power_4_2 else R.mipmap.power_3_2,
    powerDisconnectIconId: Int = if (powerOffset == 4) R.mipmap.power_4_3 else R.mipmap.power_3_3,
    enableMode2ExpressStrap: Boolean = false,
    supportsSimpleScan: Boolean = false,
    showBackIcon: Boolean = false,
    controlBackgroundResId: Int? = null,
    homeIconId: Int? = null,
    homeConnectedIconId: Int? = null,
    /** Text between the model name and the unit number in a found pump's alias. */
    val commercialId: String = "-",
    /** The control screen shows no extra button beside power and play. */
    val hideSideButtons: Boolean = false,
    /** Help page of the model; without one the built-in help opens. */
    val url: String? = null,
) {
    /**
     * The command set with a sequence byte and sub-codes 1 power, 2 start/pause, 3 mode, 4 gear,
     * status requested with payload 0x00, and steps sent as type 0x05; otherwise the older set
     * (0 start/stop, 1 mode, 2 gear). The screens pass this one flag under many names (also as the
     * connect flag). It is supportsUnitSetting: false for the yy* family only, true for the
     * models whose own screens (AMT, DB6030, MZ512) send the new set.
     */
    val usesNewProtocol: Boolean = supportsUnitSetting

    /** The pump answers the type 0x26 challenge (enableMode2ExpressStrap: the AOV 686x family). */
    val needAuth: Boolean = enableMode2ExpressStrap

    /** Side assignment (type 0x28) and mode/gear restore after a swap (hasHairDrier: the MZ family). */
    val supportsSideCommand: Boolean = hasHairDrier

    /** The mode grid ends with the custom program (allowDisconnect). */
    val supportsCustom: Boolean = allowDisconnect

    /** The alias is the model name alone, without unit number (supportsSimpleScan: Kium6862). */
    val plain: Boolean = supportsSimpleScan

    /**
     * The pump is one unit with both sides and opens its own screen with its address; the others
     * are paired left and right first (showBackIcon: AOVB6863 and DB6030).
     */
    val hasControlPage: Boolean = showBackIcon

    /** Most steps of a custom program: defaultSpeed, which equals the mode count in every entry. */
    val maxSteps: Int = defaultSpeed

    /** Battery icon steps, 3 or 4 (powerOffset). */
    val batteryLevels: Int = powerOffset
    val batteryIcon0: Int = powerBaseIconId
    val batteryIcon1: Int = powerIconId
    val batteryIcon2: Int = powerActiveIconId
    val batteryIcon3: Int = powerDisconnectIconId
    val batteryIcon4: Int = R.mipmap.power_4_4

    /** Background and icon of the pump's row on the home list, offline and connected. */
    val homeBackgroundId: Int = controlBackgroundResId ?: R.drawable.item_home_bg_def
    val homeIconId: Int = homeIconId ?: R.mipmap.icon_item_home_dev_def
    val homeConnectedIconId: Int = homeConnectedIconId ?: this.homeIconId
}
