/*
 * Gson type token for a list of CustomSteps, used to parse direction 1 step data.
 */
package app.control

import app.custom.CustomStepsFragment
import com.google.gson.reflect.TypeToken

internal class SecondaryStepListTypeToken : TypeToken<List<CustomStepsFragment.CustomSteps>>()
