package com.sohu.passport.shiled.asynctask;

/**
 * 用于单独线程访问网络
 * 以下两个方法为mainUI中调用
 *
 */

public interface ITaskHandler {
    
    /**
     * 在进行异步访问之前的处理，主要是初始化状态信息
     */
    public void beforeAsyncTask();
    
    /**
     * 在进行异步访问后的处理，主要是返回数据
     * 
     * @param result
     *            返回来的数据
     */
    public void afterAsyncTask(String result);
}
