/*
 * Bundles the app's local repositories into one SyncLocalRepositories object for Koin. Each call
 * resolves sixteen repositories from the given scope, one per kind of data such as orders,
 * payments, products, variants, users, roles, expenses, businesses and suppliers. None of the
 * lookups uses a qualifier or parameters. The repositories are handed to the constructor in a
 * fixed order.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExpenseLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductBatchLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.StockAdjustmentRequestLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.SupplierLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.VariantAttributeTypeLocalRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * It has the shape of Koin's definition signature, a function of a scope and parameters that
 * returns the built object, so it can be registered where a definition lambda is expected.
 */
internal class SyncLocalRepositoriesFactory : Function2<Scope, ParametersHolder, Any> {
	/**
	 * The lookups run one after another in argument order. If any repository, or anything it
	 * depends on, has no definition, Koin throws at that lookup and no SyncLocalRepositories is
	 * created. Adding, removing or reordering a repository means changing this list and the
	 * constructor together, because arguments are matched by position.
	 */
	override fun invoke(
		p1: Scope,
		p2: ParametersHolder,
	): Any =
		SyncLocalRepositories(
			p1.get<OrderLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<PaymentLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<ProductLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<ProductBatchLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<ProductUpdateLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<RawMaterialLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<ProductVariantLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<VariantAttributeTypeLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<FacetFlowLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<UserLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<RoleLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<ExpenseLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<BusinessLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<StockAdjustmentRequestLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<RestockRequestLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<SupplierLocalRepository>(
				qualifier = null,
				parameters = null,
			),
		)
}
