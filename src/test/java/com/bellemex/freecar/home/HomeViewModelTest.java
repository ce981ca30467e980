/*
 * Calls each HomeViewModel request against the stub API server and checks the parsed reply. The
 * reply arrives either through a callback Reply or through the LiveData the call fills.
 * MineViewModelTest's await is given that LiveData and the call, and returns the value it
 * receives.
 */
package com.bellemex.freecar.home;

import static com.bellemex.freecar.uniplugin.setting.MineViewModelTest.await;
import static org.junit.Assert.assertEquals;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.uniplugin.model.setting.AppGlobalVersionBean;
import com.bellemex.freecar.uniplugin.network.bean.BaseWyResponse;
import com.bellemex.freecar.uniplugin.setting.MineViewModelTest.Reply;
import com.bellemex.freecar.uniplugin.setting.net.BannerListBean;
import com.bellemex.freecar.uniplugin.setting.net.DocumentBean;

import org.junit.Test;

import java.util.List;

/** Each call of HomeViewModel against the stub API server. */
public class HomeViewModelTest extends AppTest {

    @Test
    public void appInitHandsTheReplyToTheCallback() {
        Reply<BaseWyResponse<AppGlobalVersionBean>> reply = new Reply<>();
        new HomeViewModel(app()).appInit(reply);
        assertEquals(200, reply.await().value.getErrorCode());
        // Index 1 of appList is the second mini program, __UNI__F743940, the same id the
        // custom-page test releases.
        assertEquals("__UNI__F743940", reply.value.getData().appList.get(1).appid);
    }

    @Test
    public void bannersAreThoseOfTheAskedType() {
        HomeViewModel vm = new HomeViewModel(app());
        // The same LiveData is awaited twice, so the second await must return the reply for type
        // 2, not the value left from type 1.
        BannerListBean.BannerNodeBean first = await(vm.BannerMutableLiveData, () -> vm.getBannnerList("1")).list;
        assertEquals(3, first.total);
        assertEquals("首页活动：新用户首单立减", first.data.get(0).title);
        BannerListBean.BannerNodeBean second = await(vm.BannerMutableLiveData, () -> vm.getBannnerList("2")).list;
        assertEquals(2, second.data.size());
        assertEquals("服务页：上门保养", second.data.get(0).title);
    }

    @Test
    public void documentsComeWithTheirItemTypes() {
        HomeViewModel vm = new HomeViewModel(app());
        List<DocumentBean> docs = await(vm.mDocLiveData, vm::getDoc);
        assertEquals(3, docs.size());
        assertEquals(1, docs.get(0).getItemType());
        assertEquals("雨季用车注意事项", docs.get(1).title);
    }
}
