/*
 * Lets the user choose among five app languages and compares the choice with the saved one.
 * onViewReady wires each row and icon to a LanguageClickListener, maps the saved code to an index
 * and calls updateSelection. An unknown saved code keeps DEFAULT_INDEX, which is Chinese.
 * updateSelection records each choice in selectedLanguage, which LanguageConfirmAction later reads
 * to save the code.
 */
package com.rentelio.veldavel.ui.activity.setting

import app.share.LanguageClickListener
import androidx.core.content.ContextCompat
import app.base.BaseActivity
import com.rentelio.veldavel.R
import databinding.ActivityLanguageBinding
import app.veldavel.LocaleUtils

/**
 * 语言的Activity
 */
class LanguageActivity : BaseActivity<ActivityLanguageBinding>(LanguageBindingInflater) {
    /**
     * 当前选中的语言索引
     */
    var selectedLanguage = DEFAULT_INDEX
    
    /**
     * 之前保存的语言索引
     */
    var savedLanguage = DEFAULT_INDEX
    
    /**
     * 弹窗是否显示中
     */
    var dialogShowing = false
    
    /**
     * 初始化视图和设置监听器
     */
    override fun onViewReady() {
        // Tints the status bar to match the gray screen background.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.act_bg_gray))


        // 设置语言选项的点击监听
        binding?.rlLeftBox?.setOnClickListener(LanguageClickListener(this, 0))
        // These numbers are codes handed to LanguageClickListener; they are not the 0 to 4
        // language indices used by updateSelection, where zh is 0 and ru is 4.
        binding?.tvRightText?.setOnClickListener(LanguageClickListener(this, 3))
        binding?.llLanguageZh?.setOnClickListener(LanguageClickListener(this, 4))
        binding?.ivZh?.setOnClickListener(LanguageClickListener(this, 5))
        binding?.llLanguageEn?.setOnClickListener(LanguageClickListener(this, 6))
        binding?.ivEn?.setOnClickListener(LanguageClickListener(this, 7))
        binding?.llLanguageEs?.setOnClickListener(LanguageClickListener(this, 8))
        binding?.ivEs?.setOnClickListener(LanguageClickListener(this, 9))
        binding?.llLanguageVi?.setOnClickListener(LanguageClickListener(this, 10))
        binding?.ivVi?.setOnClickListener(LanguageClickListener(this, 11))
        binding?.llLanguageRu?.setOnClickListener(LanguageClickListener(this, 1))
        binding?.ivRu?.setOnClickListener(LanguageClickListener(this, 2))

        // 获取当前保存的语言设置
        val currentLanguage = LocaleUtils.getSavedLanguage(this)
        // 根据当前语言设置对应的索引
        when (currentLanguage) {
            "zh" -> savedLanguage = 0
            "en" -> savedLanguage = 1
            "es" -> savedLanguage = 2
            "vi" -> savedLanguage = 3
            "ru" -> savedLanguage = 4
        }
        // 更新UI状态
        updateSelection(savedLanguage)

    }

    /**
     * 更新语言选择的UI状态
     * @param languageIndex 选中的语言索引
     */
    fun updateSelection(languageIndex: Int) {
        // The save button is dimmed to 30 percent opacity while the choice equals savedLanguage,
        // so savedLanguage must be set before this is called; for example, with Spanish saved (2),
        // choosing 2 dims it and choosing 1 restores full opacity.
        when {
            // 保存按钮的状态更新
            languageIndex == savedLanguage -> {
                binding?.tvRightText?.alpha = 0.3f
            }else -> {
                binding?.tvRightText?.alpha = 1f
            }
        }
        // 更新语言选择的选中状态
        when (languageIndex) {
            in 0..4 -> {
                // Exactly one icon is marked selected; an index outside 0 to 4 leaves the icons as
                // they were but is still stored in selectedLanguage below.
                binding?.ivZh?.isSelected = languageIndex == 0 // 中文
                binding?.ivEn?.isSelected = languageIndex == 1 // 英文
                binding?.ivEs?.isSelected = languageIndex == 2 // 西班牙语
                binding?.ivVi?.isSelected = languageIndex == 3 // 越南语
                binding?.ivRu?.isSelected = languageIndex == 4 // 俄语
            }
        }
        // 记录当前选中的语言
        selectedLanguage = languageIndex
    }

    /**
     * 静态常量
     */
    companion object {
        /**
         * 默认语言索引
         */
        const val DEFAULT_INDEX = 0
    }
}
