// Stand-in for Huawei's in-app purchases (see README.md).
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
