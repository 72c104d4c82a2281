/*
 * Holds nicknames and an address; score returns how many entries the points map has, ignoring
 * their values.
 */
package com.example;

import java.util.List;
import java.util.Map;

public class Person {
    private List<String> nicknames;
    private Address address;

    public List<String> getNicknames() {
        return nicknames;
    }

    public int score(Map<String, Integer> points) {
        return points.size();
    }

    void touch() {
    }
}
