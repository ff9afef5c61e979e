package app.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Util class to combine the class of a [ViewModel] and an initializer
 * that creates the [ViewModel].
 *
 * @param clazz The class type of the [ViewModel]
 * @param initializer A factory lambda using [CreationExtras] that creates the [ViewModel]
 */
class ViewModelInitializer<T : ViewModel>(
    val clazz: Class<T>,
    val initializer: (extras: CreationExtras) -> T
)
