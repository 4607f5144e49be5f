/*
 * Binds the address validator from its getInstance accessor, and one EncoderHelper per component
 * built with the Gson bound in AppModule.
 */
package io.vallelin.networkmodule.dagger.module

import com.google.gson.Gson

import dagger.Module
import dagger.Provides

import io.vallelin.common.validation.MyInetAddressValidator
import io.vallelin.networkmodule.utils.EncoderHelper

import javax.inject.Singleton

@Module
class HelperModule {

    /**
     * Unscoped, so Dagger calls getInstance on each injection.
     */
    @Provides
    fun provideMyInetAddressValidator(): MyInetAddressValidator {
        return MyInetAddressValidator.getInstance()
    }

    @Singleton
    @Provides
    fun provideEncoderHelper(gson: Gson): EncoderHelper = EncoderHelper(gson)
}
