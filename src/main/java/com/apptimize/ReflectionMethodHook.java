/*
 * Registers methods with a hook method that it finds by reflection on a target class. check looks
 * up a static hook method by name and calls a probe stub. It then reads the stub's path and source
 * location and asks a second static method on the target class to scan them. check returns that
 * method's Boolean answer, and any lookup or invocation failure is logged remotely and yields
 * false. register uses the hook method stored by check, so it depends on check having run first.
 * Method names and log messages come from a string table decoded at class load.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionMethodHook implements ReflectionHook {
    private static final String TAG = ReflectionMethodHook.class.getSimpleName();

    private Class<?> targetClass;
    private AgentConfig agentConfig;
    private Method hookMethod;

    /**
     * The decoded table has 14 entries, filled in order by the loop below and read by index as
     * method names, field names and log messages.
     */
    private static final String[] strings;
    static {
        String[] buf = new String[14];
        String[] data = buf;
        int idx = 0;
        String value = "";
        // The state starts at -1, so the default branch fills slot 0 first. Each numbered case
        // fills the current slot and moves on. Case 12 fills slot 13 and exits, so the slots fill
        // in order 0 through 13.
        int scrambleMode = -1;
        decode:
        while (true) {
            int state = scrambleMode;
            char[] section = value.toCharArray();
            int len = section.length;
            int bufferIndex = 0;
            // XOR each character with a repeating five-value key
            while (bufferIndex < len) {
                int mask;
                switch (bufferIndex % 5) {
                    case 0: mask = 86;
                        break;
                    case 1: mask = 1;
                        break;
                    case 2: mask = 13;
                        break;
                    case 3: mask = 110;
                        break;
                    default: mask = 122;
                        break;
                }
                // Each character is XORed with the key value for its position modulo 5. For
                // example, position 3 uses the fourth value and position 5 wraps back to the
                // first.
                section[bufferIndex] = (char) (section[bufferIndex] ^ mask);
                bufferIndex++;
            }
            String finalizedString = new String(section).intern();
            switch (state){
                case 0: data[idx]=finalizedString;data=buf;idx=2;value="";scrambleMode=1;
                    break;
                case 1: data[idx]=finalizedString;data=buf;idx=3;value="";scrambleMode=2;
                    break;
                case 2: data[idx]=finalizedString;data=buf;idx=4;value="";scrambleMode=3;
                    break;
                case 3: data[idx]=finalizedString;data=buf;idx=5;value="";scrambleMode=4;
                    break;
                case 4: data[idx]=finalizedString;data=buf;idx=6;value="";scrambleMode=5;
                    break;
                case 5: data[idx]=finalizedString;data=buf;idx=7;value="";scrambleMode=6;
                    break;
                case 6: data[idx]=finalizedString;data=buf;idx=8;value="";scrambleMode=7;
                    break;
                case 7: data[idx]=finalizedString;data=buf;idx=9;value="";scrambleMode=8;
                    break;
                case 8: data[idx]=finalizedString;data=buf;idx=10;value="";scrambleMode=9;
                    break;
                case 9: data[idx]=finalizedString;data=buf;idx=11;value="";scrambleMode=10;
                    break;
                case 10: data[idx]=finalizedString;data=buf;idx=12;value="";scrambleMode=11;
                    break;
                case 11: data[idx]=finalizedString;data=buf;idx=13;value="";scrambleMode=12;
                    break;
                case 12: data[idx]=finalizedString;
                    break decode;
                default:data[idx]=finalizedString;data=buf;idx=1;value="";scrambleMode=0;
            }
        }
        strings = buf;
    }


    public ReflectionMethodHook(Class<?> targetClass, AgentConfig agentConfig) {
        this.targetClass = targetClass;
        this.agentConfig = agentConfig;
    }

    @Override
    public boolean check(boolean checkUndoRedo) {
        try {
            // getMethod finds only public methods, including inherited ones. The hook must take
            // Class, int, Object and int parameters, and it is kept for invokeHook to call.
            hookMethod = targetClass.getMethod(strings[6], Class.class, int.class, Object.class, int.class);
        } catch (NoSuchMethodException e) {
            ApptimizeLog.infoRemote(TAG, strings[12], e);
            return false;
        }

        try {
            ProbeStub.probe(null, null, null, null, null, null, null, null, null, null);

            String pathName = ClassInspector.getPathName(ProbeStub.class);
            String sourcePath = ClassInspector.getSourcePath(ProbeStub.class);
            // A missing source path ends the check with false after one local and one remote log
            // entry.
            if (sourcePath == null) {
                ApptimizeLog.info(TAG, strings[10]);
                ApptimizeLog.infoRemote(TAG, strings[8]);
                return false;
            }
            Method scanClassesMethod = targetClass.getMethod(strings[13], String.class, String.class);

            // The scan method is invoked with a null receiver, so it must be static. Unboxing its
            // result throws NullPointerException if it returns null, and none of the catches below
            // handle that.
            return (Boolean) scanClassesMethod.invoke(null, pathName, sourcePath);
        } catch (NoSuchMethodException e) {
            ApptimizeLog.infoRemote(TAG, strings[11], e);
            return false;
        } catch (IllegalAccessException e) {
            // This branch logs and then falls through to the final return false.
            ApptimizeLog.infoRemote(TAG, strings[7], e);
        } catch (InvocationTargetException e) {
            ApptimizeLog.infoRemote(TAG, strings[9], e);
            return false;
        }
        return false;
    }

    @Override
    public boolean isReady() {
        // Reports ready without consulting any state.
        return true;
    }

    /**
     * Calls the stored hook with a null receiver. An access error or other failure inside the hook
     * is only logged. A NoSuchMethodException thrown by the hook itself is unwrapped and rethrown
     * so that register can report it.
     */
    private void invokeHook(Class<?> cls, int modifiers, Method method, int argc) throws NoSuchMethodException {
        try {
            hookMethod.invoke(null, cls, modifiers, method, argc);
        } catch (IllegalAccessException e) {
            ApptimizeLog.infoRemote(TAG, strings[0], e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof NoSuchMethodException) {
                throw (NoSuchMethodException) cause;
            }
            ApptimizeLog.infoRemote(TAG, strings[1], e);
        }
    }

    @Override
    public void register(Method method, int genId, boolean resumeStackOffset) {
        try {
            HookGuard.verify(agentConfig);

            Class<?> cls = method.getDeclaringClass();
            int modifiers = resolveModifiers(method);

            invokeHook(cls, modifiers, method, genId);

        } catch (NoSuchMethodException e) {
            ApptimizeLog.infoRemote(TAG, strings[2], e);
        } catch (NoSuchFieldException e) {
            ApptimizeLog.infoRemote(TAG, strings[4], e);
        } catch (IllegalAccessException e) {
            ApptimizeLog.infoRemote(TAG, strings[3], e);
        }
    }

    /**
     * Delegates to ClassInspector.findIndex with a fixed name from the table; its two checked
     * exceptions pass up to register.
     */
    private static int resolveModifiers(Method method) throws NoSuchFieldException, IllegalAccessException {
        return ClassInspector.findIndex(method, strings[5]);
    }
}
