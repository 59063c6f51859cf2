package com.facebook;

/** Stand-in for the Facebook SDK 3.x graph request methods (see Session). */
public enum HttpMethod {
    GET, POST, DELETE
}
