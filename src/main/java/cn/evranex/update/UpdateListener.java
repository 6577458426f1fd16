/*
 * Callback that receives whether the server reports a newer version.
 */
package cn.evranex.update;

/**
 * 检查更新的结果。
 */
public interface UpdateListener
{
    void onUpdateChecked(boolean hasNewVersion);
}
