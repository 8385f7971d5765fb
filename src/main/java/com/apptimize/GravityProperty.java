/*
 * View property for the vertical part of a TextView's gravity: reads mask out the horizontal bits,
 * and writes pass the vertical mask to applyMasked. getTargetMethod finds the TextView setter by
 * reflection, using a name the static block builds at class load.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

class GravityProperty extends ViewProperty
{
    private static final String methodName;

    private GravityProperty() {
        super();
    }

    /**
     * The argument is ignored; this only calls the private constructor.
     */
    GravityProperty(Object access) {
        this();
    }

    @Override
    public Class<TextView> getViewType()
    {
        return TextView.class;
    }

    @Override
    public Method getTargetMethod() throws NoSuchMethodException
    {
        // Looks up a public TextView method taking an int; NoSuchMethodException reaches the
        // caller if there is none.
        return TextView.class.getMethod(methodName, Integer.TYPE);
    }

    @Override
    public void setGravityValue(TextView target, Integer value)
    {
        applyMasked(target, value, Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Override
    public Integer getGravityValue(TextView gravityName)
    {
        // Example: Gravity.CENTER is 0x11, and 0x11 & 0x70 gives 0x10, CENTER_VERTICAL, dropping
        // the horizontal center bit.
        return gravityName.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    }

    // XOR-decodes the method name
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int offset = 0;
        // a one-character string is transformed before the length check
        boolean transform = length == 1;
        // Each character is XORed once with the key for its position modulo 5, cycling through the
        // five keys in the switch.
        while (true) {
            if (transform) {
                int key;
                switch (offset % 5) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 95;
                        break;
                    case 3:
                        key = 79;
                        break;
                    default:
                        key = 106;
                        break;
                }
                chars[offset] = (char) (chars[offset] ^ key);
                offset++;
            }
            if (length <= offset) {
                break;
            }
            transform = true;
        }
        methodName = new String(chars).intern();
    }

}
