/*
 * Checks that a request to a port with nothing listening reaches the WyNetCallback's error branch
 * with the readable connection-failure message, and that no value arrives.
 */
package com.bellemex.freecar.uniplugin.network.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.uniplugin.model.setting.AppGlobalVersionBean;
import com.bellemex.freecar.uniplugin.network.bean.BaseWyResponse;
import com.bellemex.freecar.uniplugin.network.https.RetrofitHelper;
import com.bellemex.freecar.uniplugin.setting.MineViewModel;
import com.bellemex.freecar.uniplugin.setting.MineViewModelTest.Reply;

import org.junit.Test;

import java.net.ServerSocket;

public class WyNetHelperObserverTest extends AppTest {

    @Test
    public void nothingListeningGoesToErrorWithAReadableMessage() throws Exception {
        int port;
        // Binding port 0 takes a free port from the system. Closing the socket at once leaves the
        // port unused, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        RetrofitHelper.getInstance().setBaseUrl("http://127.0.0.1:" + port + "/");
        // initRetrofit rebuilds the client, so the new base URL is used by the calls that follow.
        RetrofitHelper.getInstance().initRetrofit();   // the next app start points it back at the stub server
        Reply<BaseWyResponse<AppGlobalVersionBean>> reply = new Reply<>();
        new MineViewModel(app()).appInit(reply);
        assertEquals("网络连接失败，请检查网络", reply.await().error);
        assertNull(reply.value);
    }
}
