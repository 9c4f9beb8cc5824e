/*
 * Callback that reports whether a profile update was accepted for saving.
 */
package com.dralabex.DralaBexTongXing.LeanCloudUtils;

public interface UpdateInfoInterface {
    void complete(boolean success);
}
