/*
 * Turns a byte count into a short localized string made of a number and a unit. The value is
 * divided by 1024 while it exceeds 900, stepping through byte, kilo, mega, giga, tera and peta
 * units. It is then formatted in the LanguageManager locale with a precision chosen by magnitude,
 * and joined with the unit through the fileSizeSuffix string resource.
 */
package com.fentedex.flashlight.util;

import android.content.Context;

import com.fentedex.flashlightfk.R;

import java.text.DecimalFormat;
import java.util.Locale;

public final class FileSizeFormatter {
    public static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    public static DecimalFormat integerFormat = new DecimalFormat("0");

    public static String formatFileSize(Context context, long fileSize, String strUnitInterpunct) {
        // Delegates with upTo2DecSigDigit set to true.
        return formatFileSize(context, fileSize, true, strUnitInterpunct);
    }

    /**
     * Returns "" for a null context and "0B" for zero or negative sizes.
     */
    public static String formatFileSize(Context context, long fileSize, boolean upTo2DecSigDigit,
            String... strUnitInterpunct) {

        String re = "";
        if (context == null) return re;

        if (fileSize > 0) {
            int strResId = R.string.byteShort;
            float value = fileSize;

            // Using 900 rather than 1024 moves values from 901 to 1023 into the next unit; e.g.
            // 950 bytes becomes 0.93 kilobytes.
            if (value > 900) {
                strResId = R.string.kilobyteShort;
                value = value / 1024f;
            }
            if (value > 900) {
                strResId = R.string.megabyteShort;
                value = value / 1024f;
            }
            if (value > 900) {
                strResId = R.string.gigabyteShort;
                value = value / 1024f;
            }
            if (value > 900) {
                strResId = R.string.terabyteShort;
                value = value / 1024f;
            }
            if (value > 900) {
                strResId = R.string.petabyteShort;
                value = value / 1024f;
            }

            String formatValueString = "";
            if (value < 1) { // [0.000 , 1) -> [0.00 , 1.00)
                formatValueString = String.format(LanguageManager.get().getLocale(), "%.2f", value);
            } else if (value < 10) { // [1 , 10)
                // true gives one decimal and false gives two; e.g. 5.678 becomes 5.7 or 5.68.
                if (upTo2DecSigDigit) {
                    formatValueString = String.format(LanguageManager.get().getLocale(), "%.1f", value);
                } else {
                    formatValueString = String.format(LanguageManager.get().getLocale(), "%.2f", value);
                }
            } else if (value < 100) { // [10 , 100)
                if (upTo2DecSigDigit) {
                    formatValueString = String.format(LanguageManager.get().getLocale(), "%.1f", value);
                } else {
                    formatValueString = String.format(LanguageManager.get().getLocale(), "%.2f", value);
                }
            } else { // 100 and above, no decimals
                formatValueString = String.format(LanguageManager.get().getLocale(), "%.0f", value);
            }
            re = context.getResources().getString(R.string.fileSizeSuffix, formatValueString, context.getString(strResId));
        } else {
            re = String.format("%dB", 0);
        }
        return re;
    }

    public static String formatLocaleInteger(int integer) {
        // Uses the default locale, so digits follow the device's locale rather than
        // LanguageManager's.
        return String.format(Locale.getDefault(), "%d", integer);
    }
}
