/*
 * Keeps WebHistoryItems in a list with a cursor, current, that previus and getForward move one
 * step at a time, returning null and clearing the matching mode flag at either end.
 */
package renlalin.basewebview;

import android.webkit.WebHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class WebViewHistoryManager {
	boolean isForwardMode;
	boolean isbackMode;
	
	public boolean isForwardMode() {
		return isForwardMode;
	}
	public boolean isIsbackMode() {
		return isbackMode;
	}

	List<WebHistoryItem> list = new ArrayList<WebHistoryItem>();
	private int current = 0;
	
	public void setIsbackMode(boolean isbackPressed) {
		isbackMode = isbackPressed;
	}
	public void setForwardMode(boolean forwardPressed) {
		isForwardMode = forwardPressed;
	}
	

	public synchronized void addNew(WebHistoryItem add){
		// From a nonzero cursor, inserts after it and drops every later entry: [a,b,c,d] at cursor
		// 1 plus x gives [a,b,x] with the cursor at 2. At cursor 0 nothing is stored.
		if(current != 0){
			list.add(++current, add);
			int i = 0, m = 0;
			if(list.size()-1 > current){
				m = list.size() -1;
				for(i = m; i > current; i--)
					list.remove(i);
			}
		}
	
	}
	public void clearPrevius(){
		
	}

	public void clearNext() {
	}

	public void reset() {
		
	}

	
	public synchronized WebHistoryItem previus(){
		WebHistoryItem i = null;
			// Decrements current, never below 0, even when no item is returned.
			if(current > 0 && list.size() > --current){
				i =  list.get(current);
			}
			else{
				isbackMode = false;
			}
		
		return i;
	}
	public boolean isBack(){
		return true;
	
	}
	public synchronized WebHistoryItem getForward(){
		WebHistoryItem i = null;
		if(list.size() -1 > current){
			i =  list.get(++current);
		}
		else{	
			isForwardMode  = false;
		}
		return i;
	}
	
}
