package com.sysabex.common.features.modules;

public interface IVideoModule<T, P> {
    T doAction(P param);
}
