/*
 * Koin module that registers SupabaseEntitlementDataSource as one shared instance, exposed under
 * the SubscriptionNetworkDataSource interface.
 */
package com.garmenix.project.sources.remote.subscription.di

import com.garmenix.project.sources.remote.subscription.SubscriptionNetworkDataSource
import com.garmenix.project.sources.remote.supabase.SupabaseEntitlementDataSource
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

private val subscriptionNetworkModule = module {
    // singleOf builds the instance through its constructor and resolves the constructor's
    // parameters from Koin. bind makes injection by the interface type resolve to this same
    // singleton.
    singleOf(::SupabaseEntitlementDataSource) {
        bind<SubscriptionNetworkDataSource>()
    }
}

/**
 * Returns the subscription network module for JVM
 */
fun getSubscriptionNetworkModule(): Module = subscriptionNetworkModule
