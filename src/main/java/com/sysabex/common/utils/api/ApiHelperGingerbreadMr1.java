package com.sysabex.common.utils.api;

class ApiHelperGingerbreadMr1 extends ApiHelperGingerbread {
}
