/*
 * Pairs a filter item with an int strength and compares configs by both.
 */
package app.prefab.model;

import java.util.Objects;

import app.filter.FilterItem;

public class FilterConfig {
    public FilterItem config;
    public int strength;

    /**
     * Objects.equals lets two configs whose filter items are both null still match on strength
     * alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilterConfig)) return false;
        FilterConfig that = (FilterConfig) o;
        return strength == that.strength && Objects.equals(config, that.config);
    }

    @Override
    public int hashCode() {
        return Objects.hash(config, strength);
    }
}
