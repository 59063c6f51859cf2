/*
 * Mirrors each add(Object) and remove(int) into the public inner list. Here String is this class's
 * type parameter, not java.lang.String.
 */
package renlalin.accessories;

import java.util.ArrayList;

public class UrlsArrayList<String> extends ArrayList<String> {

	public ArrayList<String> inner= new ArrayList<String>();

	@Override
	public boolean add(String object) {
		inner.add(object);
		return super.add(object);	
	}
	
	@Override
	public String remove(int index) {
		inner.remove(index);
		return super.remove(index);
	}
	
}
