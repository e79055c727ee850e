package com.alritro.nest.light.jsmethodplugin;

import com.alritro.meap.api.sdk.support.AbstractResponse;

/**
 * Adds nothing to AbstractResponse; the constructor only delegates to super.
 */
public class OpenResponse extends AbstractResponse {
    public OpenResponse() {
        super();
    }
}
