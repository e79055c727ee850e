package com.alritro.stubs.portal;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Stand-in (part of the portal server): device registration, com.alritro.meap.api.basic.service.IReg.
 * regApp hands out a fresh appToken, the salt (3DES under the inner salt key, or under
 * "000000000000000000"+code for SMS/e-mail) and the device's RSA private key (3DES under
 * appToken+salt+deviceId); verify checks that the signature is the salt encrypted with that
 * private key (decrypted with the public key kept here) and marks the device verified.
 */
public final class RegService {
    public static final String INTERFACE = "com.alritro.meap.api.basic.service.IReg";

    private RegService() {
    }

    public static void register(PortalServer.Registry r) {
        r.add(INTERFACE, "regApp", RegService::regApp);
        r.add(INTERFACE, "verify", RegService::verify);
        r.add(INTERFACE, "regetSalt", RegService::regetSalt);
        r.add(INTERFACE, "modifyPushId", RegService::modifyPushId);
    }

    private static Node regApp(PortalServer.Call call) throws PortalServer.ServiceError {
        String deviceId = call.head.text("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            throw new PortalServer.ServiceError(102, "ERR_INVALID_PARAMETER", "deviceId missing");
        }
        String reg = call.head.text("reg");
        String saltKey;
        if ("inner".equals(reg)) {
            saltKey = PortalState.INNER_SALT_KEY;
        } else if ("sms".equals(reg) || "email".equals(reg)) {
            String code = String.format("%06d", PortalCrypto.RANDOM.nextInt(1000000));
            call.state.captchas.put(deviceId + "/reg", code);
            saltKey = PortalState.SMS_KEY_PREFIX + code;
        } else {
            saltKey = PortalState.INNER_SALT_KEY;
        }
        PortalState.Device d = new PortalState.Device();
        d.deviceId = deviceId;
        d.appToken = PortalCrypto.randomHex(16);
        d.salt = PortalCrypto.randomHex(8);
        KeyPair keys = PortalCrypto.rsaKeyPair();
        d.publicKey = keys.getPublic();
        d.pushToken = call.param("pushToken");
        for (String k : new String[] { "appVersion", "appKey", "device", "deviceModel", "osVersion", "brand", "network", "resolution", "isPirated" }) {
            if (call.param(k) != null) {
                d.info.put(k, call.param(k));
            }
        }
        call.state.devices.put(deviceId, d);
        try {
            String privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
            return new Node("r").s("appToken", d.appToken)
                    .s("salt", PortalCrypto.des3Encrypt(d.salt, saltKey))
                    .s("privateKey", PortalCrypto.des3Encrypt(privateKey, d.appToken + d.salt + deviceId));
        } catch (Exception e) {
            throw new PortalServer.ServiceError(500, "ERR_ENCRYPTION_FAILED", e.toString());
        }
    }

    private static PortalState.Device device(PortalServer.Call call) throws PortalServer.ServiceError {
        String appToken = call.param("appToken") != null ? call.param("appToken") : call.head.text("appToken");
        if (call.device == null || !call.device.appToken.equals(appToken)) {
            throw new PortalServer.ServiceError(209, "ERR_APPTOKEN_UNKNOWN", "unknown appToken");
        }
        return call.device;
    }

    private static Node verify(PortalServer.Call call) throws PortalServer.ServiceError {
        PortalState.Device d = device(call);
        String signature = call.param("signature");
        try {
            byte[] salt = PortalCrypto.rsa(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(signature), d.publicKey);
            if (!d.salt.equals(new String(salt, StandardCharsets.UTF_8))) {
                throw new PortalServer.ServiceError(210, "ERR_REG_VERIFY_FAIL", "signature does not match");
            }
        } catch (PortalServer.ServiceError e) {
            throw e;
        } catch (Exception e) {
            throw new PortalServer.ServiceError(210, "ERR_REG_VERIFY_FAIL", "bad signature");
        }
        d.verified = true;
        return new Node("r").s("value", "success");
    }

    private static Node regetSalt(PortalServer.Call call) throws PortalServer.ServiceError {
        device(call);
        return new Node("r").s("value", "success");
    }

    private static Node modifyPushId(PortalServer.Call call) throws PortalServer.ServiceError {
        PortalState.Device d = device(call);
        d.pushToken = call.param("pushToken");
        return new Node("r");
    }
}
