/*
 * Turns a GameRoleBean into a role-collection request and posts it through OkHttpAsyncTask,
 * handing the result to the listener when one is given.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * 角色信息收集: sends the game's role data to /sdk/role/collect.
 */
public class CollectInfoManager {

	private static CollectInfoManager sInstance;

	private CollectInfoManager() {
	}

	public static synchronized CollectInfoManager getInstance() {
		if (sInstance == null) {
			sInstance = new CollectInfoManager();
		}
		return sInstance;
	}

	/**
	 * @param listener may be null
	 */
	public void collectGameRoleInfo(Context context, GameRoleBean role, IResponse<BaseResponse> listener) {
		// The three-argument constructor passes isDoContinue false, so a failed post goes straight
		// to onError with no retry dialog. With a null listener the outcome is only logged.
		OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(listener, BaseResponse.class, context);
		// Not cancellable, so stopAllHttpTask leaves this post running.
		task.setCancelAble(false);
		// role must not be null, since its getters are called here. The values go in the order
		// createCollectRoleRequest takes them.
		task.execute(NetMsgHandler.createCollectRoleRequest(role.getBalance(), role.getChannel(), role.getLevel(),
				role.getMount(), role.getPartyname(), role.getRoleid(), role.getRolename(), role.getServer_id(),
				role.getSex(), role.getSword(), role.getType(), role.getVip()));
	}
}
