package app.viewmodel

/**
 * A map used to provide associated information when a ViewModel is created.
 */
abstract class CreationExtras internal constructor() {
    /**
     * Backing store read by MutableCreationExtras when it copies initial extras, so any subclass
     * must keep its entries here to be copyable.
     */
    internal val extras: MutableMap<Key<*>, Any?> = mutableMapOf()

    /**
     * Key for interacting with [CreationExtras]
     */
    interface Key<T>

    /**
     * Returns the element associated with the given [key] or null
     * if no element with this key is stored in this [CreationExtras].
     *
     * @param key The key to lookup in [CreationExtras].
     * @return The element associated with the given [key].
     */
    abstract operator fun <T> get(key: Key<T>): T?

    /**
     * Empty [CreationExtras] that doesn't contain any extras.
     */
    object Empty : CreationExtras() {
        // Always null; its backing map stays empty, so copying from Empty adds nothing.
        override fun <T> get(key: Key<T>): T? = null
    }
}
