package cn.ralrinor.adbanner;

/**
 * 广告监听器
 * 
 */
public interface AdViewListener
{

    /**
     * 切换广告时回调.
     */
    void onAdSwitch();

    /**
     * 广告条加载失败的事件回调.
     * 
     * @param errorCode
     *            请求错误代码
     */
    void onReceiveFail(int errorCode);

    /**
     * 请求广告条成功的回调.
     */
    void onReceiveSuccess();
}
