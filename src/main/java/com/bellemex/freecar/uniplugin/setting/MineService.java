/*
 * Declares the Retrofit endpoints behind the settings screens. Each method returns a cold
 * Observable, so no HTTP request goes out until it is subscribed, which MineViewModel does after
 * composing its scheduler transformer. Calls tied to a user send the token in the access-token
 * header, and their bodies are Map parameter sets built by the caller. The public reads for
 * articles, app init and banners pass only query parameters. Paths have no leading slash, so
 * Retrofit resolves them relative to the base URL of the Retrofit instance that creates the proxy.
 */
package com.bellemex.freecar.uniplugin.setting;

import com.bellemex.freecar.uniplugin.basemodel.event.VersionBean;
import com.bellemex.freecar.uniplugin.model.setting.AppGlobalVersionBean;
import com.bellemex.freecar.uniplugin.network.bean.BaseWyResponse;
import com.bellemex.freecar.uniplugin.setting.net.BannerListBean;
import com.bellemex.freecar.uniplugin.setting.net.DocumentBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MineService {

    /**
     * 用户退出登录
     * @param accessToken
     */
    @POST("wash/passport/logout")
    Observable<BaseWyResponse> logout(@Header("access-token") String accessToken);




    /**
     * The body map is sent as the caller built it; this interface puts no constraint on its keys.
     */
    @POST("wash/user/update")
    Observable<BaseWyResponse> changeNick(@Header("access-token") String accessToken, @Body Map<String, Object> params);


    @POST("wash/user/updateAvatar")
    Observable<BaseWyResponse> changeAvatar(@Header("access-token") String accessToken, @Body Map<String, Object> params);



    /**
     * 是否接单0关闭,1开启
     * @param accessToken
     */
    @POST("wash/worker/setPushMsg")
    Observable<BaseWyResponse> openPush(@Header("access-token") String accessToken,
                                           @Body Map<String, Object> params);


    /**
     * MineViewModel.checkVersion fills the body with version, code, platform and type; the payload
     * is typed as VersionBean inside BaseWyResponse.
     */
    @POST("wash/AppVersion/index")
    Observable<BaseWyResponse<VersionBean>> checkVersion(@Header("access-token") String accessToken,
                                                      @Body Map<String, Object> params);

    /**
     * 意见反馈
     * @return
     */
    @POST("wash/feedback/add")
    Observable<BaseWyResponse> feedback(@Header("access-token") String accessToken,
                                                           @Body Map<String, Object> params);


    /**
     * 申请注销
     * POST /api/user/cancellation
     * @param accessToken
     * @return
     */
    @POST("api/user/cancellation")
    Observable<BaseWyResponse> resign(@Header("access-token") String accessToken);


    /**
     * 获取html信息
     * GET /wash/service/homeArticle
     * @return
     */
    @GET("wash/service/homeArticle")
    Observable<BaseWyResponse<List<DocumentBean>>> homeArticle(@Query("platform") String platform, @Query("client") String client);


    /**
     * 获取app初始化的信息
     * GET /wash/wget/applist
     * @return
     */
    @GET("wash/wget/applist")
    Observable<BaseWyResponse<AppGlobalVersionBean>> appInit();

    /**
     * 获取bannerlist
     * api/banner/list
     * @return
     */
    @GET("api/banner/list")
    Observable<BaseWyResponse<BannerListBean>> getBannerList(@Query("type") String type,
                                                             @Query("platform") String platform,
                                                             @Query("client") String client);

    /**
     * 修改手机号
     * POST /wash/user/updateMobile
     * @param accessToken
     * @return
     */
    @POST("wash/user/updateMobile")
    Observable<BaseWyResponse> changePhone(@Header("access-token") String accessToken, @Body Map<String, Object> params);
}
