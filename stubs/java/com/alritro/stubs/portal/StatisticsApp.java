package com.alritro.stubs.portal;

/**
 * Stand-in (part of the portal server, device part): the usage statistics' open-API app. Its key
 * "YOUR_APP_KEY" (the one the statistics client sends) is registered with the secret that the
 * app's ANALYTICS_APP_SECRET setting names, so its uploads
 * (com.alritro.meap.api.statistic.open.IFileOpenApi.upload, see OpenApi) are signed and stored.
 */
public final class StatisticsApp {
    static final String APP_KEY = "YOUR_APP_KEY";
    static final String SECRET = "park-statistics-secret";

    private StatisticsApp() {
    }

    public static void register(PortalServer.Registry r) {
        PortalState.get().openApiApps.put(APP_KEY, SECRET);
    }
}
