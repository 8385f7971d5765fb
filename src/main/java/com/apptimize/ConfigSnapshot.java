/*
 * Holds one immutable view of configuration: attribute, custom attribute, flag, group and variant
 * data, plus a source store, defaults and an integer version. The constructor copies the
 * attribute, flag and group maps into new HashMaps and wraps them unmodifiable, so later changes
 * the caller makes to those top-level maps do not reach the snapshot. The with methods change no
 * field; each builds a new snapshot through the same constructor. Equality compares every field,
 * the two attribute maps through MapUtils, and hashing leaves those two maps out so it stays
 * consistent with that comparison.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** An immutable snapshot of config state. */
public class ConfigSnapshot {
    /**
     * Store the snapshot came from, kept by reference and compared with its own equals.
     */
    private final ConfigStore source;
    private final Map<String, Object> customAttributes;
    private final Map<String, Object> attributes;
    private final Map<String, Boolean> flags;
    /**
     * The list is unmodifiable, but its elements are the plain HashMap copies made in the
     * constructor.
     */
    private final List<Map<String, Object>> variants;
    /**
     * Only the top-level map is copied; the Set values stay shared with the map the caller passed
     * in.
     */
    private final Map<String, Set<String>> groups;
    /**
     * Held by reference, not copied.
     */
    private final Defaults settings;
    private final int version;

    public ConfigSnapshot(ConfigStore source, Map<String, Object> attributes,
                          Map<String, Object> customAttributes,
                          Map<String, Boolean> flags, List<Map<String, Object>> variants,
                          Map<String, Set<String>> groups, Defaults settings, int version) {
        int passCount = FlowState.counter;
        this.source = source;
        // new HashMap throws NullPointerException on a null map, so the attribute, custom
        // attribute, flag and group arguments must be non-null.
        this.attributes = Collections.unmodifiableMap(new HashMap<>(attributes));
        this.customAttributes = Collections.unmodifiableMap(new HashMap<>(customAttributes));
        this.flags = Collections.unmodifiableMap(new HashMap<>(flags));
        // Variant maps are copied one level deep before the list is wrapped.
        List<Map<String, Object>> variantsCopy = new ArrayList<>();
        for (Map<String, Object> variant : variants) {
            variantsCopy.add(new HashMap<>(variant));
            if (passCount != 0) {
                break;
            }
        }
        this.variants = Collections.unmodifiableList(variantsCopy);
        this.groups = Collections.unmodifiableMap(new HashMap<>(groups));
        this.version = version;
        this.settings = settings;
        if (ApptimizeLog.flag != 0) {
            passCount++;
            FlowState.counter = passCount;
        }
    }

    /** Returns a copy of this snapshot with the given flags. */
    public ConfigSnapshot withFlags(Map<String, Boolean> flags) {
        // Only the flags change; the other maps, already unmodifiable, are copied and wrapped
        // again by the constructor.
        return new ConfigSnapshot(source, attributes, customAttributes, flags, variants, groups,
                settings, version);
    }

    /** Returns a copy of this snapshot with the given groups. */
    public ConfigSnapshot withGroups(Map<String, Set<String>> groups) {
        // Only the groups change; the group Set values are still shared rather than copied.
        return new ConfigSnapshot(source, attributes, customAttributes, flags, variants, groups,
                settings, version);
    }

    /** Returns a copy of this snapshot with the given version. */
    public ConfigSnapshot withVersion(int version) {
        // Only the version changes; every map is copied again.
        return new ConfigSnapshot(source, attributes, customAttributes, flags, variants, groups,
                settings, version);
    }

    public ConfigStore getSource() {
        return source;
    }

    /**
     * Each map getter returns the unmodifiable wrapper, so put or remove on it throws
     * UnsupportedOperationException.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Map<String, Object> getCustomAttributes() {
        return customAttributes;
    }

    public Map<String, Boolean> getFlags() {
        return flags;
    }

    public Map<String, Set<String>> getGroups() {
        return groups;
    }

    public Defaults getSettings() {
        return settings;
    }

    public List<Map<String, Object>> getVariants() {
        return variants;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a cast.
        if (!(o instanceof ConfigSnapshot)) {
            return false;
        }
        ConfigSnapshot other = (ConfigSnapshot) o;
        // The attribute maps go through MapUtils.mapsEqual, the other fields use their own equals,
        // and version is compared as a primitive int.
        return source.equals(other.getSource()) &&
                MapUtils.mapsEqual(attributes, other.getAttributes()) &&
                MapUtils.mapsEqual(customAttributes, other.getCustomAttributes()) &&
                flags.equals(other.getFlags()) &&
                groups.equals(other.getGroups()) &&
                variants.equals(other.getVariants()) &&
                settings.equals(other.getSettings()) &&
                version ==other.getVersion();
    }

    @Override
    public int hashCode() {
        // The attribute maps are compared by MapUtils, so they stay out of the hash.
        return Objects.hash(source, flags, groups, variants, settings, version);
    }

    private static final String toStringFormat = decode("");

    @Override
    public String toString() {
        // The first argument is the identity string from Object.toString, followed by source,
        // attributes, custom attributes, flags, variants and version in that order.
        return String.format(
                toStringFormat,
                super.toString(), source, attributes, customAttributes, flags, variants, version);
    }

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // The key repeats every five characters, so the character at index i uses the key at
            // position i % 5.
            switch (index % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
