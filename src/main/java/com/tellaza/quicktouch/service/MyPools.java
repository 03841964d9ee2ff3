/*
 * Recycles MyPools instances through a thread-safe pool of up to 10; obtain reuses one or
 * allocates, and recycle hands it back.
 */
package com.tellaza.quicktouch.service;

import android.support.v4.util.Pools;

/**
  *    池化
  */
public class MyPools {

    private static final Pools.SynchronizedPool<MyPools> sPool = new Pools.SynchronizedPool<MyPools>(10);


    public static MyPools obtain() {
        MyPools instance = sPool.acquire();
        return (instance != null) ? instance : new MyPools();
    }


    public void recycle() {
        sPool.release(this);
    }
}
