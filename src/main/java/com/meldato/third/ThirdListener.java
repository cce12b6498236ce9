/*
 * Declares one abstract method, registerDelegate, for subclasses to implement.
 */
package com.meldato.third;

/**
 * SDK初始化
 */
public abstract class ThirdListener {
    public abstract void registerDelegate();
}
