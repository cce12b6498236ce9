/*
 * Wechat payment delegate. onActivity resolves the app id from the payAppid config value, falling
 * back to appid, and onThirdPay initialises the shared WechatHandle with that id, or with
 * mRemoteAppid when it is non-null, before handing it the PayInfo. It also has helpers that read
 * the installed version name and a channel value from an XML asset.
 */
package com.meldato.third;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.meldato.wxapi.WechatHandle;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WechatPayDelegate extends ThirdDelegate implements ThirdPayInterface {
	public String Tag = "WechatPay::";

	private Activity mActivity =null;
	private String mAppid =null;
	private String mRemoteAppid =null;

	@Override
	public void onApplication(Application app) {
		super.onApplication(app);
		this.getUrlContentEx(app);
	}

	@Override
	public void onActivity(Activity activity) {
		mActivity=activity;

		mAppid=getConfigValue("payAppid");
		// The payment-specific id wins, and the shared appid key is used when it is null or empty.
		if(mAppid == null || mAppid.isEmpty())
			mAppid=getConfigValue("appid");
	}
	@Override
	public void onThirdPay(PayInfo data) {
        String appid = mAppid;
        // A non-null remote id takes priority over the configured one.
        if (mRemoteAppid != null){
            appid = mRemoteAppid;
        }
        Log.i("param_url ", "param_url initWechat with appid = " + appid);

		// Initialisation runs on every payment, so a change of app id between payments takes
		// effect.
		WechatHandle.getInstance().initWechat(mActivity,appid);
		WechatHandle.getInstance().payWithWechat(data);
	}
		
	@Override
	public String getSDKName() {
		return "wechat";
	}
	@Override
	public String getSDKVersion() {
		return "1.3.5";
	}
	@Override
	public ThirdPayInterface initPayDelegate() {
		return this;
	}


	@Override
	public ThirdLoginInterface initLoginDelegate() {
		return null;
	}
	
	/**
	 * If the package lookup fails, the initial value of versionName is returned.
	 */
	public  static String getVerName(Application app){
		String versionName="";
		try {
			versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Reads the value attribute of the first channel element anywhere below the root of
	 * assets/app_config.xml. Returns null when the file cannot be opened or parsed, when there is
	 * no channel element, or when it has no value attribute.
	 */
	private String getChannelid(Application app){
		String value = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream xmlFile = app.getAssets().open("app_config.xml");
			Document doc = builder.parse(xmlFile);
			xmlFile.close();
			Element rootElement = doc.getDocumentElement();
			NodeList nodeList = rootElement.getElementsByTagName("channel");
			if(nodeList.getLength()>0){
				Node node = nodeList.item(0);
			    if (node.getNodeType() == Node.ELEMENT_NODE) {
			        NamedNodeMap attributeMap = node.getAttributes();
                    Node valueNode = attributeMap.getNamedItem("value");   
                    if (valueNode != null)  
                        value = valueNode.getNodeValue();  
			    }
			}
		}catch(Exception  e){
			e.printStackTrace();
		}
		return value;
	}

	private void getUrlContentEx(final Application app) {
	}


}
