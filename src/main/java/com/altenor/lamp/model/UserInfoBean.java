package com.altenor.lamp.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local user: its menu groups, keyed by group code (G01, G02, ...).
 */
public class UserInfoBean {
    private Map<String, List<UserMenu>> menuMap = new HashMap<>();

    public Map<String, List<UserMenu>> getMenuMap() {
        return menuMap;
    }
}
