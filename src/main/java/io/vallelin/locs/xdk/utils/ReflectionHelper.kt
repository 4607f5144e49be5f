package io.vallelin.locs.xdk.utils

import android.content.Context

import androidx.annotation.VisibleForTesting

import io.vallelin.locs.xdk.initialize.ReflectionException
import io.vallelin.xlog.XLog

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Paths take the form "fully.qualified.Class#method". The target method must be static because it
 * is invoked with a null receiver.
 */
object ReflectionHelper {

    fun initialize(
        context: Context,
        initializeClassPath: String
    ) { tryReflection{ doInitializeReflectionLogic(context, initializeClassPath) }}

    fun deactivate(
        context: Context?,
        deactivateClassPath: String
    ) { tryReflection { doDeactivateReflectionLogic(context, deactivateClassPath) }}

    @VisibleForTesting
    fun doDeactivateReflectionLogic(
        context: Context?,
        deactivateClassPath: String
    ) {
        // With a context, the target method must take exactly one Context parameter. Without one,
        // it must take no parameters.
        if (context != null)
            invokeDeactivateMethodWithContext(
                context,
                provideDeactivateMethodWithContext(
                    provideDeactivateClass(deactivateClassPath),
                    deactivateClassPath
                )
            )
        else
            invokeDeactivateMethod(
                provideDeactivateMethod(
                    provideDeactivateClass(deactivateClassPath),
                    deactivateClassPath
                )
            )
    }

    @VisibleForTesting
    fun doInitializeReflectionLogic(context: Context, initializeClassPath: String) {
        invokeInitializationMethod(context, provideInitializationMethod(
            provideInitializationClass(initializeClassPath), initializeClassPath
        ))
    }

    /**
     * If the path has no "#", substringBefore and substringAfter both return the whole string.
     * That string is then used as both the class name and the method name.
     */
    @VisibleForTesting
    fun provideInitializationClass(initializeClassPath: String): Class<*> =
        Class.forName(initializeClassPath.substringBefore("#"))

    @VisibleForTesting
    fun provideDeactivateClass(deactivateClassPath: String): Class<*> =
        Class.forName(deactivateClassPath.substringBefore("#"))

    @VisibleForTesting
    fun provideInitializationMethod(reflectedClass: Class<*>, initializeClassPath: String) : Method =
        reflectedClass.getMethod(initializeClassPath.substringAfter("#"), Context::class.java)

    @VisibleForTesting
    fun provideDeactivateMethod(reflectedClass: Class<*>, deactivateClassPath: String) : Method =
        reflectedClass.getMethod(deactivateClassPath.substringAfter("#"))

    @VisibleForTesting
    fun provideDeactivateMethodWithContext(
        reflectedClass: Class<*>,
        deactivateClassPath: String
    ): Method =
        reflectedClass.getMethod(deactivateClassPath.substringAfter("#"), Context::class.java)

    @VisibleForTesting
    fun invokeInitializationMethod(context: Context, method: Method) {
        method.invoke(null, context)
    }

    @VisibleForTesting
    fun invokeDeactivateMethod(method: Method) {
        method.invoke(null)
    }

    @VisibleForTesting
    fun invokeDeactivateMethodWithContext(context: Context?, method: Method) {
        method.invoke(null, context)
    }

    /**
     * Every Throwable is caught here, so initialize and deactivate never throw to their callers.
     */
    @VisibleForTesting
    fun tryReflection(action: () -> Unit) {
        try {
            action()
        } catch (e: Throwable) { tryHandleException(e) }
    }

    /**
     * The ReflectionException thrown by handleException is caught here and logged as a warning.
     * Because of this, no failure ever reaches the caller.
     */
    fun tryHandleException(e: Throwable) {
        try {
            handleException(e)
        } catch (t: Throwable) {
            XLog.w(t)
        }
    }

    /**
     * Only the listed reflection and class loading failures are wrapped in a ReflectionException.
     * Any other throwable falls through the when and is dropped without a log.
     */
    fun handleException(e: Throwable) {
        when (e) {
            is ClassNotFoundException,
            is NoSuchMethodException,
            is SecurityException,
            is IllegalAccessException,
            is IllegalArgumentException,
            is InvocationTargetException,
            is LinkageError -> {
                throw ReflectionException("Failed to invoke initialization/deactivation " +
                        "via reflection: $e")
            }
        }
    }
}
