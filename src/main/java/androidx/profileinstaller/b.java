package androidx.profileinstaller;

import android.content.Context;

/**
 * Runnable that defers one of two initializer steps on the given context; kind 0 runs b, every
 * other value runs c.
 */
public final class b
        implements Runnable
{
    // b selects which initializer step is run
    @Override
    public final void run()
    {
        switch(this.b)
        {
            default:
                ProfileInstallerInitializer.c(this.c);
                return;

            case 0:  // '\0'
                ProfileInstallerInitializer.b(this.c);
                return;
        }
    }
    public b(Context context, int kind0)
    {
        this.b = kind0;
        this.c = context;
    }
    public final int b;
    public final Context c;
}
