/*
 * Asks the MSA SDK for device identifiers and hands the answer to one AppIdsUpdater: getDeviceIds
 * registers this object as the SDK listener, and OnSupport forwards what the SDK reports.
 */
package com.valrovan.official.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * 通过移动安全联盟（MSA）SDK获取设备的OAID、VAID，结果在 AppIdsUpdater 回调。
 * 使用前需先调用 JLibrary.InitEntry(context)
 */
public class MiitHelper implements IIdentifierListener {
    private final AppIdsUpdater mListener;

    public MiitHelper(AppIdsUpdater listener) {
        mListener = listener;
    }

    public void getDeviceIds(Context context) {
        MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // Support is reported only when a supplier exists; with no supplier, both ids are passed
        // as empty strings.
        mListener.onIdsAvalid(isSupport && supplier != null, supplier == null ? "" : supplier.getOAID(),
                supplier == null ? "" : supplier.getVAID());
    }

    public interface AppIdsUpdater {
        void onIdsAvalid(boolean isSupport, String oaid, String vaid);
    }
}
