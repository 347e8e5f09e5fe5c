/*
 * Creates the catalog-id helper from the single bundle of remote repositories that the scope
 * supplies.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.push.RemoteCatalogIds

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin single definition: builds [RemoteCatalogIds] from the [SyncRemoteRepositories] in the scope. */
class RemoteCatalogIdsFactory : Function2<Scope, ParametersHolder, RemoteCatalogIds> {
  /**
   * Only one dependency is resolved, and the ParametersHolder is ignored, so each instance depends
   * entirely on the scope's SyncRemoteRepositories.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): RemoteCatalogIds = RemoteCatalogIds(scope.get<SyncRemoteRepositories>(null, null))
}
