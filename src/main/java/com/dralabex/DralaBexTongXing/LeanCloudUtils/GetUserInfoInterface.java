/*
 * Callback that receives the user record found for an openId, or null.
 */
package com.dralabex.DralaBexTongXing.LeanCloudUtils;

public interface GetUserInfoInterface {
    void complete(UserWebInfo userWebInfo);
}
