/*
 * An abstract action that names a field, a subtype and a required flag, and leaves the values to
 * subclasses through getValues. It reports that list as its experiment value. BaseAction.toJson
 * calls populateJson, which writes the three settings under the keys BaseAction.fromJson reads
 * back for a TestMethodValue.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** An action that sets a named field (a dynamic variable or a test's method) to the values it carries. */
public abstract class BaseFieldAction extends BaseAction implements ExperimentValue {
    private final String field;
    private final String subtype;
    private final boolean required;

    protected BaseFieldAction(String field, String subtype, boolean required, Environment environment, ExperimentSet experimentSet) {
        super(environment, experimentSet);
        this.field = field;
        this.subtype = subtype;
        this.required = required;
    }

    public String getField() {
        return field;
    }

    public String getSubtype() {
        return subtype;
    }

    public boolean isRequired() {
        return required;
    }

    public abstract List<Object> getValues();

    @Override
    public Object getValue() {
        // Returns the list itself, so it is null exactly when usesDefaultValue is true.
        return getValues();
    }

    @Override
    public boolean usesDefaultValue() {
        // Only a null list means the default. An empty list is still a value.
        return getValues() == null;
    }

    @Override
    protected void populateJson(JSONObject output) throws JSONException {
        output.put("field", field);
        output.put("fieldType", subtype);
        output.put("required", required);
    }
}
