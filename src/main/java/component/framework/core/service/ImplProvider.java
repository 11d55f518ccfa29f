package component.framework.core.service;

import java.util.function.Supplier;

/**
 * Hands CoreFramework the implementation of a registered service.
 */
public interface ImplProvider<T> {

    T getImpl();

    /**
     * A provider that builds its implementation on the first getImpl call and returns that same
     * instance from then on.
     */
    static <T> ImplProvider<T> of(Supplier<T> factory) {
        return new ImplProvider<T>() {
            private volatile T impl;

            @Override
            public T getImpl() {
                if (impl == null) {
                    synchronized (this) {
                        if (impl == null) {
                            impl = factory.get();
                        }
                    }
                }
                return impl;
            }
        };
    }
}
