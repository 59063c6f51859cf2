package com.facebook;

/** Stand-in for the Facebook SDK 3.x graph response (see Session): the app only receives it. */
public class Response {

    Response() {
    }
}
