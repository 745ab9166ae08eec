/*
 * Gives Gson a concrete TypeToken for parsing StepsData.
 */
package com.rentelio.veldavel.ui.activity.control

import com.rentelio.veldavel.data.model.StepsData
import com.google.gson.reflect.TypeToken

class StepsDataType : TypeToken<StepsData>()
