package com.apptimize;

import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;

/** A masked part of a TextView's gravity, set through the view method it stands for. */
abstract class ViewProperty {
    public abstract Class<? extends View> getViewType();

    public abstract Method getTargetMethod() throws NoSuchMethodException;

    public abstract void setGravityValue(TextView target, Integer value);

    public abstract Integer getGravityValue(TextView target);

    /** Replaces the bits of the gravity under `mask` with those of `value`. */
    protected void applyMasked(TextView target, Integer value, int mask) {
        target.setGravity((target.getGravity() & ~mask) | (value & mask));
    }
}
