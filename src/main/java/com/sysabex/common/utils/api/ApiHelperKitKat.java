package com.sysabex.common.utils.api;

class ApiHelperKitKat extends ApiHelperJellyBeanM2 {
}
