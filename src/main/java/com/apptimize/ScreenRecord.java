/*
 * Holds one test's bucketing rule and turns a (group, item) pair into a bucket, and a bucket into
 * a variant. fromJson builds the override table and two index-aligned lists from JSON, and toJson
 * writes them back in the same shape. lookupValue returns a table entry when there is one, and
 * otherwise a CRC32 hash of seed, group and item reduced modulo bucketCount, so the same inputs
 * always give the same bucket. variantFor then scans the ranges in list order. accept and
 * getChildren let a visitor reach this node and its variants.
 */
package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bucketing node of a test: puts each user (group + item) in one of bucketCount buckets, the same each time,
 * and holds the variants with the bucket range [start, end) each one takes. A table entry overrides the hash.
 */
public class ScreenRecord implements ConfigNode {
    private final String seed;
    private final int bucketCount;
    /**
     * Group name to item to fixed bucket; these entries win over the hash.
     */
    private final Map<String, Map<String, Integer>> values;
    private final List<AbVariant> variants;
    /**
     * Each entry is {start, end} and belongs to the variant at the same index, so the two lists
     * must stay the same length.
     */
    private final List<int[]> ranges;

    public ScreenRecord(String seed, int bucketCount, Map<String, Map<String, Integer>> values, List<AbVariant> variants, List<int[]> ranges) {
        this.seed = seed;
        this.bucketCount = bucketCount;
        this.values = values;
        // The variant list is wrapped read-only, but the table and the ranges are kept as passed
        // in.
        this.variants = Collections.unmodifiableList(variants);
        this.ranges = ranges;
    }

    public static ScreenRecord fromJson(JSONObject json, AgentConfig conf) throws JSONException {
        Map<String, Map<String, Integer>> values = new HashMap<>();
        JSONObject table = json.optJSONObject("values");
        // A missing "values" object leaves the iterator null, so the loop is skipped and the table
        // stays empty.
        for (Iterator<String> groups = table == null ? null : table.keys(); groups != null && groups.hasNext(); ) {
            String group = groups.next();
            JSONObject items = table.getJSONObject(group);
            Map<String, Integer> row = new HashMap<>();
            for (Iterator<String> keys = items.keys(); keys.hasNext(); ) {
                String item = keys.next();
                // getInt throws JSONException when the value cannot be read as an int, which
                // aborts the whole parse.
                row.put(item, items.getInt(item));
            }
            values.put(group, row);
        }
        List<AbVariant> variants = new ArrayList<>();
        List<int[]> ranges = new ArrayList<>();
        JSONArray array = json.optJSONArray("variants");
        // A missing "variants" array gives empty lists, so variantFor then returns null for every
        // bucket.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            variants.add(AbVariant.fromJson(entry.getJSONObject("variant"), conf));
            ranges.add(new int[] {entry.getInt("start"), entry.getInt("end")});
        }
        // A missing "seed" becomes "" and a missing "buckets" becomes 0, so every item without a
        // table entry gets a null bucket.
        return new ScreenRecord(json.optString("seed"), json.optInt("buckets"), values, variants, ranges);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject table = new JSONObject();
        for (Map.Entry<String, Map<String, Integer>> row : values.entrySet()) {
            table.put(row.getKey(), new JSONObject(row.getValue()));
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < variants.size(); i++) {
            // Uses the same index into ranges as into variants, which relies on the two lists
            // being the same length.
            array.put(new JSONObject().put("variant", variants.get(i).toJson())
                    .put("start", ranges.get(i)[0]).put("end", ranges.get(i)[1]));
        }
        return new JSONObject().put("seed", seed).put("buckets", bucketCount).put("values", table).put("variants", array);
    }

    /** The bucket of the item of the group: its table entry, else a hash of seed, group and item; null without buckets. */
    public Integer lookupValue(String group, String item) {
        Map<String, Integer> row = values.get(group);
        // The table entry is returned as-is, even when bucketCount is 0 or the value is outside
        // [0, bucketCount).
        if (row != null && row.containsKey(item)) {
            return row.get(item);
        }
        if (bucketCount <= 0) {
            return null;
        }
        CRC32 crc = new CRC32();
        // The newline separators keep the parts apart, so ("ab", "c") and ("a", "bc") hash
        // different bytes.
        crc.update((seed + '\n' + group + '\n' + item).getBytes(StandardCharsets.UTF_8));
        // CRC32 values lie in [0, 2^32), so the result lies in [0, bucketCount) and fits an int;
        // for example, a value of 4294967295 with 100 buckets gives 95.
        return (int) Math.floorMod(crc.getValue(), (long) bucketCount);
    }

    /** The variant whose range holds the bucket, or null. */
    public AbVariant variantFor(int bucket) {
        for (int i = 0; i < variants.size(); i++) {
            // Ranges are half-open: with [0,50) and [50,100), bucket 49 picks the first variant
            // and 50 the second. When ranges overlap the earlier one wins, and a gap gives null.
            if (ranges.get(i)[0] <= bucket && bucket < ranges.get(i)[1]) {
                return variants.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean accept(ExperimentHost host) {
        // Hands this node to the host, which decides the result.
        return host.accept(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // Returns a fresh copy, so changes a caller makes to it do not reach this record.
        return new ArrayList<ConfigNode>(variants);
    }
}
