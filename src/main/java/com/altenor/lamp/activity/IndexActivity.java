/*
 * Builds a fixed, locally defined set of menu groups at launch and then hands control straight to
 * MainActivity. onCreate caches resources, reads the isFirst flag from the "atm_config"
 * preferences and opens a CacheTaskDb. It then has initMenus fill a new UserInfoBean's menu map,
 * publishes that bean in the static AtmOsApplication.currUser, finishes itself and starts
 * MainActivity. The groups G01 to G06 and G03D reuse the same UserMenu objects, so editing one
 * item changes it in every group that holds it.
 */
package com.altenor.lamp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.model.UserInfoBean;
import com.altenor.lamp.model.UserMenu;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends Activity implements View.OnClickListener {

	//是否第一次进入;
	boolean isFirst = false;
	SharedPreferences sp;
	ImageView welcomeImage;
	Handler handler;
	/**
	 * Assigned in onCreate before initMenus runs; initMenus reads every localized title through
	 * it, so it must be set first.
	 */
	Resources resources;
	ProgressDialog pd;
	/**
	 * The cast assumes the manifest declares AtmOsApplication as the application class; any other
	 * class makes it throw ClassCastException.
	 */
	AtmOsApplication atmApplication;
	CacheTaskDb cacheDb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index);
		resources = getResources();
		atmApplication = (AtmOsApplication) getApplication();
		cacheDb = new CacheTaskDb(IndexActivity.this);
		sp = this.getSharedPreferences("atm_config", Context.MODE_PRIVATE);
		// Defaults to true when the key has never been written; nothing in this class writes it
		// back.
		isFirst = sp.getBoolean("isFirst", true);
 		//固定本地的数据;
 		UserInfoBean userInfo = new UserInfoBean();
 		// The menu map is filled before the bean is published on the next line, so readers of
 		// currUser never see a partly built menu set.
 		initMenus(userInfo);
 		AtmOsApplication.currUser = userInfo;
		// finish() only marks this activity for removal once onCreate returns, so the following
		// startActivity still runs; pressing Back in MainActivity will not return here.
		finish();
		startActivity(new Intent(IndexActivity.this, MainActivity.class));
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	void initV1() {
	}
	
	/**
	 * 固定本地的数据;
	 * @param userInfo
	 */
	private void initMenus(UserInfoBean userInfo) {
		// Collects all twelve items M01 to M12 in order; it becomes group G02 and is also copied
		// as the start of G05.
		List<UserMenu> menulist = new ArrayList<UserMenu>();
		UserMenu menu  = new UserMenu();
		menu.setImgNo("ic_icon_link");
		menu.setTitle(resources.getString(R.string.ljsb));
		// Only "1" and "2" occur in this method: M01, M02 and M04 to M08 use "1", and every other
		// item uses "2".
		menu.setIsNative("1");
		menu.setMenuType("");
		menu.setNo("M01");
		menu.setOrderNo("1");
		menu.setBgColor("#ffffff");
		menu.setUrl("");
		menulist.add(menu);
		
		UserMenu menu2  = new UserMenu();
		menu2.setImgNo("ic_icon_colortemperature");
		menu2.setTitle(resources.getString(R.string.set_light_temp));
		menu2.setIsNative("1");
		menu2.setMenuType("");
		menu2.setNo("M02");
		menu2.setOrderNo("2");
		menu2.setBgColor("#ffffff");
		menu2.setUrl("");
		menulist.add(menu2);
		
		UserMenu menu3  = new UserMenu();
		menu3.setImgNo("ic_icon_time");
		menu3.setTitle(resources.getString(R.string.reset_time));
		menu3.setIsNative("2");
		menu3.setMenuType("");menu3.setNo("M03");
		menu3.setOrderNo("3");
		menu3.setBgColor("#ffffff");
		menu3.setUrl("");
		menulist.add(menu3);
		
		UserMenu menu4  = new UserMenu();
		menu4.setImgNo("ic_icon_scene");
		menu4.setTitle(resources.getString(R.string.set_scene));
		menu4.setIsNative("1");
		menu4.setMenuType("");
		menu4.setNo("M04");
		menu4.setOrderNo("4");
		menu4.setBgColor("#ffffff");
		menu4.setUrl("");
		menulist.add(menu4);
		
		UserMenu menu5  = new UserMenu();
		menu5.setImgNo("ic_icon_reset");
		menu5.setTitle(resources.getString(R.string.reset_equipment));
		menu5.setIsNative("1");
		menu5.setMenuType("");menu5.setNo("M05");
		menu5.setOrderNo("5");
		menu5.setBgColor("#ffffff");
		menu5.setUrl("");
		menulist.add(menu5);
		
		UserMenu menu6  = new UserMenu();
		menu6.setImgNo("ic_icon_packet");
		menu6.setTitle(resources.getString(R.string.set_group));
		menu6.setIsNative("1");
		menu6.setMenuType("");
		menu6.setNo("M06");
		menu6.setOrderNo("6");
		menu6.setBgColor("#ffffff");
		menu6.setUrl("");
		menulist.add(menu6);
		
		UserMenu menu7  = new UserMenu();
		menu7.setImgNo("ic_icon_empty");
		menu7.setTitle(resources.getString(R.string.clean_cash));
		menu7.setIsNative("1");
		menu7.setMenuType("");
		menu7.setNo("M07");
		menu7.setOrderNo("7");
		menu7.setBgColor("#ffffff");
		menu7.setUrl("");
		menulist.add(menu7);
		
		UserMenu menu8  = new UserMenu();
		menu8.setImgNo("ic_icon_app");
		menu8.setTitle(resources.getString(R.string.reset_app));
		menu8.setIsNative("1");
		menu8.setMenuType("");
		menu8.setNo("M08");
		menu8.setOrderNo("8");
		menu8.setBgColor("#ffffff");
		menu8.setUrl("");
		menulist.add(menu8);
		
		UserMenu menu9  = new UserMenu();
		menu9.setImgNo("ic_icon_debugging");
		menu9.setTitle(resources.getString(R.string.rdebug));
		menu9.setIsNative("2");
		menu9.setMenuType("");
		menu9.setNo("M09");
		menu9.setOrderNo("9");
		menu9.setBgColor("#ffffff");
		menu9.setUrl("");
		menulist.add(menu9);
		
		UserMenu menu10  = new UserMenu();
		menu10.setImgNo("ic_icon_setting");
		menu10.setTitle(resources.getString(R.string.get_scene_setting));
		menu10.setIsNative("2");
		menu10.setMenuType("");
		menu10.setNo("M10");
		menu10.setOrderNo("10");
		menu10.setBgColor("#ffffff");
		menu10.setUrl("");
		menulist.add(menu10);
		
		UserMenu menu11  = new UserMenu();
		menu11.setImgNo("ic_icon_clock");
		menu11.setTitle(resources.getString(R.string.get_alarm_setting));
		menu11.setIsNative("2");
		menu11.setMenuType("");
		menu11.setNo("M11");
		menu11.setOrderNo("11");
		menu11.setBgColor("#ffffff");
		menu11.setUrl("");
		menulist.add(menu11);
		
		UserMenu menu12  = new UserMenu();
		menu12.setImgNo("ic_radar03");
		menu12.setTitle(resources.getString(R.string.kgd));
		menu12.setIsNative("2");
		menu12.setMenuType("");
		menu12.setNo("M12");
		menu12.setOrderNo("12");
		menu12.setBgColor("#ffffff");
		menu12.setUrl("");
		menulist.add(menu12);
		
		
		// Has an empty title and is not added to menulist; it appears only as the last entry of
		// G04.
		UserMenu menu99  = new UserMenu();
		menu99.setImgNo("white_hui");
		menu99.setTitle("");
		menu99.setIsNative("2");
		menu99.setMenuType("");
		menu99.setNo("M99");
		menu99.setOrderNo("99");
		menu99.setBgColor("#ffffff");
		menu99.setUrl("");
		
		
		// G02 is the one group that holds M11, apart from its copy in G05.
		userInfo.getMenuMap().put("G02",menulist);
		// G01 is a six-item subset (M01, M02, M03, M07, M09, M12) that holds the same objects as
		// G02.
		List<UserMenu> linkMenulist = new ArrayList<UserMenu>();
		linkMenulist.add(menu);//连接设备
		linkMenulist.add(menu2);//设置色温
		linkMenulist.add(menu3);//重置时间
		linkMenulist.add(menu7);//清除缓存
		linkMenulist.add(menu9);//调试
		linkMenulist.add(menu12);//开关灯
		userInfo.getMenuMap().put("G01", linkMenulist);
		
		List<UserMenu> memberMenulist = new ArrayList<UserMenu>();
		memberMenulist.add(menu);
		memberMenulist.add(menu2);
		// Exists only in G03. Its No is "M20", but its orderNo "3" is the same as M03's.
		UserMenu menu15  = new UserMenu();
		menu15.setImgNo("ic_address");
		menu15.setTitle(resources.getString(R.string.bjsb));
		menu15.setIsNative("2");
		menu15.setMenuType("");
		menu15.setNo("M20");
		menu15.setOrderNo("3");
		menu15.setBgColor("#ffffff");
		menu15.setUrl("");
		memberMenulist.add(menu15);
		memberMenulist.add(menu6);
		memberMenulist.add(menu7);
		memberMenulist.add(menu8);
		memberMenulist.add(menu9);
		memberMenulist.add(menu10);
		memberMenulist.add(menu12);
		// G03 ends up with nine items: M01, M02, M20, then M06 to M10 and M12.
		userInfo.getMenuMap().put("G03", memberMenulist);
		
		
		// G03D is the shortest connection list, with three shared items: M01, M07 and M09.
		List<UserMenu> memberMenulist1 = new ArrayList<UserMenu>();
		memberMenulist1.add(menu);
		memberMenulist1.add(menu7);
		memberMenulist1.add(menu9);
		userInfo.getMenuMap().put("G03D", memberMenulist1);
		
		// G04 starts with five shared items, then adds M13, M132 and M14 to M17 built here, then
		// M99, for twelve entries in total.
		List<UserMenu> sysMenulist = new ArrayList<UserMenu>();
		sysMenulist.add(menu);
		sysMenulist.add(menu2);
		sysMenulist.add(menu6);
		sysMenulist.add(menu7);
		sysMenulist.add(menu9);

		UserMenu menu115  = new UserMenu();
		menu115.setImgNo("ic_icon_hzd");
		// This title is a literal rather than a string resource, so unlike most titles it does not
		// change with the device locale.
		menu115.setTitle("单组恒照度");
		menu115.setIsNative("2");
		menu115.setMenuType("");
		menu115.setNo("M13");
		menu115.setOrderNo("13");
		menu115.setBgColor("#ffffff");
		menu115.setUrl("");
		sysMenulist.add(menu115);

		UserMenu menu116  = new UserMenu();
		menu116.setImgNo("ic_icon_hzd");
		menu116.setTitle("多组恒照度");
		menu116.setIsNative("2");
		menu116.setMenuType("");
		menu116.setNo("M132");
		// Its orderNo "13" is the same as M13's even though its No is "M132", so orderNo cannot be
		// used to tell these two apart.
		menu116.setOrderNo("13");
		menu116.setBgColor("#ffffff");
		menu116.setUrl("");
		sysMenulist.add(menu116);

		UserMenu menu1155  = new UserMenu();
		menu1155.setImgNo("ic_icon_hwd");
		menu1155.setTitle(resources.getString(R.string.hwd));
		menu1155.setIsNative("2");
		menu1155.setMenuType("");
		menu1155.setNo("M14");
		menu1155.setOrderNo("14");
		menu1155.setBgColor("#ffffff");
		menu1155.setUrl("");
		sysMenulist.add(menu1155);
		
		UserMenu menu116d  = new UserMenu();
		menu116d.setImgNo("ic_radar02");
		menu116d.setTitle(resources.getString(R.string.rgld));
		menu116d.setIsNative("2");
		menu116d.setMenuType("");
		menu116d.setNo("M15");
		menu116d.setOrderNo("15");
		menu116d.setBgColor("#ffffff");
		menu116d.setUrl("");
		sysMenulist.add(menu116d);
		
		UserMenu menu117  = new UserMenu();
		menu117.setImgNo("ic_radar03");
		menu117.setTitle(resources.getString(R.string.thld));
		menu117.setIsNative("2");
		menu117.setMenuType("");
		menu117.setNo("M16");
		menu117.setOrderNo("16");
		menu117.setBgColor("#ffffff");
		menu117.setUrl("");
		sysMenulist.add(menu117);
		
		UserMenu menu118  = new UserMenu();
		menu118.setImgNo("ic_radar01");
		menu118.setTitle(resources.getString(R.string.yxclld));
		menu118.setIsNative("2");
		menu118.setMenuType("");
		menu118.setNo("M17");
		menu118.setOrderNo("17");
		menu118.setBgColor("#ffffff");
		menu118.setUrl("");
		sysMenulist.add(menu118);
		
		sysMenulist.add(menu99);
		userInfo.getMenuMap().put("G04", sysMenulist);
		
		List<UserMenu> advanceMenu = new ArrayList<UserMenu>();
		// Copies references into a new list, so adding M18 and M19 below leaves G02 at twelve
		// items. Changes to any shared item still show in both groups.
		for (UserMenu userMenu : menulist) {
			advanceMenu.add(userMenu);
		}
		UserMenu menu118fggg  = new UserMenu();
		menu118fggg.setImgNo("ic_radar01");
		menu118fggg.setTitle(resources.getString(R.string.zc));
		menu118fggg.setIsNative("2");
		menu118fggg.setMenuType("");
		menu118fggg.setNo("M18");
		menu118fggg.setOrderNo("18");
		menu118fggg.setBgColor("#ffffff");
		menu118fggg.setUrl("");
		advanceMenu.add(menu118fggg);
		UserMenu menu11111fggg  = new UserMenu();
		menu11111fggg.setImgNo("ic_radar01");
		menu11111fggg.setTitle(resources.getString(R.string.pw));
		menu11111fggg.setIsNative("2");
		menu11111fggg.setMenuType("");
		menu11111fggg.setNo("M19");
		menu11111fggg.setOrderNo("19");
		menu11111fggg.setBgColor("#ffffff");
		menu11111fggg.setUrl("");
		advanceMenu.add(menu11111fggg);
		// G05 holds fourteen items: the twelve from G02 plus M18 and M19.
		userInfo.getMenuMap().put("G05", advanceMenu);
		
		// G06 holds only M01 and M09, the same objects used in the other groups.
		List<UserMenu> updateMenu = new ArrayList<UserMenu>();
		updateMenu.add(menu);
		updateMenu.add(menu9);
		userInfo.getMenuMap().put("G06", updateMenu);
		
	}
	
	
	@Override
	public void onClick(View v) {
		
	}

}
