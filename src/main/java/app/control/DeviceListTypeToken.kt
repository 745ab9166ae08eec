package app.control

import app.custom.CustomStepsFragment
import app.util.StepListTypeToken

/**
 * Subclassing captures the generic list type so it is kept at runtime.
 */
public class DeviceListTypeToken : StepListTypeToken<List<CustomStepsFragment.CustomSteps>>()
