/*
 * Combines the client, Supabase storage and subscription network Koin modules into one
 * remoteModule; the subscription module comes from a factory call evaluated when remoteModule is
 * created.
 */
@file:JvmName("RemoteModuleKt")

package com.garmenix.project.sources.remote.di

import com.garmenix.project.sources.remote.clients.supabase.di.clientModule
import com.garmenix.project.sources.remote.subscription.di.getSubscriptionNetworkModule
import com.garmenix.project.sources.remote.supabase.supabaseStorageModule

import org.koin.dsl.module

val remoteModule = module {
    includes(
        clientModule,
        supabaseStorageModule,
        getSubscriptionNetworkModule()
    )
}
