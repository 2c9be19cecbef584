package com.sysabex.common.utils.api;

class ApiHelperJellyBeanM2 extends ApiHelperJellyBeanM1 {
}
