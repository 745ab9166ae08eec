/*
 * Maps an advertised device name to a fixed DeviceProfile describing how the app should present
 * and drive that device. Every profile lives in one read-only map, built the first time it is
 * needed and keyed by the prefix that a scanned name must start with. findDevice is the only entry
 * point: it lowercases the incoming name and walks the map in insertion order until a key matches.
 * Each profile bundles its connection name, its selectable modes with string and icon resources,
 * its speed steps and default, the name of its control screen, and optional flags and icon or
 * power settings.
 */
package devices

import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.Mode
import java.util.Locale

/**
 * A singleton with no public mutable state, so every caller reads the same map. The catalog is
 * fixed in code and nothing here adds or removes entries at runtime, so supporting a new device
 * means adding a new entry to the map below. The only public function is findDevice. Callers get a
 * DeviceProfile or null and must handle the null case themselves, because no fallback profile is
 * supplied. All resource ids come from the app's generated R class, so each profile depends on
 * those string, mipmap and drawable resources existing in the build.
 */
object DeviceCatalog {
    /**
     * Wrapped in Kotlin's lazy, so the map and all of its Mode lists are built on the first access
     * to catalog.value, inside findDevice, and then reused on every later call. The default lazy
     * mode is synchronized, so concurrent first calls still build the map only once. Keeping the
     * map private means callers cannot look up by exact key and have to use findDevice's prefix
     * matching. Because the same Mode instances are shared by every lookup, any DeviceProfile or
     * Mode that can be mutated would leak changes across callers, so profiles are best treated as
     * read-only.
     */
    private val catalog: Lazy<Map<String, DeviceProfile>> = lazy {
        // mapOf keeps insertion order, which sets the order findDevice tries keys in. Each key
        // repeats its profile's scanName, but only the key is used for matching. No key is a
        // prefix of another, so at most one entry can match a name; a new key such as "MZA5" would
        // shadow later "MZA5…" entries. Mode ids are unique within a profile but are not listed in
        // numeric order: yyA001 lists 1, 3, 2. Code must therefore not treat list position as the
        // id. Each defaultSpeed lies within its speedIds range of 9, 12, 15 or 19 steps. Arguments
        // left out take DeviceProfile's defaults.
        mapOf(
            "MZA512" to DeviceProfile(
                scanName = "MZA512",
                connectName = "MZ512",
                modes = listOf(
                    Mode(1, R.string.mode_massage, R.mipmap.control_knead, R.mipmap.control_knead_selected),
                    Mode(2, R.string.mode_cuiru2, R.mipmap.control_lactation, R.mipmap.control_lactation_selected),
                    Mode(3, R.string.mode_b_express, R.mipmap.control_express209, R.mipmap.control_express209_selected),
                    Mode(4, R.string.mode_b_mix, R.mipmap.control_mz512_hh, R.mipmap.control_mz512_hh_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9),
                defaultSpeed = 4,
                controlActivity = "MZ512ControlActivity",
                allowDisconnect = true,
                supportsUnitSetting = true,
                hasHairDrier = true
            ),
            "MZA513" to DeviceProfile(
                scanName = "MZA513",
                connectName = "MZ513",
                modes = listOf(
                    Mode(1, R.string.mode_massage, R.mipmap.control_knead, R.mipmap.control_knead_selected),
                    Mode(2, R.string.mode_cuiru2, R.mipmap.control_lactation, R.mipmap.control_lactation_selected),
                    Mode(3, R.string.mode_b_express, R.mipmap.control_express209, R.mipmap.control_express209_selected),
                    Mode(4, R.string.mode_b_mix, R.mipmap.control_mz512_hh, R.mipmap.control_mz512_hh_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9),
                defaultSpeed = 4,
                controlActivity = "MZ512ControlActivity",
                allowDisconnect = true,
                supportsUnitSetting = true,
                hasHairDrier = true
            ),
            "MZA517" to DeviceProfile(
                scanName = "MZA517",
                connectName = "MZ517",
                modes = listOf(
                    Mode(1, R.string.mode_massage, R.mipmap.control_knead, R.mipmap.control_knead_selected),
                    Mode(2, R.string.mode_cuiru2, R.mipmap.control_lactation, R.mipmap.control_lactation_selected),
                    Mode(3, R.string.mode_b_express, R.mipmap.control_express209, R.mipmap.control_express209_selected),
                    Mode(4, R.string.mode_b_mix, R.mipmap.control_mz512_hh, R.mipmap.control_mz512_hh_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9),
                defaultSpeed = 4,
                controlActivity = "ControlActivity",
                allowDisconnect = true,
                supportsUnitSetting = true,
                hasHairDrier = true
            ),
            "yyA001" to DeviceProfile(
                scanName = "yyA001",
                connectName = "DQE209",
                modes = listOf(
                    Mode(1, R.string.mode_massage, R.mipmap.control_knead, R.mipmap.control_knead_selected),
                    Mode(3, R.string.mode_cuiru2, R.mipmap.control_st209, R.mipmap.control_st209_selected),
                    Mode(2, R.string.mode_b_express, R.mipmap.control_express209, R.mipmap.control_express209_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15),
                defaultSpeed = 3,
                controlActivity = "ControlActivity",
                allowDisconnect = true,
                powerIconId = R.mipmap.power_4_1,
                powerActiveIconId = R.mipmap.power_4_2,
                powerDisconnectIconId = R.mipmap.power_4_3,
                powerOffset = 4
            ),
            "yyA011" to DeviceProfile(
                scanName = "yyA011",
                connectName = "DQE209",
                modes = listOf(
                    Mode(3, R.string.mode_cuiru2, R.mipmap.control_st209, R.mipmap.control_st209_selected),
                    Mode(1, R.string.mode_massage, R.mipmap.control_knead, R.mipmap.control_knead_selected),
                    Mode(2, R.string.mode_b_express, R.mipmap.control_express209, R.mipmap.control_express209_selected),
                    Mode(4, R.string.mode_lactation, R.mipmap.control_2094, R.mipmap.control_2094_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15),
                defaultSpeed = 4,
                controlActivity = "ControlActivity",
                allowDisconnect = true,
                powerIconId = R.mipmap.power_4_1,
                powerActiveIconId = R.mipmap.power_4_2,
                powerDisconnectIconId = R.mipmap.power_4_3,
                powerOffset = 4
            ),
            "yyA002" to DeviceProfile(
                scanName = "yyA002",
                connectName = "HJV5",
                modes = listOf(
                    Mode(1, R.string.mode_massage, R.mipmap.control_knead, R.mipmap.control_knead_selected),
                    Mode(2, R.string.mode_lactation, R.mipmap.control_lactation, R.mipmap.control_lactation_selected),
                    Mode(3, R.string.mode_bionic, R.mipmap.control_bionics, R.mipmap.control_bionics_selected),
                    Mode(4, R.string.mode_express2, R.mipmap.control_pumpingmilk, R.mipmap.control_pumpingmilk_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9),
                defaultSpeed = 4,
                controlActivity = "ControlActivity",
                allowDisconnect = false,
                powerBaseIconId = R.mipmap.power_3_1
            ),
            "yyA003" to DeviceProfile(
                scanName = "yyA003",
                connectName = "nanjiang",
                modes = listOf(
                    Mode(1, R.string.mode_cuiru, R.mipmap.control_knead, R.mipmap.control_knead_selected),
                    Mode(2, R.string.mode_express, R.mipmap.control_lactation, R.mipmap.control_lactation_selected),
                    Mode(3, R.string.mode_cuixi, R.mipmap.control_pumpingmilk, R.mipmap.control_pumpingmilk_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9),
                defaultSpeed = 3,
                controlActivity = "ControlActivity",
                allowDisconnect = true
            ),
            "yyA004" to DeviceProfile(
                scanName = "yyA004",
                connectName = "DQE21619",
                modes = listOf(
                    Mode(1, R.string.mode_massage, R.mipmap.control_knead2, R.mipmap.control_knead_selected2),
                    Mode(2, R.string.mode_b_express, R.mipmap.control_lactation2, R.mipmap.control_lactation_selected2),
                    Mode(3, R.string.mode_cuiru2, R.mipmap.control_letdown, R.mipmap.control_letdown_selected),
                    Mode(4, R.string.mode_lactation, R.mipmap.control_auto, R.mipmap.control_auto_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15),
                defaultSpeed = 4,
                controlActivity = "ControlActivity",
                allowDisconnect = true,
                powerIconId = R.mipmap.power_4_1,
                powerActiveIconId = R.mipmap.power_4_2,
                powerDisconnectIconId = R.mipmap.power_4_3,
                powerOffset = 4
            ),
            "yyS331" to DeviceProfile(
                scanName = "yyS331",
                connectName = "DQE331",
                modes = listOf(
                    Mode(2, R.string.mode_cuiru2, R.mipmap.control_st209, R.mipmap.control_st209_selected),
                    Mode(1, R.string.mode_massage, R.mipmap.control_knead, R.mipmap.control_knead_selected),
                    Mode(3, R.string.mode_b_express, R.mipmap.control_express209, R.mipmap.control_express209_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9),
                defaultSpeed = 3,
                controlActivity = "ControlActivity",
                allowDisconnect = true
            ),
            "DQAW210" to DeviceProfile(
                scanName = "DQAW210",
                connectName = "DQAW210",
                modes = listOf(
                    Mode(1, R.string.mode_massage, R.mipmap.control_knead2, R.mipmap.control_knead_selected2),
                    Mode(2, R.string.mode_b_express, R.mipmap.control_lactation2, R.mipmap.control_lactation_selected2),
                    Mode(3, R.string.mode_cuiru2, R.mipmap.control_letdown, R.mipmap.control_letdown_selected),
                    Mode(4, R.string.mode_lactation, R.mipmap.control_pumpingmilk, R.mipmap.control_pumpingmilk_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15),
                defaultSpeed = 4,
                controlActivity = "ControlActivity",
                allowDisconnect = true,
                supportsUnitSetting = true,
                powerIconId = R.mipmap.power_4_1,
                powerActiveIconId = R.mipmap.power_4_2,
                powerDisconnectIconId = R.mipmap.power_4_3,
                powerOffset = 4
            ),
            "WC0212" to DeviceProfile(
                scanName = "WC0212",
                connectName = "WC0212",
                modes = listOf(
                    Mode(1, R.string.mode_massage, R.mipmap.control_wc0212_1, R.mipmap.control_wc0212_1_selected),
                    Mode(2, R.string.mode_express, R.mipmap.control_lactation, R.mipmap.control_lactation_selected),
                    Mode(3, R.string.mode_zxi, R.mipmap.control_wc0212_3, R.mipmap.control_wc0212_3_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9),
                defaultSpeed = 3,
                controlActivity = "ControlActivity",
                allowDisconnect = true,
                supportsUnitSetting = true,
                powerOffset = 3
            ),
            "AOVA6862" to DeviceProfile(
                scanName = "AOVA6862",
                connectName = "AOV6862",
                modes = listOf(
                    Mode(1, R.string.mode_massage2, R.mipmap.control1_amt6862, R.mipmap.control1_amt6862_selected),
                    Mode(2, R.string.mode_b_express, R.mipmap.control2_amt6862, R.mipmap.control2_amt6862_selected),
                    Mode(3, R.string.mode_v_s, R.mipmap.control3_amt6862, R.mipmap.control3_amt6862_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12),
                defaultSpeed = 3,
                controlActivity = "ControlActivity",
                allowDisconnect = false,
                supportsUnitSetting = true,
                enableMode2ExpressStrap = true,
                powerOffset = 3
            ),
            "Kium6862" to DeviceProfile(
                scanName = "Kium6862",
                connectName = "Kiumo 6862",
                modes = listOf(
                    Mode(3, R.string.mode_bionic, R.mipmap.control_letdown, R.mipmap.control_letdown_selected),
                    Mode(1, R.string.mode_massage2, R.mipmap.control_knead2, R.mipmap.control_knead_selected2),
                    Mode(4, R.string.mode_v_s, R.mipmap.control_auto, R.mipmap.control_auto_selected),
                    Mode(2, R.string.mode_b_express, R.mipmap.control_lactation2, R.mipmap.control_lactation_selected2)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19),
                defaultSpeed = 4,
                controlActivity = "ControlActivity",
                allowDisconnect = false,
                supportsUnitSetting = true,
                enableMode2ExpressStrap = true,
                supportsSimpleScan = true,
                powerOffset = 4
            ),
            "AOVA6868" to DeviceProfile(
                scanName = "AOVA6868",
                connectName = "AOV6868",
                modes = listOf(
                    Mode(1, R.string.mode_massage2, R.mipmap.control1_amt6862, R.mipmap.control1_amt6862_selected),
                    Mode(2, R.string.mode_b_express, R.mipmap.control2_amt6862, R.mipmap.control2_amt6862_selected),
                    Mode(3, R.string.mode_v_s, R.mipmap.control3_amt6862, R.mipmap.control3_amt6862_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12),
                defaultSpeed = 3,
                controlActivity = "ControlActivity",
                allowDisconnect = false,
                supportsUnitSetting = true,
                enableMode2ExpressStrap = true,
                powerOffset = 3
            ),
            "DB-A6029" to DeviceProfile(
                scanName = "DB-A6029",
                connectName = "DB6029",
                modes = listOf(
                    Mode(1, R.string.mode_massage2, R.mipmap.control1_amt6862, R.mipmap.control1_amt6862_selected),
                    Mode(2, R.string.mode_b_express, R.mipmap.control2_amt6862, R.mipmap.control2_amt6862_selected),
                    Mode(3, R.string.mode_v_s, R.mipmap.control3_amt6862, R.mipmap.control3_amt6862_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12),
                defaultSpeed = 3,
                controlActivity = "ControlActivity",
                allowDisconnect = false,
                supportsUnitSetting = true,
                enableMode2ExpressStrap = true,
                powerOffset = 3
            ),
            "AOVB6863" to DeviceProfile(
                scanName = "AOVB6863",
                connectName = "AOV6863",
                modes = listOf(
                    Mode(
                        1,
                        R.string.mode_massage2,
                        R.mipmap.b001_control_icon_massage_grey,
                        R.mipmap.b001_control_icon_massage_white
                    ),
                    Mode(
                        2,
                        R.string.mode_b_express,
                        R.mipmap.b001_control_icon_xiru_grey,
                        R.mipmap.b001_control_icon_xiru_white
                    ),
                    Mode(
                        3,
                        R.string.mode_v_s,
                        R.mipmap.b001_control_icon_mix_grey,
                        R.mipmap.b001_control_icon_mix_white
                    )
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12),
                defaultSpeed = 3,
                controlActivity = "AMTControlActivity",
                allowDisconnect = false,
                showBackIcon = true,
                controlBackgroundResId = R.drawable.item_home_bg_b001,
                homeIconId = R.mipmap.b001_home_icon_dev_offline,
                homeConnectedIconId = R.mipmap.b001_home_icon_dev,
                supportsUnitSetting = true,
                powerIconId = R.mipmap.b001_power1,
                powerActiveIconId = R.mipmap.b001_power2,
                powerDisconnectIconId = R.mipmap.b001_power3
            ),
            "DB6030" to DeviceProfile(
                scanName = "DB6030",
                connectName = "DB6030",
                modes = listOf(
                    Mode(1, R.string.mode_massage2, R.mipmap.control1_amt6862, R.mipmap.control1_6030_selected),
                    Mode(2, R.string.mode_b_express, R.mipmap.control2_amt6862, R.mipmap.control2_6030_selected),
                    Mode(3, R.string.mode_v_s, R.mipmap.control3_amt6862, R.mipmap.control3_6030_selected),
                    Mode(4, R.string.mode_qy, R.mipmap.control4_6030, R.mipmap.control4_6030_selected)
                ),
                speedIds = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12),
                defaultSpeed = 4,
                controlActivity = "DB6030ControlActivity",
                allowDisconnect = false,
                showBackIcon = true,
                controlBackgroundResId = R.drawable.item_home_bg_db6030,
                homeIconId = R.mipmap.icon_db6030,
                homeConnectedIconId = R.mipmap.icon_db6030_connected,
                supportsUnitSetting = true,
                powerOffset = 3,
                powerBaseIconId = R.mipmap.p_3_0,
                powerIconId = R.mipmap.p_3_1,
                powerActiveIconId = R.mipmap.p_3_2,
                powerDisconnectIconId = R.mipmap.p_3_3
            )
        )
    }

    // Returns the profile whose scan name is a case-insensitive prefix of the given device name.
    fun findDevice(name: String): DeviceProfile? {
        // Each entry is tested in map order, and firstOrNull stops at the first key that the
        // lowercased name starts with. Both sides use Locale.ROOT, so the result does not change
        // with the device locale's casing rules. Example: "MZA512-7F3A" becomes "mza512-7f3a",
        // which starts with "mza512", so the MZA512 profile is returned. "MZ512" matches nothing,
        // because connect names are not keys, and the result is null. An empty name also gives
        // null, since every key is non-empty. The name is lowercased again for every entry tried,
        // so a lookup costs at most seventeen prefix checks.
        return catalog.value.entries
            .firstOrNull { (scanName, _) ->
                name.lowercase(Locale.ROOT).startsWith(scanName.lowercase(Locale.ROOT))
            }
            ?.value
    }
}
