/*
 * A Gson TypeToken subclass that captures StepsData for typed deserialization.
 */
package com.rentelio.veldavel.ui.activity.control

import com.google.gson.reflect.TypeToken
import com.rentelio.veldavel.data.model.StepsData

class MZ512RightStepsDataTypeToken : TypeToken<StepsData>()
