package com.sysabex.common.utils.api;

class ApiHelperIceCreamSandwichM1 extends ApiHelperIceCreamSandwich {
}
