package app.viewmodel

import app.viewmodel.CreationExtras.Key

/**
 * Mutable implementation of [CreationExtras].
 *
 * @param initialExtras extras copied into this instance; defaults to [CreationExtras.Empty].
 */
class MutableCreationExtras(
    initialExtras: CreationExtras = Empty
) : CreationExtras() {
    @Suppress("UNCHECKED_CAST")
    public override operator fun <T> get(key: Key<T>): T? {
        return extras[key] as T?
    }

    /**
     * Copies the entries, so later sets here leave initialExtras unchanged.
     */
    init {
        extras.putAll(initialExtras.extras)
    }

    /**
     * Setting an existing key replaces its value.
     */
    operator fun <T> set(key: Key<T>, value: T) {
        extras[key] = value
    }
}
