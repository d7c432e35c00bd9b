package com.example.myspellsaddon.spellmaker;

import java.util.Map;

/**
 * A view of one hybrid component's values: every key is read and written as
 * {@code instanceKey + "__" + key} in the hybrid's own values.
 */
public class PrefixedParamValues extends ParamValues {
    private final ParamValues values;
    private final String prefix;

    public PrefixedParamValues(ParamValues values, String instanceKey) {
        super(Map.of());
        this.values = values;
        this.prefix = instanceKey + "__";
    }

    @Override
    public String getRaw(String key, String defaultValue) {
        return values.getRaw(prefix + key, defaultValue);
    }

    @Override
    public void setRaw(String key, String value) {
        values.setRaw(prefix + key, value);
    }
}
