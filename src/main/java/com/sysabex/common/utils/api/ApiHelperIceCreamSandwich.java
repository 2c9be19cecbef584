package com.sysabex.common.utils.api;

class ApiHelperIceCreamSandwich extends ApiHelperHoneycombMr2 {
}
