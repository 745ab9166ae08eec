package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity

public class MZ512ResetCallback(private val activity: MZ512ControlActivity) : kotlin.jvm.functions.Function0<Unit> {
    /**
     * Invoked with no arguments; only prompts that the connection failed.
     */
    override public fun invoke() {
        activity.promptConnectionFailed()
    }
}
