/*
 * Abstract base that an SDK integration extends; it connects the integration's login, pay and
 * share hooks to ThirdManager. The constructor chooses the login and pay delegates: the object
 * itself when it implements ThirdLoginInterface or ThirdPayInterface, otherwise whatever
 * initLoginDelegate or initPayDelegate returns. A null delegate disables that feature. The ...Dis
 * methods route requests to the chosen delegate and wrap results in LoginInfo, PayInfo or
 * ShareInfo subclasses that report back through ThirdManager. Configuration lookups use getSDKName
 * as the section.
 */
package com.meldato.third;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.meldato.util.ZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThirdDelegate implements ThirdInterface {

    ///////////////////////////////////////////////////////////////////////////
    private static final String TAG = "ThirdDelegate";
    private ThirdPayInterface mPayDelegate = null;
    private ThirdLoginInterface mLoginDelegate = null;
    private LoginInfo           mLoginInfo = null;
    ///////////////////////////////////////////////////////////////////////////
    protected ThirdDelegate()
    {
        // These checks run inside the base constructor, so an overridden initPayDelegate or
        // initLoginDelegate executes before the subclass's own field initializers have run.
        if (this instanceof ThirdPayInterface)
        {
            mPayDelegate = (ThirdPayInterface) this;
        }
        else
        {
            mPayDelegate = initPayDelegate();
        }

        if (this instanceof ThirdLoginInterface)
        {
            mLoginDelegate = (ThirdLoginInterface) this;
        }
        else{
            mLoginDelegate = initLoginDelegate();
        }

        // A default LoginInfo with a null reqJson exists from construction, so getLoginInfo never
        // returns null; onThirdLoginDis later replaces it.
        mLoginInfo = new LoginInfo(null) {
            @Override
            public void loginComplete(int result, String uid, String token, String msg, String ext, JSONObject loginExt) {
                // Here loginExt is the extra JSON given to loginSuccess, not reqJson. When it is
                // non-null, it is first reported through ThirdManager.payResultExt; the outcome
                // then goes to loginComplete with the configured subType and the ext value, which
                // is the nickname on success.
                payResultExt(loginExt);
                ThirdDelegate.this.loginComplete(result, uid, token, msg, getSdkSubType(), ext);
            }
        };
    }
    protected final boolean isThirdPayDis(){
        return mPayDelegate != null;
    }
    protected final boolean isThirdLoginDis(){
        return mLoginDelegate != null;
    }
    public final LoginInfo getLoginInfo() {
        return mLoginInfo;
    }
    /**
     * Adds getSDKName as the SDK name before forwarding the result.
     */
    protected final void loginComplete(final int result, final String uid, final String accessToken, final String msg, final String subType, final String ext) {
        ZLog.e(TAG, "loginComplete=result:"+result+"/openid:"+uid+"/msg:"+msg+"/subType:"+subType+"/ext:"+ext);
        ThirdManager.loginComplete(result, getSDKName(), uid, accessToken, msg, subType, ext);
    }

    protected final void onThirdPayDis(final String gCode, final JSONObject order)
    {
        if (mPayDelegate != null)
        {
            // gCode becomes PayInfo.payType, and the result is reported with the order's orderID.
            // If the order has no orderID, the JSONException is printed and ThirdManager is not
            // called.
            final PayInfo payInfo = new PayInfo(gCode, order) {
                @Override
                public void payComplete(int result, String msg, JSONObject extJson) {
                    try {
                        ThirdManager.payComplete(result, getSDKName(), payType, order.getString("orderID"), msg, extJson);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            };

            mPayDelegate.onThirdPay(payInfo);
        }
    }
    protected final void onThirdShareDis(final JSONObject shareInfo){
        // Runs whether or not any delegate exists. The default onShare does nothing and returns
        // false, so a subclass must override it to share.
        onShare(new ShareInfo(shareInfo) {
            @Override
            protected void shareComplete(int result, JSONObject shareJson) {
                ThirdManager.shareComplete(result, shareJson);
            }
        });
    }
    protected final JSONObject getOrderExtDis()
    {
        JSONObject orderExt = null;
        if (mPayDelegate != null)
        {
            // Returns null when there is no pay delegate. When this object is its own pay
            // delegate, the subclass's getOrderExt supplies the value.
            orderExt = mPayDelegate.getOrderExt();
        }

        return orderExt;
    }

    public final String getConfigValue(final String key)
    {
        return getConfigValue(getSDKName(), key);
    }

    /**
     * Returns null when ThirdManager has no config delegate; otherwise
     * ThirdConfigDelegate.getString applies its XML-then-map lookup.
     */
    public final String getConfigValue(final String configKey, final String key)
    {
        ThirdConfigDelegate configDelegate = ThirdManager.getConfigDelegate();

        if (configDelegate != null)
        {
            return configDelegate.getString(configKey, key);
        }

        return null;
    }


    public final JSONObject getConfig()
    {
        return getConfig(getSDKName());
    }

    /**
     * Reads only the in-memory map of ThirdConfigDelegate, never the XML document.
     */
    public final JSONObject getConfig(final String configKey)
    {
        ThirdConfigDelegate configDelegate = ThirdManager.getConfigDelegate();

        if (configDelegate != null)
        {
            return configDelegate.get(configKey);
        }

        return null;
    }

    protected final void onThirdLoginDis(JSONObject loginExt)
    {
        if (mLoginDelegate != null)
        {
            // Each login request gets a new LoginInfo carrying loginExt as reqJson, and
            // getLoginInfo returns it from then on. Its callback does the same as the default one.
            mLoginInfo = new LoginInfo(loginExt) {
                @Override
                public void loginComplete(int result, String uid, String token, String msg, String ext, JSONObject loginExt) {
                    payResultExt(loginExt);
                    ThirdDelegate.this.loginComplete(result, uid, token, msg, getSdkSubType(), ext);
                }
            };
            mLoginDelegate.onThirdLogin(mLoginInfo);
        }
    }

    public final void onBindResultDis(final JSONObject bindResult)
    {
        if (mLoginDelegate != null)
        {
            mLoginDelegate.onBindResult(bindResult);
        }
    }

    /**
     * loginResult is JSON text such as {"result":1,"userID":42}. Here result 1 means success,
     * unlike code 0 in ThirdLoginResult. userID defaults to 0. Bad JSON or a missing result
     * returns false.
     */
    public boolean onLoginResultDis(final String loginResult)
    {
        try {
            // Without a login delegate, the JSON is not parsed and the method returns false.
            if (mLoginDelegate != null) {
                final JSONObject jsonObject = new JSONObject(loginResult);
                final boolean isLoginSucc = jsonObject.getInt("result") == 1;
                final int userID = jsonObject.has("userID") ? jsonObject.getInt("userID") : 0;
                return mLoginDelegate.onLoginResult(isLoginSucc, userID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public ThirdPayInterface initPayDelegate() {
        //当没有支付模块时，不需要写该方法
        return null;
    }

    @Override
    public ThirdLoginInterface initLoginDelegate() {
        //当没有登录模块时，不需要写该方法
        return null;
    }

    protected final void onLogoutDis() {
        if (mLoginDelegate != null) {
            mLoginDelegate.onLogout();
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * 第三方SDK是否需要自动登录
     */
    public boolean isAutoLogin(){
        return false;
    }

    /**
     * 是否需要弹出登录界面
     * @return
     */
    public boolean isShowLoginView(){
        return true;
    }

    /**
     * Both this and isShowLoginViewDis return false when there is no login delegate.
     */
    protected final boolean isAutoLoginDis(){
        boolean isAutoLogin = false;
        if (mLoginDelegate != null)
        {
            isAutoLogin = mLoginDelegate.isAutoLogin();
        }
        return isAutoLogin;
    }

    protected final boolean isShowLoginViewDis(){
        boolean isShowLogin = false;
        if (mLoginDelegate != null)
        {
            isShowLogin = mLoginDelegate.isShowLoginView();
        }
        return isShowLogin;
    }

    /**
     * 是否显示绑定账号
     * @return
     */
    public boolean isShowBindingPhone()
    {
        return false;
    }


    protected final boolean isShowBindingPhoneDis(){
        // Unlike isAutoLoginDis and isShowLoginViewDis, this returns true when there is no login
        // delegate.
        boolean isShowBindingPhone = true;
        if (mLoginDelegate != null)
        {
            isShowBindingPhone = mLoginDelegate.isShowBindingPhone();
        }
        return isShowBindingPhone;
    }
    /**
     * 默认显示第三方SDK登录按钮
     * @return
     */
    public String getLoginBtnImg() {
        return null;
    }

    protected final String getLoginBtnImgDis() {
        // A null from the delegate becomes an empty string, so the icon field is always a string.
        String img = "";
        if (mLoginDelegate != null)
        {
            String source = mLoginDelegate.getLoginBtnImg();
            if (source != null) {
                img = source;
            }
        }
        return img;
    }
    public void putLoginInfo(final JSONArray loginSDKList)
    {
        if (!isThirdLoginDis()) return;
        try {
            // FacebookLoginDelegate, for example, keeps the defaults above and adds
            // {"sdkName":"facebook","isAutoLogin":0,"isShowLoginView":1,"icon":"btn_weixin.png"}.
            // An integration without a login delegate adds nothing.
            JSONObject unit = new JSONObject();
            unit.put("sdkName", getSDKName());
            unit.put("isAutoLogin", isAutoLoginDis()?1:0);
            unit.put("isShowLoginView", isShowLoginViewDis()?1:0);
            unit.put("icon", getLoginBtnImgDis());
            loginSDKList.put(unit);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public final void thirdLogout(){
        ThirdManager.thirdLogout();
    }

    /**
     * 绑定结果
     */
    public void onBindResult(JSONObject jsConfig) {
        //待子类重写
    }

    public final JSONArray getWebExtDis(){
        if (mLoginDelegate != null){
            return mLoginDelegate.getWebExt();
        }
        return null;
    }

    public JSONArray getWebExt(){
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onApplication(Application application) {
    }
    @Override
    public void onIntoLogin(Activity activity) {
    }
    /**
     * Called from both LoginInfo callbacks; a null loginExt is skipped.
     */
    private void payResultExt(JSONObject loginExt){
        if (loginExt != null)
        {
            ThirdManager.payResultExt(getSDKName(), null, loginExt);
        }
    }
    public boolean onExiteGame() { return false; }
    public boolean onShare(ShareInfo shareInfo) { return false; }

    public void putPayInfo(final JSONArray payInfoList)
    {
        // Adds an entry only when a pay delegate exists. sdkSubType comes from the subType config
        // value and may be null.
        if (!isThirdPayDis()) return;
        try {
            JSONObject unit = new JSONObject();
            unit.put("sdkName", getSDKName());
            unit.put("sdkVersion", getSDKVersion());
            unit.put("sdkSubType", getSdkSubType());
            payInfoList.put(unit);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public JSONObject getOrderExt(){
        return null;
    }

    /**
     * 获取子渠道
     * @return
     */
    public String getSdkSubType(){
        // Reads the key subType from this SDK's config section, so it is null when neither the XML
        // nor the map provides it.
        return getConfigValue("subType");
    }

    /**
     * 是否分享页面
     * @return
     */
    public boolean isShareDis() {
        return false;
    }

    public void putShareInfo(final JSONArray shareSDKList){
        // isShareDis returns false by default, so a subclass must override it for an entry to
        // appear.
        if (!isShareDis()) return;
        try {
            JSONObject unit = new JSONObject();
            unit.put("sdkName", getSDKName());
            shareSDKList.put(unit);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void putExtInfo(final JSONObject extInfo){
          //其他想往前端传送的数据
    }
    @Override
    public void onResume(Activity activity) {
    }
    @Override
    public void onPause(Activity activity) {
    }
    @Override
    public void onRestart(Activity activity) {
    }
    @Override
    public void onStop(Activity activity) {
    }
    @Override
    public void onStart(Activity activity) {
    }
    @Override
    public void onDestroy(Activity activity) {
    }
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean onlyMainProcess() {
        return true;
    }
}
