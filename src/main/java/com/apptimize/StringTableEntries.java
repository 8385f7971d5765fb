package com.apptimize;

import java.util.HashMap;

/** StringTable's lookup entries (input to replacement). */
final class StringTableEntries extends HashMap<String, String> {
}
