/*
 * Inflates ActivityLanguageBinding; LanguageActivity passes this object to the BaseActivity
 * constructor.
 */
package com.rentelio.veldavel.ui.activity.setting

import android.view.LayoutInflater
import databinding.ActivityLanguageBinding

object LanguageBindingInflater : (LayoutInflater) -> ActivityLanguageBinding {
    override fun invoke(inflater: LayoutInflater): ActivityLanguageBinding {
        return ActivityLanguageBinding.inflate(inflater)
    }
}
