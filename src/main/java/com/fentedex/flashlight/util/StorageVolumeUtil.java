/*
 * Reads isEmulated, getPath and isRemovable from a storage-volume object by reflection, so any
 * object with public methods of those names works. Each call looks the method up by name and
 * invokes it. On any exception it prints the stack trace and returns a default: false for the two
 * flags and an empty string for the path. A null argument throws inside the try and also yields
 * the default.
 */
package com.fentedex.flashlight.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Obtain StorageVolume information through reflection.
 */
public final class StorageVolumeUtil {

    /**
     * Get whether the StorageVolume is emulated
     *
     * @param storageVolume StorageVolume object
     * @return whether the StorageVolume is emulated
     */
    public static boolean getStorageVolumeEmulated(Object storageVolume) {
        boolean emulated = false;
        try {
            // getMethod finds only public methods, including inherited ones; a missing one ends in
            // NoSuchMethodException and false.
            Method isEmulatedMethod = storageVolume.getClass().getMethod("isEmulated");
            // A null return fails when unboxed, and a non-Boolean return fails the cast; both are
            // caught by the last handler, giving false.
            emulated = (Boolean) isEmulatedMethod.invoke(storageVolume);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emulated;
    }

    /**
     * Get StorageVolume path
     *
     * @param storageVolume StorageVolume object
     * @return StorageVolume path
     */
    public static String getStorageVolumePath(Object storageVolume) {
        String volumePath = "";
        Method getPathMethod;
        try {
            getPathMethod = storageVolume.getClass().getMethod("getPath");
            // A null returned by getPath passes the cast, so the result can be null even though
            // the default is an empty string.
            volumePath = (String) getPathMethod.invoke(storageVolume);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return volumePath;
    }

    /**
     * Get StorageVolume removable
     *
     * @param storageVolume StorageVolume object
     * @return StorageVolume removable
     */
    public static boolean getStorageVolumeRemovable(Object storageVolume) {
        boolean removable = false;

        try {
            Method isRemovableMethod = storageVolume.getClass().getMethod("isRemovable");
            // As with isEmulated, a null or non-Boolean result lands in the general Exception
            // handler, leaving removable false.
            removable = (Boolean) isRemovableMethod.invoke(storageVolume);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return removable;
    }
}
