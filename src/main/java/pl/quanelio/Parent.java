package pl.quanelio;

import java.util.ArrayList;

/**
 * One group of Towar's stock and price tab: its title and its rows. The rows stay null until
 * setArrayChildren is called.
 */
public class Parent {
	private String title;
	private ArrayList<String> arrayChildren;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<String> getArrayChildren() {
		return arrayChildren;
	}

	public void setArrayChildren(ArrayList<String> arrayChildren) {
		this.arrayChildren = arrayChildren;
	}
}
