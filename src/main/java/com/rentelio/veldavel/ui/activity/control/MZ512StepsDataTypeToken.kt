/*
 * A Gson TypeToken subclass that captures the StepsData type for typed deserialization.
 */
package com.rentelio.veldavel.ui.activity.control

import com.google.gson.reflect.TypeToken
import com.rentelio.veldavel.data.model.StepsData

class MZ512StepsDataTypeToken : TypeToken<StepsData>()
