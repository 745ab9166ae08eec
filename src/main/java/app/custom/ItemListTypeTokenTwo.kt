/*
 * Gives Gson the same list-of-custom-steps type as ItemListTypeTokenOne.
 */
package app.custom

import com.google.gson.reflect.TypeToken

internal class ItemListTypeTokenTwo : TypeToken<List<CustomStepsFragment.CustomSteps>>()
