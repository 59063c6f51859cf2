package com.zalbera.browsers;

import android.content.Context;
import android.graphics.Bitmap;

import com.renlalin.storagmanager.SnapShotsManager;

import java.util.UUID;

/**
 * The saved snapshot of one tab. Every change that comes with a context is written through
 * SnapShotsManager, so the open tabs come back on the next start; SnapShotsManager itself passes
 * no context while it reads rows.
 */
public class WebPage {
	public boolean state;
	public Bitmap icon;
	private String url;
	private String title;
	private long id = -1;
	private UUID uuid = UUID.randomUUID();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getmTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean shown, Context context) {
		state = shown;
		if (context != null)
			SnapShotsManager.changePageState(context, this);
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void setIcon(Bitmap icon, Context context) {
		this.icon = icon;
		if (icon != null)
			SnapShotsManager.updateIcon(context, this);
	}

	/** Stores the page's address, title and state; a page not yet saved gets its row here. */
	public void onChangeUrl(Context context, String url, boolean isShown, String title) {
		this.url = url;
		this.title = title;
		this.state = isShown;
		SnapShotsManager.updatePage(context, this);
	}

	public void removePage(Context context) {
		SnapShotsManager.remove(context, this);
	}
}
