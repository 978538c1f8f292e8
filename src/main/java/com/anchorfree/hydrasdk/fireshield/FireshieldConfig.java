/*
 * Immutable categorization settings for a session. The constructor replaces each null list with an
 * empty one, so the three list getters never return null. alertPage, however, may be null. Lists
 * that are passed in are kept rather than copied, so the caller's later changes show through the
 * getters.
 */
package com.anchorfree.hydrasdk.fireshield;

import java.util.ArrayList;
import java.util.List;

/**
 * Traffic categorization settings of a session: whether it is on, the alert page, the
 * categorization services, the categories and the rules that fill them.
 */
public class FireshieldConfig {
    private final boolean enabled;
    private final AlertPage alertPage;
    private final List<String> services;
    private final List<FireshieldCategory> categories;
    private final List<FireshieldCategoryRule> categoryRules;

    public FireshieldConfig(boolean enabled, AlertPage alertPage, List<String> services,
                            List<FireshieldCategory> categories, List<FireshieldCategoryRule> categoryRules) {
        this.enabled = enabled;
        this.alertPage = alertPage;
        // Null becomes a new empty list, so callers can iterate over it without checking for null.
        this.services = services != null ? services : new ArrayList<String>();
        this.categories = categories != null ? categories : new ArrayList<FireshieldCategory>();
        this.categoryRules = categoryRules != null ? categoryRules : new ArrayList<FireshieldCategoryRule>();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AlertPage getAlertPage() {
        return alertPage;
    }

    public List<String> getServices() {
        return services;
    }

    public List<FireshieldCategory> getCategories() {
        return categories;
    }

    public List<FireshieldCategoryRule> getCategoryRules() {
        return categoryRules;
    }
}
