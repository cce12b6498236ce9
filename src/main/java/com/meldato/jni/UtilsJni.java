/*
 * Carries numbered events between native game code and Java in two directions. G2P_* codes with a
 * string packet are passed to g2pEvent, which hands both unchanged to ThirdManager and returns its
 * string reply. P2G_* codes go the other way through the native p2gEvent. The two code sets
 * overlap in value, for example G2P_PAY and P2G_PAY_RESULT are both 1, so a code only means
 * something together with the direction it travels.
 */
package com.meldato.jni;

import com.meldato.third.ThirdManager;

public class UtilsJni {
	
	 /**
	  * The G2P codes are not declared in numeric order: 4 is G2P_THIRD_LOGIN, declared further
	  * down after 7.
	  */
	 public static final int G2P_ON_LOGO = 0;
     // payIndex 第二阶段管理平台的payIndex
     public static final int G2P_PAY = 1;
     // orderID为友盟或其他第三方支付sdk 返回的订单号
     public static final int G2P_PAY_BY_PAYID = 2;

     // 点击进入登录 界面 {type=0(0 快速登录，1 第三方登录)}
     public static final int G2P_ON_INTO_LOGIN = 3;
     // 登录响应 {ret:0;msg=字符串}
     public static final int G2P_LOGIN_RESULT = 5;
     // 登出, 登录登出 {}
     public static final int G2P_LOGOUT = 6;
     // 退出游戏 {}
     public static final int G2P_EXITE_GAME = 7;
     // 点击第三方登录 {payIndex=第二阶段管理平台的payIndex, payestid: 友盟等sdk需要的appkey, payestkey: 友盟 等sdk需要的appkey}
     public static final int G2P_THIRD_LOGIN = 4;
     // 分享 {payIndex=第二阶段管理平台的payIndex, payestid: 友盟等sdk需要的appkey, payestkey: 友盟 等sdk需要的appkey}
     public static final int G2P_SHARE = 8;

     // ////////p2g////////////////////////
     // 充值游开盒子的消息 {veclist: 所有的充值项, device: 手机类型, gameid: 游戏编号, pkgname:包名}
     public static final int P2G_SHOW_PAY_LIST = 0;
     // 充值结果{ret:0 成功}
     public static final int P2G_PAY_RESULT = 1;
     // 登录响应 { ret:0 成功, msg: 登录成功信息 , err: 登录失败信息 }
     public static final int P2G_LOGIN_RESULT = 2;
     // 第三方登出通知 {}
     public static final int P2G_THIRD_LOGOUT = 3;
     // 发送第三方支付商品信息 {payindex: 第二阶段管理平台的payIndex, price: 价格(元), num= 数量
     public static final int P2G_GOODS_INFO = 4;

     public static String g2pEvent(int event,String packet) {
         return ThirdManager.g2pEvent(event,packet);
     }
     
     /**
      * Implemented in native code, and the receiving end of every P2G_* constant above.
      */
     native public static void p2gEvent(int event, String packet);

}
