package com.sysabex.common.utils.api;

class ApiHelperIceCreamSandwichMr1 extends ApiHelperIceCreamSandwich {
}
