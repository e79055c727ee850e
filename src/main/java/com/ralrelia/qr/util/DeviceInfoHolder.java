package com.ralrelia.qr.util;

/**二维码的服务编号*/
public class DeviceInfoHolder {
    /**
     * A single instance created eagerly. serviceCode starts at 0 and is a plain field with no
     * locking.
     */
    private static DeviceInfoHolder instance = new DeviceInfoHolder();
    private long serviceCode = 0;

    private DeviceInfoHolder() {
    }

    public static DeviceInfoHolder getInstance() {
        return instance;
    }

    public long getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(long serviceCode) {
        this.serviceCode = serviceCode;
    }
}
