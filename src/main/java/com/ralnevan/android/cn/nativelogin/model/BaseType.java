package com.ralnevan.android.cn.nativelogin.model;

/**
 * Marks the objects a Parser builds from a server answer.
 */
public interface BaseType {
}
