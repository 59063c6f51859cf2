package com.zalbera.browsers;

import com.renlalin.storagmanager.HistoryManager;

/**
 * The visited pages and searches, listed as BookmarkActivity lists bookmarks: a tap returns the
 * picked "url" with RESULT_OK, the clear icon deletes the entry.
 */
public class HistoryActivity extends BookmarkActivity {

	@Override
	protected void fillList() {
		HistoryManager.getInstance(this).fillList(urls, titles);
	}

	@Override
	protected int remove(String url) {
		return HistoryManager.getInstance(this).remove(url);
	}
}
