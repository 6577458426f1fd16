/*
 * Runs the version check on a worker thread. It queries the check URL with the connection's
 * params, stores the returned version_code in UpdateApp.serverVersionCode, asks the connection
 * whether that version is newer, and posts the answer to the listener through the connection's
 * handler.
 */
package cn.evranex.update;

/**
 * 向服务器查询最新版本，结果经 handler 在主线程交给 listener。
 */
final class UpdateChecker implements Runnable
{
    private final ConnectInfo connect;
    private final UpdateListener listener;

    UpdateChecker(ConnectInfo connect, UpdateListener listener)
    {
        this.connect = connect;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        String response = connect.requestUrl(UpdateApp.server() + "/evranex/check?", connect.params);
        UpdateApp.serverVersionCode = connect.getJsonValue(response, "version_code");
        // The answer is worked out here on the worker thread and captured as a final local, so the
        // posted runnable only delivers it.
        final boolean hasNewVersion = connect.hasNewVersion();
        connect.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onUpdateChecked(hasNewVersion);
            }
        });
    }
}
