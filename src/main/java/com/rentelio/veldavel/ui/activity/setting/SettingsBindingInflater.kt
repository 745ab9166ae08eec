/*
 * Inflates HelpActivityBinding; SettingsActivity passes this object to the BaseActivity
 * constructor.
 */
package com.rentelio.veldavel.ui.activity.setting

import android.view.LayoutInflater
import app.ui.binding.HelpActivityBinding

object SettingsBindingInflater : (LayoutInflater) -> HelpActivityBinding {
    override fun invoke(inflater: LayoutInflater): HelpActivityBinding {
        return HelpActivityBinding.inflate(inflater)
    }
}
