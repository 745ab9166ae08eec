/*
 * Gives Gson the full generic type of a list of custom steps.
 */
package app.custom

import com.google.gson.reflect.TypeToken

internal class ItemListTypeTokenOne : TypeToken<List<CustomStepsFragment.CustomSteps>>()
