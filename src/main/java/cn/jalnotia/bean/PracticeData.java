/*
 * Serializable bean for practice progress, made of four int fields plus a Gson JSON tree. Default
 * serialization does not write the JSON tree. writeObject stores it as JSON text after the default
 * fields, and readObject reads the fields and then parses the text back, in the same order.
 */
package cn.jalnotia.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.OptionalDataException;
import java.io.Serializable;

public class PracticeData implements Serializable{

	private static final long serialVersionUID = -7332850591584401034L;
	/**
	 * Limits default serialization to these four ints, so defaultWriteObject skips items and it is
	 * handled by hand.
	 */
	private static final ObjectStreamField[] serialPersistentFields = {
			new ObjectStreamField("PracticePaperID", int.class),
			new ObjectStreamField("DoneIndex", int.class),
			new ObjectStreamField("PaperID", int.class),
			new ObjectStreamField("pid", int.class)
	};
	private int PracticePaperID;
	private int DoneIndex;
	private int PaperID;
	private int pid;
	private JsonElement items;
	
	public int getPracticePaperID() {
		return PracticePaperID;
	}
	public void setPracticePaperID(int practicePaperID) {
		PracticePaperID = practicePaperID;
	}
	public int getDoneIndex() {
		return DoneIndex;
	}
	public void setDoneIndex(int doneIndex) {
		DoneIndex = doneIndex;
	}
	public int getPaperID() {
		return PaperID;
	}
	public void setPaperID(int paperID) {
		PaperID = paperID;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public JsonElement getJsonElement() {
		return items;
	}
	public void setJsonElement(JsonElement items) {
		this.items = items;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// A null items is written as a null reference, and readObject turns it back into null.
		out.writeObject(items == null ? null : items.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			String json = (String) in.readObject();
			items = json == null ? null : new JsonParser().parse(json);
		} catch (OptionalDataException e) {
			items = null;
		}
	}
}
