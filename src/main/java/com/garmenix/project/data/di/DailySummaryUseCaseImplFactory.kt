/*
 * Creates a DailySummaryUseCaseImpl for Koin by pulling six local repositories (orders, order
 * returns, expenses, facet flows, products, raw materials) and an InstantManagerUseCase from the
 * scope. It then hands them to the constructor in a fixed order. The factory holds no state and
 * resolves dependencies afresh on each call. Whether the same instances come back depends on how
 * they are registered.
 */
package com.garmenix.project.data.di

import com.garmenix.project.domain.repositories.sqldelight.ExpenseLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.usecases.DailySummaryUseCaseImpl
import com.garmenix.project.domain.usecases.InstantManagerUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DailySummaryUseCaseImplFactory : Function2<Scope, ParametersHolder, DailySummaryUseCaseImpl> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): DailySummaryUseCaseImpl {
    // Every lookup runs before the constructor call, so an unresolved dependency fails here rather
    // than partway through building the use case.
    val orderLocalRepository: OrderLocalRepository = scope.get()
    val orderReturnLocalRepository: OrderReturnLocalRepository = scope.get()
    val expenseLocalRepository: ExpenseLocalRepository = scope.get()
    val facetFlowLocalRepository: FacetFlowLocalRepository = scope.get()
    val productLocalRepository: ProductLocalRepository = scope.get()
    val rawMaterialLocalRepository: RawMaterialLocalRepository = scope.get()
    // This is a use case rather than a repository, so its own definition and dependencies must
    // also be resolvable from this scope.
    val instantManagerUseCase: InstantManagerUseCase = scope.get()

    // Argument order mirrors the constructor and must be updated together with it.
    return DailySummaryUseCaseImpl(
      orderLocalRepository,
      orderReturnLocalRepository,
      expenseLocalRepository,
      facetFlowLocalRepository,
      productLocalRepository,
      rawMaterialLocalRepository,
      instantManagerUseCase
    )
  }
}
