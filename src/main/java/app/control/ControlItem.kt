package app.control

import androidx.annotation.DrawableRes

/**
 * 表示控制界面的功能项数据类
 */
data class ControlItem(
    /**
     * 功能指令码
     */
    val cmd: Int,

    /**
     * 显示标题
     */
    var title: String,

    /**
     * 普通状态图标资源ID
     */
    @param:DrawableRes val icon: Int,

    /**
     * 选中状态图标资源ID (可为null表示无选中状态)
     */
    @param:DrawableRes val selectedIcon: Int?,

    /**
     * 是否默认选中状态
     */
    val isSelected: Boolean = false,

    /**
     * 是否可自定义项
     */
    val customItem: Boolean = false
)
