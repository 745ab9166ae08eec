/*
 * Gson type token that carries the generic list type of custom steps.
 */
package app.control

import app.custom.CustomStepsFragment
import com.google.gson.reflect.TypeToken

public class DeviceListTypeToken : TypeToken<List<CustomStepsFragment.CustomSteps>>()
