/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which is not served from a public
 * repository. Only the members the app implements.
 */
package com.umeng.update;

/**
 * 更新对话框按钮回调。
 */
public interface UmengDialogButtonListener {
    void onClick(int status);
}
