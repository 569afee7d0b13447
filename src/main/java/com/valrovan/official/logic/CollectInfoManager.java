/*
 * Sends the game's role data to the role collection API. The request carries the current user's
 * token, or an empty string when nobody is logged in, plus the role's id, name, level, server,
 * type and extension fields. Each call fires one request with no local checks, and the result goes
 * to the given callback.
 */
package com.valrovan.official.logic;

import android.content.Context;

import com.valrovan.official.common.Constant;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.GameRoleBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上报游戏角色信息
 */
public class CollectInfoManager {
    private static final CollectInfoManager INSTANCE = new CollectInfoManager();

    public static CollectInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param response 可为null
     */
    public void collectGameRoleInfo(Context context, GameRoleBean role, IResponse<BaseResponse> response) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", UserManager.currentToken());
        params.put("roleid", role.getRoleid());
        params.put("rolename", role.getRolename());
        params.put("level", role.getLevel());
        params.put("server_id", role.getServer_id());
        params.put("type", role.getType());
        params.put("ext", role.getExt());
        OkHttpAsyncTask.post(Constant.Api.COLLECT_ROLE, params, BaseResponse.class, response);
    }
}
