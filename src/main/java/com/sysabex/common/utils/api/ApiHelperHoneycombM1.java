package com.sysabex.common.utils.api;

class ApiHelperHoneycombM1 extends ApiHelperHoneycomb {
}
