package com.tordara.analysis.net;

import com.alritro.meap.api.sdk.support.AbstractResponse;

/**
 * 文件上传，返回参数
 */
public class AnalysticsResponse extends AbstractResponse {

}
