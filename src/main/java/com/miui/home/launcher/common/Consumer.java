package com.miui.home.launcher.common;

/**
 * Single-method callback taking one value, so lambdas can implement it.
 */
@FunctionalInterface
public interface Consumer<T> {

    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(T t);
}
