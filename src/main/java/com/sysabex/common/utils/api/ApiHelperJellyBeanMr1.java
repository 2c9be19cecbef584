package com.sysabex.common.utils.api;

class ApiHelperJellyBeanMr1 extends ApiHelperJellyBean {
}
