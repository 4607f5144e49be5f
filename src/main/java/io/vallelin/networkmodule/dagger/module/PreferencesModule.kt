package io.vallelin.networkmodule.dagger.module

import android.content.Context
import android.content.SharedPreferences

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class PreferencesModule {

    /**
     * Every injection shares one private preferences file, so keys written by different
     * repositories must not collide.
     */
    @Singleton
    @Provides
    fun provideSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("xm.networkPrefs", Context.MODE_PRIVATE)
}
