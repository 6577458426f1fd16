package cn.ralrinor.adbanner;

/**
 * 插屏广告监听器
 * 
 */
public interface AdActivityListener
{

    /**
     * 插屏广告关闭（或没有可展示的广告）时回调.
     */
    void onAdActivityFinished();
}
