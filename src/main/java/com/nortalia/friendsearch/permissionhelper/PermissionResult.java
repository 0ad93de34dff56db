/*
 * ActivityManagePermission calls exactly one of these per request.
 */
package com.nortalia.friendsearch.permissionhelper;

public interface PermissionResult {
    void permissionGranted();

    void permissionDenied();

    void permissionForeverDenied();
}
