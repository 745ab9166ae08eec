package app.statistics;

import layout.LayoutParamsBase;

/**
 * Layout params with bias values per axis; no range is enforced here.
 */
public final class WeightedLayoutParams
        extends LayoutParamsBase
{
    public float horizontalBias;
    public float verticalBias;
}
