/*
 * Parses a JSON object whose keys have the form "adType,position" into entries that pair those two
 * numbers with the key's string value, filling one of three shared static sets. The target set is
 * locked while it is rebuilt.
 */
package com.fentedex.flashlight.ads;

import com.fentedex.flashlight.util.CommonUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public final class MopubConfigParser {
    public static Set<MopubConfigEntry> entriesOne = new HashSet<MopubConfigEntry>();
    public static Set<MopubConfigEntry> entriesTwo = new HashSet<MopubConfigEntry>();
    public static Set<MopubConfigEntry> entriesThree = new HashSet<MopubConfigEntry>();

    private static final class MopubConfigEntry {
        public int adType;
        public int position;
        public String instId;

        public MopubConfigEntry(int adType, int position, String instId) {
            this.adType = adType;
            this.position = position;
            this.instId = instId;
        }
    }

    public static void parseMopubConfig(String configStr, Set<MopubConfigEntry> entries) {
        synchronized (entries) {
            // Cleared first, so an empty config leaves the set empty instead of holding old
            // entries.
            entries.clear();
            if (CommonUtil.isEmpty(configStr)) {
                return;
            }

            try {
                JSONObject configJson = new JSONObject(configStr);
                @SuppressWarnings("unchecked")
                Iterator<String> keys = configJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    String [] keySplit = key.split(",");
                    // Key "2,1006" with value "abc" gives adType 2, position 1006 and instId
                    // "abc"; keys with more or fewer parts are skipped.
                    if (keySplit.length == 2) {
                        entries.add(new MopubConfigEntry(Integer.valueOf(keySplit[0]), Integer.valueOf(keySplit[1]), configJson.getString(key)));
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
