package com.sysabex.common.utils.api;

class ApiHelperJellyBeanM1 extends ApiHelperJellyBean {
}
