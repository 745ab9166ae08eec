package app.control

import app.custom.CustomStepsFragment
import app.util.StepListTypeToken

/**
 * TypeToken for a list of custom steps
 */
public class DeviceInfoListTypeToken : StepListTypeToken<List<CustomStepsFragment.CustomSteps>>()
