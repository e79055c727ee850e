/*
 * Holds a module name and a message and formats them as two bracketed fields, for example [net]
 * [timeout].
 */
package com.belrazo.binder.model.interactor;

public class ServerLogObject {

    private String moduleName;
    private String message;

    @Override
    public String toString() {
        return String.format("[%s] [%s]", moduleName, message);
    }

    public ServerLogObject(String moduleName, String message) {
        this.moduleName = moduleName;
        this.message = message;
    }
}
