// Stand-in for the Cxense Insight SDK's EventBuilder: a self-typed builder of event parameters
// (set) and custom parameters (setCustomParameter).
package com.cxense.insight;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventBuilder<T extends EventBuilder<T>> {

    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final Map<String, String> customParameters = new LinkedHashMap<>();

    public EventBuilder() {
    }

    /** Sets an event parameter; a null value removes it. */
    @SuppressWarnings("unchecked")
    public T set(String name, String value) {
        if (value == null) {
            parameters.remove(name);
        } else {
            parameters.put(name, value);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setCustomParameter(String name, String value) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Custom parameter name cannot be empty");
        }
        customParameters.put(name, value);
        return (T) this;
    }

    public Event build() {
        return new Event(parameters, customParameters);
    }
}
