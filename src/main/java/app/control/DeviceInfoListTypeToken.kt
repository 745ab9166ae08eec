package app.control

import app.custom.CustomStepsFragment
import com.google.gson.reflect.TypeToken

/**
 * TypeToken for a list of custom steps
 */
public class DeviceInfoListTypeToken : TypeToken<List<CustomStepsFragment.CustomSteps>>()
