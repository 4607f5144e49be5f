package io.vallelin.xlog.di.component

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import io.vallelin.xlog.XLogger
import io.vallelin.xlog.data.ConfigSettings
import io.vallelin.xlog.di.module.LibraryModule
import javax.inject.Singleton

/**
 * This scope is what keeps the DoubleCheck-wrapped bindings at one instance per component, not one
 * per app.
 */
@Singleton
@Component(modules = [LibraryModule::class])
interface LibraryComponent {

    fun inject(xLogger: XLogger)

    @Component.Builder
    interface Builder {

        @BindsInstance
        fun bindConfigSettings(configSettings: ConfigSettings): Builder

        @BindsInstance
        fun bindContext(context: Context): Builder

        fun build(): LibraryComponent
    }
}
