/*
 * Declares four parameterless setup methods with no return value that an implementing class must
 * provide.
 */
package com.valrivik.init;

public interface Initialize {
    void initView();
    void initData();
    void initAdapter();
    void initCon();
}
