/*
 * Only a callback interface for tab choices: selecting a tab, deleting one by position, or adding
 * one.
 */
package renlalin.components.dialogs;

public class TabsDialog  {

	
	public interface OnDialogOptionSelected{
		
		public void onTabSelected(int position, String title);
		
		public void onTabDeleteSelected(int position);
		
		public void onAddTabSelected();
	}
	
}
