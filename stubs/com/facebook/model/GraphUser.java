/*
 * GraphUser is a plain class here, whereas in the SDK it is an interface.
 */
package com.facebook.model;

/** Stand-in for the Facebook SDK 3.x graph user (see com.facebook.Session). */
public class GraphUser {
    private final String id;
    private final String firstName;
    private final String lastName;

    public GraphUser(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
