package com.alritro.util;

/**
 * MD5（与 SDK 的 {@link com.alritro.meap.core.util.secert.MD5} 相同），如密码传输前的摘要
 */
public class MD5 extends com.alritro.meap.core.util.secert.MD5 {
}
