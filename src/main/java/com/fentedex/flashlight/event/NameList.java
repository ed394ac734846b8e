package com.fentedex.flashlight.event;

import java.util.ArrayList;

/**
 * Event carrying a list of names and a flag.
 */
public final class NameList {

    public ArrayList<String> names;

    public boolean enabled;

    /**
     * Keeps the caller's list reference; enabled defaults to true here.
     */
    public NameList(ArrayList<String> names) {
        this.names = names;
        this.enabled = true;
    }

    public NameList(ArrayList<String> names, boolean enabled) {
        this.names = names;
        this.enabled = enabled;
    }

}
