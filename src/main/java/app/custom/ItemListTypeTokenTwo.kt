package app.custom

import app.util.StepListTypeToken

/**
 * Subclassing captures the full generic type List of CustomSteps for deserialization.
 */
internal class ItemListTypeTokenTwo : StepListTypeToken<List<CustomFragment.CustomSteps>>()
