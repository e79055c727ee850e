package com.alritro.nest.light;

/**
 * 轻应用入口: the one LightImpl that opens light apps in NSMeapRMADPluginActivity.
 */
public class LightManager extends LightImpl {

    private static LightManager manager;

    private LightManager() {
    }

    public static synchronized LightManager getIntance() {
        if (manager == null) {
            manager = new LightManager();
        }
        return manager;
    }
}
