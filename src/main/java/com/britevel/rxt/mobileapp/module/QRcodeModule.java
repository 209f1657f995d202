/*
 * Exposes three JS methods to the page. scanCode opens QRcodeActivity for a result, and
 * onActivityResult sends back the ResultBean it returns to the callback stored by scanCode.
 * getVolumeAvailableCapacity reports free external storage. saveUserInfo puts account and tenant
 * fields on the Sentry user scope, so later error reports carry them.
 */
package com.britevel.rxt.mobileapp.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.SDCardUtils;
import com.britevel.rxt.mobileapp.QRcodeActivity;
import com.britevel.rxt.mobileapp.utils.ResultBean;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.util.HashMap;
import java.util.Map;

public class QRcodeModule extends UniModule {
    /**
     * Lets onActivityResult tell scan results apart from other activity results.
     */
    public static int REQUEST_CODE = 1000;
    private UniJSCallback mCallback_code;

    @UniJSMethod(uiThread = true)
    public void scanCode( boolean selfDel,UniJSCallback callback) {
        mCallback_code = callback;
        // When the context is not an Activity, nothing is launched and the stored callback never
        // fires.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // 打开扫码页面
            Intent intent = new Intent(mUniSDKInstance.getContext(), QRcodeActivity.class);
            // selfDel is passed on unchanged for the scanner activity to read.
            intent.putExtra("selfDel", selfDel);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @UniJSMethod(uiThread = true)
    public void getVolumeAvailableCapacity(UniJSCallback callback) {
        // 返回有多少存储空间可用
        ResultBean.ResultFileBean resultBean = new ResultBean.ResultFileBean();
        // Free space as reported by SDCardUtils; errMsg is set to "ok" in every case.
        resultBean.setResult(SDCardUtils.getExternalAvailableSize());
        resultBean.setErrMsg("ok");
        callback.invoke(resultBean);
    }
    /**
     * 保存用户信息 现在只新增了Sentry信息
     */
    @UniJSMethod(uiThread = true)
    public void saveUserInfo(Map userInfo) {
        if ( null == userInfo) {
            return;
        }
        try {
            System.out.println("---userInfo"+userInfo);
            // A non-string value throws ClassCastException here, which the catch below logs and
            // reports.
            String account = (String) userInfo.get("account");
            String nickName = (String) userInfo.get("nick_name");
            String tenantId = (String) userInfo.get("tenant_id");
            String tenantName = (String) userInfo.get("tenant_name");
            // 配置sentry信息
            User sentryUser = new User();
            // id and username stay null when their keys are missing from the map.
            sentryUser.setId(account);
            sentryUser.setUsername(nickName);
            Map<String, Object> others = new HashMap<>();
            // Only keys that are present are copied into the extra user properties.
            if (account != null) {
                others.put("account", account);
            }
            if (tenantId != null) {
                others.put("tenant_id", tenantId);
            }
            if (tenantName != null) {
                others.put("tenant_name", tenantName);
            }
            sentryUser.acceptUnknownProperties(others);
            // The user is set on the global Sentry scope, so every later captured event carries
            // it.
            Sentry.configureScope(scope -> scope.setUser(sentryUser));
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
            Sentry.captureException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that carry a "respond" extra are handled here; all others go to the
        // superclass.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            Bundle bundle = data.getExtras();
            ResultBean msg = (ResultBean) bundle.getSerializable("respond");
            // This relies on scanCode having set mCallback_code; invoke delivers the result once.
            mCallback_code.invoke(msg);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



}
