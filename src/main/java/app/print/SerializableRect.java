/*
 * RectF subclass that serializes its four edges by hand through the private serialization hooks.
 */
package app.print;

import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** A RectF that survives serialization (RectF's own fields are not serialized). */
public class SerializableRect extends RectF implements Serializable {
	/**
	 * The edges are written in left, top, right, bottom order. readObject reads them back in that
	 * same order, so the two methods must change together.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeFloat(left);
		out.writeFloat(top);
		out.writeFloat(right);
		out.writeFloat(bottom);
	}

	private void readObject(ObjectInputStream in) throws IOException {
		set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
	}
}
