package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewBinding<S, T, V> {
    private static final String logTag;
    private String name;
    private SourceAccessor<S> sourceAccessor;
    private Converter<S, T> converter;
    private ViewAccessor<T, V> viewAccessor;
    private List<Method> methods = new ArrayList();
    private static final String[] strings;

    static {
        String[] strArr = {"", "", "", "", "", "", ""};
        // Decodes the obfuscated string table (XOR with a five-value key).
        for (int i = 0; i < strArr.length; i++) {
            char[] charArray = strArr[i].toCharArray();
            int i2 = 0;
            while (i2 < charArray.length) {
                int key;
                switch (i2 % 5) {
                    case 0:
                        key = 105;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 32;
                        break;
                    case 3:
                        key = 19;
                        break;
                    default:
                        key = 1;
                        break;
                }
                charArray[i2] = (char) (charArray[i2] ^ key);
                i2++;
            }
            strArr[i] = new String(charArray).intern();
        }
        strings = strArr;
        logTag = ViewBinding.class.getSimpleName();
    }

    private ViewBinding(String name, SourceAccessor<S> sourceAccessor, Converter<S, T> converter, ViewAccessor<T, V> viewAccessor) {
        this.name = name;
        this.sourceAccessor = sourceAccessor;
        this.converter = converter;
        this.viewAccessor = viewAccessor;
    }

    public static <S, T, V> ViewBinding<S, T, V> create(String name, SourceAccessor<S> sourceAccessor, Converter<S, T> converter, ViewAccessor<T, V> viewAccessor) {
        return new ViewBinding<>(name, sourceAccessor, converter, viewAccessor);
    }

    public static <V> ViewBinding<Number, Integer, V> createForNumber(String name, NumberValue numberValue, ViewAccessor<Integer, V> viewAccessor) {
        return create(name, numberValue, new IntegerNumberConverter(), viewAccessor);
    }

    public static <V> ViewBinding<Number, Integer, V> createForClass(String name, NumberValue numberValue, Class<V> viewClass) {
        return createForNumber(name, numberValue, ReflectiveAccessors.create(viewClass, Integer.TYPE, name));
    }

    public String getName() {
        return this.name;
    }

    public Converter<S, T> getConverter() {
        return this.converter;
    }

    public ViewAccessor<T, V> getViewAccessor() {
        return this.viewAccessor;
    }

    public S readFromView(View view) throws JSONException {
        if (!this.viewAccessor.getViewClass().isInstance(view)) {
            throw new JSONException(String.format(strings[0], this.name, this.viewAccessor.getViewClass(), view));
        }
        return this.converter.toSource(this.viewAccessor.getValue(this.viewAccessor.getViewClass().cast(view)));
    }

    public void writeToView(View view, Object value) {
        try {
            Class sourceClass = this.sourceAccessor.getType();
            try {
                if (!sourceClass.isInstance(value)) {
                    throw new JSONException(String.format(strings[5], this.name, this.sourceAccessor.getType(), value, value == null ? null : value.getClass()));
                }
                try {
                    if (!this.viewAccessor.getViewClass().isInstance(view)) {
                        throw new JSONException(String.format(strings[4], this.name, this.viewAccessor.getViewClass(), view));
                    }
                    this.viewAccessor.setValue(this.viewAccessor.getViewClass().cast(view), this.converter.toTarget((S) sourceClass.cast(value)));
                } catch (JSONException e) {
                    throw e;
                }
            } catch (JSONException e2) {
                throw e2;
            }
        } catch (JSONException e3) {
            ApptimizeLog.error(logTag, String.format(strings[6], this.name), e3);
        } catch (BindingException e4) {
            ApptimizeLog.error(logTag, String.format(strings[3], this.name), e4);
        }
    }

    public JSONObject readAsJson(View view) throws JSONException {
        S value = readFromView(view);
        if (value == null) {
            return null;
        }
        return this.sourceAccessor.toJson(this.name, value);
    }

    public List<Method> getMethods() {
        return Collections.unmodifiableList(this.methods);
    }

    public void addMethod(Method method) {
        this.methods.add(method);
    }

    public ViewBinding bindMethod(ViewHandlerRegistry registry, Method method) {
        registry.register(this, method);
        return this;
    }

    public ViewBinding bindMethodByName(ViewHandlerRegistry registry, String methodName, Class<?>... parameterTypes) {
        try {
            bindMethod(registry, this.viewAccessor.getViewClass().getDeclaredMethod(methodName, parameterTypes));
        } catch (NoSuchMethodException e) {
            ApptimizeLog.warning(logTag, strings[2] + methodName + strings[1] + this.viewAccessor.getViewClass());
        }
        return this;
    }
}
