/*
 * Builds the ordered list of login-method items for a login screen, each with a type, an icon and
 * a selected flag. An item is selected when its type matches the current login type from
 * LoginModelHelper, so the last-used method shows as chosen.
 */
package com.torbedor.iReader.account.Login.model;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.adThird.TiktokHelper;

import java.util.ArrayList;

public class LoginItemFactory {


    /**
     * LoginType.Unkonw equals none of the excluded types, so every item is built; the last one
     * still depends on TiktokHelper.isAvailable().
     */
    public static ArrayList<LoginItem> getAllLoginItems() {
        return getLoginItems(LoginType.Unkonw);
    }

    /**
     * 获取登录按钮的集合，选中状态由上次的登录方式决定
     */
    public static ArrayList<LoginItem> getLoginItems(LoginType excludeType) {
        ArrayList<LoginItem> result = new ArrayList<>();

        LoginType lastTime = LoginModelHelper.getCurrentLoginType();

        LoginItem phoneItem = null;

        // The phone item is skipped only when excludeType equals valueOf(1), while the item itself
        // gets valueOf(15). Passing valueOf(15) as excludeType therefore leaves the item in the
        // list.
        if (excludeType != LoginType.valueOf(1)) {
            phoneItem = new LoginItem();
            phoneItem.setLoginType(LoginType.valueOf(15));
            phoneItem.setIconRes(R.drawable.ic_phone_login);
            // This item is selected for either of two stored types, Phone or UMVerifyLogin; the
            // other items need an exact match.
            phoneItem.setSelected(lastTime == LoginType.Phone || lastTime == LoginType.UMVerifyLogin);

            result.add(phoneItem);
        }


        LoginItem weixinItem = null;
        if (excludeType != LoginType.valueOf(5)) {
            weixinItem = new LoginItem();
            weixinItem.setLoginType(LoginType.valueOf(5));
            weixinItem.setIconRes(R.drawable.ic_wechat_login);
            weixinItem.setSelected(weixinItem.getLoginType() == lastTime);

            result.add(weixinItem);
        }


        LoginItem qqItem = null;

        if (excludeType != LoginType.valueOf(6)) {
            qqItem = new LoginItem();
            qqItem.setLoginType(LoginType.valueOf(6));
            qqItem.setIconRes(R.drawable.ic_qq_login);
            qqItem.setSelected(qqItem.getLoginType() == lastTime);
            result.add(qqItem);
        }

        LoginItem tiktokItem = null;

        if (excludeType != LoginType.valueOf(13)) {
            // This item also needs TiktokHelper.isAvailable(), so the list can hold three items
            // even when nothing is excluded.
            if (TiktokHelper.isAvailable()) {
                tiktokItem = new LoginItem();
                tiktokItem.setLoginType(LoginType.valueOf(13));
                tiktokItem.setIconRes(R.drawable.ic_tiktok_login);
                tiktokItem.setSelected(tiktokItem.getLoginType() == lastTime);
                result.add(tiktokItem);
            }
        }

        return result;
    }

}
