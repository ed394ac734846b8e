/*
 * Decides, for each ad position id, which parts of an ad (text, icon, media, action button, blank
 * area) respond to clicks, using a JSON object read from RemoteConfig. Each key is a fixed prefix
 * plus the position's name from AdUnitIds.posNames. Every read method parses the whole JSON again
 * and returns an empty string or -1 when parsing fails or the key is absent. The public
 * is*Clickable methods turn that value into a boolean with defaults for each part. The button and
 * blank checks then let only a random share of calls pass, set by their percent keys.
 */
package com.fentedex.flashlight.ads;

import android.text.TextUtils;

import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.util.LogUtils;

import org.json.JSONObject;

public class AdClickConfig {

    /**
     * Created lazily under the class lock in getInstance.
     */
    public static AdClickConfig instance = null;
    private final String adClickTag = "ad-click";
    private final String trueValue = "true";
    private final String falseValue = "false";
    /**
     * Used only when the configured value is neither "true" nor "false" in any letter case, for
     * example "yes".
     */
    private static boolean defaultClickable = true;

    private String readTextClickable(int posId) {
        String config = RemoteConfig.getInstance().adClickableConfig();
        String result = "";
        JSONObject jo;
        try {
            jo = new JSONObject(config);
            // getString throws when the key is missing, and the catch turns that into the empty
            // result.
            result = jo.getString(key4TextClickable(posId));
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return result;
    }

    private String readIconClickable(int posId) {
        String config = RemoteConfig.getInstance().adClickableConfig();
        String result = "";
        JSONObject jo;
        try {
            jo = new JSONObject(config);
            result = jo.getString(key4IconClickable(posId));
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return result;
    }

    private String readMediaClickable(int posId) {
        String config = RemoteConfig.getInstance().adClickableConfig();
        String result = "";
        JSONObject jo;
        try {
            jo = new JSONObject(config);
            result = jo.getString(key4MediaClickable(posId));
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return result;
    }

    private String readButtonClickable(int posId) {
        String config = RemoteConfig.getInstance().adClickableConfig();
        String result = "";
        JSONObject jo;
        try {
            jo = new JSONObject(config);
            result = jo.getString(key4ButtonClickable(posId));
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return result;
    }

    private int readButtonPercent(int posId) {
        String config = RemoteConfig.getInstance().adClickableConfig();
        // -1 marks a missing or non-integer value; callers treat it as 100 percent.
        int result = -1;
        JSONObject jo;
        try {
            jo = new JSONObject(config);
            result = jo.getInt(key4ButtonPercent(posId));
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return result;
    }

    private String readBlankClickable(int posId) {
        String config = RemoteConfig.getInstance().adClickableConfig();
        String result = "";
        JSONObject jo;
        try {
            jo = new JSONObject(config);
            result = jo.getString(key4BlankClickable(posId));
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return result;
    }

    private int readBlankPercent(int posId) {
        String config = RemoteConfig.getInstance().adClickableConfig();
        int result = -1;
        JSONObject jo;
        try {
            jo = new JSONObject(config);
            result = jo.getInt(key4BlankPercent(posId));
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return result;
    }

    public static AdClickConfig getInstance() {
        synchronized (AdClickConfig.class) {
            if (instance == null) {
                instance = new AdClickConfig();
            }
        }
        return instance;
    }

    public boolean isBlankClickable(int posId) {
        String result = readBlankClickable(posId);
        String trueValue = "true";
        String falseValue = "false";
        // When nothing is configured, the blank area is not clickable.
        if (TextUtils.isEmpty(result)) {
            result = falseValue;
        }

        boolean clickable = defaultClickable;
        if (trueValue.equalsIgnoreCase(result)) {
            clickable = true;
        } else if (falseValue.equalsIgnoreCase(result)) {
            clickable = false;
        }

        if (clickable) {
            // Example: a percent of 30 makes the area clickable for random values 0 to 29, about
            // 30% of calls. A percent of -1 or 150 becomes 100, which always passes.
            int percent = readBlankPercent(posId);
            if (percent < 0 || percent > 100) {
                percent = 100;
            }
            // Math.random() is in [0, 1), so random is 0 to 99, and a percent of 0 never passes.
            int random = (int) (Math.random() * 100);
            clickable = random < percent;
        }

        return clickable;
    }

    public boolean isButtonClickable(int posId) {
        String result = readButtonClickable(posId);
        String trueValue = "true";
        String falseValue = "false";
        if (TextUtils.isEmpty(result)) {
            // When nothing is configured, the button defaults to clickable, then still goes
            // through the percent check.
            result = trueValue;
        }

        boolean clickable = defaultClickable;
        if (trueValue.equalsIgnoreCase(result)) {
            clickable = true;
        } else if (falseValue.equalsIgnoreCase(result)) {
            clickable = false;
        }

        if (clickable) {
            int percent = readButtonPercent(posId);
            if (percent < 0 || percent > 100) {
                percent = 100;
            }
            int random = (int) (Math.random() * 100);
            clickable = random < percent;
        }

        return clickable;
    }

    public boolean isIconClickable(int posId) {
        String result = readIconClickable(posId);
        String trueValue = "true";
        String falseValue = "false";
        if (TextUtils.isEmpty(result)) {
            // With no configured value, position 1001 defaults to not clickable and every other
            // position to clickable. The same rule is used for media and text.
            switch (posId) {
                case 1001:
                    result = falseValue;
                    break;

                default:
                    result = trueValue;
                    break;
            }
        }

        boolean clickable = defaultClickable;
        if (trueValue.equalsIgnoreCase(result)) {
            clickable = true;
        } else if (falseValue.equalsIgnoreCase(result)) {
            clickable = false;
        }

        return clickable;
    }

    public boolean isMediaClickable(int posId) {
        String result = readMediaClickable(posId);
        String trueValue = "true";
        String falseValue = "false";
        if (TextUtils.isEmpty(result)) {
            switch (posId) {
                case 1001:
                    result = falseValue;
                    break;

                default:
                    result = trueValue;
                    break;
            }
        }

        boolean clickable = defaultClickable;
        if (trueValue.equalsIgnoreCase(result)) {
            clickable = true;
        } else if (falseValue.equalsIgnoreCase(result)) {
            clickable = false;
        }

        return clickable;
    }

    public boolean isTextClickable(int posId) {
        String result = readTextClickable(posId);
        String trueValue = "true";
        String falseValue = "false";
        if (TextUtils.isEmpty(result)) {
            switch (posId) {
                case 1001:
                    result = falseValue;
                    break;

                default:
                    result = trueValue;
                    break;
            }
        }

        boolean clickable = defaultClickable;
        if (trueValue.equalsIgnoreCase(result)) {
            clickable = true;
        } else if (falseValue.equalsIgnoreCase(result)) {
            clickable = false;
        }

        return clickable;
    }

    public String key4BlankClickable(int posId) {
        // Example: a position whose name is X reads the key BLANK_CLICKABLE_X. The other key
        // builders differ only in their prefix.
        return "BLANK_CLICKABLE_" + AdUnitIds.getInstance().posNames.get(posId);
    }

    public String key4BlankPercent(int posId) {
        return "BLANK_PERCENT_" + AdUnitIds.getInstance().posNames.get(posId);
    }

    public String key4ButtonClickable(int posId) {
        return "BUTTON_CLICKABLE_" + AdUnitIds.getInstance().posNames.get(posId);
    }

    public String key4ButtonPercent(int posId) {
        return "BUTTON_PERCENT_" + AdUnitIds.getInstance().posNames.get(posId);
    }

    public String key4IconClickable(int posId) {
        return "ICON_CLICKABLE_" + AdUnitIds.getInstance().posNames.get(posId);
    }

    public String key4MediaClickable(int posId) {
        return "MEDIA_CLICKABLE_" + AdUnitIds.getInstance().posNames.get(posId);
    }

    public String key4TextClickable(int posId) {
        return "TEXT_CLICKABLE_" + AdUnitIds.getInstance().posNames.get(posId);
    }

}
