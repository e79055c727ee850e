package com.alritro.stubs.host;

/**
 * Host stand-in for a phone's system class loader, which holds the framework: under Robolectric the
 * framework's classes live in the test's sandbox loader, so a framework class asked of the system
 * loader (Resources made with the public constructor inflate class-named drawables through it,
 * e.g. the progress spinner's AnimationScaleListDrawable) comes from the sandbox of the calling
 * thread. Named by -Djava.system.class.loader in the test and start command lines.
 * <p>
 * Made first as the host starts, it also sets what the host gives each activity: as on a phone, a
 * context of its own, whose outer context is the activity (Robolectric's
 * robolectric.createActivityContexts; by default an activity shares the Application's), so that a
 * receiver an activity registers gets that activity (com.alritro.park.start.PhoneReceiver).
 */
public final class SandboxClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
        System.setProperty("robolectric.createActivityContexts", "true");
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
