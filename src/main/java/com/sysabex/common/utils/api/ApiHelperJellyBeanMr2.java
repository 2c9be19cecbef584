package com.sysabex.common.utils.api;

class ApiHelperJellyBeanMr2 extends ApiHelperJellyBeanMr1 {
}
