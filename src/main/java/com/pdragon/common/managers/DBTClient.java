package com.pdragon.common.managers;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the SDK's managers: one shared instance per manager class.
 */
public class DBTClient {

    private static final Map<Class<?>, Object> managers = new HashMap<>();

    /**
     * The first request creates the manager through its public no-argument constructor and keeps
     * it; a class without one gives IllegalArgumentException.
     */
    public static synchronized <T> T getManager(Class<T> managerClass) {
        Object manager = managers.get(managerClass);
        if (manager == null) {
            try {
                manager = managerClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no manager " + managerClass.getName(), e);
            }
            managers.put(managerClass, manager);
        }
        return managerClass.cast(manager);
    }
}
