package chip.callbacks;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import com.google.android.material.chip.Chip;

/**
 * Outline provider that takes the shape from the chip's drawable.
 */
public final class ChipOutlineProvider extends ViewOutlineProvider
{
    // Without a drawable the outline is made fully transparent
    @TargetApi(21)
    @Override
    public final void getOutline(View view, @NonNull Outline outline)
    {
        com.google.android.material.chip.a_2 drawable = this.chip.a;
        if(null != drawable)
            drawable.getOutline(outline);
        else
            outline.setAlpha(0.0F);
    }
    public ChipOutlineProvider(Chip chip0)
    {
        super();
        this.chip = chip0;
    }

    public final Chip chip;
}
