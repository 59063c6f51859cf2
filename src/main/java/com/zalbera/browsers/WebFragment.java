package com.zalbera.browsers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import renlalin.basewebview.TabControl;
import renlalin.basewebview.UiWebView;

/**
 * The fragment that holds one tab's layout. isLoad records that the tab's page was loaded on its
 * first showing; a tab rebuilt from a saved bundle is marked recreated.
 */
public class WebFragment extends Fragment {

	public enum State {
		created, recreated
	}

	public boolean isLoad;
	private TabControl control;
	private LinearLayout tabLayout;
	private State state = State.created;

	public void setControl(TabControl control) {
		this.control = control;
	}

	public void setWebviewLayout(LinearLayout tabLayout, UiWebView webView) {
		this.tabLayout = tabLayout;
	}

	public void setState(State state) {
		this.state = state;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (tabLayout.getParent() != null)
			((ViewGroup) tabLayout.getParent()).removeView(tabLayout);
		return tabLayout;
	}
}
