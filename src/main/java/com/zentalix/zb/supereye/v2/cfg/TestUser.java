package com.zentalix.zb.supereye.v2.cfg;

import java.util.Arrays;
import java.util.List;

/** The trial accounts the login page fills in; they may look but not change settings. */
public class TestUser {
    private static final TestUser instance = new TestUser();
    private final List<String> users = Arrays.asList("demo_a", "demo_b", "demo_c", "demo_d", "demo_e", "demo_f",
            "demo_g", "demo_h");

    public static TestUser getInstance() {
        return instance;
    }

    public boolean isTestUser(String username) {
        return username != null && users.contains(username);
    }
}
