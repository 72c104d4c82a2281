/*
 * Holds a city value that callers read through its getter.
 */
package com.example;

public class Address {
    private String city;

    public String getCity() {
        return city;
    }

    private void check() {
    }
}
