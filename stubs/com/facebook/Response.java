package com.facebook;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK 3.x graph response (see Session): it tells which graph path was
 * answered and with which parameters.
 */
public class Response {
    private final String graphPath;
    private final Bundle parameters;

    Response(String graphPath, Bundle parameters) {
        this.graphPath = graphPath;
        this.parameters = parameters;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public Bundle getParameters() {
        return parameters;
    }
}
