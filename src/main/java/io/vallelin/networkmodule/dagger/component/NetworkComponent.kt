package io.vallelin.networkmodule.dagger.component

import dagger.Component

import io.vallelin.networkmodule.NetworkService
import io.vallelin.networkmodule.dagger.module.AppModule

import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface NetworkComponent {
    fun inject(networkService: NetworkService)
}
