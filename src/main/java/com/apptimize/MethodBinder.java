/*
 * Collects named reflective methods for one target object and packages them into a proxy. Methods
 * registered before createProxy reach the MethodInvoker together with the target, and ProxyBuilder
 * builds a proxy with one added method bound to MethodInvoker.invoke(String, Object[]).
 * createProxy returns null when that invoke method cannot be found.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MethodBinder {

    private Object target;
    /**
     * Keyed by caller-chosen name; registering the same name again replaces the earlier method.
     */
    private Map<String, Method> methods = new HashMap<>();

    private static final String[] messages = {decode(""), decode(""), decode("")};

    public MethodBinder(Object target) {
        this.target = target;
    }

    /**
     * Returns this so registrations can be chained.
     */
    public MethodBinder registerMethod(String name, Method method) {
        // allows private and package-private methods to be invoked
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    public BoundProxy createProxy(EventRouter router)
    {
        try {
            final MethodInvoker invoker = new MethodInvoker(target, this.methods);
            // The proxy name is the target class's fully qualified name followed by messages[1],
            // and the single added method, named by messages[2], dispatches through
            // MethodInvoker.invoke.
            ProxySpec proxySpec = new ProxyBuilder(invoker).setName(target.getClass().getName() + messages[1])
                    .addMethod(messages[2], MethodInvoker.class.getDeclaredMethod("invoke", String.class, Object[].class))
                    .build(router);
            return new BoundProxy(invoker, proxySpec);
        } catch (NoSuchMethodException e) {
            // The lookup failure is logged and null is returned, so callers must handle a missing
            // proxy.
            ApptimizeLog.errorAlways(BoundProxy.TAG, messages[0], e);
            return null;
        }
    }

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
