package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Simple factory implementation that takes multiple [ViewModelInitializer] and returns the
 * [ViewModel] for the given [Class] when [create] is called.
 *
 * @param initializers The initializers that should be used for this factory
 */
class InitializerViewModelFactory(
    vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null
        // The loop never breaks, so every matching initializer runs and the last match wins.
        for (candidate in initializers) {
            if (candidate.clazz == modelClass) {
                candidate.initializer.invoke(extras).also {
                    viewModel = it as? T
                }
            }
        }
        // Classes must be equal; a subclass or supertype of modelClass never matches.
        return viewModel
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
