/*
 * Holds a language's display name and its short name, set only in the constructor and read through
 * the two getters.
 */
package com.fentedex.flashlight.model;

public final class LanguageInfo {
    private String languageName;
    private String shortName;

    public LanguageInfo(String languageName, String shortName) {
        this.languageName = languageName;
        this.shortName = shortName;
    }

    public final String getLanguageName() {
        return this.languageName;
    }

    public final String getShortName() {
        return this.shortName;
    }
}
