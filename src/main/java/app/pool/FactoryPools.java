package app.pool;

import android.util.Log;

import androidx.core.util.s_2;

import f.n0_2;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    public static final int DEFAULT_POOL_SIZE = 20;
    public static final String TAG = "FactoryPools";
    /**
     * One shared instance serves every element type. Its reset ignores its argument, so
     * noOpResetter can hand it out under any type parameter.
     */
    public static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                public void reset(@n0_2 Object object) {
                }
            };

    @n0_2
    public static <T extends Poolable> s_2.a_2<T> createPoolable(@n0_2 s_2.a_2<T> pool, @n0_2 Factory<T> factory) {
        // Poolable instances get a no-op reset, so on release only the tracker flag changes and
        // all other state is kept.
        return FactoryPools.createPool(pool, factory, noOpResetter());
    }

    @n0_2
    public static <T extends Poolable> s_2.a_2<T> createSimplePoolable(int size, @n0_2 Factory<T> factory) {
        return FactoryPools.createPoolable(new s_2.b_2<>(size), factory);
    }

    @n0_2
    public static <T extends Poolable> s_2.a_2<T> createSynchronizedPoolable(int size, @n0_2 Factory<T> factory) {
        return FactoryPools.createPoolable(new s_2.c_2<>(size), factory);
    }

    @n0_2
    public static <T> s_2.a_2<T> createPool(@n0_2 s_2.a_2<T> pool, @n0_2 Factory<T> factory, @n0_2 Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @n0_2
    public static <T> s_2.a_2<List<T>> createListPool() {
        // Lists from this pool are cleared on release, so each acquirer starts with an empty list.
        // The default capacity is 20.
        return createListPoolWithSize(DEFAULT_POOL_SIZE);
    }

    @n0_2
    public static <T> s_2.a_2<List<T>> createListPoolWithSize(int size) {
        return FactoryPools.createPool(new s_2.c_2<>(size),
                new Factory<List<T>>() {
                    @n0_2
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@n0_2 List<T> object) {
                        object.clear();
                    }
                });
    }

    @n0_2
    public static <T> Resetter<T> noOpResetter() {
        // This unchecked cast holds because the shared resetter never reads or stores the object
        // it gets.
        return (Resetter<T>) NO_OP_RESETTER;
    }

    public interface Resetter<T> {
        void reset(@n0_2 T object);
    }

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {

        @n0_2
        ReleaseTracker getTracker();
    }

    public static final class FactoryPool<T> implements s_2.a_2<T> {
        public final Factory<T> factory;
        public final Resetter<T> resetter;
        public final s_2.a_2<T> pool;

        public FactoryPool(@n0_2 s_2.a_2<T> pool, @n0_2 Factory<T> factory, @n0_2 Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * Reuses an instance from the backing pool, or builds one with the factory when the pool
         * gives null. A Poolable is marked not released before it is handed out, whether it was
         * reused or new.
         */
        @Override
        public T b() {
            T result = pool.b();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getTracker().setReleased(false);
            }
            return result;
        }

        /**
         * Marks the instance released before resetting it, so any later throwIfReleased on it
         * fails. The reset runs even if the backing pool refuses the instance, and that pool's
         * answer is returned.
         */
        @Override
        public boolean a(@n0_2 T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getTracker().setReleased(true);
            }
            resetter.reset(instance);
            return pool.a(instance);
        }
    }
}
