/*
 * Builds a ViewModel factory by applying a configuration block to a new builder, where each
 * initializer call pairs a lambda with its class.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <reified VM : ViewModel> InitializerViewModelFactoryBuilder.initializer(
    noinline initializer: (extras: CreationExtras) -> VM
) {
    // Reified VM supplies the class, so callers need not name it.
    addInitializer(VM::class, initializer)
}

fun buildInitializerFactory(
    builder: (InitializerViewModelFactoryBuilder).() -> Unit
): ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply(builder).build()
