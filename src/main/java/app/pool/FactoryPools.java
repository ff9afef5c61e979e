/*
 * Wraps an androidx Pools.Pool so that acquire builds a new object from a Factory when the pool is
 * empty. Release runs a Resetter before handing the object back to the pool. Objects that are
 * Poolable carry a ReleaseTracker, which acquire marks as live and release marks as released. The
 * helpers build such pools over a SimplePool or a SynchronizedPool, or build a synchronized pool
 * of ArrayLists that are cleared on release.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    public static final int DEFAULT_POOL_SIZE = 20;
    public static final String TAG = "FactoryPools";
    /**
     * A shared resetter that does nothing. noOpResetter casts it to any type, which works for
     * every T because reset never touches its argument.
     */
    public static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                public void reset(@NonNull Object object) {
                }
            };

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createPoolable(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
        return FactoryPools.createPool(pool, factory, noOpResetter());
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createSimplePoolable(int size, @NonNull Factory<T> factory) {
        return FactoryPools.createPoolable(new Pools.SimplePool<>(size), factory);
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPoolable(int size, @NonNull Factory<T> factory) {
        return FactoryPools.createPoolable(new Pools.SynchronizedPool<>(size), factory);
    }

    @NonNull
    public static <T> Pools.Pool<T> createPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool() {
        return createListPoolWithSize(DEFAULT_POOL_SIZE);
    }

    /**
     * At most size idle lists are kept. A list released into a full pool is cleared and then
     * dropped.
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> createListPoolWithSize(int size) {
        return FactoryPools.createPool(new Pools.SynchronizedPool<>(size),
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        // Clearing on release means each list handed out again starts empty.
                        object.clear();
                    }
                });
    }

    @NonNull
    public static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    public interface Resetter<T> {
        void reset(@NonNull T object);
    }

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {

        @NonNull
        ReleaseTracker getTracker();
    }

    public static final class FactoryPool<T> implements Pools.Pool<T> {
        public final Factory<T> factory;
        public final Resetter<T> resetter;
        public final Pools.Pool<T> pool;

        public FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // When the pool is empty, factory.create makes a fresh object, so acquire returns null
            // only if the factory does.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Marks the acquired object as not released, so throwIfReleased passes while a caller
            // holds it.
            if (result instanceof Poolable) {
                ((Poolable) result).getTracker().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getTracker().setReleased(true);
            }
            // The tracker is flagged and the resetter runs before the pool takes the object back.
            // If the pool is full, release returns false and the object is not kept.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }
}
