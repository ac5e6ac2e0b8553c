package com.norbetra.antiradar.widget.menu;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.view.ActionProvider;

import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.util.share.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Share action of the object screen: its submenu lists the choices set with setTopList and hands
 * the chosen one to ShareHelper. A camera is sent for review with its photo; for other objects the
 * list ends with the four file formats in ShareHelper's order (GPX waypoints, GPX track, KML, CSV),
 * and any entry before them shares the object as text.
 */
public class SuggestShareMapObjectActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

	private Activity activity;
	private MapObject mapObject;
	private int mapObjectIndex;
	private String listTitle;
	/**
	 * Starts empty so the submenu can be built before setTopList is called.
	 */
	private List<String> topList = new ArrayList<>();

	public SuggestShareMapObjectActionProvider(Context context) {
		super(context);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setMapObject(MapObject mapObject) {
		this.mapObject = mapObject;
	}

	public void setMapObjectIndex(int mapObjectIndex) {
		this.mapObjectIndex = mapObjectIndex;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

	public void setTopList(List<String> topList) {
		this.topList = topList;
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	/**
	 * Rebuilds the submenu each time it opens; the item id is the position in the top list.
	 */
	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// Cleared first, because the same submenu object keeps the items from the last opening.
		subMenu.clear();
		subMenu.setHeaderTitle(listTitle);
		for (int i = 0; i < topList.size(); i++) {
			subMenu.add(0, i, i, topList.get(i)).setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// For type 3, every entry sends the photo, whichever item was picked.
		if (mapObject.getType() == 3) {
			ShareHelper.sharePhoto(activity, mapObject);
			return true;
		}
		// The last four ids map to formats 0 to 3. With six entries, ids 0 and 1 give -2 and -1
		// (text), and ids 2 to 5 give formats 0 to 3.
		int format = item.getItemId() - (topList.size() - 4);
		if (format < 0) {
			// Every text entry shares the same way; which of them was picked is not passed on.
			ShareHelper.shareMapObjectText(activity, mapObject, 0);
		} else {
			// The native writer finds the object by its time stamp.
			ShareHelper.shareMapObjectFile(activity, mapObject, (int) mapObject.getTime(), format);
		}
		return true;
	}
}
