package com.bytedance.sdk.openadsdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** A reason the user may give for not liking an ad, with the finer reasons under it. */
public class FilterWord {

    private final String id;
    private final String name;
    private final boolean selected;
    private final List<FilterWord> options = new ArrayList<>();

    public FilterWord(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getIsSelected() {
        return selected;
    }

    public List<FilterWord> getOptions() {
        return options;
    }

    public boolean hasSecondOptions() {
        return !options.isEmpty();
    }

    /** @return true when the reason has an id and a name */
    public boolean isValid() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(name);
    }
}
