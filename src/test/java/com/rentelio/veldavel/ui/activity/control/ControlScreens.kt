package com.rentelio.veldavel.ui.activity.control

import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Opcodes
import java.lang.invoke.MethodHandles

/**
 * The control screens join the build with issues 9-12, and the search screen opens them by
 * Class.forName. Until a screen is built, [ensure] defines a bare class under its name, so that a
 * test can follow the search screen to the intent it starts; a built screen is used as it is.
 */
object ControlScreens {
    fun ensure(name: String): Class<*> = runCatching { Class.forName("${javaClass.packageName}.$name") }.getOrElse {
        val writer = ClassWriter(0)
        writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "${javaClass.packageName.replace('.', '/')}/$name", null, "java/lang/Object", null)
        writer.visitEnd()
        MethodHandles.lookup().defineClass(writer.toByteArray())
    }
}
