package com.sysabex.common.utils.api;

class ApiHelperGingerbread extends ApiHelperFroyo {
}
