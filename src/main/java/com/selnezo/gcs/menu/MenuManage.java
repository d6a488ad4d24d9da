/*
 * Holds the main-screen tiles as shared static IndexMenu objects, each with a fixed order number
 * from 1 to 9. Tiles 1 to 3 and 9 are marked default. The five tiles 4 to 8 can be added or
 * removed: getMenuStr saves their added state as a comma list of orders, and setMenu restores it.
 * showClose, close and closeShow drive a delete mode that only these five tiles enter. All state
 * is static, so every caller sees the same flags.
 */
package com.selnezo.gcs.menu;

import com.selnezo.gcs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面菜单get set
 */
public class MenuManage {

	/**
	 * Order values act as tile ids: setMenu and showClose match on them, and getMenuStr writes
	 * them out.
	 */
	public final static int order_repairs = 1;
	public final static int order_myOrder = 2;
	public final static int order_message = 3;
	public final static int order_userInfo = 4;
	public final static int order_faulty = 5;
	public final static int order_collect = 6;
	public final static int order_comment = 7;
	public final static int order_settings = 8;
	public final static int order_add = 9;

	/** 菜单 */
	public static List<IndexMenu> menus = new ArrayList<IndexMenu>();
	/** 一键抢单 */
	public static IndexMenu repairs = new IndexMenu(R.drawable.findorder_ioc, null, "一键抢单" ,true,order_repairs);
	/** 我的订单 */
	public static IndexMenu myOrder = new IndexMenu(R.drawable.my_order_ioc, null, "我的订单",true,order_myOrder);
	/** 消息公告 */
	public static IndexMenu message = new IndexMenu(R.drawable.message_ioc, null, "消息公告",true,order_message);
	/** 个人资料 */
	public static IndexMenu userInfo = new IndexMenu(R.drawable.user_info_ioc, null, "个人资料",false,order_userInfo);
	/** 常见故障 */
	public static IndexMenu faulty = new IndexMenu(R.drawable.faulty_ioc, null, "常见故障" ,false,order_faulty);
	/** 收藏 */
	public static IndexMenu collect = new IndexMenu(R.drawable.collect_ioc, null, "收藏" ,false,order_collect);
	/** 评论 */
	public static IndexMenu comment = new IndexMenu(R.drawable.comment_ioc, null, "评论" ,false,order_comment);
	/** 设置 */
	public static IndexMenu settings = new IndexMenu(R.drawable.settings_ioc, null, "设置" ,false,order_settings);
	/** 添加 */
	public static IndexMenu add = new IndexMenu(R.drawable.add_ioc, null, "更多" ,true,order_add);
	
	/**
	 * 获得菜单
	 */
	public static List<IndexMenu> getMenus(){
		// The list is emptied first so repeated calls don't duplicate tiles; the same list object
		// is refilled and returned each time, in order 1 to 9.
		menus.removeAll(menus);
		menus.add(repairs);
		menus.add(myOrder);
		menus.add(message);
		menus.add(userInfo);
		menus.add(faulty);
		menus.add(collect);
		menus.add(comment);
		menus.add(settings);
		menus.add(add);
		return menus;
	}
	
	/**
	 * 获得所有添加的菜单
	 */
	public static String getMenuStr() {
		String menu_str = "";
		List<IndexMenu> menus = MenuManage.getMenus();
		boolean frist = true;
		for (int i = 0; i < menus.size(); i++) {
			IndexMenu indexMenu = menus.get(i);
			// Only non-default tiles marked as added are written. Example: with faulty and comment
			// added, the result is "5,7"; with none added it is "".
			if(!indexMenu.isIsdefault() && indexMenu.isAdd()){
				if(frist){
					frist = false;
					menu_str += indexMenu.getOrder();
				}else{
					menu_str += ","+indexMenu.getOrder();
				}
			}
		}
		System.out.println(menu_str);
		return menu_str;
	}
	
	/**
	 * 设置菜单
	 */
	public static void setMenu(String menuStr){
		// Empty, null or "null" input returns early and leaves every tile's flag unchanged.
		if("".equals(menuStr) || "null".equals(menuStr) || menuStr == null){
			return ;
		}
		// All five optional flags are cleared first, so only the orders listed end up added.
		userInfo.setAdd(false);
		faulty.setAdd(false);
		collect.setAdd(false);
		comment.setAdd(false);
		settings.setAdd(false);
		System.out.println(menuStr);
		String[] menus = menuStr.split(",");
		System.out.println(menus);
		for (int i = 0; i < menus.length; i++) {
			// Each item must be a plain integer. Input such as "5, 7" with a space throws
			// NumberFormatException, after the flags were already cleared.
			int order = Integer.parseInt(menus[i]);
			switch (order) {
			case order_userInfo:
				userInfo.setAdd(true);
				break;
			case order_faulty:
				faulty.setAdd(true);
				break;
			case order_collect:
				collect.setAdd(true);
				break;
			case order_comment:
				comment.setAdd(true);
				break;
			case order_settings:
				settings.setAdd(true);
				break;


			// Default tiles and unknown orders are ignored.
			default:
				break;
			}
		}
	}
	
	/**
	 * 显示删除
	 */
	public static void showClose(IndexMenu indexMenu) {
		// Sets the flag on the shared static tile with the same order, not on the object passed
		// in; default tiles are ignored.
		switch (indexMenu.getOrder()) {
		case order_userInfo:
			userInfo.setClose(true);
			break;
		case order_faulty:
			faulty.setClose(true);
			break;
		case order_collect:
			collect.setClose(true);
			break;
		case order_comment:
			comment.setClose(true);
			break;
		case order_settings:
			settings.setClose(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 关闭删除
	 */
	public static void close() {
		userInfo.setClose(false);
		faulty.setClose(false);
		collect.setClose(false);
		comment.setClose(false);
		settings.setClose(false);
	}
	
	public static boolean closeShow(){
		boolean isShow = false;
		// Returns true and leaves delete mode when any optional tile was in it, so one call both
		// tests and exits that mode.
		if(userInfo.isClose() || faulty.isClose() || collect.isClose() ||comment.isClose() ||settings.isClose()){
			isShow = true;
			close();
		}
		return isShow;
	}
}
