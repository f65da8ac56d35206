/*
 * Builds the SDK's plugin objects from small JSON config files read through ConfigReader. Each
 * factory reads its own file, takes the class name from plugin_name, loads that class by
 * reflection and hands the remaining config values to the new object. createSdkPlugin never
 * returns null because it falls back to a DebugPlugin. createSplashPlugin and
 * createProxyApplicationPlugin return null when the config is empty or loading fails.
 * readSdkParams only returns the raw text of its file.
 */
package com.lorvetor.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.AbsSplashPlugin;
import com.lorvetor.sdk.bridge.DebugPlugin;
import com.lorvetor.sdk.bridge.ISDKApplication;
import com.lorvetor.sdk.util.ConfigReader;
import com.lorvetor.sdk.util.Logger;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

/**
 * 插件管理类.
 * 
 * */
public class PluginsManager {

	/**
	 * 创建SDKPlugin的工厂方法，根据xw_sdk_plugin.cfg文件的配置创建一个对应的SDK适配器.
	 * 
	 * <p>如果创建不出来SDK适配器或者找不到xw_sdk_plugin.cfg文件，将返回一个空调试版本的SDK适配器.</p>
	 *  
	 * */
	public static AbsSDKPlugin createSdkPlugin(Context context){
		AbsSDKPlugin sdkPlugin = null;
		String pluginStr = ConfigReader.readConfig(context, "xw_sdk_plugin.cfg");
		Logger.log("PluginsManager.createSDKPlugin->pluginStr="+pluginStr);
		if(!TextUtils.isEmpty(pluginStr)){
			try {
				JSONObject json = new JSONObject(pluginStr);
				// All keys use optString with empty defaults, so absent keys do not throw. An
				// empty plugin_name makes Class.forName throw, which ends in the DebugPlugin
				// fallback.
				String sdkPluginClassName = json.optString("plugin_name", "");
				String sdkId = json.optString("sdk_id", "");
				String isDebug = json.optString("is_debug", "");
				String extra = json.optString("extra", "");
				// Debug logging is switched on before the class is loaded, so it stays on even
				// when loading fails.
				if("1".equals(isDebug)){
					Logger.setDebug(true);
				}
				Class<?> pluginClass = Class.forName(sdkPluginClassName);
				// The plugin class must declare a constructor taking a single Context. A missing
				// constructor, or a class that is not an AbsSDKPlugin, throws and leads to the
				// fallback.
				Constructor<?> constructor = pluginClass.getDeclaredConstructor(Context.class);
			    sdkPlugin = (AbsSDKPlugin) constructor.newInstance(context);
			    sdkPlugin.setSdkId(sdkId);
			    sdkPlugin.setIsDebug(isDebug);
			    sdkPlugin.setExtra(extra);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Reached with null when the config is empty or unparsable, or when the class cannot be
		// created or cast. The fallback gets a fixed sdk id and no debug flag or extra.
		if(sdkPlugin == null){
			sdkPlugin = new DebugPlugin(context);
			sdkPlugin.setSdkId("10000");
		}
		
		return sdkPlugin;
	}
	
	/**
	 * 创建一个启动缺省页的Plugin.<p>
	 * 读取配置文件xw_splash_plugin.cfg并获得到其中的启动缺省界面的插件配置.
	 * 加载该插件创建一个启动缺省界面的插件对象.
	 * </p>
	 */
	public static AbsSplashPlugin createSplashPlugin(Context context){
		String pluginStr = ConfigReader.readConfig(context, "xw_splash_plugin.cfg");
		Logger.log("PluginsManager.createSplashPlugin->pluginStr="+pluginStr);
		if(!TextUtils.isEmpty(pluginStr)){
			try {
				JSONObject json = new JSONObject(pluginStr);
				String splashPluginClassName = json.optString("plugin_name", "");
				String gameLaunchActivityClass = json.optString("game_launch_activity", "");
				// Defaults apply when a key is absent: orientation "0", full screen "1" and a
				// delay of 2000.
				String screenOrientation = json.optString("screen_orientation", "0");
				String isFullScreen = json.optString("is_full_screen", "1");
				String extra = json.optString("extra", "");
				long delayTime = json.optLong("delay_time", 2000);

				Class<?> pluginClass = Class.forName(splashPluginClassName);
				Constructor<?> constructor = pluginClass.getDeclaredConstructor(Context.class);
				AbsSplashPlugin splashPlugin = (AbsSplashPlugin) constructor.newInstance(context);
				splashPlugin.setGameLaunchActivityString(gameLaunchActivityClass);
				splashPlugin.setScreenOrientationString(screenOrientation);
				splashPlugin.setIsFullScreen(isFullScreen);
				splashPlugin.setDelayTime(delayTime);
				splashPlugin.setExtra(extra);
				
				return splashPlugin;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 创建代理Application类的插件对象.
	 * 通过配置，加载对应的 ISDKApplication的子类的对象，保存为ISDKApplication对象.
	 */
	public static ISDKApplication createProxyApplicationPlugin(Context context){
		String pluginStr = ConfigReader.readConfig(context, "xw_application_plugin.cfg");
		Logger.log("PluginsManager.createProxyApplicationPlugin->pluginStr="+pluginStr);
		if(!TextUtils.isEmpty(pluginStr)){
			try {
				JSONObject json = new JSONObject(pluginStr);
				String pluginClassName = json.optString("plugin_name", "");
				// An empty plugin_name means no proxy application plugin, and the method returns
				// null without trying to load a class.
				if(TextUtils.isEmpty(pluginClassName)){
					return null;
				}
				
				Class<?> pluginClass = Class.forName(pluginClassName);
				// Class.newInstance needs an accessible no-argument constructor, unlike the other
				// two factories, which pass a Context.
				ISDKApplication plugin = (ISDKApplication) pluginClass.newInstance();
				// The whole config text, not only plugin_name, is handed to the new plugin.
				plugin.onApplicationPluginCreate(pluginStr);
				return plugin;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 从配置文件xw_tsdk_params.cfg中读取SDK参数.
	 * */
	public static String readSdkParams(Context context){
		// Returns the config text exactly as ConfigReader gives it, with no parsing or fallback
		// for a missing file.
		String sdkParams = ConfigReader.readConfig(context, "xw_tsdk_params.cfg");
		Logger.log("PluginsManager.readSDKParams->sdkParams="+sdkParams);
		return sdkParams;
	}
	
}
