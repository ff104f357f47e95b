// Stands in for the maps host (Google Play services' map), which can't be had here, and draws no
// real map. This file gives the library's GoogleMap and Marker objects a delegate, as the maps
// host would: the stand-in's shadows answer the members the app calls, and any other member
// reaches this delegate and fails with a message that names it.
package mapshost;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/** Builds library objects (GoogleMap, Marker) around a delegate that answers nothing. */
final class Delegates {

    private Delegates() {
    }

    /**
     * Calls type's public one-argument constructor, whose argument is the maps host's delegate
     * interface, with a delegate that refuses every call.
     */
    static <T> T construct(Class<T> type) {
        for (Constructor<?> c : type.getConstructors()) {
            Class<?>[] parameters = c.getParameterTypes();
            if (parameters.length == 1 && parameters[0].isInterface()) {
                Object delegate = Proxy.newProxyInstance(parameters[0].getClassLoader(),
                        new Class<?>[] {parameters[0]}, refusing(type));
                try {
                    return type.cast(c.newInstance(delegate));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot make a " + type.getName(), e);
                }
            }
        }
        throw new IllegalStateException(type.getName() + " has no constructor taking a delegate");
    }

    private static InvocationHandler refusing(Class<?> type) {
        // Unlike the maps host's delegate, this one answers only equals, hashCode and toString;
        // any other call throws.
        return (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals": return args != null && args.length == 1 && proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return type.getSimpleName() + " delegate of the maps host stand-in";
                default:
                    throw new UnsupportedOperationException(type.getSimpleName() + "." + caller(type)
                            + " is not stood in for by the maps host stand-in (stubs/robolectric/java/mapshost)");
            }
        };
    }

    /** The name of type's public method on the stack (Robolectric renames instrumented bodies "$$robo$$...$name"). */
    private static String caller(Class<?> type) {
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if (e.getClassName().equals(type.getName())) {
                String name = e.getMethodName();
                return name.substring(name.lastIndexOf('$') + 1);
            }
        }
        return "?";
    }
}
