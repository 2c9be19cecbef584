package com.sysabex.common.utils.api;

class ApiHelperIceCreamSandwich extends ApiHelperHoneycombM2 {
}
