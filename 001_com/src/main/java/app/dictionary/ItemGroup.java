/*
 * A numbered, titled group that collects DictItem entries in insertion order; the XML parser
 * creates one per group element and appends items as it reads them.
 */
package app.dictionary;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {

	private List items = new ArrayList();
	private int groupId = 0;
	private String title = "未命名";

	public void addItem(DictItem item){
		items.add(item);
	}
	
	/**
	 * Returns null rather than throwing for an index at or past the end; a negative index still
	 * throws from the list.
	 */
	public DictItem getItem(int index){
		if(index < items.size()){
			return (DictItem)items.get(index);
		}
		return null;
	}
	
	public int getGroupId() {
		return groupId;
	}
	public String getTitle() {
		return title;
	}
	public void setGroupId(int theId) {
		groupId = theId;
	}
	public void setTitle(String theTitle) {
		title = theTitle;
	}

	public int getItemCount() {
		return items.size();
	}
}
