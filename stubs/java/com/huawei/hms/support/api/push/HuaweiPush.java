// Stand-in for the Huawei push API marker class (looked up with Class.forName).
package com.huawei.hms.support.api.push;

public class HuaweiPush {
}
