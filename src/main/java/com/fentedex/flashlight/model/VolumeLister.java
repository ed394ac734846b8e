/*
 * Lists storage volumes by calling StorageManager's getVolumeList through reflection, since the
 * method is looked up by name at runtime. The constructor resolves the method once, and
 * getVolumeList invokes it on each call.
 */
package com.fentedex.flashlight.model;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class VolumeLister {


    private  Method volumeListMethod;
    private  StorageManager storageManager;
    private  Context context;


 public   VolumeLister(Context context) {
       this.context = context;

        if (this.context != null) {
            this.storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);

            try {
                // If the lookup fails or context is null, volumeListMethod stays null and every
                // later getVolumeList call returns null.
                this.volumeListMethod = this.storageManager.getClass().getMethod("getVolumeList", new Class[0]);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null on any failure, including a null method or manager, because the resulting
     * NullPointerException is caught by the final catch.
     */
    public   Object[] getVolumeList() {
        Object[] volumes = null;
        try {
            volumes = (Object[]) this.volumeListMethod.invoke(this.storageManager, new Object[0]);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volumes;
    }
}
