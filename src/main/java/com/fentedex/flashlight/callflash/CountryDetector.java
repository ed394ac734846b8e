/*
 * Works out an upper-case country code for the device and checks it against a fixed list. The code
 * comes from the SIM when the SIM is ready, then from the network. Otherwise it comes from the
 * app's configured locale.
 */
package com.fentedex.flashlight.callflash;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentedex.flashlight.ApplicationEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CountryDetector {
    private static CountryDetector instance;

    private static final List<String> allowedCountries = new ArrayList(Arrays.asList("AU", "AUS", "US", "USA", "CA", "CAN", "GB", "GBR", "NZ", "NZL", "JP", "JPN", "SE", "SWE", "CH", "CHE", "DK", "DNK", "DE", "DEU", "HK", "HKG"));

    private static final List<String> muslimCountries = new ArrayList(Arrays.asList("SO", "SOM", "NE", "NER", "MY", "MYS", "SY", "SYR", "YE", "YEM", "UZ", "UZB", "AF", "AFG", "SA", "SAU", "SD", "SDN", "IQ", "IRQ", "MA", "MAR", "DZ", "DZA", "EG", "EGY", "TR", "TUR", "IR", "IRN", "BD", "BGD", "PK", "PAK", "ID", "IDN"));

    private static final List<String> chinaCountries = new ArrayList(Arrays.asList("CN"));

    private static final List<String> specialCities = Arrays.asList("shanghai", "chongqing");

    /**
     * Reads the locale from the application's resource configuration and falls back to the JVM
     * default locale if that lookup throws.
     */
    private static Locale getCurrentLocale() {
        Locale localeq = null;
        try {
            Context context = ApplicationEx.getInstance();
            android.content.res.Configuration config = context.getResources().getConfiguration();
            localeq = config.locale;
        } catch (Exception e) {
            localeq = Locale.getDefault();
        }
        return localeq;
    }


    private CountryDetector() {
    }

    public static CountryDetector getInstance() {
        synchronized (CountryDetector.class) {
            if (instance == null) {
                instance = new CountryDetector();
            }
            return instance;
        }
    }

    /**
     * Any exception is swallowed and the value reached so far is returned. When no source gives a
     * code, the result is an empty string.
     */
    public String getCountry() {
        String country = "";
        try {
            Context context = ApplicationEx.getInstance();

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE
            );

            if (telephonyManager != null && telephonyManager.getSimState() ==
                    TelephonyManager.SIM_STATE_READY) {
                country = telephonyManager.getSimCountryIso();

                // A SIM code shorter than two letters counts as missing. For example, an empty SIM
                // code with network code "de" gives "DE".
                if (TextUtils.isEmpty(country) || country.length() < 2) {
                    country = telephonyManager.getNetworkCountryIso();
                }
            } else if (getCurrentLocale() != null) {
                country = getCurrentLocale().getCountry();
            }

            // Upper-casing is needed because the lists hold upper-case codes, while the telephony
            // ISO values are lower-case.
            country = country.toUpperCase();
        } catch (Exception e) {
        }

        return country;
    }

    public boolean isMuslimCountry() {
        String country = getCountry();
        // An empty code returns false before the lookup. Otherwise a code such as "TR" matches,
        // because the list holds both two- and three-letter forms.
        if (TextUtils.isEmpty(country)) return false;


        return muslimCountries.contains(country);

    }


}
