package com.rentelio.veldavel.ui.activity.setting

import android.view.LayoutInflater
import databinding.ActivityHelpBinding

/**
 * Passed to BaseActivity so it can inflate the settings layout with its own LayoutInflater.
 */
object SettingsBindingInflater : (LayoutInflater) -> ActivityHelpBinding {
    override fun invoke(inflater: LayoutInflater): ActivityHelpBinding {
        return ActivityHelpBinding.inflate(inflater)
    }
}
