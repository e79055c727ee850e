package com.alritro.stubs.host;

/**
 * Host stand-in for a phone's system class loader, which holds the framework: under Robolectric the
 * framework's classes live in the test's sandbox loader, so a framework class asked of the system
 * loader (Resources made with the public constructor inflate class-named drawables through it,
 * e.g. the progress spinner's AnimationScaleListDrawable) comes from the sandbox of the calling
 * thread. Named by -Djava.system.class.loader in the test and start command lines.
 */
public final class SandboxClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    public SandboxClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if ((name.startsWith("android.") || name.startsWith("com.android.")) && context != null && context != this
                && context != getParent() && context.getClass().getName().startsWith("org.robolectric.")) {
            return context.loadClass(name);
        }
        return super.loadClass(name, resolve);
    }
}
