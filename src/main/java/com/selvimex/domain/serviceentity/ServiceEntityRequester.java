package com.selvimex.domain.serviceentity;

/**
 * The person who asked for a service entity.
 */
public class ServiceEntityRequester {

    private String name;
    private String email;
    private String phone;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
