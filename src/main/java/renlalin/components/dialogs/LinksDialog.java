/*
 * Shows a dialog that lists actions for a tapped link and/or image and carries out the one the
 * user picks. createDialog reads "url" and "src" from the Bundle and appends matching Items to
 * myList. It then binds that same list to the ListView and attaches the listener from getOnItem.
 * The listener finds the tapped Item by position and switches on its type. It opens the address in
 * a new page through MainActivity.mData, copies it to the clipboard, or hands it to download(),
 * and every branch then cancels the dialog.
 */
package renlalin.components.dialogs;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalbera.browsers.MainActivity;
import com.zalbera.browsers.R;

import java.net.URL;
import java.util.ArrayList;

public class LinksDialog {

	/**
	 * Each action tag is a distinct bit, but the code only compares them one at a time as switch
	 * labels and never combines them.
	 */
	static final int OPEN_URL = 0b00000001;
	static final int COPY_LINK = 0b00000010;
	static final int SAVE_LINK = 0b00000100;
	static final int SAVE_IMAGE = 0b00001000;
	static final int OPEN_IMAGE = 0b00010000;
	static final int COPY_IMAGE_LINK = 0b00100000;
	Context mContext;
	String url;
	String src;
	Dialog mDialog;

	/**
	 * Filled by createDialog and read by the click listener, with nothing here clearing it, so one
	 * instance is meant for one createDialog call.
	 */
	ArrayList<Item> myList = new ArrayList<Item>();

	public LinksDialog(Context con) {
		this.mContext = con;
	}

	/**
	 * Link actions are appended before image actions; if neither key is present the list stays
	 * empty and the title is null.
	 */
	public void createDialog(Bundle bundle) {

		mDialog = new Dialog(mContext);
		mDialog.setContentView(R.layout.link_click_dialog);
		ListView mList = (ListView) mDialog.findViewById(R.id.listViewDialog1);

		// Any object stored under the key is accepted and turned into text with toString().
		if (bundle.get("url") != null) {
			this.url = bundle.get("url").toString();

			myList.add(new Item(OPEN_URL, mContext
					.getString(R.string.open_new_tab)));
			myList.add(new Item(COPY_LINK, mContext
					.getString(R.string.copy_url_string)));
			myList.add(new Item(SAVE_LINK, mContext
					.getString(R.string.save_url_page)));
		}

		if (bundle.get("src") != null) {
			this.src = bundle.get("src").toString();

			myList.add(new Item(SAVE_IMAGE, mContext
					.getString(R.string.download_image)));
			myList.add(new Item(OPEN_IMAGE, mContext
					.getString(R.string.image_new_tab)));
			myList.add(new Item(COPY_IMAGE_LINK, mContext
					.getString(R.string.copy_image_url)));
		}

		// The listener indexes myList by the clicked position, which only lines up because the
		// adapter below shows myList itself, with no header rows.
		mList.setOnItemClickListener(getOnItem(mDialog));

		ArrayAdapter<Item> marray = new ArrayAdapter<Item>(mContext,
				android.R.layout.simple_list_item_1, myList);
		mList.setAdapter(marray);
		// A link address takes priority over an image address for the title.
		mDialog.setTitle(url != null ? url : src);
		mDialog.show();

	}

	private AdapterView.OnItemClickListener getOnItem(final Dialog mDialog) {
		return new AdapterView.OnItemClickListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position arg2 equals the Item's index in myList, e.g. with both keys set,
				// position 3 is the SAVE_IMAGE item.
				switch (myList.get(arg2).type) {
				case OPEN_URL:
					MainActivity.mData.addMorePage(url, true, true);
					mDialog.cancel();
					break;
				case SAVE_IMAGE:
					download(src);
					mDialog.cancel();
					break;
				case SAVE_LINK:
					download(url);
					mDialog.cancel();
					break;
				case OPEN_IMAGE:
					MainActivity.mData.addMorePage(src, true, true);
					mDialog.cancel();
					break;
				case COPY_LINK:
					ClipboardManager clipboard = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// The "label" text is only the clip's description; the copied content is the
					// address itself.
					ClipData clip = android.content.ClipData.newPlainText(
							"label", url);
					clipboard.setPrimaryClip(clip);
					mDialog.cancel();
					break;
				case COPY_IMAGE_LINK:
					clipboard = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clip = android.content.ClipData.newPlainText("label", src);
					clipboard.setPrimaryClip(clip);
					mDialog.cancel();
					break;
				}
			}
		};
	}

	/**
	 * Only http and https addresses are queued; a missing or other scheme returns without any
	 * feedback.
	 */
	private void download(String myUrl) {
		Uri source = Uri.parse(myUrl);
		String scheme = source.getScheme();
		if (scheme == null)
			return;
		if (scheme.equals("http") || scheme.equals("https")) {
			DownloadManager.Request request = new DownloadManager.Request(source);
			request.setDescription("Description for the DownloadManager Bar");

			String name = "download.htm";
			try {
				URL url = new URL(myUrl);
				name = url.getFile();

				int startPo = name.lastIndexOf("/");
				if (startPo > -1)
					name = name.substring(startPo + 1);

				if (name.isEmpty()) {
					name = "download.html";
				}
			} catch (Exception e) {

			}
			request.setTitle(name);
			// API level 11 is the first with media scanning and the completed-download
			// notification on requests.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			// The file goes to the shared public Downloads folder under the derived name.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

			// get download service and enqueue file
			DownloadManager manager = (DownloadManager) mContext
					.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
		}
	}

	/**
	 * Pairs an action tag with its label; toString returns the label so simple_list_item_1 shows
	 * it as the row text.
	 */
	class Item {
		int type;
		String txt;

		public Item(int type, String txt) {
			this.type = type;
			this.txt = txt;
		}

		@Override
		public String toString() {
			return txt;
		}

	}

}
