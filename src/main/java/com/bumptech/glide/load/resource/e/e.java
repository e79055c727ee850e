/*
 * Keeps a registry of transcoders, each tied to a source class and a target class, in registration
 * order. Lookups first test whether the source class is already assignable to the target and, if
 * so, use f.a() without searching. Otherwise the first registered entry whose classes fit is used.
 * All methods synchronize on the instance, so registration and lookup share the list safely across
 * threads.
 */
package com.bumptech.glide.load.resource.e;

import java.util.ArrayList;
import java.util.List;

public class e {
    private static final class a_2<Z, R> {
        private final Class<Z> a;
        private final Class<R> b;
        private final d<Z, R> c;

        a_2(Class<Z> fromClass, Class<R> toClass, d<Z, R> transcoder) {
            this.a = fromClass;
            this.b = toClass;
            this.c = transcoder;
        }

        public boolean a(Class<?> fromClass, Class<?> toClass) {
            // Matches when the source is the registered from-class or a subtype, and the
            // registered to-class is the requested target or a subtype; an entry for Bitmap to
            // byte[] matches a request for Object.
            return this.a.isAssignableFrom(fromClass) && toClass.isAssignableFrom(this.b);
        }
    }

    private final List<a_2<?, ?>> a = new ArrayList<a_2<?, ?>>();

    public synchronized <Z, R> void a(Class<Z> decodedClass, Class<R> transcodedClass,
            d<Z, R> transcoder) {
        a.add(new a_2<Z, R>(decodedClass, transcodedClass, transcoder));
    }

    @SuppressWarnings("unchecked")
    public synchronized <Z, R> d<Z, R> a(Class<Z> resourceClass, Class<R> transcodedClass) {
        if (transcodedClass.isAssignableFrom(resourceClass)) {
            return (d<Z, R>) f.a();
        }

        // Entries are tried in the order they were added, so an earlier broader registration wins
        // over a later one.
        for (a_2<?, ?> entry : a) {
            if (entry.a(resourceClass, transcodedClass)) {
                return (d<Z, R>) entry.c;
            }
        }

        // Reached only when no entry fits; callers get an exception, not null.
        throw new IllegalArgumentException("No transcoder registered to transcode from " + resourceClass
                + " to " + transcodedClass);
    }

    public synchronized <Z, R> List<Class<R>> b(Class<Z> resourceClass, Class<R> transcodeClass) {
        List<Class<R>> transcodeClasses = new ArrayList<Class<R>>();
        // The target class is added once for the direct case, or once per matching entry, so
        // duplicates are possible and the list is empty when nothing fits.
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            transcodeClasses.add(transcodeClass);
        } else {
            for (a_2<?, ?> entry : a) {
                if (entry.a(resourceClass, transcodeClass)) {
                    transcodeClasses.add(transcodeClass);
                }
            }
        }
        return transcodeClasses;
    }
}
