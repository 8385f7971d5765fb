/*
 * Field action whose subtype carries the chosen test method's name. getValues exposes that name as
 * a single-element list, and getType reports the class's simple name.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

/** A code-block test's choice: the name of the ApptimizeTest method to run. */
public class TestMethodValue extends BaseFieldAction {
    static final String TYPE = TestMethodValue.class.getSimpleName();

    public TestMethodValue(String testName, String methodName, boolean required, Environment environment, ExperimentSet experimentSet) {
        super(testName, methodName, required, environment, experimentSet);
    }

    /**
     * The method name is the subtype that was passed to the base constructor as methodName.
     */
    public String getMethodName() {
        return getSubtype();
    }

    @Override
    public List<Object> getValues() {
        return Collections.<Object>singletonList(getMethodName());
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
