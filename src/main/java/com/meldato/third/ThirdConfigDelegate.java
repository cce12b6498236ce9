/*
 * Holds SDK configuration from two sources: an sdk_config.xml asset parsed into a DOM document,
 * and an in-memory map of JSON objects keyed by section name. onApplication loads the asset; if
 * that fails, it calls initConfig, which a subclass can override to fill the map through put.
 * getString looks up a section and key in the XML first and falls back to the map.
 */
package com.meldato.third;

import android.content.Context;

import com.meldato.util.Util;
import com.meldato.util.ZLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ThirdConfigDelegate {

	private Map<String, JSONObject> mJsonCfg = null;
	private Document mDocument = null;

	public ThirdConfigDelegate()
	{
		mJsonCfg = new HashMap<>();
	}

	public void onApplication(Context context)
	{
		if(!initConfigXml(context)){
			initConfig();
		}
	}

    public void initConfig()
    {
        // The default only prints a stack trace with setup guidance and leaves the map empty.
        new Exception("请正确放置assets/sdk_config.json文件，或者通过重写initConfig方法添加sdk必要的参数").printStackTrace();
    }
    
    private boolean initConfigXml(Context context)
    {
        //完成对xml文件的读取
        try (InputStream inputStream = context.getAssets().open("sdk_config.xml")) {
        	DocumentBuilder dom        = DocumentBuilderFactory.newInstance().newDocumentBuilder(); 
			mDocument = dom.parse(inputStream);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            ZLog.w("ThirdConfigDelegate", "sdk_config,加载失败，可能影响sdk正常功能");
        	return false;
        }
    }

	public String getString(String section, String key){
		try {
			Element root = mDocument.getDocumentElement();  
			//取第一个<section>标签的key属性
			NodeList sectionNodes = root.getElementsByTagName(section);
			// Only the first element with the section's tag name is read, and the key is looked up
			// as one of its attributes. For example, <facebook subType="x"/> with section facebook
			// and key subType gives "x".
			if (sectionNodes.getLength()>0)
			{
				Node sectionNode = sectionNodes.item(0);
				if (sectionNode.getNodeType() == Node.ELEMENT_NODE)  
				{
					NamedNodeMap nodeMap = sectionNode.getAttributes();
					Node keyNode = nodeMap.getNamedItem(key);
					if (keyNode != null)
					{
						return keyNode.getNodeValue();
					}
				}
			}
		}catch (Exception e){
			ZLog.w("ThirdConfigDelegate.getString", "xml未找到-"+section+"/"+key);
		}
		// Reached when the XML lacks the element or attribute, or was never loaded, since a null
		// document throws and the exception is caught. The value is turned into a string, so an
		// int 5 becomes "5"; a missing section or key yields null.
		try {
			JSONObject json = get(section);
			return json.get(key)+"";
		}catch (Exception e){
			ZLog.w("ThirdConfigDelegate.getString", "未找到-"+section+"/"+key);
		}
		return null;
	}

	private boolean initConfigFile(Context context)
	{
		try {
			byte[] jsonCfgData = Util.getAssetsFileBytes(context, "sdk_config.xml");
			JSONObject json = new JSONObject(new String(jsonCfgData));
			for (Iterator iterator = json.keys(); iterator.hasNext();) {
				String key = (String) iterator.next();
				JSONObject jsonCfg = (JSONObject) json.get(key);
				put(key, jsonCfg);
			}
			return true;
		}
		catch (Exception e) {
			ZLog.w("ThirdConfigDelegate", "sdk_config,加载失败，可能影响sdk正常功能");
			return false;
		}
	}

    public final void put(final String key, final JSONObject json){
        try {
            mJsonCfg.put(key, json);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public final JSONObject get(final String key){
        return mJsonCfg.get(key);
    }
}
