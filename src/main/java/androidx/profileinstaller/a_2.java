package androidx.profileinstaller;

/**
 * Runnable that runs one of three static calls, chosen by the kind passed at construction, so a
 * single class can be posted to an executor for each.
 */
public final class a_2
        implements Runnable
{
    // b selects which deferred profile installer call is run
    @Override
    public final void run()
    {
        switch(this.b)
        {
            // Any kind other than 0 or 1 falls here and treats c as a DeviceProfileWriter, so
            // passing the wrong target type fails with a ClassCastException.
            default:
                DeviceProfileWriter.a((DeviceProfileWriter)this.c,
                                      this.d,
                                      this.e);
                return;

            case 1:  // '\001'
                ProfileInstaller.a(
                        (ProfileInstaller.DiagnosticsCallback)this.c,
                        this.d,
                        this.e);
                return;

            case 0:  // '\0'
                ProfileInstaller.b(
                        (ProfileInstaller.DiagnosticsCallback)this.c,
                        this.d,
                        this.e);
                return;
        }
    }
    /**
     * Parameter order differs from field order: kind comes last here but is stored first.
     */
    public a_2(Object target, int argument, Object extra, int kind0)
    {
        this.b = kind0;
        this.c = target;
        this.d = argument;
        this.e = extra;
    }
    public final int b;
    public final Object c;
    public final int d;
    public final Object e;
}
