package com.apptimize;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

/** Bindings in resource units: a TextView's text size in sp (scaled by the app's display metrics). */
public class ResourceBindings {
    public static void register(ViewHandlerRegistry out, final Resources res) {
        out.add(ViewBinding.create("textSize", new SourceAccessor<Number>("float", Number.class), Converter.FLOAT,
                new ViewAccessor<Float, TextView>() {
                    public Class<TextView> getViewClass() { return TextView.class; }
                    public Float getValue(TextView view) { return view.getTextSize() / res.getDisplayMetrics().scaledDensity; }
                    public void setValue(TextView view, Float value) { view.setTextSize(TypedValue.COMPLEX_UNIT_SP, value); }
                }));
    }
}
