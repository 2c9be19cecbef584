package com.sysabex.common.utils.api;

class ApiHelperHoneycombMr1 extends ApiHelperHoneycomb {
}
