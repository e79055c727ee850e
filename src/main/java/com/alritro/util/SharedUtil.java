package com.alritro.util;

/**
 * SharedPreferences 读写（与 SDK 的 {@link com.alritro.meap.core.common.utils.SharedUtil} 相同）
 */
public class SharedUtil extends com.alritro.meap.core.common.utils.SharedUtil {
}
