/*
 * Lists stored pages from BookmarkMAnager, letting the user delete one or pick one to return to
 * the caller. fillList fills two parallel lists, urls and titles, which the adapter reads by
 * position. Each row's delete button is tagged with its position; onClick removes the entry from
 * storage and, on success, from both lists. Subclasses can override fillList and remove to list
 * another store through the same screen.
 */
package com.zalbera.browsers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalin.storagmanager.BookmarkMAnager;

import java.util.ArrayList;

public class BookmarkActivity extends Activity implements OnClickListener {

	/**
	 * Parallel to titles: index i of each is the same entry, so both must always be changed
	 * together.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	ArrayList<String> titles = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	BookmarkMAnager bookmark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
		bookmark = BookmarkMAnager.getInstance(this);
		fillList();
		ListView lv = (ListView) findViewById(R.id.bookmarkList);
		lv.setEmptyView(findViewById(android.R.id.empty));
		// Resource ids are 0 because getView inflates its own row; urls supplies only the item
		// count.
		adapter = new ArrayAdapter<String>(this, 0, 0, urls) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				convertView = (convertView == null ? getLayoutInflater()
						.inflate(R.layout.history_row, null) : convertView);
				convertView.findViewById(R.id.clear_history_item)
						.setOnClickListener(BookmarkActivity.this);
				// The tag is reset on each bind because recycled rows would otherwise keep a stale
				// position.
				convertView.findViewById(R.id.clear_history_item).setTag(
						position);
				TextView tv = (TextView) convertView
						.findViewById(R.id.historyTitle);
				TextView tv2 = (TextView) convertView
						.findViewById(R.id.historyUrl);
				tv.setText(titles.get(position));
				tv2.setText(urls.get(position));
				return convertView;
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BookmarkActivity.this,
						MainActivity.class);
				intent.putExtra("url", urls.get(position));
				// The chosen url is returned in the Intent.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.to_left_in, R.anim.to_left_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_history_item:
			int position = (Integer) v.getTag();
			// A return of 0 from remove() leaves the row and both lists as they are.
			if (remove(urls.get(position)) != 0) {
				urls.remove(position);
				titles.remove(position);
				adapter.notifyDataSetChanged();
			}

			break;
		default:
			break;
		}
	}

	/** The stored pages this screen lists; HistoryActivity lists the history instead. */
	protected void fillList() {
		bookmark.fillListBookmark(urls, titles);
	}

	protected int remove(String url) {
		return bookmark.remove(url);
	}
}
