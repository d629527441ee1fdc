// Stand-in for the Cxense Insight SDK's Event: the built event parameters and custom parameters.
package com.cxense.insight;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Event {
    private final Map<String, String> parameters;
    private final Map<String, String> customParameters;

    Event(Map<String, String> parameters, Map<String, String> customParameters) {
        this.parameters = Collections.unmodifiableMap(new LinkedHashMap<>(parameters));
        this.customParameters = Collections.unmodifiableMap(new LinkedHashMap<>(customParameters));
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public Map<String, String> getCustomParameters() {
        return customParameters;
    }

    @Override
    public String toString() {
        return "Event{parameters=" + parameters + ", customParameters=" + customParameters + "}";
    }
}
