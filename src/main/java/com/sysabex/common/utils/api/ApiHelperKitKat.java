package com.sysabex.common.utils.api;

class ApiHelperKitKat extends ApiHelperJellyBeanMr2 {
}
