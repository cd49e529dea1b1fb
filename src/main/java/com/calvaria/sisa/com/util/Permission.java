/*
 * Requests runtime permissions through TedPermission and reports the outcome to a
 * PermissionResponse. The callback gets whether the permissions were granted and whether the
 * default set was requested. isPermission(String[]) checks grants directly through ContextCompat,
 * without asking the user.
 */
package com.calvaria.sisa.com.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.List;

public class Permission {
    Context context;
    PermissionResponse permissionResponse;
    public String[] DefaultPermission;
    
    public boolean isPermission = false;
    public interface PermissionResponse
    {
        public void Permission(boolean b, boolean isPermissionCheck);
    }
    
    /**
     * The given array becomes the default set that checkPermission uses when useDefault is true.
     */
    public Permission(Context context, String[] DefaultPermission, PermissionResponse permissionResponse) {
        this.context = context;
        this.permissionResponse = permissionResponse;
        if(this.DefaultPermission == null) {
            String[] copy = new String[DefaultPermission.length];
            this.DefaultPermission = DefaultPermission;
        }
    }

    /**
     * Both callbacks pass the isPermission field as it stands when TedPermission answers, so a
     * later checkPermission call changes what they report.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            permissionResponse.Permission(true, isPermission);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            permissionResponse.Permission(false, isPermission);
        }
    };

    public void checkPermission(String[] permission, boolean useDefault) throws Exception
    {
        // Stored before the request so the listener can return it with the result.
        isPermission = useDefault;
        TedPermission.create()
        .setPermissionListener(permissionlistener)
        .setDeniedMessage("権限を許可しない場合、本サービスはご利用いただけません。\n[設定]＞[アプリ]＞[u-CAT]＞[権限]より権限を許可してください。")
        .setPermissions(useDefault ? DefaultPermission : permission)
        .check();
    }
    
    /**
     * Returns false at the first denied permission, and true for an empty array.
     */
    public boolean isPermission(String[] psl)
    {
        int size = psl.length;
        for(int i = 0 ; i < size ; i++)
        {
            if(ContextCompat.checkSelfPermission(context,psl[i]) == PackageManager.PERMISSION_DENIED)
            {
                return false;
            }
        }
        return true;
    }

}
