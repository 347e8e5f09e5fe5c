/*
 * Supplies a Koin module that registers the JVM driver factory once, as a singleton resolvable
 * through the DatabaseDriverFactory interface.
 */
package com.garmenix.project.sources.local.database

import com.garmenix.project.sources.local.sqldelight.database.JvmDatabaseDriverFactory
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

fun databaseDriverFactoryPlatformModule(): Module = module {
    singleOf(::JvmDatabaseDriverFactory) { bind<DatabaseDriverFactory>() }
}
