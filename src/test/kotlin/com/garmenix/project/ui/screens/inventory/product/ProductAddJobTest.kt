/*
 * End-to-end tests of adding and editing products. Writes go through the mutation use case into
 * the test database and, where a backend is needed, into a local Supabase stub. A shared helper
 * builds the screen model; the tests drive it by action, or through the Compose product form by
 * way of its semantics nodes, and then poll its state. Before each test, Main runs on an
 * unconfined test dispatcher, the home folder points at a temporary folder and the device reads
 * offline. After each test, pending local writes drain first, and then Main, the home folder and
 * the stub are put back or stopped.
 */
package com.garmenix.project.ui.screens.inventory.product

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.pointNetworkProbeAtClosedPort
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.ProductLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductSellingUnitLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductUpdateLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductVariantLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.product.ProductRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.product.ProductBatchNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductItemNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductUpdatesNetworkDataSourceImpl
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.inventory.ProductItemForm
import com.garmenix.project.ui.screens.composables.inventory.table.utils.variantAsProduct
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.postgrest
import java.lang.reflect.Proxy
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import stubs.supabase.startSupabaseStub

@OptIn(ExperimentalCoroutinesApi::class)
class ProductAddJobTest : LocalDatabaseTest() {
    /**
     * Each test instance gets its own stub and data folder, so backend rows do not carry over
     * between tests.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
    /**
     * The real home folder is kept here so tearDown can restore it after setUp swaps it out.
     */
    private val home = System.getProperty("user.home")

    /** Calls get [answer] by method name; unanswered streams are empty. */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any? = { _, _ -> null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.name, args ?: emptyArray())
                ?: if (method.name.startsWith("observe") || method.name.startsWith("read")) emptyFlow<Nothing>() else null
        } as T

    /**
     * Builds the screen model from positional arguments. The real parts are the given mutations, a
     * fetch gateway and a product repository over the test database, a NetworkMonitor and the
     * selling-unit editor. Every other position is a proxy from fake.
     */
    private fun model(mutations: ProductMutationUseCase, units: ProductSellingUnitEditor = fake()) = ProductScreenModel(
        mutations, fake(),
        ProductFetchGatewayImpl(ProductLocalRepositoryImpl(factory), ProductVariantLocalRepositoryImpl(factory), ProductUpdateLocalRepositoryImpl(factory), fake()),
        fake(), fake(), ProductLocalRepositoryImpl(factory), fake(), fake(), fake(), fake(), NetworkMonitor(), fake(), fake(), units,
    )

    @BeforeTest
    fun setUp() {
        // With an unconfined dispatcher, work the model launches on Main starts right away on the
        // calling thread, so by the time onAction returns, any save has already reached its first
        // suspension.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        // The photo is cached under the home folder until it is uploaded.
        System.setProperty("user.home", createTempDirectory("home").toString())
        // The connectivity probe points at a closed port on this machine, so the device reads offline.
        pointNetworkProbeAtClosedPort()
    }

    @AfterTest
    fun tearDown() {
        // The models' writes still under way finish on this test's dispatcher, not on the next test's.
        runBlocking { LocalDbWriteGate.withLock("test end", "") {} }
        // Main is reset only after the write gate has drained, so writes still in progress do not
        // resume on a dispatcher that has already been removed.
        Dispatchers.resetMain()
        // The temporary home is dropped so later tests in the same JVM cache photos under the real
        // folder again.
        System.setProperty("user.home", home)
        stub.stop()
    }

    @Test
    fun `a new product with stock and a photo is stored on the device and on the backend with the photo's address`() = runBlocking {
        // The client talks to this test's stub, and the sign-up runs before the first backend
        // write.
        val client = stubSupabaseClient(stub.url)
        client.auth.signUpWith(Email) { email = "owner@example.com"; password = "secret-123" }
        val interceptor = SupabaseTokenInterceptorImpl(client)
        val products = ProductLocalRepositoryImpl(factory)
        val mutations = ProductMutationUseCaseImpl(
            ProductRepositoryImpl(
                ProductItemNetworkDataSourceImpl(client, interceptor, ImageStorageApiClientImpl(stub.url, "stand-in-anon-key", client)),
                ProductBatchNetworkDataSourceImpl(client, interceptor),
                ProductUpdatesNetworkDataSourceImpl(client, interceptor),
            ),
            products, ProductVariantLocalRepositoryImpl(factory), ProductUpdateLocalRepositoryImpl(factory), fake(), NetworkMonitor(), fake(),
        )
        // The helper's product is read back below as id "p1" named "Tea", here with 20 in stock.
        val tea = product(stock = 20.0)
        val photo = byteArrayOf(1, 2, 3)

        // The two steps the product form's save runs: on the device first, then to the backend.
        assertEquals(DataResult.Success(true), mutations.createLocal(tea, emptyList(), "owner", photo))
        // The cast throws if the sync returns an error, so a failed push shows up here. pushed is
        // the product as the sync returns it, including the uploaded photo's address.
        val pushed = (mutations.syncCreateToRemote(tea, biz, "owner", photo) as DataResult.Success).data

        // Reads the stub's products table directly, and single requires that exactly one row was
        // written.
        val row = client.postgrest.from("products").select().decodeList<JsonObject>().single()
        assertEquals("Tea", row["name"]?.jsonPrimitive?.content)
        val image = row["image"]!!.jsonPrimitive.content
        // The image value is passed as the failure message, so a wrong address shows up in the
        // report.
        assertTrue(image.startsWith(stub.url), image)
        assertEquals(image, pushed.image)
        // The device row keeps its stock of 20 and gains the same photo address that the backend
        // has.
        val local = products.getProductById("p1").data()!!
        assertEquals(20.0, local.currentStock)
        assertEquals(image, local.image)
    }

    @Test
    fun `stock added to a product whose update the backend refuses opens no batch, so a retry can't add a second`() = runBlocking {
        val batches = mutableListOf<Any?>()
        // The item source reports the backend product with 5 in stock and fails every update. The
        // batch source records the first argument of each createProductBatch call.
        val remote = ProductRepositoryImpl(
            fake { name, _ ->
                when (name) {
                    "getProductById" -> NetworkResult.Success(product(stock = 5.0).toDto())
                    "updateProduct" -> NetworkResult.Error("offline")
                    else -> null
                }
            },
            fake { name, args -> if (name == "createProductBatch") batches += args[0]; null },
            fake(),
        )

        // Asking for 8 in stock, which is 3 more than the backend's 5, must fail because the
        // product update fails.
        assertIs<DataResult.Error>(remote.updateProductItem(product(stock = 8.0), null, "owner"))
        // No batch is recorded, so the batch for the added stock is only created after the product
        // update succeeds.
        assertEquals(emptyList(), batches)
    }

    @Test
    fun `while a product saves a repeat of it is refused but the other rows of a bulk import go through`() {
        val created = mutableListOf<String>()
        // The local insert never finishes, so the first save stays in flight.
        val model = model(fake { name, args ->
            if (name == "createLocal") COROUTINE_SUSPENDED.also { created += (args[0] as ProductDomain).name } else null
        })
        val bread = ProductDomain(businessId = biz, id = "p1", name = "Bread", currentStock = 10.0)

        // The second action repeats the name "Bread" under a new id, and the third uses a
        // different name.
        model.onAction(ProductAction.CreateProductItem(bread, biz, "owner", null))
        model.onAction(ProductAction.CreateProductItem(bread.copy(id = "p2"), biz, "owner", null))
        model.onAction(ProductAction.CreateProductItem(bread.copy(id = "p3", name = "Milk 500ml"), biz, "owner", null))

        // isSaving is still true because the first save never completed. created is ["Bread",
        // "Milk 500ml"], so the repeat was refused by name while the other row went through.
        assertTrue(model.state.value.isSaving)
        assertEquals(listOf("Bread", "Milk 500ml"), created)
    }

    @Test
    fun `a product saved with two variants takes their stock total, and a second selling unit waits for the sync`() = runBlocking {
        val products = ProductLocalRepositoryImpl(factory)
        val variants = ProductVariantLocalRepositoryImpl(factory)
        val units = ProductSellingUnitLocalRepositoryImpl(factory)
        // The remote is a fake, so only the device writes run.
        val mutations = ProductMutationUseCaseImpl(
            fake(), products, variants, ProductUpdateLocalRepositoryImpl(factory), fake(), NetworkMonitor(), fake(),
        )
        // The selling-unit editor is real here and writes to the units repository that is checked
        // below.
        val model = model(mutations, ProductSellingUnitEditorImpl(units, fake()))
        val sizes = listOf("300ml" to 12.0, "500ml" to 24.0).map { (size, stock) ->
            ProductVariantDomain(id = "soda-$size", attributes = mapOf("Size" to size), currentStock = stock, sellingPrice = 60.0)
        }

        // The product form's two saves: the product with its generated variants, and a rice product's "bag of 25".
        model.onAction(ProductAction.CreateProductItem(ProductDomain(biz, "Soda", "p1", hasVariants = true, variants = sizes), biz, "owner", null))
        model.onAction(ProductAction.CreateProductItem(ProductDomain(biz, "Rice", "p2", currentStock = 50.0, unit = "kg"), biz, "owner", null))
        model.onAction(ProductAction.SaveSellingUnits(listOf(ProductSellingUnitDomain("u1", biz, "p2", "bag", 25.0, 3500.0)), "Rice"))

        // Each save runs on its own, so all three are waited for.
        withTimeout(5_000) {
            // Polls every 10 ms until both variants, the rice product and the unsynced unit are
            // all in the database. After 5 s, withTimeout fails the test.
            while (variants.getVariantsByProductId("p1").data().size < 2 || products.getProductById("p2").data() == null || units.getUnsynced(biz).data().isEmpty()) delay(10)
        }
        // The product's stock is the sum of its variants: 12 + 24 = 36.
        assertEquals(36.0, products.getProductById("p1").data()?.currentStock)
        assertEquals(listOf(12.0, 24.0), variants.getVariantsByProductId("p1").data().map { it.currentStock }.sorted())
        // The bag unit of factor 25 is stored against p2 and stays unsynced.
        assertEquals(listOf("p2" to 25.0), units.getUnsynced(biz).data().map { it.productId to it.factor })
    }

    @Test
    fun `an edited service keeps its new name and price on the device and waits for the sync`() = runBlocking {
        val products = ProductLocalRepositoryImpl(factory)
        val mutations = ProductMutationUseCaseImpl(
            fake(), products, ProductVariantLocalRepositoryImpl(factory), ProductUpdateLocalRepositoryImpl(factory), fake(), NetworkMonitor(), fake(),
        )
        val delivery = ProductDomain(biz, "Delivery", "s1", sellingPrice = 200.0, isService = true)
        // The service is inserted directly, so the action below runs the update path rather than
        // the create path.
        products.insertProduct(delivery).data()
        val model = model(mutations)

        // The service editor's save.
        model.onAction(ProductAction.UpdateInventoryItem(delivery.copy(name = "Delivery within town", sellingPrice = 250.0), updateType = UpdateType.PRODUCT_MODIFIED, reason = "Updated service details"))

        // dismissAfterSave is the state flag that closes the editor once the save is done, so it
        // marks the end of the save.
        withTimeout(5_000) { while (!model.state.value.dismissAfterSave) delay(10) }
        val saved = products.getProductById("s1").data()!!
        assertEquals("Delivery within town" to 250.0, saved.name to saved.sellingPrice)
        // The raw row has is_synced set to 0, so the edit is still waiting for the sync.
        assertEquals(0L, queries.getProductById("s1").executeAsOne().is_synced)
    }

    @Test
    fun `the product editor shows the variants, and a variant edited there keeps its stock and price, sums into its product, is pushed, and closes the editor`() = runBlocking {
        val products = ProductLocalRepositoryImpl(factory)
        val variants = ProductVariantLocalRepositoryImpl(factory)
        val pushes = mutableListOf<Any?>()
        val mutations = ProductMutationUseCaseImpl(
            fake(), products, variants, ProductUpdateLocalRepositoryImpl(factory), fake(), NetworkMonitor(),
            fake { name, args -> if (name == "requestPushNow") pushes += args[0]; null },
        )
        // Red has 10 and Blue has 6 in stock, which makes up the shirt's 16.
        val (red, blue) = listOf("Red" to 10.0, "Blue" to 6.0).map { (color, stock) ->
            ProductVariantDomain("shirt-$color", "p1", biz, mapOf("Color" to color), stock, sellingPrice = 700.0)
        }
        val shirt = ProductDomain(biz, "T-shirt", "p1", currentStock = 16.0, hasVariants = true, variants = listOf(red, blue))
        products.insertProduct(shirt).data()
        variants.insertVariants(listOf(red, blue)).data()
        val model = model(mutations)

        // The editor opens on the product with its variant rows, and saves the Red row, now 12 in stock at 750.
        model.onAction(ProductAction.FetchProductItem("p1"))
        // Waits until the fetch has put the product, with its variants, into productItemObserved.
        withTimeout(5_000) { while (model.state.value.productItemObserved == null) delay(10) }
        assertEquals(setOf(red.id, blue.id), model.state.value.productItemObserved?.variants?.map { it.id }?.toSet())
        // variantAsProduct turns the edited Red variant, now 12 in stock at 750, into the product
        // the update action expects.
        model.onAction(ProductAction.UpdateInventoryItem(shirt.variantAsProduct(red.copy(currentStock = 12.0, sellingPrice = 750.0))))

        withTimeout(5_000) { while (!model.state.value.dismissAfterSave) delay(10) }
        assertEquals(12.0 to 750.0, variants.getVariantById(red.id).data()!!.let { it.currentStock to it.sellingPrice })
        // The product's stock is the new sum of its variants: 12 + 6 = 18.
        assertEquals(18.0, products.getProductById("p1").data()?.currentStock)
        // Exactly one push was requested, with the reason "variant updated".
        assertEquals(listOf<Any?>("variant updated"), pushes)
    }

    @Test
    fun `a second Save product closes the add form as the first did, though its save lands within one frame`() = runBlocking {
        val products = ProductLocalRepositoryImpl(factory)
        val model = model(ProductMutationUseCaseImpl(
            fake(), products, ProductVariantLocalRepositoryImpl(factory), ProductUpdateLocalRepositoryImpl(factory), fake(), NetworkMonitor(), fake(),
        ))
        // open is Compose state, so the form leaves the composition when it is dismissed. closed
        // counts the calls to onDismiss.
        var open by mutableStateOf(true)
        var closed = 0
        // The form as Add Inventory shows it; frames are drawn only when render() is called.
        val scene = ImageComposeScene(1200, 2400) {
            val state by model.state.collectAsState()
            if (open) ProductItemForm(
                onDirtyChange = {}, businessId = biz, businessType = BusinessType.SalesStore, onSubmit = { _, _ -> },
                onClickAddProduct = { item, business, image -> model.onAction(ProductAction.CreateProductItem(item, business, "owner", image)) },
                onDismiss = { closed++; open = false }, rawMaterials = emptyList(), productState = state, productScreenModel = model,
                selectedFlow = null, selectedCategory = null, categoryHierarchy = emptyList(), authState = AuthenticationUiState(currentUserId = "owner"),
            )
        }
        // Returns the first merged semantics node whose text contains text, and throws if there is
        // none.
        fun node(text: String) = scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = true) }
            .first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { text in it.text } }

        // Runs two rounds; saves is the index of the round, 0 and then 1.
        listOf("Sugar", "Rice").forEachIndexed { saves, name ->
            open = true
            scene.render()
            // Fills each field through its SetText semantics action, as typing would.
            listOf("Product Name" to name, "Initial Quantity" to "5", "Selling Price" to "150").forEach { (field, text) ->
                node(field).config[SemanticsActions.SetText].action!!(AnnotatedString(text))
            }
            // A frame is drawn so the typed values reach the form before Save is clicked.
            scene.render()
            node("Save product").config[SemanticsActions.OnClick].action!!()
            // The product is stored before the next frame is drawn, as a quick save on the device is.
            withTimeout(5_000) { while (model.state.value.productItemObserved?.name != name || model.state.value.isSaving) delay(10) }
            // A few frames give the form a chance to react to the saved state and call onDismiss.
            repeat(3) { scene.render() }
            // After Sugar, one form has closed, and after Rice, two.
            assertEquals(saves + 1, closed, "forms closed once $name is saved")
        }
        // The scene is closed once both rounds are done.
        scene.close()
    }
}
