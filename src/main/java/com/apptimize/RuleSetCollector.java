/*
 * Gathers into one set the strings that filter conditions resolve to against a ConfigSnapshot.
 * TypedDispatcher sends every typed accept call to accept(ConfigNode), and this class acts only on
 * Subject and FilterHolder nodes. For a Subject it resolves the exclusions and then the
 * inclusions; for a FilterHolder it resolves its conditions. A resolution failure is logged as a
 * warning and makes accept return true, while handled and ignored nodes return false.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class RuleSetCollector extends TypedDispatcher {
    private final ConfigSnapshot snapshot;
    /**
     * Accumulates across all accept calls on this instance. Being a HashSet, it keeps one copy of
     * a value that several conditions resolve to.
     */
    private final Set<String> collected = new HashSet<>();
    /**
     * One warning message per caught exception type: slot 0 for a malformed URL, slot 1 for
     * ApiException and slot 2 for an unsupported encoding.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // Uses the same decode scheme with its own key cycle. step runs -1, 0, 1 to fill slots 0
        // to 2.
        String[] table = new String[3];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int step = -1;
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = position;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 53;
                                break;
                            case 1:
                                key = 30;
                                break;
                            case 2:
                                key = 60;
                                break;
                            case 3:
                                key = 62;
                                break;
                            default:
                                key = 54;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = table;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            strings = table;
                            break decode;
                        default:
                            target[index] = value;
                            target = table;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    public RuleSetCollector(ConfigSnapshot configSnapshot) {
        this.snapshot = configSnapshot;
    }

    @Override
    public boolean accept(ConfigNode entity) {
        int guard = ControlFlags.flag;
        // Other node kinds fall through to return false and leave the set untouched.
        if ((entity instanceof Subject) || (entity instanceof FilterHolder)) {
            try {
                List<FilterCondition> conditions;
                // Subject is tested first, so a node that is both a Subject and a FilterHolder is
                // handled as a Subject.
                if (entity instanceof Subject) {
                    conditions = ((Subject) entity).getExclusions();
                } else {
                    conditions = ((FilterHolder) entity).conditions();
                }
                for (FilterCondition condition : conditions) {
                    this.collected.addAll(condition.resolveAsSet(this.snapshot));
                    if (guard != 0) {
                        break;
                    }
                }
                // Only Subjects have inclusions. They are resolved after the exclusions, and both
                // go into the same set.
                if (entity instanceof Subject) {
                    Iterator iterator = ((Subject) entity).getInclusions().iterator();
                    while (iterator.hasNext()) {
                        FilterCondition condition = (FilterCondition) iterator.next();
                        this.collected.addAll(condition.resolveAsSet(this.snapshot));
                        if (guard != 0) {
                            break;
                        }
                    }
                }
            } catch (MalformedURLException e) {
                ApptimizeLog.warning(LogTags.ruleTag, strings[0], e);
                return true;
            } catch (UnsupportedEncodingException e2) {
                ApptimizeLog.warning(LogTags.ruleTag, strings[2], e2);
                return true;
            } catch (ApiException e3) {
                ApptimizeLog.warning(LogTags.ruleTag, strings[1], e3);
                return true;
            }
        }
        return false;
    }
}
