package chip.callbacks;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

/**
 * Checked-change listener that holds only the chip and reads its listener field on each event, so
 * a listener set later is still used.
 */
public final class ChipCheckedListener
        implements CompoundButton.OnCheckedChangeListener
{
    // Forwards the change to the listener set on the chip, if any
    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = this.chip.e;
        // A null listener makes the event a no-op rather than an error.
        if(null != onCheckedChangeListener)
            onCheckedChangeListener.onCheckedChanged(compoundbutton, flag);
    }
    public ChipCheckedListener(Chip chip)
    {
        this.chip = chip;
    }
    public final Chip chip;
}
