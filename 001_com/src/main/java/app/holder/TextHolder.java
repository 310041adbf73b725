/*
 * A plain holder for four independent strings with a getter and a setter each. It does no
 * validation, and every field stays null until it is set.
 */
package app.holder;

public class TextHolder {
	private String text;

	private String label;

	private String tag;

	private String body;


	public String getBody() {
		return body;
	}

	public String getTag() {
		return tag;
	}

	public String getLabel() {
		return label;
	}

	public String getText() {
		return text;
	}


	public void setBody(String body) {
		this.body = body;
	}


	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setText(String text) {
		this.text = text;
	}

}
