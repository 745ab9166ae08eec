/*
 * Gson type token for a list of CustomSteps, used to parse direction 0 step data.
 */
package app.control

import app.custom.CustomStepsFragment
import com.google.gson.reflect.TypeToken

internal class StepListTypeToken : TypeToken<List<CustomStepsFragment.CustomSteps>>()
